/*
 * Streams a file's contents as a multipart part, reading its length and bytes from the file at the
 * moment the body is measured or sent.
 */
package com.welsatix.ofhttp.internal.request.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file sent under a field name, with its file name and content type (octet-stream when none is
 * given).
 */
public class FilePart extends Part {
	private final PartSource mSource;

	public FilePart(String name, String fileName, final File file, String contentType) throws FileNotFoundException {
		super(name, contentType == null || contentType.length() == 0 ? "application/octet-stream" : contentType, null, "binary");
		// Rejects a missing path or a directory up front.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		final String partFileName = fileName;
		// Length and stream come from the file on each call, so the file must not change between
		// measuring and sending.
		mSource = new PartSource() {
			public long getLength() {
				return file.length();
			}

			public String getFileName() {
				return partFileName;
			}

			public InputStream createInputStream() throws IOException {
				return new FileInputStream(file);
			}
		};
	}

	@Override
	protected String fileName() {
		return mSource.getFileName();
	}

	@Override
	protected long lengthOfData() {
		return mSource.getLength();
	}

	@Override
	protected void sendData(OutputStream out) throws IOException {
		// A fresh stream per call lets the body be written more than once.
		InputStream in = mSource.createInputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
