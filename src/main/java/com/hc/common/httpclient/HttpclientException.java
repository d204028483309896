/*
 * A checked exception that carries a message, an optional cause and an error code defaulting to
 * HTTPCLIENT_EXCEPTION. Each constructor passes its message and cause to Exception and also keeps
 * its own copies for getMessage and getE.
 */
package com.hc.common.httpclient;

/**
 * 请求异常类
 *
 */
public class HttpclientException extends Exception {
	private static final long serialVersionUID = 3094610190695068645L;
	private String message;
	private String errorcode = "HTTPCLIENT_EXCEPTION";
	private Throwable e;

	/**
	 * 构造函数:传递异常信息
	 * 
	 * @param message
	 */
	public HttpclientException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * message stays null here and in the Throwable-plus-errorcode form, so getMessage returns null
	 * even though Exception would derive text from the cause.
	 */
	public HttpclientException(Throwable e) {
		super(e);
		this.e = e;
	}

	public HttpclientException(String message, Throwable e) {
		super(message, e);
		this.message = message;
		this.e = e;
	}


	/**
	 * The given error code replaces the default, and null is stored as given.
	 */
	public HttpclientException(String message,
			String errorcode) {
		super(message);
		this.message = message;
		this.errorcode = errorcode;
	}

	public HttpclientException(Throwable e,
			String errorcode) {
		super(e);
		this.e = e;
		this.errorcode = errorcode;
	}

	public HttpclientException(String message, Throwable e,
			String errorcode) {
		super(message, e);
		this.message = message;
		this.e = e;
		this.errorcode = errorcode;
	}
	
	
	/**
	 * 取异常说明信息
	 * 
	 * @return
	 */
	@Override
	public String getMessage() {
		// Returns the stored field rather than Exception's own message.
		return this.message;
	}

	/**
	 * 取非预期异常e
	 * 
	 * @return
	 */
	public Throwable getE() {
		return this.e;
	}

	/**
	 * 取错误码
	 * 
	 * @return
	 */
	public String getErrorcode() {
		return this.errorcode;
	}

}
