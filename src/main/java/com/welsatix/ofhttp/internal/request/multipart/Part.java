/*
 * Writes one part as a header block, its data and a CRLF, and sendParts ends the body with the
 * closing boundary. length and getLengthOfParts compute the same bytes without writing them, so
 * head must give identical output both times, and a subclass's lengthOfData must equal what its
 * sendData writes.
 */
package com.welsatix.ofhttp.internal.request.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart/form-data body: its headers, then its data.
 */
public abstract class Part {
	private static final byte[] CRLF = { '\r', '\n' };

	private final String mName;
	private String mContentType;
	private String mCharSet;
	private String mTransferEncoding;

	protected Part(String name, String contentType, String charSet, String transferEncoding) {
		mName = name;
		mContentType = contentType;
		mCharSet = charSet;
		mTransferEncoding = transferEncoding;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public void setTransferEncoding(String transferEncoding) {
		mTransferEncoding = transferEncoding;
	}

	/** The file name for the Content-Disposition header, or null. */
	protected String fileName() {
		return null;
	}

	protected abstract long lengthOfData() throws IOException;

	protected abstract void sendData(OutputStream out) throws IOException;

	private byte[] head(byte[] boundary) {
		// Each part opens with --boundary and a CRLF; only parts whose fileName is non-null get
		// the filename attribute.
		StringBuilder sb = new StringBuilder("--").append(new String(boundary)).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(mName).append('"');
		if (fileName() != null) {
			sb.append("; filename=\"").append(fileName()).append('"');
		}
		sb.append("\r\n");
		if (mContentType != null) {
			sb.append("Content-Type: ").append(mContentType);
			if (mCharSet != null) {
				sb.append("; charset=").append(mCharSet);
			}
			sb.append("\r\n");
		}
		if (mTransferEncoding != null) {
			sb.append("Content-Transfer-Encoding: ").append(mTransferEncoding).append("\r\n");
		}
		// The blank line that separates the headers from the data.
		sb.append("\r\n");
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void send(OutputStream out, byte[] boundary) throws IOException {
		out.write(head(boundary));
		sendData(out);
		out.write(CRLF);
	}

	public long length(byte[] boundary) throws IOException {
		// Example: a 200-byte header block and 10 bytes of data give 200 + 10 + 2 = 212.
		return head(boundary).length + lengthOfData() + CRLF.length;
	}

	/** All parts followed by the closing boundary. */
	public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
		for (Part part : parts) {
			part.send(out, boundary);
		}
		out.write(tail(boundary));
	}

	public static long getLengthOfParts(Part[] parts, byte[] boundary) throws IOException {
		// Starts with the tail so the total matches sendParts, which writes it after the parts.
		long total = tail(boundary).length;
		for (Part part : parts) {
			total += part.length(boundary);
		}
		return total;
	}

	/**
	 * The closing line --boundary--CRLF is 6 bytes longer than the boundary: four dashes plus the
	 * CRLF.
	 */
	private static byte[] tail(byte[] boundary) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('-');
		out.write('-');
		out.write(boundary, 0, boundary.length);
		out.write('-');
		out.write('-');
		out.write(CRLF, 0, CRLF.length);
		return out.toByteArray();
	}
}
