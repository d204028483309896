/*
 * Drives the static HttpClientUtil shortcuts against a RecordingServer, then checks both what the
 * server recorded and what came back in the HttpResponsePojo. Each test opens its own server in
 * try-with-resources, so the port is freed even when an assertion fails. The last test calls
 * stream2String directly, with no network.
 */
package com.hc.common.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HttpClientUtilTest {

	@Test
	void getReturnsStatusBodyAndContentTypeAndKeepsAWrittenQuery() throws Exception {
		try (RecordingServer server = new RecordingServer()) {
			HttpResponsePojo response = HttpClientUtil.get(server.url("/hello?a=1"));

			assertEquals("GET", server.method);
			// A query written into the URL must reach the server unchanged, neither re-encoded nor
			// dropped.
			assertEquals("/hello?a=1", server.uri);
			assertTrue(response.isSuccess());
			assertEquals("hello", response.getStringEntity());
			assertEquals("text/plain; charset=UTF-8", response.getContentType().getValue());
		}
	}

	@Test
	void postSendsATextBodyWithItsHeaders() throws Exception {
		try (RecordingServer server = new RecordingServer()) {
			HttpClientUtil.post(server.url("/text"), "{\"k\":\"中文\"}",
					Collections.singletonMap("X-Token", "abc"));

			assertEquals("POST", server.method);
			assertEquals("{\"k\":\"中文\"}", server.bodyText());
			assertEquals("abc", server.headers.getFirst("X-Token"));
			// A String body goes out as text/plain, so only the prefix is checked and any charset
			// suffix passes.
			assertTrue(server.headers.getFirst("Content-Type").startsWith("text/plain"));
		}
	}

	@Test
	void postSendsAMapFormEncoded() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		params.put("b", "x y");
		try (RecordingServer server = new RecordingServer()) {
			HttpResponsePojo response = HttpClientUtil.post(server.url("/form"), params, null);

			assertTrue(response.isSuccess());
			// LinkedHashMap keeps insertion order, so the expected body is fixed; the space in "x
			// y" becomes + as in form encoding.
			assertEquals("a=1&b=x+y", server.bodyText());
		}
	}

	@Test
	void stream2StringKeepsACharacterThatStraddlesTwoReads() throws Exception {
		StringBuilder text = new StringBuilder();
		// 4095 ASCII bytes place the first Chinese character's three UTF-8 bytes at offsets 4095
		// to 4097, so a stream read in 4096-byte chunks splits that character between two reads.
		for (int i = 0; i < 4095; i++) {
			text.append('a');
		}
		text.append("中文");

		String back = HttpClientUtil.stream2String(
				new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)));

		assertEquals(text.toString(), back);
	}
}
