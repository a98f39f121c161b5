/*
 * Unit-checks the race rules on a TrackScene and PilotActor built directly, without driving the
 * menus. Each test gets a fresh track on level 0, started and activated. pilotHitBy sets a pilot
 * to speed 6000 and exposes it to one flag for one update. The flag packs the obstacle type
 * shifted left by one with a side bit, where 0 hits and 1 misses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** PilotActor's obstacles, crash and recovery; TrackScene's steps, flags, finish and score. */
public class RaceRulesTest extends GameHarness {
  /**
   * These shadow the harness key codes with the action bits that update takes as pressed and held.
   */
  static final int UP = 2, LEFT = 4, RIGHT = 0x20, DOWN = 0x40;
  TrackScene track;

  @Before
  public void newTrack() {
    // Only waits for the game to finish loading, since the scene needs its resources.
    toMainMenu();
    track = new TrackScene();
    track.loadLevel(0);
    track.start();
    track.activate();
  }

  PilotActor pilotHitBy(int flag, int pressed, int held) throws Exception {
    PilotActor pilot = new PilotActor(track, 0, 0, 0, 0);
    set(pilot, "speed", 6000);
    set(track, "currentFlag", flag);
    pilot.update(pressed, held);
    set(track, "currentFlag", 0);
    return pilot;
  }

  int speedAfter(int flag, int pressed, int held) throws Exception {
    return (Integer) get(pilotHitBy(flag, pressed, held), "speed");
  }

  @Test
  public void vegetablesOnTheDrivingSideReverseTheSteering() throws Exception {
    // Obstacle type 1 on side 0 reverses steering, so RIGHT gives -1; on side 1 RIGHT still gives
    // 1.
    PilotActor hit = pilotHitBy(1 << 1 | 0, 0, 0);
    hit.update(RIGHT, RIGHT);
    assertEquals(-1, get(hit, "steer"));
    PilotActor missed = pilotHitBy(1 << 1 | 1, 0, 0);
    missed.update(RIGHT, RIGHT);
    assertEquals(1, get(missed, "steer"));
  }

  @Test
  public void rocketOnTheDrivingSideBoosts() throws Exception {
    // Obstacle type 2 on side 0 sets boost to 1000, and on side 1 leaves it at 0.
    assertEquals(1000, get(pilotHitBy(2 << 1 | 0, 0, 0), "boost"));
    assertEquals(0, get(pilotHitBy(2 << 1 | 1, 0, 0), "boost"));
  }

  @Test
  public void crackSlowsUnlessJumpedAndBranchUnlessDucked() throws Exception {
    int free = speedAfter(0, 0, 0);
    // A crack (type 3) cuts speed to a third, within 1 for rounding, unless UP is pressed that
    // update. A branch (type 4) does the same unless DOWN is held.
    assertEquals(free / 3, speedAfter(3 << 1, 0, 0), 1);
    assertEquals(free, speedAfter(3 << 1, UP, 0));
    assertEquals(free / 3, speedAfter(4 << 1, 0, 0), 1);
    assertEquals(free, speedAfter(4 << 1, 0, DOWN));
  }

  @Test
  public void crashAfterFiveUpdatesPastHundredAndRecoverAfterOneAndAHalfSeconds() throws Exception {
    PilotActor pilot = pilotHitBy(0, 0, 0);
    // Holding LEFT raises the angle while capping it at 100, and counts the updates spent there.
    while ((Integer) get(pilot, "overspeedCount") < 5) {
      assertFalse((Boolean) get(pilot, "crashed"));
      pilot.update(LEFT, LEFT);
      assertTrue((Integer) get(pilot, "angle") <= 100);
    }
    assertFalse((Boolean) get(pilot, "crashed"));
    // The sixth such update crashes the pilot.
    pilot.update(LEFT, LEFT);
    assertTrue((Boolean) get(pilot, "crashed"));
    // Sixteen idle updates after the crash end it, and the angle returns to 0.
    for (int i = 0; i < 15; i++) pilot.update(0, 0);
    assertTrue((Boolean) get(pilot, "crashed"));
    pilot.update(0, 0);
    assertFalse((Boolean) get(pilot, "crashed"));
    assertEquals(0, get(pilot, "angle"));
  }

  int step() {
    return (Integer) get(track, "stepIndex");
  }

  @Test
  public void oneStepPerThousandFlagsOnceFinishPastTheLastStep() throws Exception {
    // At scroll speed 250, the step advances after four updates, 4 × 250 = 1000.
    track.setScrollSpeed(250);
    for (int i = 0; i < 3; i++) track.update(0, 0);
    assertEquals(0, step());
    track.update(0, 0);
    assertEquals(1, step());
    track.setScrollSpeed(900);
    // Speeds above 500 are clamped to 500.
    assertEquals(500, track.getScrollSpeed());
    byte[] flags = (byte[]) get(track, "flags");
    int flagged = 0;
    while (flags[flagged] == 0) flagged++;
    while (step() < flagged) track.update(0, 0);
    assertEquals(flags[flagged], track.getCurrentFlag());
    track.update(0, 0);
    assertEquals(0, track.getCurrentFlag());
    while (step() < flags.length) track.update(0, 0);
    assertFalse(track.isFinished());
    track.update(0, 0);
    track.update(0, 0);
    assertTrue(track.isFinished());
  }

  @Test
  public void scoreCountsWhileActiveUntilTheFinishUpToTheCap() throws Exception {
    // A scene that is started but never activated scores nothing.
    TrackScene idle = new TrackScene();
    idle.loadLevel(1);
    idle.start();
    idle.update(0, 0);
    assertEquals(0, idle.getScore());
    track.update(0, 0);
    assertEquals(100, track.getScore());
    set(track, "score", 599850);
    track.update(0, 0);
    assertEquals(599900, track.getScore());
    set(track, "score", 0);
    set(track, "stepIndex", ((byte[]) get(track, "steps")).length + 1);
    track.update(0, 0);
    assertEquals(0, track.getScore());
  }
}
