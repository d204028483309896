/*
 * Static entry points for HTTP calls. start() returns a new MyHttpClientBuilder, so no builder
 * state is shared between calls. get and the two post overloads chain builder methods and return
 * whatever build() yields. stream2String drains an InputStream into a UTF-8 string, and the
 * private helpers map a Locale or a user-agent string to Chinese labels.
 */
package com.hc.common.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.ContentType;

public class HttpClientUtil {

	public static MyHttpClientBuilder start() {
		return new MyHttpClientBuilder();
	}

	public static HttpResponsePojo get(String url)
			throws HttpclientException {
		return start().get(url).build();
	}

	public static HttpResponsePojo post(String url,
			String body, Map<String, String> headers)
			throws HttpclientException {
		// The body is sent as text/plain with charset UTF-8, and the content encoding is set to
		// UTF-8.
		return start().post(url).postParam(body).setHeaders(headers)
				.setContentType(
						ContentType.create(ContentType.TEXT_PLAIN.getMimeType(),
								"UTF-8")).setContentEncoding("UTF-8").build();
	}

	public static HttpResponsePojo post(
			String url, Map<String, String> params,
			Map<String, String> headers) throws HttpclientException {
		// This works like the string-body overload, except that the parameter map goes to
		// postParam.
		return start().post(url).postParam(params).setHeaders(headers)
				.setContentType(
						ContentType.create(ContentType.TEXT_PLAIN.getMimeType(),
								"UTF-8")).setContentEncoding("UTF-8").build();
	}

	/**
	 * 将InputStream转换为String
	 * 
	 * @param in
	 * @return
	 * @throws HttpclientException
	 */
	public static String stream2String(InputStream in) throws HttpclientException {
		ByteArrayOutputStream out;
		try {
			out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns the number of bytes filled, up to 4096, or -1 at end of stream, and
			// only those n bytes are copied each round.
			for (int n; (n = in.read(b)) != -1;) {
				out.write(b, 0, n);
			}
			// All bytes are decoded as UTF-8 whatever the source charset was; the stream is not
			// closed here, so closing stays with the caller.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// The IOException is wrapped so that callers handle only HttpclientException.
			throw new HttpclientException(e);
		}

	}

	/**
	 * 得到语言环境的名称
	 * 
	 * @param locale
	 * @return
	 */
	private String getLocale(Locale locale) {
		// Locale.equals needs language and country to match, so zh_CN hits SIMPLIFIED_CHINESE but
		// a plain zh locale falls through to the unknown label.
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) { // 中文简体
			return "简体中文";
		} else if (Locale.TRADITIONAL_CHINESE.equals(locale)) { // 中文繁体
			return "繁体中文";
		} else if (Locale.ENGLISH.equals(locale)) { // 英文
			return "英文";
		} else if (Locale.JAPANESE.equals(locale)) { // 日文
			return "日文";
		}

		return "未知语言环境";
	}
	
	/*
	 * 得到请求来源的浏览器信息
	 */
	private String getNavigator(String userAgent) {
		/*
		 * 判断客户机所用的浏览器
		 */
		if (userAgent.indexOf("TencentTraveler") > 0) {
			// Checks run in order and the first hit wins, so an agent containing both "Maxthon"
			// and "MSIE" yields the Maxthon label; userAgent must be non-null.
			return "腾讯浏览器";
		} else if (userAgent.indexOf("Maxthon") > 0) {
			return "Maxthon浏览器";
		} else if (userAgent.indexOf("MyIE2") > 0) {
			return "MyIE2浏览器";
		} else if (userAgent.indexOf("Firefox") > 0) {
			return "Firefox浏览器";
		} else if (userAgent.indexOf("MSIE") > 0) {
			return "IE 浏览器";
		}
		return "未知浏览器";
	}

	/*
	 * 得到请求来源的操作系统信息
	 */
	private String getOS(String userAgent) {
		/*
		 * 判断这次请求所用的操作系统
		 */
		if (userAgent.indexOf("Windows NT 5.1") > 0) {
			// Each test returns on its first match in this order, and a string with none of these
			// tokens gets the unknown label.
			return "Windows XP";
		}
		if (userAgent.indexOf("Windows 98") > 0) {
			return "Windows 98";
		}
		if (userAgent.indexOf("Windows NT 5.0") > 0) {
			return "Windows 2000";
		}
		if (userAgent.indexOf("Linux") > 0) {
			return "Linux";
		}
		if (userAgent.indexOf("Unix") > 0) {
			return "Unix";
		}
		return "未知";
	}
	
	
}
