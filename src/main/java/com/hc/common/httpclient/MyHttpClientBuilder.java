/*
 * Collects a request description through chained calls (method and path, query or body, headers,
 * context attributes, charset, TLS material, line parser and retry handler) and sends it once when
 * build() is called. build() checks that get, post or uploadFile chose a method and path, then
 * makes a new pooled client from the stored settings. It passes control to the private get or post
 * helper, turns the response into an HttpResponsePojo and closes the response and the client. The
 * body-setting calls share one lazily created EntityBuilder. uploadFile hands control to a
 * MyMultipartBuilder, whose build() stores its multipart entity back here and returns this
 * builder. Fields are not cleared after build(), so settings carry over to a later build() on the
 * same builder.
 */
package com.hc.common.httpclient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpConnectionFactory;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.io.DefaultHttpRequestWriterFactory;
import org.apache.http.impl.io.DefaultHttpResponseParserFactory;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.LineParser;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.TrustStrategy;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

/***
 * 简单HttpClientBuilder
 */
@SuppressWarnings({ "deprecation", "unused" })
public final class MyHttpClientBuilder {
	
	// Chooses how parseResult reads the body; if left null it becomes STRING at the first response
	// that has an entity.
	private HttpResponsePojo.ReturnType returnType;
	
	// Created once per builder; each build() gives it a new connection manager before building a
	// client.
	private HttpClientBuilder clientBuilder;
	
	// Null until it is set, or until connectionFactory() fills in a MyLineParser.
	private LineParser lineParser;
	
	private HttpRequestRetryHandler requestRetryHandler;
	
	private URIBuilder uriBuilder;
	
	private EntityBuilder entityBuilder;
	
	// Protected so that MyMultipartBuilder.build(), in the same package, can store its entity
	// here; post() uses it only when no EntityBuilder exists.
	protected MultipartEntityBuilder multipartBuilder;
	
	// Charset used to encode the GET query, and the fallback charset for decoding a STRING
	// response.
	private String charEncode = "UTF-8";
	
	// build() only acts on "GET" and "POST".
	private String method;
	
	private Map<String,String> headers;
	
	private Map<String,String> attrs;
	
	// When null, https uses the library's default TLS socket factory.
	private SSLConnectionSocketFactory sslsf;
	
	

	
	public static MyHttpClientBuilder create(){
		return new MyHttpClientBuilder();
	}
	
	
	protected MyHttpClientBuilder() {
		super();
		clientBuilder = HttpClients.custom();
	}
	
	/**
	 * 获取process to uploadFile
	 * must in builder first invoke method;
	 * @param url
	 * @return the multipart builder
	 */
	public final MyMultipartBuilder uploadFile(String url){
		// Sets the method and path the same way post() does; the returned builder's build() must
		// be called before this builder's build() sends the upload.
		method = "POST";
		URIBuilder ub = new URIBuilder();
		ub.setPath(url);
		uriBuilder = ub;
		return new MyMultipartBuilder(this);
	}
	
	/**
	 * our Token of authenticate
	 * @param myToken
	 * @return builder
	 */
	public final MyHttpClientBuilder setUserTokenHandler(final String myToken){
		UserTokenHandler userTokenHandler = new UserTokenHandler() {
			// The client calls this with the request context. A non-empty myToken wins; otherwise
			// the "my-token" context attribute is returned, which setAttributes can supply because
			// get() and post() copy attrs into the context.
			public Object getUserToken(HttpContext context) {
				if(myToken != null && !myToken.isEmpty()){
					return myToken;
				}
				return context.getAttribute("my-token");
			}
		};
		clientBuilder.setUserTokenHandler(userTokenHandler);
		return this;
	}
	
	/**
	 * some Server return not legal Head
	 * set myLineParser
	 * @param lineParser
	 * @return builder
	 */
	public final MyHttpClientBuilder setLineParser(LineParser lineParser){
		this.lineParser = lineParser;
		return this;
	}
	
