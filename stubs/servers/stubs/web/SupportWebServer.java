/*
 * Stand-in for the remote-support web server that net.jallanor.anysupport.core.AnySupportProperties
 * asks before a session (its base URL is R.string.default_server_url, the saved SERVER_URL setting
 * or a URL scheme's urlAddr). It answers, on 127.0.0.1:
 *   GET /_system/mobileinfo.php            the mobile info as getMobileInfo reads it: the KMS
 *                                          address and port it was given, no add-on of its own
 *                                          (the universal add-on applies) and no newer app version
 *   GET /_system/checkkms.php?accesscode=  the KMS address, as getKmsAddr reads it
 *   any other path                         200 with an empty body (AnySupportUtil.checkUrlValidity)
 *
 *   new SupportWebServer(0, "127.0.0.1", kmsPort)    port 0 = a free port, see getUrl()
 *   java ... stubs.web.SupportWebServer [port [kmsHost kmsPort]]
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportWebServer {

	private final HttpServer mServer;
	private final String mKmsHost;
	private final int mKmsPort;

	public SupportWebServer(int port, String kmsHost, int kmsPort) throws IOException {
		mKmsHost = kmsHost;
		mKmsPort = kmsPort;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void close() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = "";
		try {
			if (path.equals("/_system/mobileinfo.php")) {
				JSONObject mobile = new JSONObject()
						.put("supportedList", new JSONArray())
						.put("ServerIP", mKmsHost)
						.put("ServerPort", mKmsPort)
						.put("versioncode", 0)
						.put("mainForceUpdate", 0);
				body = new JSONObject().put("mobile", new JSONArray().put(mobile)).toString();
			} else if (path.equals("/_system/checkkms.php")) {
				body = mKmsHost;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		String kmsHost = args.length > 2 ? args[1] : "127.0.0.1";
		int kmsPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		SupportWebServer server = new SupportWebServer(port, kmsHost, kmsPort);
		System.out.println("Web stand-in on " + server.getUrl());
		Thread.currentThread().join();
	}
}
