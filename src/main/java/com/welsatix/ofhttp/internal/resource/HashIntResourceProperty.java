/*
 * Resource property whose value is a map from string keys to integers, read from and written to a
 * Resource.
 */
package com.welsatix.ofhttp.internal.resource;

import java.util.HashMap;

public abstract class HashIntResourceProperty extends ResourceProperty {

	public abstract void set(Resource target,HashMap<String, Integer> mAchievements);

	public abstract HashMap<String, Integer> get(Resource source);

}
