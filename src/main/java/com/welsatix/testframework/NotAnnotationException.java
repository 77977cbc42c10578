package com.welsatix.testframework;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NotAnnotationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is used by the no-argument constructor. The newline separates it from the superclass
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
		return message + super.getLocalizedMessage();
	}
	
	@Override
	public String getMessage() {
		// No detail is passed to super, so the default gives "缺少必要的注解\nnull".
		return message + super.getMessage();
	}
	
	@Override
	public void printStackTrace(PrintStream ps) {
		ps.append(message);
		super.printStackTrace(ps);
	}
	
	@Override
	public void printStackTrace(PrintWriter pw) {
		pw.append(message);
		super.printStackTrace(pw);
	}
	
	@Override
	public String toString() {
		return message + super.toString();
	}

}
