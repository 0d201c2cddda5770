package acbl;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A stand-in for the ACBL club-results site (http://clubresults.acbl.org), for tests and tries.
 * It serves the results pages put in a folder under the site's path shape:
 * /Results/<club code>/<yyyy>/<mm>/<yymmdd><M|A|E>.HTM is read from
 * <folder>/Results/<club code>/<yyyy>/<mm>/<yymmdd><M|A|E>.HTM; a page that is not there is a 404.
 * It listens on 127.0.0.1 only. From the command line:
 *     java stubs/acbl/AcblResultsServer.java <folder> <port>
 * and point the app at it with -Dacbl.results.url=http://127.0.0.1:<port>/Results
 */
public class AcblResultsServer {
    private final HttpServer server;

    /** Starts serving folder on 127.0.0.1:port; port 0 picks a free port. */
    public AcblResultsServer(Path folder, int port) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Results/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", found ? "text/html" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AcblResultsServer s = new AcblResultsServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + s.port() + "/Results");
    }
}
