package com.welsatix.ofhttp.internal.resource;

/**
 * The base of what the server sends and the client fabricates: users and exceptions.
 */
public abstract class Resource {
}
