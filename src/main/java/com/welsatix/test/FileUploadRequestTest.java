/*
 * Sends a multipart/form-data POST that carries each pair of an ordered argument list as a text
 * part, plus one local file as an image part, then hands the response code and body to a callback.
 * launch runs upload on a new thread. upload opens a connection to the base server URL plus the
 * path, builds the body as header bytes, file bytes and a closing boundary, writes it, and reads
 * the reply into mResult. It always ends by calling onResponse, which posts the callback through a
 * static Handler. The static factory only calls the constructor.
 */
package com.welsatix.test;

import android.os.Handler;
import android.util.Log;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.OrderedArgList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;

/* 用于上传一个文件和其他参数请求的测试类 */
public class FileUploadRequestTest {
	
	/**
	 * Filled lazily by url() from the shared OpenFeintInternal instance on first use; because it
	 * is public, a value assigned before url() runs is used as is.
	 */
	public String sBaseServerURL = null;
	
	/**
	 * Created when the class is initialised and shared by all instances, so every callback runs on
	 * the looper of the thread that first loaded the class.
	 */
	private static Handler mHd = new Handler();
	private String path;
	private OFHttpProxy.Method method;
	private HttpCallback hc;

	private URL mURL;
	/**
	 * Starts empty so onResponse receives a zero-length body when the request fails before any
	 * reply is read.
	 */
	private byte[] mResult = new byte[0];
	/**
	 * Stays 0 if the request fails before the server answers; onResponse still reports it.
	 */
	private int mResponseCode;
	private OrderedArgList arglist;
	
	private String filepath;
	private String filename;
	
	/**
	 * Each part starts with two dashes plus this value, and END_DATA closes the body with the same
	 * value followed by two more dashes.
	 */
	private static final String BOUNDARY = "---------------------------7d4a6d158c9";
	private static final byte[] END_DATA = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
	
	/** 
	 * @param arglist 请求参数
	 * @param path 请求路径
	 * @param filename 上传的文件名
	 * @param filepath 本机路径
	 * @param method 请求方法
	 * @param hc 请求回调
	 */
	public FileUploadRequestTest(OrderedArgList arglist, String path, String filename, String filepath, OFHttpProxy.Method method, HttpCallback hc) {
		this.path = path;
		this.method = method;
		this.filepath = filepath;
		this.hc = hc;
		this.arglist = arglist;
		this.filename = filename;
	}
	
	/**
	 * Reassigned by each upload call; protected, so subclasses can reach the connection of the
	 * latest request.
	 */
	protected HttpURLConnection mConnecting;
	
