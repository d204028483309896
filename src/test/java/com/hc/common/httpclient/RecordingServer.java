/*
 * Gives each test an in-process HTTP endpoint: the constructor binds and starts the server, the
 * handler overwrites the request fields on every exchange, and the test reads them afterwards. The
 * fields are set before the response is sent, so they are ready once the client call returns;
 * volatile makes the handler thread's writes visible to the test thread.
 */
package com.hc.common.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * A test's remote end: an HttpServer on 127.0.0.1 and a free port that keeps the last request
 * and answers 200 with {@link #reply} as {@link #replyType}.
 */
final class RecordingServer implements AutoCloseable {

	private final HttpServer server;
	volatile String method;
	volatile String uri;
	volatile Headers headers;
	volatile byte[] body;
	volatile byte[] reply = "hello".getBytes();
	volatile String replyType = "text/plain; charset=UTF-8";

	RecordingServer() throws IOException {
		// Port 0 lets the system choose a free port; url() reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			uri = ex.getRequestURI().toString();
			headers = ex.getRequestHeaders();
			body = readAll(ex.getRequestBody());
			ex.getResponseHeaders().set("Content-Type", replyType);
			// Sends the exact reply length as Content-Length before the body is written.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
