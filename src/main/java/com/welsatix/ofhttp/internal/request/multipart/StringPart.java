/*
 * Sends a plain-text multipart field. The constructor encodes the value once with the given
 * charset and throws for an unknown charset name. Both the reported length and the written body
 * use those same bytes.
 */
package com.welsatix.ofhttp.internal.request.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text field; a null value is sent empty.
 */
public class StringPart extends Part {
	private final byte[] mContent;

	public StringPart(String name, String value, String charset) throws UnsupportedEncodingException {
		super(name, "text/plain", charset, "8bit");
		mContent = (value == null ? "" : value).getBytes(charset);
	}

	@Override
	protected long lengthOfData() {
		return mContent.length;
	}

	@Override
	protected void sendData(OutputStream out) throws IOException {
		out.write(mContent);
	}
}