	/**
	 * http char encode, default UTF-8
	 * @param charEncode
	 * @return
	 */
	public final MyHttpClientBuilder setCharEncode(String charEncode){
		// Null or empty input keeps the current charset; an unknown name only fails later, when
		// build() calls Charset.forName.
		if(charEncode == null || charEncode.length() <= 0)
			return this;
		
		this.charEncode = charEncode;
		
		return this;
	}
	
	/**
	 * set request header
	 * @param headers
	 * @return
	 */
	public final MyHttpClientBuilder setHeaders(Map<String,String> headers){
		// Replaces the whole map, so headers added earlier with setHeader are dropped; setHeader
		// calls made afterwards write into the map passed here.
		this.headers = headers;
		
		return this;
		
	}
	
	/**
	 * set request custom attributes
	 * @param attrs
	 * @return
	 */
	public final MyHttpClientBuilder setAttributes(Map<String,String> attrs){
		this.attrs = attrs;
		return this;
	}
	
	/**
	 * set request header param
	 * @param httpHeader
	 * @param headerValues
	 * @return
	 */
	public final MyHttpClientBuilder setHeader(String httpHeader,String headerValues){
		// Creates the map on first use; a repeated header name overwrites the earlier value,
		// because the map holds one value per key.
		if(headers == null)
			headers = new HashMap<String, String>();
		
		headers.put(httpHeader, headerValues);
		
		return this;
		
	}
	
	/**
	 * set request custom attributes
	 * @param key
	 * @param value
	 * @return
	 */
	public final MyHttpClientBuilder setAttributes(String key,String value){
		if(attrs == null)
			attrs = new HashMap<String, String>();
		
		attrs.put(key, value);
		
		return this;
	}
	
	public final MyHttpClientBuilder setRetryHandler(HttpRequestRetryHandler requestRetryHandler){
		this.requestRetryHandler = requestRetryHandler;
		
		return this;
	}
	
	
	/**
	 * send request and return message
	 * @return
	 * @throws HttpclientException 
	 */
	public HttpResponsePojo build() throws HttpclientException{
		
		// Stops before any client is created when no method or path has been chosen.
		validate();
		
		CloseableHttpClient httpClient = null;
		HttpClientContext context = null;
		HttpResponsePojo result = null;
		CloseableHttpResponse response = null;
		try {
			httpClient = httpclient();
			context = HttpClientContext.create();
			
			// Must run before get(), which encodes the query with the charset of uriBuilder.
			uriBuilder.setCharset(Charset.forName(charEncode));
			
			// Any other method leaves response null, and parseResult then throws.
			switch (method) {
			case "GET":
				response = get(httpClient, context);
				break;
			case "POST":
				response = post(httpClient, context);
				break;

			default:
				break;
			}
			
			result = parseResult(response);
			
		} catch (ParseException | IOException e) {
			// ParseException and IOException from sending or reading are wrapped; an
			// HttpclientException from parseResult passes through unchanged.
			throw new HttpclientException(e);
		}finally{
			// The response is closed before the client, and close errors are ignored so they
			// cannot replace the result or the exception already thrown.
			if(response != null){
				try {
					response.close();
				} catch (IOException e) {
				}
			}
			if(httpClient != null){
				try {
					httpClient.close();
				} catch (IOException e) {
				}
			}
				
		}
		
		return result;
		
	}
	
	public MyHttpClientBuilder get(String url){
		method = "GET";
		URIBuilder ub = new URIBuilder();
		ub.setPath(url);
		uriBuilder = ub;
		
		return this;
	}
	
	public MyHttpClientBuilder setReturnType(HttpResponsePojo.ReturnType returnType){
		this.returnType = returnType;
		return this;
	}
	
	// Replaces any earlier path and parameters. For example, params {q: "a b"} with UTF-8 later
	// become the query q=a+b.
	public MyHttpClientBuilder get(String url,Map<String,String> params){
		method = "GET";
		URIBuilder ub = new URIBuilder();
		ub.setPath(url);
		
		ArrayList<NameValuePair> pairs = convertParam(params);
		ub.setParameters(pairs);
		
		uriBuilder = ub;
		return this;
	}
	
	
	public MyHttpClientBuilder post(String url){
		method = "POST";
		URIBuilder ub = new URIBuilder();
		ub.setPath(url);
		
		uriBuilder = ub;
		
		return this;
	}
	
