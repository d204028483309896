package com.hc.common.httpclient;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A builder support file upload
 *
 */
public class MyMultipartBuilder {

	private MultipartEntityBuilder multipartEntityBuilder;
	
	private MyHttpClientBuilder myHttpClientBuilder;
	
	protected MyMultipartBuilder(MyHttpClientBuilder myHttpClientBuilder){
		multipartEntityBuilder = MultipartEntityBuilder.create();
		this.myHttpClientBuilder = myHttpClientBuilder;
	}
	
	/**
	 * add a Part with file InputStream
	 * @param name
	 * @param stream
	 * @return
	 */
	public MyMultipartBuilder addFile(String name,InputStream stream){
		multipartEntityBuilder.addBinaryBody(name, stream);
		return this;
	}
	
	/**
	 * add a Part with file InputStream
	 * @param name
	 * @param stream
	 * @param contentType
	 * @param filename
	 * @return
	 */
	public MyMultipartBuilder addFile(String name,InputStream stream,ContentType contentType,String filename){
		multipartEntityBuilder.addBinaryBody(name, stream,contentType,filename);
		
		return this;
	}
	
	/**
	 * add a Part with byte[]
	 * @param name
	 * @param b
	 * @return
	 */
	public MyMultipartBuilder addFile(String name,byte[] b){
		multipartEntityBuilder.addBinaryBody(name, b);
		return this;
	}
	
	/**
	 * add a Part with byte[]
	 * @param name
	 * @param b
	 * @param contentType
	 * @param filename
	 * @return
	 */
	public MyMultipartBuilder addFile(String name,byte[] b,ContentType contentType,String filename){
		multipartEntityBuilder.addBinaryBody(name, b,contentType,filename);
		return this;
	}
	
	/**
	 * add a Part with File
	 * @param name
	 * @param file
	 * @return
	 */
	public MyMultipartBuilder addFile(String name,File file){
		multipartEntityBuilder.addBinaryBody(name, file);
		return this;
	}
	
	/**
	 * add a Part with File
	 * @param name
	 * @param file
	 * @param contentType
	 * @param filename
	 * @return
	 */
	public MyMultipartBuilder addFile(String name,File file,ContentType contentType,String filename){
		multipartEntityBuilder.addBinaryBody(name, file,contentType,filename);
		return this;
	}
	
	/**
	 * add Part with Text
	 * @param name
	 * @param text
	 * @return
	 */
	public MyMultipartBuilder addText(String name,String text){
		addText(name, text, null);
		return this;
	}
	
	/**
	 * add Part with Text
	 * @param name
	 * @param text
	 * @param contentType
	 * @return
	 */
	public MyMultipartBuilder addText(String name,String text,ContentType contentType){
		if(contentType != null)
			multipartEntityBuilder.addTextBody(name, text,contentType);
		else
			multipartEntityBuilder.addTextBody(name, text);
		return this;
	}
	
	/**
	 * add Part with Text
	 * @param params
	 * @return
	 */
	public MyMultipartBuilder addText(Map<String,String> params){
		addText(params,null);
		return this;
	}
	
	/**
	 * add Part with Text
	 * @param params
	 * @param contentType
	 * @return
	 */
	public MyMultipartBuilder addText(Map<String,String> params,ContentType contentType){
		if(params != null && !params.isEmpty()){
			for (Entry<String, String> entry : params.entrySet()) {
				if(contentType != null)
					multipartEntityBuilder.addTextBody(entry.getKey(), entry.getValue(),contentType);
				else
					multipartEntityBuilder.addTextBody(entry.getKey(), entry.getValue());
			}
		}
			
		return this;
	}
	
	public MyMultipartBuilder setContentType(ContentType contentType){
		multipartEntityBuilder.setContentType(contentType);
		return this;
	}
	
	public MyMultipartBuilder setCharset(String charsetName){
		multipartEntityBuilder.setCharset(Charset.forName(charsetName));
		return this;
	}
	
	public MyMultipartBuilder setMode(HttpMultipartMode mode){
		multipartEntityBuilder.setMode(mode);
		return this;
	}
	
	public MyHttpClientBuilder build(){
		
		myHttpClientBuilder.multipartBuilder = multipartEntityBuilder;
		
		return myHttpClientBuilder;
		
	}
	

}
