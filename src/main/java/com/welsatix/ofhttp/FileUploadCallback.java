package com.welsatix.ofhttp;

public interface FileUploadCallback {
	/**
	 * 返回上传成功的文件的url
	 * @param url
	 * @param finished 是否全部文件上传完毕
	 */
	void fileUploadedTo(String url, boolean finished);
}
