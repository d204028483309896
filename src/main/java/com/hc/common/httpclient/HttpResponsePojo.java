/*
 * Holds the outcome of one HTTP response. Status code, reason phrase and protocol version are
 * fixed by the constructor. Body and entity details are filled in afterwards through setters. The
 * body can be held as a String, a byte array or an InputStream, and ReturnType names those three
 * forms. isSuccess and mayBeJSON judge the result from the stored status code and string body.
 */
package com.hc.common.httpclient;

import java.io.InputStream;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;

/**
 * 响应内容
 */
public class HttpResponsePojo {
	
	// 请求返回码
	private int statusCode;
	// 请求返回状态描述
	private String reasonPhrase;
	// 请求使用协议
	private ProtocolVersion version;

	// 实体段（字符串形式）
	private String stringEntity;
	
	// 实体段（字节集合）
	private byte[] byteEntity;
	
	// 实体段（流形式）
	private InputStream inputStream;
	
	/**
	 * The three values correspond to the stringEntity, byteEntity and inputStream fields.
	 */
	public static enum ReturnType{
		STRING,BYTE,
		INPUTSTREM;
	}
	private ReturnType returnType;

	private boolean repeatable; // 是否可以多次得到Entity数据内容
	private boolean chunked; // 是否分段传送
	private long contentLength; // 内容长度

	private Header contentType; // 返回的内容数据类型
	private Header contentEncoding; // 返回的内容编码方式

	// 表示返回数据类型的属性
	boolean isStreaming; // Entity是否为流


	/**
	 * Only the status line is set here; entity fields and flags keep their defaults (null, false,
	 * 0) until setters run.
	 */
	public HttpResponsePojo(int statusCode, String reasonPhrase,
			ProtocolVersion version) {
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		this.version = version;
	}

	@Override
	public String toString() {
		// Reflection lists every field, including the whole stringEntity.
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		// Only exactly 200 counts; 201, 204 or a redirect all return false.
		return statusCode == HttpStatus.SC_OK;
	}

	public boolean mayBeJSON() { // 有{}即认为可能是JSON格式，用以在不一定可靠的返回数据中，区别输出ERROR信息还是被读取的数据
		// Only stringEntity is examined, so a body held as bytes or a stream returns false.
		// Matching looks at the first and last characters without trimming: "[1,2]" and "{}" give
		// true, while " {}" with a leading space gives false.
		if (stringEntity == null || stringEntity.isEmpty()
				|| "null".equals(stringEntity)) {
			return false;
		}
		// 在确定返回结果不为null后再进行后面的判断，防止出现空指针异常
		return ((stringEntity.startsWith("[") && stringEntity.endsWith("]")) || (stringEntity
				.startsWith("{") && stringEntity.endsWith("}")));
	}


	public boolean isRepeatable() {
		return repeatable;
	}

	public void setRepeatable(boolean repeatable) {
		this.repeatable = repeatable;
	}

	public boolean isChunked() {
		return chunked;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public Header getContentType() {
		return contentType;
	}

	public void setContentType(Header contentType) {
		this.contentType = contentType;
	}

	public Header getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(Header contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public boolean isStreaming() {
		return isStreaming;
	}

	public void setStreaming(boolean isStreaming) {
		this.isStreaming = isStreaming;
	}

	public String getStringEntity() {
		return stringEntity;
	}

	public void setStringEntity(String stringEntity) {
		this.stringEntity = stringEntity;
	}

	public byte[] getByteEntity() {
		return byteEntity;
	}

	public void setByteEntity(byte[] byteEntity) {
		this.byteEntity = byteEntity;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public ReturnType getReturnType() {
		return returnType;
	}

	public void setReturnType(ReturnType returnType) {
		this.returnType = returnType;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public ProtocolVersion getVersion() {
		return version;
	}
	
	

}
