/*
 * Declares an interface with one callback that receives a test name and its success flag.
 */
package com.welsatix.testframework;

public interface TestCallback {
	public void onTestOver(String name, boolean success);
}
