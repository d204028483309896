/*
 * Runs HTTPS requests through the builder's setSSL options against an HttpsServer that can demand
 * a client certificate. One keytool-made PKCS12 file is the server's key and trust store, and
 * through JVM-wide properties set before all tests and cleared after them, the client's trust
 * store too. The handler records the client certificate's subject, or "none", in peer for the test
 * to check.
 */
package com.hc.common.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.ssl.SSLContexts;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTPS on 127.0.0.1 with a PKCS12 key that keytool makes for the test; the server and the
 * client (through javax.net.ssl.trustStore) trust that key's certificate.
 */
class SslTest {

	private static final String PASSWORD = "changeit";

	@TempDir
	static Path dir;

	private static File p12;

	private volatile String peer;

	@BeforeAll
	static void makeKeyAndTrustIt() throws Exception {
		p12 = dir.resolve("localhost.p12").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650",
				"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", PASSWORD,
				"-keypass", PASSWORD).inheritIO().start();
		// A nonzero exit means no key file, so the class fails here instead of later in a
		// handshake.
		assertEquals(0, keytool.waitFor());
		// These JVM-wide properties must be set before any default SSL context is first built, and
		// forgetTrust removes them.
		System.setProperty("javax.net.ssl.trustStore", p12.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
	}

	@AfterAll
	static void forgetTrust() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStoreType");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	private HttpsServer start(boolean needClientAuth) throws Exception {
		SSLContext context = SSLContexts.custom()
				.loadKeyMaterial(p12, PASSWORD.toCharArray(), PASSWORD.toCharArray())
				.loadTrustMaterial(p12, PASSWORD.toCharArray()).build();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				// Each connection gets the context's defaults with only the client-auth demand
				// changed.
				SSLParameters ssl = context.getDefaultSSLParameters();
				ssl.setNeedClientAuth(needClientAuth);
				params.setSSLParameters(ssl);
			}
		});
		server.createContext("/", ex -> {
			try {
				// getPeerPrincipal throws when the client sent no certificate, which is recorded
				// as none.
				peer = ((HttpsExchange) ex).getSSLSession().getPeerPrincipal().getName();
			} catch (SSLPeerUnverifiedException none) {
				peer = "none";
			}
			byte[] reply = "secure".getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	void offersTheClientCertificateFromSetSSLWithAP12() throws Exception {
		HttpsServer server = start(true);
		try {
			// The server demands a certificate, so success means setSSL with the p12 path and
			// password made the client present that key; peer names its subject.
			HttpResponsePojo response = HttpClientUtil.start()
					.get("https://localhost:" + server.getAddress().getPort() + "/")
					.setSSL(p12.getPath(), PASSWORD).build();

			assertTrue(response.isSuccess());
			assertEquals("secure", response.getStringEntity());
			assertEquals("CN=localhost", peer);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void setSSLReachesAServerWithoutClientAuth() throws Exception {
		HttpsServer server = start(false);
		try {
			HttpResponsePojo response = HttpClientUtil.start()
					.get("https://localhost:" + server.getAddress().getPort() + "/").setSSL().build();

			assertEquals("secure", response.getStringEntity());
			assertEquals("none", peer);
		} finally {
			server.stop(0);
		}
	}
}
