/*
 * Runs a whole single race on track 2 through the real menus and frame loop. It checks that the
 * race loaded the steps of /2.run, that holding RIGHT steers, and that the clock runs. The results
 * screen must show player 1 with the game's score, which stays between 0 and 2000.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class SingleRaceTest extends GameHarness {

  @Test
  public void racesTheChosenTrackToTheResults() throws Exception {
    startSingleRace(2, 0);
    assertTrue(screenText().isEmpty());
    DataInputStream track = new DataInputStream(getClass().getResourceAsStream("/2.run"));
    // The resource starts with a short step count, followed by that many step bytes.
    byte[] steps = new byte[track.readShort()];
    track.readFully(steps);
    assertArrayEquals(steps, (byte[]) get(race(), "steps"));

    TrackScene race = race();
    PilotActor pilot = widget(PilotActor.class);
    Dashboard dashboard = widget(Dashboard.class);
    waitUntil(() -> race.isActive() && (Integer) get(dashboard, "speed") > 0, 10000);
    hold(RIGHT);
    // Holding RIGHT turns the pilot's angle negative, past -10.
    waitUntil(() -> (Integer) get(pilot, "angle") < -10, 2000);
    release(RIGHT);
    waitUntil(() -> (Integer) get(dashboard, "time") > 1000, 2000);

    finishRace();
    // Menu 18176 is where a finished single race ends.
    assertEquals(18176, menu());
    int score = (Integer) get(game, "scores", 0);
    assertEquals("1. Spieler 1", texts().get(0));
    assertEquals(String.valueOf(score), texts().get(1));
    assertTrue(score > 0 && score < 2000);
  }
}
