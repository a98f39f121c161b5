/*
 * Seeds ScoreStore with a cup three rounds in and plays its last race from the main menu. The
 * tests then run in name order on that same finished cup: the Titan wok flag, name checks, and
 * storing the total.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A running cup, saved before its last race with the four-person wok, won by the player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CupWinTest extends GameHarness {

  @BeforeClass
  public static void winTheCup() {
    ScoreStore.setCupWokClass(1);
    ScoreStore.setCupDriver(2);
    ScoreStore.setCupWok(0);
    // Player 1 leads with 3000 against 10, 20 and 30, so the last race cannot lose the cup.
    ScoreStore.setCupTotals(new int[] { 3000, 10, 20, 30 });
    ScoreStore.setCupRoundsDone(3);
    toMainMenu();
    mainMenuEntry(0);
    waitForMenu(20480, 5000);
    press(FIRE);
    waitForMenu(17664, 5000);
    // Standings are sorted, so the best computer, 4 with 30, comes second.
    assertTrue(screenText().startsWith("1. Spieler 1\n3000\n2. Computer 4\n30"));
    press(FIRE);
    waitUntil(() -> race() != null, 5000);
    // Three rounds done means the last race is level 3.
    assertEquals(3, get(race(), "levelIndex"));
    finishRace();
    assertEquals(20992, menu());
    press(FIRE);
    waitForMenu(18176, 5000);
  }

  @Test
  public void job4WinningTheCupFreesTheTitanWokForGood() throws Exception {
    assertTrue(ScoreStore.isTitanWokUnlocked());
    RecordStore store = RecordStore.openRecordStore("Score", false);
    // Byte 1604 of the record is the Titan wok flag, the fifth of the option bytes starting at
    // 1600.
    assertEquals(1, store.getRecord(1)[1604]);
    store.closeRecordStore();
    // Winning clears the saved round count, so the main menu offers no continuation.
    assertEquals(0, ScoreStore.getCupRoundsDone());
  }

  @Test
  public void job5NameEntryChecksTheName() {
    press(FIRE);
    enterName("");
    waitUntil(() -> current() instanceof Alert, 3000);
    assertEquals(WokWM.nameTooShortTitle, current().getTitle());
    // Passes the length check but fails on the non-ASCII letter.
    enterName("Wok \u00e4");
    waitUntil(() -> current() instanceof Alert, 3000);
    assertEquals(WokWM.invalidCharTitle, current().getTitle());
    enterName("Ab 1+-_");
    waitForQuestion(18177, 3000);
    // The accepted name has its space turned into an underscore, while digits, plus, minus and
    // underscore pass as typed.
    assertEquals("Ab_1+-_", WokWM.playerName);
    assertEquals(18433, get(get(game, "menuBar"), "softLeftIndex"));
    // Only the first 20 characters are compared.
    assertEquals(WokWM.uploadConfirmText.substring(0, 20), texts().get(0).substring(0, 20));
  }

  @Test
  public void job6NeinStoresTheCupScoreInTheFourPersonCupTable() {
    // The player's cup total, read before answering, is what the table must hold.
    int total = (Integer) get(game, "cupTotals", 0);
    // LEFT answers no to uploading, so the score is only stored locally and table 12416 is shown.
    press(LEFT);
    waitForMenu(12416, 5000);
    assertEquals("1. Ab_1+-_ " + total, texts().get(0));
    assertEquals("Ab_1+-_", ScoreStore.getName(0, 5));
    assertEquals(total, ScoreStore.getScore(0, 5));
    // The former leader moves down to place 1 of table 5, and table 0 keeps its seeded leader.
    assertEquals("Stefan", ScoreStore.getName(1, 5));
    assertEquals("Stefan", ScoreStore.getName(0, 0));
  }
}
