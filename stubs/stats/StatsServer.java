package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the usage stats server: records each counter_name posted to
 * /analyze/guitar_tuner/add_data.php and answers 200. The app's host name reaches it through the
 * hosts file stubs/hosts (-Djdk.net.hosts.file).
 */
public class StatsServer {
    public final List<String> counters = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/analyze/guitar_tuner/add_data.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && field[0].equals("counter_name")) {
                    counters.add(URLDecoder.decode(field[1], StandardCharsets.UTF_8));
                }
            }
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
