package com.welsatix.yxdr.control;

/**
 * 控制器回调: 成功时得到解析后的模型, 失败时得到失败的种类和可以显示给用户的文字
 */
public interface BaseCallback {

	public enum Status {
		/** 服务器返回了错误, 或者没有连上服务器 */
		SERVER_EXCEPTION,
		/** 返回的数据无法解析 */
		PARSE_JSON_EXCEPTION,
		/** 参数不正确, 请求没有发出 */
		PARAMETER_EXCEPTION,
		/** 用户没有登录 */
		USER_STATUS_EXCEPTION,
		/** 同样的请求还没有返回, 这次没有发出 */
		REQUEST_REPEAT_EXCEPTION,
		/** 缓存还没过期, 请求太频繁, 这次没有发出 */
		REQUEST_OFTEN_EXCEPTION,
		/** 其它错误 */
		UNKONW_EXCEPTION
	}

	public void onSuccess(Object model);

	public void onFailed(Status status, String message);
}