	public MyHttpClientBuilder setContentEncoding(String contentEncoding){
		initEntityBuilder();
		
		entityBuilder.setContentEncoding(contentEncoding);
		
		return this;
	}
	
	/**
	 * 提交参数使用Map
	 * @param params
	 * @return
	 */
	public MyHttpClientBuilder postParam(Map<String,String> params){
		ArrayList<NameValuePair> pairs = convertParam(params);
		initEntityBuilder();
		
		entityBuilder.setParameters(pairs);
		
		return this;
	}
	
	
	/**
	 *  提交参数使用String
	 * @param body
	 * @return
	 */
	public MyHttpClientBuilder postParam(final String body){
		initEntityBuilder();
		
		entityBuilder.setText(body);
		
		return this;
	}
	
	/**
	 * 提交参数使用输入流
	 * @param body
	 * @return
	 */
	public MyHttpClientBuilder postParam(final InputStream body){
		initEntityBuilder();
		
		entityBuilder.setStream(body);
		
		return this;
	}
	
	/**
	 * 提交参数使用Binary
	 * @param body
	 * @return
	 */
	public MyHttpClientBuilder postParam(final byte[] body){
		initEntityBuilder();
		
		entityBuilder.setBinary(body);
		
		return this;
	}
	
	/**
	 * 提交参数使用File
	 * @param body
	 * @return
	 */
	public MyHttpClientBuilder postParam(final File body){
		initEntityBuilder();
		
		entityBuilder.setFile(body);
		
		return this;
	}
	
	
	/**
	 * 提交对象到远程服务器
	 * @param body
	 * @return
	 */
	public MyHttpClientBuilder postParam(final Serializable body){
		initEntityBuilder();
		
		entityBuilder.setSerializable(body);
		
		return this;
	}
	
	/**
	 *  是否开启Gzip数据压缩发送 
	 * @return
	 */
	public MyHttpClientBuilder setGzipCompress(){
		
		initEntityBuilder();
		
		entityBuilder.gzipCompress();
		
		return this;
	}
	
	public MyHttpClientBuilder setContentType(ContentType contentType){
		initEntityBuilder();
		entityBuilder.setContentType(contentType);
		
		return this;
	}
	
	
	
	// Shared by every body-setting method, so their settings build up on one EntityBuilder; once
	// it exists, post() ignores any multipart entity.
	private void initEntityBuilder(){
		if(entityBuilder == null)
			entityBuilder = EntityBuilder.create();
	}

	private void validate() throws HttpclientException{
		if(method == null || method.isEmpty()){
			throw new HttpclientException("request method isn't null");
		}
		if(uriBuilder == null){
			throw new HttpclientException(String.format("request uri %s isn't error",uriBuilder));
		}
	}

	private CloseableHttpResponse get(CloseableHttpClient httpClient,HttpClientContext context) throws ClientProtocolException, IOException {

		// Encodes the stored parameters with the charset set in build(). With no parameters the
		// path is sent alone; path /a with {x: "1"} gives /a?x=1.
		String query = URLEncodedUtils.format(uriBuilder.getQueryParams(), uriBuilder.getCharset());
		HttpGet httpGet = new HttpGet(query.isEmpty() ? uriBuilder.getPath() : uriBuilder.getPath() + "?" + query);

		if(headers != null && headers.size() > 0)
			for(Entry<String, String> param : headers.entrySet()){
				// Entries with a null key or value are skipped instead of being sent.
				if(param.getKey() != null && param.getValue() != null)
					httpGet.addHeader(param.getKey(), param.getValue());
			}
		
		// Attributes go into the context of this request, where handlers such as the user token
		// handler can read them.
		if(attrs != null && attrs.size() > 0)
			for(Entry<String, String> param : attrs.entrySet()){
				if(param.getKey() != null && param.getValue() != null)
					context.setAttribute(param.getKey(), param.getValue());
			}
		
		return httpClient.execute(httpGet,context);
		
	}
	
