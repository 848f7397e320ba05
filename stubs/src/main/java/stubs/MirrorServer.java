/*
 * Stand-in for the NCBI BLAST mirrors (NCBI, FUNET, AWS, GCS), which cannot be reached here. An
 * HTTPS file server on 127.0.0.1:443 that serves a folder by the request's path: "<file>.md5" that
 * does not exist is answered with the MD5 computed from "<file>", and the cloud hosts get the MD5 of
 * the served file in "x-goog-hash" (storage.googleapis.com) or "ETag" (s3.amazonaws.com). The
 * certificate comes from -Djavax.net.ssl.keyStore; stubs/hosts maps the mirrors to 127.0.0.1.
 * Start: java -Djavax.net.ssl.keyStore=stubs/mirror.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/src/main/java/stubs/MirrorServer.java <folder>
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class MirrorServer {

	private MirrorServer() {

	}

	public static void main(String[] args) throws Exception {

		start(Path.of(args[0]));
		System.out.println("Serving " + Path.of(args[0]).toAbsolutePath() + " on https://127.0.0.1:443/");
	}

	public static HttpsServer start(Path folder) throws IOException, NoSuchAlgorithmException {

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", exchange -> {
			try(exchange) {
				serve(folder.toAbsolutePath().normalize(), exchange);
			}
		});
		server.start();
		return server;
	}

	private static void serve(Path root, HttpExchange exchange) throws IOException {

		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		Path source = Path.of(file.toString().replaceFirst("\\.md5$", ""));
		byte[] body;
		if(file.startsWith(root) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
		} else if(file.startsWith(root) && !source.equals(file) && Files.isRegularFile(source)) {
			body = (HexFormat.of().formatHex(md5(Files.readAllBytes(source))) + "  " + source.getFileName() + "\n").getBytes(StandardCharsets.US_ASCII);
		} else {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			return;
		}
		byte[] md5 = md5(body);
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		if(host.equals("storage.googleapis.com")) {
			exchange.getResponseHeaders().add("x-goog-hash", "md5=" + Base64.getEncoder().encodeToString(md5));
		} else if(host.equals("s3.amazonaws.com")) {
			exchange.getResponseHeaders().add("ETag", "\"" + HexFormat.of().formatHex(md5) + "\"");
		}
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		try(OutputStream outputStream = exchange.getResponseBody()) {
			outputStream.write(body);
		}
	}

	private static byte[] md5(byte[] data) {

		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch(NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
