/*
 * Serializable base for the model classes. Its one instance field is written out with each object,
 * so deserialization restores the stored value rather than rerunning the initializer.
 */
package com.welsatix.yxdr.model;

import java.io.Serializable;

public class BaseSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private long serializableVersion = 2004000L;

	public long getSerializableVersion() {
		return serializableVersion;
	}
}