	private CloseableHttpResponse post(CloseableHttpClient httpClient,HttpClientContext context) throws ClientProtocolException, IOException {
		
		// Only the path is used, so any query must already be part of the url string given to
		// post().
		HttpPost httpPost = new HttpPost(uriBuilder.getPath());
		
		
		// A body from EntityBuilder takes precedence over a multipart body; with neither, the POST
		// is sent without an entity.
		if(this.entityBuilder != null)
			httpPost.setEntity(this.entityBuilder.build());
		else if(this.multipartBuilder != null){
			httpPost.setEntity(this.multipartBuilder.build());
		}
		
		if(headers != null && headers.size() > 0)
			for(Entry<String, String> param : headers.entrySet()){
				if(param.getKey() != null && param.getValue() != null)
					httpPost.addHeader(param.getKey(), param.getValue());
			}
		
		if(attrs != null && attrs.size() > 0)
			for(Entry<String, String> param : attrs.entrySet()){
				if(param.getKey() != null && param.getValue() != null)
					context.setAttribute(param.getKey(), param.getValue());
			}
		
		return httpClient.execute(httpPost,context);
	}
	
	private HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> connectionFactory(){
		
		// Stored in the field, so later builds reuse the same parser.
		if(lineParser == null)
			lineParser = new MyLineParser();
		
		// Responses are parsed with lineParser, so header lines that the default parser rejects
		// can still be accepted.
		return new ManagedHttpClientConnectionFactory(
				new DefaultHttpRequestWriterFactory(),
				new DefaultHttpResponseParserFactory(lineParser,new DefaultHttpResponseFactory()));
		
	}
	
	private CloseableHttpClient httpclient(){
		
		HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> connFactory = connectionFactory();
		
		// Registers plain sockets for http, and for https either the factory set by setSSL or the
		// library default.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", sslsf != null ? sslsf : SSLConnectionSocketFactory.getSocketFactory()).build();
		// A new pool is created on every call; build() closes the client after each request.
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry, connFactory);
		clientBuilder.setConnectionManager(cm);
		
