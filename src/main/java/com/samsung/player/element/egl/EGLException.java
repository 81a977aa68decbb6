/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package com.samsung.player.element.egl;

public class EGLException extends RuntimeException {
	public EGLException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = -2444387815784699925L;
}
