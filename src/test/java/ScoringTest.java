/*
 * Calls the private submitScore against a local HttpServer through the HTTP proxy settings and
 * checks its codes. Race scores are then fed into the game's states to check the conversion into
 * points and the ranking. The cup standings are checked the same way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** submitScore's answers, the score conversion and the ranking of results and standings. */
public class ScoringTest extends GameHarness {
  static String body;

  /**
   * Reflection calls submitScore(name, score, mode) on the running game.
   */
  int submit(String name, int score, int mode) throws Exception {
    Method submit = GameController.class.getDeclaredMethod("submitScore", String.class, int.class, int.class);
    submit.setAccessible(true);
    return (Integer) submit.invoke(game, name, score, mode);
  }

  @Test
  public void submitScoreAnswers() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18079), 0);
    server.createContext("/", exchange -> {
      byte[] bytes = body.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    System.setProperty("http.proxyHost", "127.0.0.1");
    // Nothing listens on 18078 yet, so the request fails and submitScore gives -1.
    System.setProperty("http.proxyPort", "18078");
    assertEquals(-1, submit("getscore", -1, 3));
    server.start();
    System.setProperty("http.proxyPort", "18079");
    body = "";
    // An empty body is sent with length -1, meaning no body; an empty body or a bare newline both
    // give -2.
    assertEquals(-2, submit("getscore", -1, 3));
    body = "\n";
    assertEquals(-2, submit("getscore", -1, 3));
    body = "eins&A";
    // A rank that is not a number gives -3.
    assertEquals(-3, submit("getscore", -1, 3));
    // The body is a rank followed by five name and score pairs, all joined by '&'.
    body = "3&A&500&B&400&C&300&D&200&E&100\n";
    assertEquals(3, submit("Me", 700, 3));
    // A getscore request returns 0 and stores the five pairs in table 2 for mode 3.
    assertEquals(0, submit("getscore", -1, 3));
    assertEquals("A", ScoreStore.getName(0, 2));
    assertEquals(100, ScoreStore.getScore(4, 2));
    server.stop(0);
  }

  /**
   * Stands in a finished race: a fresh TrackScene with the given score becomes the current race of
   * the given player, and setState(1) processes it.
   */
  void finishRace(int player, int raceScore) throws Exception {
    TrackScene race = new TrackScene();
    set(race, "score", raceScore);
    set(game, "race", race);
    set(game, "currentPlayer", player);
    game.setState(1);
  }

  @Test
  public void resultsConvertRaceTimesAndRankByPoints() throws Exception {
    toMainMenu();
    set(game, "paused", true);
    set(game, "playerCount", 3);
    set(game, "scores", new int[3]);
    set(game, "driverChoices", new int[] { 0, 1, 2 });
    finishRace(0, 50000);
    finishRace(1, 90000);
    finishRace(2, 70000);
    // After the last of three players, the game moves to the results state 17920.
    assertEquals(17920, state());
    game.setState(17920);
    // Lower race values rank higher here: 50000 converts to 2000 points, 70000 to 834 and 90000 to
    // 500.
    assertEquals(Arrays.asList("1. Spieler 1", "2000", "2. Spieler 3", "834", "3. Spieler 2", "500"), texts());

    set(game, "cupMode", true);
    set(game, "playerCount", 1);
    set(game, "scores", new int[4]);
    finishRace(0, 60000);
    int[] scores = (int[]) get(game, "scores");
    // In cup mode, 60000 converts to 1000, and the three computer scores fall between 600 and 934.
    assertEquals(1000, scores[0]);
    for (int i = 1; i < 4; i++) assertTrue(scores[i] >= 600 && scores[i] <= 934);

    set(game, "playerCount", 2);
    set(game, "cupTotals", new int[] { 100, 50 });
    set(game, "scores", new int[] { 10, 80 });
    game.setState(20992);
    // Standings add race points to cup totals: 50 + 80 = 130 ranks above 100 + 10 = 110.
    assertEquals(Arrays.asList("1. Spieler 2", "130", "2. Spieler 1", "110"), texts());
    assertEquals(0, ScoreStore.getCupRoundsDone());
  }
}
