/*
 * Base callback whose onFailure receives an error message and ignores it unless overridden.
 */
package com.welsatix.ofhttp.internal;

public abstract class APICallback
{
	public void onFailure(String exceptionMessage) {}
}
