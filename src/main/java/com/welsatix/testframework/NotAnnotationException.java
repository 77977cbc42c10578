package com.welsatix.testframework;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NotAnnotationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is used by the no-argument constructor. The newline ends the message
	 * text.
	 */
	private String message = "缺少必要的注解\n";
	public NotAnnotationException(){
		
	}
	
	public NotAnnotationException(String message){
		this.message = message + "\n";
	}
	
	@Override
	public String getLocalizedMessage() {
		return super.getLocalizedMessage();
	}
	
	@Override
	public String getMessage() {
		// No detail is passed to super, so only this field's text is returned.
		return message;
	}
	
	@Override
	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);
	}
	
	@Override
	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

}