	/**
	 * Reads the file at filepath with one read call into an array sized by available(). A missing
	 * or unreadable file is logged and, like an empty file, yields a zero-length array, so the
	 * upload then sends an empty file part.
	 */
	public byte[] getFileData() {
		File file = null;
		FileInputStream fis = null;
		try {
			file = new File(this.filepath);
			fis = new FileInputStream(file);
			int fileSize = fis.available();
			if(fileSize > 0) {
				byte[] out = new byte[fis.available()];
				fis.read(out);
				return out;
			}
		} catch (Exception e) {
			Log.e("getFileData", e.getMessage());
		}finally{
			/* 关闭输入流 */
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return new byte[0];
	}

	private OFHttpProxy.Method method() {
		return method;
	}
		
	private String path(){
		return this.path;
	}
	
	public String url() {
		if (sBaseServerURL == null) { 
			sBaseServerURL = OpenFeintInternal.getInstance().getServerUrl();
		}
		return sBaseServerURL + path();

	}
	
	/**
     * Launch an asynchronous request for the data at the specified url.
     */
    public void launch() {
        // upload is synchronized, so two launches on the same object send one after another rather
        // than at once.
        new Thread(new Runnable() {
            public void run() {
                upload();
            }
        }).start();
    }

	/**
     * Submit the request to the server
     */
    public synchronized void upload() {
        // The outer try/finally makes onResponse run whether the request succeeded or an exception
        // was caught below, with whatever code and body had been reached.
        try {
            try {
				method().toString();
				mURL = new URL(url());
				mConnecting = (HttpURLConnection) mURL.openConnection();
				// The connection is always used as a POST, with a body written out and a reply
				// read back.
				mConnecting.setRequestMethod("POST");
				mConnecting.setDoOutput(true);
				mConnecting.setDoInput(true);
				/* 构造表单数据 */
				StringBuffer sb = new StringBuffer();
				// Each name/value pair becomes one text part: boundary line, Content-Disposition
				// with the quoted name, a blank line, the value, then CRLF. A null list sends only
				// the file part.
				if (arglist != null) {
					arglist.getArgs();
					for (int i = 0; i < arglist.getArgs().size(); i++) {
						NameValuePair nvp = arglist.getArgs().get(i);
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=");
						sb.append("\"");
						sb.append(nvp.getName());
						sb.append("\"");
						sb.append("\r\n");
						sb.append("\r\n");
						sb.append(nvp.getValue());
						sb.append("\r\n");
					}
				}
				
				// The file part always uses the form field name avatar with the given filename and
				// an image/jpg type; the file bytes follow straight after the blank line.
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"avatar\"; filename=\""+filename+"\"\r\n");
				sb.append("Content-Type: image/jpg\r\n\r\n");

				// The text is encoded with the platform default charset, so how non-ASCII names or
				// values are sent depends on it.
				byte[] data = sb.toString().getBytes();
				byte[] sendData = getFileData();
				int size = sendData.length;
				// Example: a 200-byte header, a 5000-byte file and END_DATA are copied back to
				// back into one array, and that total length is also sent as Content-Length.
				byte[] all = new byte[data.length + size + END_DATA.length];
				System.arraycopy(data, 0, all, 0, data.length);
				System.arraycopy(sendData, 0, all, data.length, sendData.length);
				System.arraycopy(END_DATA, 0, all, data.length + sendData.length, END_DATA.length);

				// Headers must be set before getOutputStream, which starts sending the request.
				mConnecting.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
				mConnecting.setRequestProperty("Content-Length", String.valueOf(all.length));

				OutputStream os = mConnecting.getOutputStream();
				try {
					os.write(all);
					os.flush();
				} finally {
					try {
						os.close();
					} catch (Exception e) {
					}
				}

				// The code is read first; for an error status getInputStream throws, the catch
				// below prints the exception, and mResult keeps its earlier value.
				mResponseCode = mConnecting.getResponseCode();
				int len = mConnecting.getContentLength();
            	InputStream is = mConnecting.getInputStream();
            	// Sized from the Content-Length header. The loop reads until the array is full or
            	// the stream ends early. Without that header the stream is read to its end.
            	mResult = new byte[Math.max(len, 0)];
            	try{
            		// With no Content-Length (-1) the array is empty, so the stream is copied in 4
            		// KB chunks and mResult is replaced; the loop below then reads the exhausted
            		// stream and stops at once.
            		if (len < 0) {
            			ByteArrayOutputStream bos = new ByteArrayOutputStream();
            			byte[] buf = new byte[4096];
            			int r;
            			while ((r = is.read(buf)) != -1) {
            				bos.write(buf, 0, r);
            			}
            			mResult = bos.toByteArray();
            		}
            		/* 读满整个响应体 */
            		int off = 0;
            		// Example: with Content-Length 1000, reads of 600 and then 400 fill the array;
            		// if the stream ends after 600, the last 400 bytes stay zero.
            		while (off < mResult.length) {
            			int n = is.read(mResult, off, mResult.length - off);
            			if (n < 0) {
            				break;
            			}
            			off += n;
            		}
            	} finally{
            		try{
            			is.close();
            		}catch (Exception e){
            			
            		}
            	}

			} catch (Exception e) {
				e.printStackTrace();
			}
        } finally {
        	onResponse(mResponseCode, mResult);
        }
    }
	
	/**
	 * Posts to the handler instead of calling hc directly, so the callback runs on the handler's
	 * thread; a null callback is skipped.
	 */
	public void onResponse(final int responseCode, final byte[] data) {
		if (mHd != null) {
			mHd.post(new Runnable() {
				public void run() {
					if (hc != null) {
						hc.onResponse(responseCode, data);
					}
				}
			});
		}
	}
	

	// ---------------------------------------------------
	// create and initialize a FileUploadRequestTest Object
	public static FileUploadRequestTest makeFileUploadRequest(
			OrderedArgList arglist, String path, String filename, 
			String filepath,
			OFHttpProxy.Method method, HttpCallback hc) {
		return new FileUploadRequestTest(arglist, path, filename, filepath, method, hc);
	}
}