		// Without a handler, the library's default retry behaviour applies.
		if(requestRetryHandler != null)
			clientBuilder.setRetryHandler(requestRetryHandler);
		
		
		return clientBuilder.build();
	}
	
	/**
	 * 指定SSL证书，用于https请求或在http请求中进行证书认证
	 * @param p12Path
	 * @param p12Password
	 * @return
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 */
	public MyHttpClientBuilder setSSL(String p12Path,String p12Password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException{
		// The same password unlocks the PKCS12 store and its private keys.
		KeyStore keyStore  = KeyStore.getInstance("PKCS12");
		FileInputStream instream = new FileInputStream(new File(p12Path));
		try {
			keyStore.load(instream, p12Password.toCharArray());
		} finally {
			// Runs even when load fails, for example on a wrong password.
			instream.close();
		}

		// Load own client key material
		SSLContext sslcontext = new SSLContextBuilder()
				.loadKeyMaterial(keyStore, p12Password.toCharArray())
				.build();
		// Null protocols and cipher suites leave the defaults in place; only the client key
		// material is added to the context.
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
				sslcontext,
				null,
				null,
				// 使用默认的主机名校验
				SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		
		// 将ssl证书配置加入请求
		this.sslsf = sslsf;
		
		return this;
	}
	
	public MyHttpClientBuilder setSSL(){
		SSLConnectionSocketFactory sslsf = null;
		try {
			SSLContext sslContext = new SSLContextBuilder().build();
			
			 sslsf = new SSLConnectionSocketFactory(sslContext,
					 SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		} catch (GeneralSecurityException e) {
			// On failure sslsf becomes null, so https falls back to the default socket factory.
			e.printStackTrace();
		}
		
		this.sslsf = sslsf;
		
		return this;

	}
	
	private HttpResponsePojo parseResult(CloseableHttpResponse response) throws ParseException, IOException, HttpclientException{
		// Reached when build() met a method other than GET or POST.
		if(response == null){
			throw new HttpclientException("http response is null");
		}
		int statusCode = response.getStatusLine().getStatusCode();
		String reasonPhrase = response.getStatusLine().getReasonPhrase();
		ProtocolVersion version = response.getStatusLine().getProtocolVersion();
		HttpEntity entity = response.getEntity();
		HttpResponsePojo responsePojo = new HttpResponsePojo(statusCode,reasonPhrase,version);
		if (entity != null) {
			// Writes the default back into the field, so later builds on this builder also read
			// STRING unless setReturnType is called.
			if(returnType == null){
				returnType = HttpResponsePojo.ReturnType.STRING;
			}
			responsePojo.setReturnType(returnType);
			switch (returnType) {
			case STRING:
				// charEncode is used only when the entity's Content-Type names no charset.
				responsePojo.setStringEntity(EntityUtils.toString(entity,charEncode));
				break;
			case BYTE:
				responsePojo.setByteEntity(EntityUtils.toByteArray(entity));
				break;
			case INPUTSTREM:
				// The body is read fully into memory, so the stream stays readable after build()
				// closes the response.
				InputStream inputStream = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
				responsePojo.setInputStream(inputStream);
				break;

			default:
				break;
			}
			
			// This metadata is read after the body has been consumed and describes the entity as
			// it was received.
			responsePojo.setChunked(entity.isChunked());
			responsePojo.setRepeatable(entity.isRepeatable());
			responsePojo.setStreaming(entity.isStreaming());
			responsePojo.setContentLength(entity.getContentLength());
			responsePojo.setContentEncoding(entity.getContentEncoding());
			responsePojo.setContentType(entity.getContentType());
			
		}
		return responsePojo;
	}

	// A null map gives an empty list; null values are passed on inside the pairs.
	private static ArrayList<NameValuePair> convertParam(Map<String,String> params){
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if(params == null)
			return pairs;
		for (Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		return pairs;
	}
	
	
	// Decides retries by exception type: it stops after five executions, gives up on TLS, timeout
	// and unknown-host errors, retries when no response arrived, and otherwise retries only
	// requests without a body.
	private class MyHttpRequestRetryHandler implements HttpRequestRetryHandler {  
		  
	    @Override  
	    public boolean retryRequest(IOException e, int executionCount,HttpContext context) {
	    	
	    	// executionCount counts the attempts made so far, so 5 means the fifth attempt has
	    	// just failed.
	    	if (executionCount >= 5) {
				// 超过最大重试次数,就放弃
				return false;
			}
			if (e instanceof NoHttpResponseException) {
				// 服务器没响应,可能是服务器断开了连接,应该重试
				return true;
			}
			if (e instanceof SSLHandshakeException) {
				// SSL握手异常，不重试
				return false;
			}
			if (e instanceof InterruptedIOException) {
				// 超时,不重试
				return false;
			}
			if (e instanceof UnknownHostException) {
				// 服务器不可达
				return false;
			}
			if (e instanceof ConnectTimeoutException) {
				// 连接超时,不重试
				return false;
			}
			if (e instanceof SSLException) {
				// SSL异常
				return false;
			}
			HttpClientContext clientContext = HttpClientContext.adapt(context);
			HttpRequest request = clientContext.getRequest();
			// Requests that carry a body, such as a POST, are not sent again.
			if (!(request instanceof HttpEntityEnclosingRequest)) {
				// 请求不带实体(幂等),就再次尝试
				return true;
			}
			return false;
	    }  
	} 
	
	/**
	 * some Server return not legal Head
	 */
	private class MyLineParser extends BasicLineParser{
		
		@Override
		public Header parseHeader(CharArrayBuffer buffer){
			try {
				return super.parseHeader(buffer);
			} catch (ParseException e) {
				// A line the standard parser rejects becomes a header whose name is the whole raw
				// line and whose value is null, so the response does not fail.
				return new BasicHeader(buffer.toString(), null);
			}
		}
	}
	
	
	

}
