/*
 * Shared log message patterns whose {} placeholders take the logger call's arguments in order.
 */
package com.hc.common.httpclient;

public class HttpClientLog {
	
	public static final String LOG_ERROR = "{} error:{}";

	public static final String LOG_EXCEPTION = "{} exception:{}";

	public static final String LOG_MYLINEPARSER_DEBUG = "MyLineParser parseHeader:{}";

}
