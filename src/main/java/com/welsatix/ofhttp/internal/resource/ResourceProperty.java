/*
 * Empty base type shared by all resource property kinds.
 */
package com.welsatix.ofhttp.internal.resource;

public abstract class ResourceProperty {

}
