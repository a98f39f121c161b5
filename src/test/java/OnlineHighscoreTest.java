/*
 * Runs the game against a local HighscoreServer set as the HTTP proxy, so every request the game
 * makes reaches it. The server is primed to answer with Ace at 900. The tests run in name order
 * and share state: an upload after a race, then a table update that must hold both names, then a
 * server that no longer answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game talks to the highscore server stand-in as the start command sets it up: as HTTP proxy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineHighscoreTest extends GameHarness {
  static HighscoreServer server = new HighscoreServer();

  @BeforeClass
  public static void startServer() throws Exception {
    // The port must match http.proxyPort below.
    server.start(18077);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "18077");
    // Primes the server's answer: Ace with 900, and 2.
    server.answer("Ace", 900, 2);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Opens the highscore table of the one-person wok for track 0. */
  static void openTable() {
    toMainMenu();
    mainMenuEntry(2);
    waitForMenu(8704, 5000);
    press(FIRE);
    waitForMenu(8720, 5000);
    press(DOWN);
    press(FIRE);
    waitForQuestion(8960, 5000);
  }

  @Test
  public void a_job7UploadShowsTheRankTheServerGave() {
    startSingleRace(0, 0);
    finishRace();
    int score = (Integer) get(game, "scores", 0);
    press(FIRE);
    enterName("Racer");
    waitForQuestion(18177, 5000);
    // RIGHT answers yes to the upload question.
    press(RIGHT);
    waitForMenu(12416, 10000);
    // Racer ranks first only when the race scored more than Ace's 900; otherwise second.
    int rank = score > 900 ? 1 : 2;
    assertTrue(texts().contains(WokWM.highscorePlaceText));
    assertTrue(texts().contains(rank + ". Racer " + score));
    // The rank from the server is also written into local table 1 at place rank - 1.
    assertEquals("Racer", ScoreStore.getName(rank - 1, 1));
  }

  @Test
  public void b_job9UpdateReplacesTheTableWithTheServersFive() {
    press(FIRE);
    openTable();
    press(RIGHT);
    waitForMenu(12416, 10000);
    // Ace lands first or second depending on Racer's score from the previous test.
    assertTrue(screenText(), texts().contains("1. Ace 900") || texts().contains("2. Ace 900"));
    assertTrue(screenText().contains(" Racer "));
    // With only two entries known, the fifth row has an empty name and a score of 0.
    assertEquals("5.  0", texts().get(4));
  }

  @Test
  public void c_job7UnreachableServerShowsTheErrorAndAKeyReturns() {
    // Stopping the server makes the next request fail, so the error text must appear and one key
    // must lead back.
    server.stop();
    press(FIRE);
    openTable();
    press(RIGHT);
    waitUntil(() -> screenText().startsWith(WokWM.connectionErrorText.substring(0, 20)), 10000);
    press(FIRE);
    waitForMenu(4096, 5000);
  }
}
