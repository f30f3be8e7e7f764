/*
 * Checked exception for console processing errors that carries only a message.
 */
package com.velrotro.library.console.exception;

/**
 * 终端处理异常
 * 
 * 
 */
public class ConsoleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConsoleException(String message) {
		super(message);
	}
}
