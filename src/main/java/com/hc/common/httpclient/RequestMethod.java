/*
 * Enumerates the two HTTP request methods, POST and GET, as constants.
 */
package com.hc.common.httpclient;

public enum RequestMethod {
	
	POST,GET
	
	

}
