import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends GameHarness {

  static Player player(int track) {
    return ((Player[]) get(GameController.getSoundPlayer(), "players"))[track];
  }

  /** MicroEmulator's MIDI players close at the end of their track: started is STARTED or CLOSED. */
  static boolean started(int track) {
    return player(track).getState() != Player.PREFETCHED;
  }

  @Test
  public void job15TracksPlayAtTheirEventsAndStopOnPause() {
    waitUntil(() -> state() == -2, 20000);
    assertTrue((Boolean) get(GameController.getSoundPlayer(), "enabled"));
    assertTrue(started(0));
    startSingleRace(0, 0);
    waitUntil(() -> player(3).getState() == Player.STARTED, 5000);
    hold(SOFT1);
    waitForMenu(12288, 1000);
    release(SOFT1);
    // The frame loop stops the track just after it puts up the menu; a track left playing ends CLOSED.
    waitUntil(() -> player(3).getState() != Player.STARTED, 500);
    assertEquals(Player.PREFETCHED, player(3).getState());
    press(FIRE);
    assertTrue(!started(4) && !started(5) && !started(2));
    waitUntil(() -> started(4), 30000);
    waitUntil(() -> started(5), 30000);
    hold(LEFT);
    waitUntil(() -> started(2), 10000);
  }
}
