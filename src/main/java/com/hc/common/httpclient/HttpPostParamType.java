package com.hc.common.httpclient;

public enum HttpPostParamType {
	/**
	 * Chooses how request parameters are carried in the request.
	 */
	MAP_KEY_VALUE,//参数封装为键值对
	BODY_JSON,	//json放在body里
	STREAM;	//流传输，FORM表单或者xml放在body里
}
