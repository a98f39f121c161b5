import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's online highscore server, which cannot be had. It answers the game's
 * request GET <serverUrl>?<name>&<score>&<mode>&<checksum> with
 * <rank>&<name1>&<score1>&...&<name5>&<score5>, keeping the scores sent to it per mode, best
 * first, in memory. It listens on 127.0.0.1 only; the emulator reaches it as its HTTP proxy.
 * Start: java stubs/highscore-server/HighscoreServer.java [port]   (default 8077)
 */
public class HighscoreServer {

  private final Map<Integer, List<Object[]>> tables = new HashMap<Integer, List<Object[]>>();
  private HttpServer server;

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8077;
    new HighscoreServer().start(port);
    System.out.println("highscore stand-in on 127.0.0.1:" + port);
  }

  public void start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    String[] parts = query == null ? new String[0] : query.split("&");
    byte[] body;
    int status = 200;
    try {
      body = answer(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).getBytes("UTF-8");
    } catch (RuntimeException e) {
      status = 400;
      body = new byte[0];
    }
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  synchronized String answer(String name, int score, int mode) {
    if (mode < 1 || mode > 10) {
      throw new IllegalArgumentException("mode " + mode);
    }
    List<Object[]> table = tables.computeIfAbsent(mode, m -> new ArrayList<Object[]>());
    int rank = 0;
    if (score > 1) {
      int place = 0;
      while (place < table.size() && (Integer) table.get(place)[1] >= score) {
        place++;
      }
      table.add(place, new Object[] { name, score });
      rank = place + 1;
    }
    StringBuilder reply = new StringBuilder().append(rank);
    for (int i = 0; i < 5; i++) {
      Object[] entry = i < table.size() ? table.get(i) : new Object[] { "", 0 };
      reply.append('&').append(entry[0]).append('&').append(entry[1]);
    }
    return reply.toString();
  }
}
