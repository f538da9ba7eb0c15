/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: an API answer that reports failure, with the server's message.
 */
package com.mslibs.api;

public class ResponseException extends Exception {
	public ResponseException(String message) {
		super(message);
	}
}
