/*
 * Wraps Part's static helpers as an HttpClient entity: the length and the bytes both come from
 * walking the parts with the same boundary.
 */
package com.welsatix.ofhttp.internal.request.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body made of the given parts.
 */
public class MultipartHttpEntity extends AbstractHttpEntity {
	private final Part[] mParts;
	private final byte[] mBoundary;

	public MultipartHttpEntity(Part[] parts) {
		mParts = parts;
		// A random boundary, made once per entity, so the length and the body use the same one.
		mBoundary = ("----OFHttp" + UUID.randomUUID().toString().replace("-", "")).getBytes();
		setContentType("multipart/form-data; boundary=" + new String(mBoundary));
	}

	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public long getContentLength() {
		try {
			return Part.getLengthOfParts(mParts, mBoundary);
		} catch (IOException e) {
			// -1 tells HttpClient the length is unknown.
			return -1;
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		Part.sendParts(out, mParts, mBoundary);
	}

	public InputStream getContent() throws IOException {
		// Builds the whole body in memory, file parts included.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
