// Stand-in for the app's update server, which can't be had: serves the files of a folder under
// their request paths, so that http://updates.example/d/update.json is <folder>/d/update.json.
// Run: java stubs/UpdateServer.java stubs/updates 8080
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		File root = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			// Reached as a proxy, the request names the full URL; its path picks the file.
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Serving " + root + " on 127.0.0.1:" + args[1]);
	}
}
