/*
 * A checked exception for the app: each of its four constructors only passes the message and cause
 * on to Exception and adds no state of its own.
 */
package com.milenex.exception;

public class InphoChatException extends Exception {
	
	public InphoChatException() {

	}
	
	public InphoChatException(String detailMessage) {
		super(detailMessage);
	}
	
	public InphoChatException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public InphoChatException(Throwable throwable) {
		super(throwable);
	}
}
