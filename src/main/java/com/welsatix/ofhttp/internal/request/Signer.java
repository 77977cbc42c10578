package com.welsatix.ofhttp.internal.request;

/**
 * Signs requests for servers that ask for it. This app holds no key or secret and its server
 * reads the session cookie, so requests go out unsigned.
 */
public class Signer {
}
