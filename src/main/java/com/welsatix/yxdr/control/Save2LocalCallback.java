/*
 * Single-method callback that is handed a Serializable model through doSave.
 */
package com.welsatix.yxdr.control;

import java.io.Serializable;

public interface Save2LocalCallback {
	public void doSave(Serializable model);
	
}
