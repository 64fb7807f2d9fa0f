/*
 * Declares an empty public class with no members in this package.
 */
package com.milenex.inphochat.sharingfile;

public class ShareAudio {
}
