/*
 * Resource property for a single JSON value. It parses a value into a Resource, generates it under
 * a key, and copies it between resources.
 */
package com.welsatix.ofhttp.internal.resource;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public abstract class PrimitiveResourceProperty extends ResourceProperty {
	public abstract void parse(Resource o, JsonParser jsonParser)
			throws JsonParseException, IOException;

	public abstract void generate(Resource o, JsonGenerator jsonGenerator,
			String key) throws JsonGenerationException, IOException;

	/**
	 * Moves this property's value from source to target without going through JSON.
	 */
	public abstract void copy(Resource target, Resource source);
}
