/*
 * Exercises the fluent builder from HttpClientUtil.start() or MyHttpClientBuilder.create(): a
 * method and URL come first, options are chained, and build() sends the request and returns an
 * HttpResponsePojo. Most tests inspect the wire through a RecordingServer; one writes a malformed
 * response over a raw socket, and the error test expects HttpclientException wrapping the cause.
 */
package com.hc.common.httpclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.message.BasicLineParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MyHttpClientBuilderTest {

	@TempDir
	Path dir;

	@Test
	void getWithParamsSendsThemAsTheQuery() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", "中 文");
		params.put("n", "2");
		try (RecordingServer server = new RecordingServer()) {
			HttpClientUtil.start().get(server.url("/withparams"), params).build();

			// Values are URL-encoded in UTF-8, with a space as +, and are kept in insertion order
			// after a ? appended to the path.
			assertEquals("/withparams?q=%E4%B8%AD+%E6%96%87&n=2", server.uri);
		}
	}

	@Test
	void postsAGzipCompressedBody() throws Exception {
		byte[] data = "compressed body".getBytes(StandardCharsets.UTF_8);
		try (RecordingServer server = new RecordingServer()) {
			// The server receives the compressed bytes as sent, so the test inflates them itself
			// to compare with the original.
			HttpResponsePojo response = MyHttpClientBuilder.create().post(server.url("/gzip"))
					.postParam(data).setGzipCompress().build();

			assertTrue(response.isSuccess());
			assertEquals("gzip", server.headers.getFirst("Content-Encoding"));
			assertArrayEquals(data, RecordingServer.readAll(
					new GZIPInputStream(new ByteArrayInputStream(server.body))));
		}
	}

	@Test
	void uploadsATextPartAndAFilePart() throws Exception {
		File file = dir.resolve("report.txt").toFile();
		Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
		try (RecordingServer server = new RecordingServer()) {
			HttpClientUtil.start().uploadFile(server.url("/upload"))
					.addText("title", "monthly").addFile("doc", file).build().build();

			// The multipart body is matched only by substrings, since the test does not fix the
			// boundary string.
			String body = server.bodyText();
			assertTrue(server.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
			assertTrue(body.contains("name=\"title\"") && body.contains("monthly"), body);
			assertTrue(body.contains("filename=\"report.txt\"") && body.contains("file content"), body);
		}
	}

	@Test
	void returnsTheEntityAsStringInTheCharEncodeAsBytesOrAsAStream() throws Exception {
		byte[] gbk = "中文".getBytes("GBK");
		try (RecordingServer server = new RecordingServer()) {
			// GBK bytes under a Content-Type with no charset, so the text result depends only on
			// setCharEncode.
			server.reply = gbk;
			server.replyType = "text/plain";

			HttpResponsePojo text = HttpClientUtil.start().get(server.url("/")).setCharEncode("GBK").build();
			HttpResponsePojo bytes = HttpClientUtil.start().get(server.url("/"))
					.setReturnType(HttpResponsePojo.ReturnType.BYTE).build();
			HttpResponsePojo stream = HttpClientUtil.start().get(server.url("/"))
					.setReturnType(HttpResponsePojo.ReturnType.INPUTSTREM).build();

			assertEquals("中文", text.getStringEntity());
			assertArrayEquals(gbk, bytes.getByteEntity());
			assertArrayEquals(gbk, RecordingServer.readAll(stream.getInputStream()));
		}
	}

	@Test
	void readsAHeaderLineWithoutAColonUnlessTheCallerSetsAStrictParser() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			// A raw socket lets the test write the exact bytes of a response with a header line
			// lacking a colon.
			Thread answering = new Thread(() -> {
				try {
					// Loops until the server socket closes at the end of the try block; accept
					// then throws and the thread ends quietly.
					while (true) {
						try (Socket socket = server.accept()) {
							InputStream in = socket.getInputStream();
							// last holds the four most recent bytes, shifted left 8 bits per byte;
							// 0x0D0A0D0A is CR LF CR LF, the blank line ending the request
							// headers.
							for (int last = 0, c; (c = in.read()) != -1;) { // up to the blank line
								last = last << 8 | c;
								if (last == 0x0D0A0D0A) {
									break;
								}
							}
							OutputStream out = socket.getOutputStream();
							out.write(("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nBrokenHeaderLine\r\n"
									+ "Connection: close\r\n\r\nok").getBytes(StandardCharsets.US_ASCII));
							out.flush();
						}
					}
				} catch (IOException closed) {
				}
			});
			answering.start();
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/";

			// The default client skips BrokenHeaderLine and still reads the two-byte body, while a
			// BasicLineParser makes the same response fail.
			assertEquals("ok", HttpClientUtil.get(url).getStringEntity());
			HttpclientException e = assertThrows(HttpclientException.class,
					() -> HttpClientUtil.start().get(url).setLineParser(new BasicLineParser()).build());
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	void errorPathsThrowHttpclientException() throws Exception {
		HttpclientException noMethod = assertThrows(HttpclientException.class,
				() -> MyHttpClientBuilder.create().build());
		assertEquals("request method isn't null", noMethod.getMessage());

		int port;
		// Binding port 0 and closing again leaves a port that is very likely unused, so the
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		AtomicInteger asked = new AtomicInteger();
		HttpclientException refused = assertThrows(HttpclientException.class,
				() -> HttpClientUtil.start().get("http://127.0.0.1:" + port + "/")
						.setAttributes("my-attr", "v").setRetryHandler((ex, count, context) -> {
							assertEquals("v", context.getAttribute("my-attr"));
							asked.incrementAndGet();
							return false;
						}).build());
		assertTrue(refused.getCause() instanceof IOException);
		assertSame(refused.getCause(), refused.getE());
		assertEquals("HTTPCLIENT_EXCEPTION", refused.getErrorcode());
		assertEquals(1, asked.get());
	}
}
