// Stand-in for the app's backend server (not part of the app): serves and stores JSON files.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * GET answers the file of the path in the data folder, POST stores the body there. With
 * credentials, paths under /secure/ ask for them (Basic). Usage: PORT DATA_FOLDER [USER:PASSWORD]
 */
public class BackendServer {

    public static HttpServer start(int port, Path data, String credentials) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String authorization = credentials == null ? null : "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = data.resolve(path.substring(1));
            int code = 200;
            byte[] body = "{}".getBytes();
            if (authorization != null && path.startsWith("/secure/")
                    && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
            } else if (exchange.getRequestMethod().equals("POST")) {
                Files.createDirectories(file.getParent());
                Files.write(file, exchange.getRequestBody().readAllBytes());
            } else if (!Files.exists(file)) {
                code = 404;
            } else {
                try {
                    body = Files.readAllBytes(file);
                } catch (IOException e) {
                    code = 500;
                }
            }
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("Backend stand-in on port " + args[0] + ", data in " + args[1]);
    }
}
