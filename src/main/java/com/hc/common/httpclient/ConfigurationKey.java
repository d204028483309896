/*
 * Holds the settings for one remote HTTP call. These settings are a name, a URL, the request
 * method, the content type and encodings, whether request parameters are validated, and how POST
 * parameters are packed. The three shorter constructors fill in UTF-8 encodings and a JSON content
 * type, then pass everything to the full constructor. Every field is fixed at construction except
 * the URL, which setRestUrlParams can fill in later. It stores the formatted result in temUrl, and
 * getUrl returns that result when present, so setRestUrlParams must run before getUrl for the
 * filled URL to be used.
 */
package com.hc.common.httpclient;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.http.entity.ContentType;

/**
	*  Httpclient的配置信息
 */
public final class ConfigurationKey {
	/**
	 * 指标编号
	 */
	private final String name;

	/**
	 * 远程服务的URL
	 */
	private String url;

	/**
	 * 临时的URL
	 */
	private String temUrl;

	/**
	 * 请求使用的方法
	 */
	private final RequestMethod method;

	/**
	 * 指标描述
	 */
	private final String descr;

	private final ContentType contentType;

	/**
	 * Content编码
	 */
	private final CharsetCode contentEncode;

	/**
	 * Content的字符集编码
	 */
	private final CharsetCode charEncode;

	/**
	 * 是否验证请求参数
	 */
	private final boolean isValidReqParam;
	
	private final HttpPostParamType paramType;

	/**
	 * 默认值
	 */
	private final String defaultValue = "";

	/**
	 * 构造函数
	 * @param name
	 * @param url
	 * @param method
	 */
	public ConfigurationKey(String name, String url, RequestMethod method,
			boolean isValidReqParam,HttpPostParamType paramType) {
		// Both encodings default to UTF8, and the content type defaults to application/json with
		// charset UTF-8; descr stays null.
		this(name, url, method, CharsetCode.UTF8, CharsetCode.UTF8,
				ContentType.create(ContentType.APPLICATION_JSON.getMimeType(),
						CharsetCode.UTF8.toString()), isValidReqParam, null,paramType);
	}

	/**
	 * 构造函数
	 * 
	 * @param name
	 * @param url
	 * @param contentEncode
	 */
	public ConfigurationKey(String name, String url, RequestMethod method,
			boolean isValidReqParam, CharsetCode contentEncode,HttpPostParamType paramType) {
		// Only contentEncode comes from the caller; charEncode stays UTF8 and the content type
		// stays JSON with UTF-8.
		this(name, url, method, contentEncode, CharsetCode.UTF8, ContentType
				.create(ContentType.APPLICATION_JSON.getMimeType(),
						CharsetCode.UTF8.toString()), isValidReqParam, null,paramType);
	}

	/**
	 * 构造函数
	 *
	 * @param name
	 * @param url
	 * @param contentType
	 */
	public ConfigurationKey(String name, String url, RequestMethod method,
			boolean isValidReqParam, ContentType contentType,HttpPostParamType paramType) {
		// The caller chooses the content type, while both encodings default to UTF8.
		this(name, url, method, CharsetCode.UTF8, CharsetCode.UTF8,
				contentType, isValidReqParam, null,paramType);
	}

	/**
	 * 构造函数
	 * @param name
	 * @param url
	 * @param contentEncode
	 * @param descr
	 */
	public ConfigurationKey(String name, String url, RequestMethod method , CharsetCode contentEncode,
			CharsetCode charEncode, ContentType contentType,
			boolean isValidReqParam, String descr,HttpPostParamType paramType) {
		this.name = name;
		this.url = url;
		this.method = method;
		this.descr = descr;
		this.contentType = contentType;
		this.contentEncode = contentEncode;
		this.charEncode = charEncode;
		this.isValidReqParam = isValidReqParam;
		this.paramType=paramType;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		// A null or empty temUrl falls back to the URL given at construction, so the pattern
		// itself is returned until parameters are applied.
		if(temUrl==null||temUrl.isEmpty()){
			return url;
		}
		return this.temUrl;
	}

	public RequestMethod getMethod() {
		return method;
	}

	public String getDescr() {
		return descr;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public CharsetCode getContentEncode() {
		return contentEncode;
	}

	public CharsetCode getCharEncode() {
		return charEncode;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public boolean isValidReqParam() {
		return isValidReqParam;
	}

	public HttpPostParamType getParamType() {
		return paramType;
	}
	
	/**
	 * Calling with no arguments or null changes nothing, so any earlier temUrl stays in effect.
	 */
	public void setRestUrlParams(Object...restUrlParams){
		if(restUrlParams!=null&&restUrlParams.length>0){
			// The stored URL is used as a String.format pattern, e.g. "/users/%s/orders" with 42
			// gives "/users/42/orders"; arguments that don't fit the pattern make String.format
			// throw.
			temUrl= String.format(this.url, restUrlParams);
		}
	}

}
