/*
 * Starts a single race and checks both ways of pausing it. Pausing through the MIDlet's pauseApp
 * sets the paused flag, stops every sound player and freezes the step counter. After startApp, one
 * FIRE resumes. SOFT1 and SOFT2 both open the pause menu 12288, whose second entry leaves for the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameHarness {

  static int step() {
    return (Integer) get(race(), "stepIndex");
  }

  /**
   * The race counts as frozen when stepIndex is unchanged after 800 ms.
   */
  static void assertFrozen() {
    int step = step();
    WokWM.sleep(800);
    assertEquals(step, step());
  }

  static boolean soundPlaying() {
    for (Player p : (Player[]) get(GameController.getSoundPlayer(), "players")) {
      if (p.getState() == Player.STARTED) return true;
    }
    return false;
  }

  @Test
  public void job13HiddenOrSoftKeyPausesTheRace() throws Exception {
    startSingleRace(1, 0);
    waitUntil(() -> race().isActive() && step() > 2, 15000);
    MIDletBridge.getMIDletAccess().pauseApp();
    assertTrue((Boolean) get(game, "paused"));
    assertTrue(!soundPlaying());
    assertFrozen();
    MIDletBridge.getMIDletAccess().startApp();
    // Resuming the MIDlet alone does not restart the race; a FIRE press does.
    press(FIRE);
    int step = step();
    waitUntil(() -> step() > step, 3000);

    press(SOFT1);
    waitForMenu(12288, 3000);
    assertFrozen();
    press(FIRE);
    // FIRE on the pause menu resumes the race, which then advances at least two steps past the
    // frozen value.
    waitUntil(() -> menu() == 0 && step() > step + 1, 3000);
    press(SOFT2);
    waitForMenu(12288, 3000);
    press(DOWN);
    press(FIRE);
    waitForMenu(4096, 5000);
  }
}
