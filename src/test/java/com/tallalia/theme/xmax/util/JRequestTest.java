/*
 * Tests JRequest against a loopback HTTP server that is started on a free port before each test
 * and stopped after it. The request path picks the reply status and the query becomes an
 * error_code, so each test chooses the exact case it needs. reply() builds the body both for the
 * server and for the expected values in assertions. The tests pin down how statuses map to
 * JRequest constants, when getError is filled or left null, how forms are encoded when posted, and
 * how getStringFromFile ends lines.
 */
package com.tallalia.theme.xmax.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JRequestTest {

	private HttpServer server;

	/**
	 * Replies with the status named by the path, an error_code from the query if one is given,
	 * and the form it received; a 404 body is not JSON.
	 */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() reads the chosen port back from the
		// server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// "/505?9" gives path "/505", so substring(1) yields status 505; a path that is not a
			// number makes parseInt throw inside the handler.
			int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
			String query = exchange.getRequestURI().getQuery();
			// The posted form is percent-encoded, so reading it as US-ASCII keeps it exactly as
			// sent and lets tests compare it with the encoded string.
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
			byte[] body = reply(status, query, form).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String reply(int status, String query, String form) {
		if (status == 404)
			return "not json";
		// For status 505 and query "9" this yields
		// {"error_code":9,"error_description":"d505","form":""}; with no query the error_code key
		// is left out.
		return "{" + (query == null ? "" : "\"error_code\":" + query + ",")
				+ "\"error_description\":\"d" + status + "\",\"form\":\"" + form + "\"}";
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void constructorGetsAndMapsStatus() throws Exception {
		JRequest ok = new JRequest(url("/200"));
		assertEquals(JRequest.STATUS_OK, ok.getStatus());
		assertEquals(reply(200, null, ""), ok.getResponse());
		assertNull(ok.getError());

		// A 505 maps to STATUS_SERVER_ERROR, and the error is read from the JSON body even though
		// the status failed.
		JRequest failed = new JRequest(url("/505?9"));
		assertEquals(JRequest.STATUS_SERVER_ERROR, failed.getStatus());
		assertEquals("", failed.getResponse());
		assertEquals(reply(505, "9", ""), failed.forceGetResponse());
		assertEquals(9, failed.getError().getErrorCode());
		assertEquals("d505", failed.getError().getDescription());

		// A 404 maps to STATUS_SERVICE_UNAVAILABLE, and a body that is not JSON leaves getError
		// null.
		JRequest notJson = new JRequest(url("/404"));
		assertEquals(JRequest.STATUS_SERVICE_UNAVAILABLE, notJson.getStatus());
		assertEquals("not json", notJson.forceGetResponse());
		assertNull(notJson.getError());

		int closedPort;
		// The socket is closed before the request, so the port is free but, most likely, nothing
		// is listening on it, which gives STATUS_NETWORK_UNAVAILABLE.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		JRequest down = new JRequest("http://127.0.0.1:" + closedPort + "/200");
		assertEquals(JRequest.STATUS_NETWORK_UNAVAILABLE, down.getStatus());
	}

	@Test
	public void getDataLogsAndFillsErrorOnlyOn501() {
		JRequest ok = new JRequest();
		ok.getData(url("/200"));
		assertEquals(reply(200, null, ""), ok.getResponse());
		// getData logs the response body under the tag "Request".
		assertEquals(reply(200, null, ""), ShadowLog.getLogsForTag("Request").get(0).msg);

		JRequest notImplemented = new JRequest();
		notImplemented.getData(url("/501"));
		// On a 501 the error is filled even without a query; the code is then 0 because the body
		// has no error_code.
		assertEquals(0, notImplemented.getError().getErrorCode());
		assertEquals("d501", notImplemented.getError().getDescription());

		JRequest failed = new JRequest();
		// Unlike 501, a 500 leaves getError null even though the body carries error_code 5.
		failed.getData(url("/500?5"));
		assertNull(failed.getError());
		assertEquals(reply(500, "5", ""), failed.forceGetResponse());
	}

	@Test
	public void postDataSendsUtf8FormAndReadsErrors() {
		List<NameValuePair> pairs = List.of(new BasicNameValuePair("name", "é"), new BasicNameValuePair("a", "b c"));
		// "é" is sent as its UTF-8 bytes %C3%A9 and the space as "+".
		String form = "name=%C3%A9&a=b+c";
		assertEquals(reply(200, "0", form), new JRequest().postData(url("/200?0"), pairs));
		JRequest refused = new JRequest();
		// Status 200 with a nonzero error_code makes postData return null; with code 0 it returns
		// the body.
		assertNull(refused.postData(url("/200?3"), pairs));
		assertEquals(3, refused.getError().getErrorCode());
		assertEquals("d200", refused.getError().getDescription());

		JRequest bad = new JRequest();
		// A 400 still returns the body while also filling the error from it.
		assertEquals(reply(400, "4", form), bad.postData(url("/400?4"), pairs));
		assertEquals(4, bad.getError().getErrorCode());
		assertEquals("d400", bad.getError().getDescription());
	}

	@Test
	public void getStringFromFileEndsEachLineWithNewline() throws Exception {
		File file = File.createTempFile("jrequest", ".txt");
		file.deleteOnExit();
		// Both the CRLF and the missing final newline come back as "\n".
		Files.write(file.toPath(), "é\r\nb".getBytes(StandardCharsets.UTF_8));
		assertEquals("é\nb\n", JRequest.getStringFromFile(file.getPath()));
	}
}
