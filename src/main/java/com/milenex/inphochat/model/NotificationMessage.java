package com.milenex.inphochat.model;

/**
 * Progress item of the notification poll task; it carries no data of its own.
 */
public class NotificationMessage {
}
