package com.hc.common.httpclient;

/**
 * 字符集编码
 */
public enum CharsetCode {

	UTF8("UTF-8");

	private final String charsetName;

	private CharsetCode(String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * @return the charset name, as Charset.forName accepts it
	 */
	@Override
	public String toString() {
		return charsetName;
	}
}
