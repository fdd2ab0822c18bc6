/*
 * Runs HttpRequestUtil.execute against a local HttpServer that starts on a free loopback port
 * before each test and stops after it. A successful request returns the body decoded as UTF-8. A
 * 404 throws a CodedException carrying the server's text and status, and a refused connection
 * throws one whose cause is an IOException.
 */
package com.garrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilTest {
	private HttpServer server;
	private String base;

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		// The length sent is the byte count of the UTF-8 body, not its character count: "GET
		// مرحبا" is 4 + 10 = 14 bytes.
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/method", exchange -> answer(exchange, 200, exchange.getRequestMethod() + " مرحبا"));
		server.createContext("/missing", exchange -> answer(exchange, 404, "no such page"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, freeing the port.
		server.stop(0);
	}

	@Test
	public void returnsTheBodyOfGetAndDeleteAndThrowsWithTheServersTextAndStatus() throws Exception {
		assertEquals("GET مرحبا", HttpRequestUtil.execute(base + "/method", "GET"));
		assertEquals("DELETE مرحبا", HttpRequestUtil.execute(base + "/method", "DELETE"));
		try {
			HttpRequestUtil.execute(base + "/missing", "GET");
			throw new AssertionError("no exception for 404");
		} catch (CodedException e) {
			assertEquals("no such page", e.getMessage());
			assertEquals(404, e.getCode());
		}
	}

	@Test
	public void anAddressNothingListensOnThrows() throws IOException {
		// Binding and then closing a socket yields a loopback port that nothing listens on, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		try {
			HttpRequestUtil.execute("http://127.0.0.1:" + closed.getLocalPort() + "/", "GET");
			throw new AssertionError("no exception");
		} catch (CodedException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}
}
