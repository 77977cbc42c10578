/*
 * Builds a POST request that sends its ordered arguments plus one local file as a multipart body,
 * and hands the response code and bytes straight to an HttpCallback. The constructor stores the
 * arguments through BaseRequest.setArgs, and genEntity later reads them back from mArgs to build
 * one part per argument. The request also reports itself as signed and gives a timeout value of
 * 60000.
 */
package com.welsatix.ofhttp;

import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.internal.request.multipart.FilePart;
import com.welsatix.ofhttp.internal.request.multipart.MultipartHttpEntity;
import com.welsatix.ofhttp.internal.request.multipart.Part;
import com.welsatix.ofhttp.internal.request.multipart.StringPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;

public class FileUploadRequest extends BaseRequest {
	private String path;
	private HttpCallback hc;
	private HttpParams hp;
	private String fileName;
	private String filePath;
	private String contentType;
	
	public FileUploadRequest(String path, OrderedArgList args, String filePath, String fileName, String contentType, HttpCallback hc) {
		this.path = path;
		this.hc = hc;
		super.setArgs(args);
		this.fileName = fileName;
		this.filePath = filePath;
		this.contentType = contentType;
	}

	@Override
	public boolean signed() {
		return true;
	}

	@Override
	public String method() {
		return "POST";
	}

	@Override
	public String path() {
		return path;
	}

	@Override
	public long timeout() {
		return 60000;
	}
	
	@Override
	protected HttpEntity genEntity() throws UnsupportedEncodingException {
		// one part per argument, plus the file as the last part
		Part[] parts = new Part[mArgs == null ? 1 : (mArgs.getArgs().size() + 1)]; 
		// With null args the array has length 1 and holds only the file part; with three args the
		// strings fill indexes 0 to 2 and the file lands at index 3.
		if(mArgs != null) {
			for(int i = 0; i < mArgs.getArgs().size(); i++) {
				NameValuePair nvp = mArgs.getArgs().get(i);
				parts[i] = new StringPart(nvp.getName(), nvp.getValue(), "utf-8"); 
				((StringPart)parts[i]).setContentType(null);
				((StringPart)parts[i]).setTransferEncoding(null);
			}
		}

		try {
			File file = new File(filePath);
			// The file always goes in the last slot, under the field name fileName and carrying
			// the file's own base name; a FileNotFoundException from FilePart is rethrown as an
			// unchecked IllegalArgumentException that includes the path.
			parts[parts.length - 1] = new FilePart(fileName, file.getName(), file, contentType);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("File not found: " + filePath, e);
		}
		
		MultipartHttpEntity entity = new MultipartHttpEntity(parts);
		
		return entity;
	}

	@Override
	public void onResponse(int responseCode, byte[] body) {		
		hc.onResponse(responseCode, body);
		
	}
	

}
