/*
 * Drives a cup from the main menu and checks that each race is saved, that a saved cup can be
 * continued or restarted, and that players take turns. One player races the first round, and the
 * standings and ScoreStore are checked for the round count, wok and totals. The second race is
 * then quit from the pause menu, and a new two-player cup is started. After the first player's
 * race, the next-player prompt must show.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CupTest extends GameHarness {

  @Test
  public void job3CupSavesAfterEachRaceContinuesOrRestartsAndTakesTurns() {
    toMainMenu();
    mainMenuEntry(0);
    waitForMenu(16384, 5000);
    press(FIRE);
    waitForMenu(16896, 5000);
    press(FIRE);
    chooseDriverAndWok(1, 2);
    finishRace();
    List<String> results = texts();
    assertEquals(8, results.size());
    // Counts how often "Computer" occurs in the joined lines: three computer drivers among the
    // eight result lines.
    assertEquals(3, String.join("|", results).split("Computer").length - 1);
    press(FIRE);
    waitForMenu(17664, 5000);
    assertTrue(screenText().startsWith("1. "));
    assertEquals(1, ScoreStore.getCupRoundsDone());
    assertEquals(2, ScoreStore.getCupWok());
    // The totals held by the game must equal the ones written to the record.
    assertArrayEquals((int[]) get(game, "cupTotals"), ScoreStore.getCupTotals());

    press(FIRE);
    waitUntil(() -> race() != null && race().isActive(), 10000);
    // With one round done, the next race loads level 1.
    assertEquals(1, get(race(), "levelIndex"));
    press(SOFT1);
    waitForMenu(12288, 3000);
    press(DOWN);
    press(FIRE);
    waitForMenu(4096, 5000);
    // With a saved cup, main menu entry 0 opens 20480, and DOWN plus FIRE there starts a new cup
    // instead of continuing.
    mainMenuEntry(0);
    waitForMenu(20480, 5000);
    press(DOWN);
    press(FIRE);
    waitForMenu(16384, 5000);
    // DOWN here picks a second player, so two driver-and-wok rounds follow.
    press(DOWN);
    press(FIRE);
    waitForMenu(16896, 5000);
    press(FIRE);
    chooseDriverAndWok(0, 0);
    chooseDriverAndWok(0, 0);
    waitUntil(() -> race() != null, 5000);
    assertEquals(0, get(race(), "levelIndex"));
    finishRace();
    // After the first of the two players has raced, the standings screen carries the next-player
    // text instead of the next race.
    assertEquals(17664, menu());
    assertTrue(screenText().replace('\n', ' ').contains(WokWM.nextPlayerText));
  }
}
