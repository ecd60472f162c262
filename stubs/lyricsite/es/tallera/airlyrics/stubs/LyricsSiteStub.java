// Stand-in for the lyrics site and the web translator, which can't be reached here. It runs on the
// JDK's own HTTP server, on 127.0.0.1 and a free port, and is compiled for the tests and the start
// only, not into the app. As the site it serves a song's page, /Artist:Track, from the file
// Artist:Track.html of the folder it is given, and 404 for a song it doesn't have. As the
// translator, /translate?tl=LANG&u=PAGE answers with a redirect page whose URL= target (escaped
// with &amp;) serves that page marked with the target language.
package es.tallera.airlyrics.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LyricsSiteStub {

	private final HttpServer server;
	private final File pages;

	public LyricsSiteStub(File pages) throws IOException {
		this.pages = pages;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String siteUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String translatorUrl() {
		return siteUrl() + "translate";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (path.equals("/translate")) {
			String target = translatorUrl() + "d?tl=" + URLEncoder.encode(query.get("tl"), "UTF-8")
					+ "&amp;u=" + URLEncoder.encode(query.get("u"), "UTF-8");
			send(exchange, 200, "<html><head><meta http-equiv=\"refresh\" content=\"0;URL=" + target
					+ "\"></head><body></body></html>");
			return;
		}
		String lang = null;
		if (path.equals("/translated")) {
			lang = query.get("tl");
			// The host of u is ignored and the page is read from the local folder, where a real
			// translator fetches the page at u itself.
			path = URI.create(query.get("u")).getPath();
		}
		File page = new File(pages, path.substring(1) + ".html");
		if (path.length() < 2 || !page.isFile()) {
			send(exchange, 404, "<html><body>Not found</body></html>");
			return;
		}
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		// The page comes back untranslated, only wrapped in a div whose lang is tl, where a real
		// translator would change its text.
		send(exchange, 200, lang == null ? html : "<div lang=\"" + lang + "\">" + html + "</div>");
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
