// Stand-in for the game's push server, on the JDK's own HTTP server.
// Run as: java stubs/push/PushServer.java PORT FILE
// FILE holds one notice a line, "id timestamp text", and is read again at each request. Each
// request gets the first notice whose id is above the request's ID, or an empty content.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PushServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path file = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            long after = 0;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("ID=")) {
                    after = Long.parseLong(pair.substring(3));
                }
            }
            String reply = "<notice><content/></notice>";
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] notice = line.trim().split(" ", 3);
                if (notice.length == 3 && Long.parseLong(notice[0]) > after) {
                    reply = "<notice><id>" + notice[0] + "</id><timestamp>" + notice[1]
                            + "</timestamp><content>" + notice[2].replace("&", "&amp;").replace("<", "&lt;")
                            + "</content></notice>";
                    break;
                }
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("push server on 127.0.0.1:" + port + ", notices from " + file);
    }
}
