package com.sylemex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's own backend, which can't be had here: the update info, the APK and banner
 * files, the banner JSON, and the push server's register, unregister, feedback and healthcheck.
 * Run: java stubs/server/PlayTVServer.java [port] [dataDir]
 */
public class PlayTVServer {
	public static final int DEFAULT_PORT = 18080;

	public final Set<String> registered = Collections.synchronizedSet(new LinkedHashSet<String>());
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final File dataDir;
	private final HttpServer http;

	public PlayTVServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!form.isEmpty()) query = query.isEmpty() ? form : query + "&" + form;
		String regId = param(query, "regId");
		System.out.println("[server] " + ex.getRequestMethod() + " " + path + (query.isEmpty() ? "" : "?" + query));
		if (path.equals("/update")) {
			sendFile(ex, "update.json");
		} else if (path.equals("/banner")) {
			sendFile(ex, "banner.json");
		} else if (path.startsWith("/files/")) {
			sendFile(ex, path.substring("/files/".length()));
		} else if (path.equals("/register") && regId != null) {
			registered.add(regId);
			send(ex, 200, "registered " + regId);
		} else if (path.equals("/unregister") && regId != null) {
			registered.remove(regId);
			send(ex, 200, "unregistered " + regId);
		} else if (path.equals("/feedback") || path.equals("/healthcheck")) {
			reports.add(path.substring(1) + " " + URLDecoder.decode(query, "UTF-8"));
			send(ex, 200, "recorded " + path.substring(1));
		} else {
			send(ex, 404, "not found");
		}
	}

	private static String param(String query, String name) throws IOException {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		}
		return null;
	}

	private void sendFile(HttpExchange ex, String name) throws IOException {
		File file = new File(dataDir, name);
		if (name.contains("..") || !file.isFile()) {
			send(ex, 404, "not found");
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		System.out.println("[server] -> " + code + " " + text);
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		new PlayTVServer(port, dataDir).start();
		System.out.println("PlayTV server stand-in on http://localhost:" + port + "/ serving " + dataDir);
	}
}
