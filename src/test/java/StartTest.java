import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class StartTest extends GameHarness {

  @Test
  public void loadsShowsSplashAndOpensMainMenuOnAKey() {
    waitUntil(() -> state() == -2, 20000);
    assertEquals(100, get(game, "loadPercent"));
    assertTrue(((Hashtable<?, ?>) get(WokWM.class, null, "imageCache")).size() > 200);
    assertNotNull(widget(PositionedSprite.class));
    // a key past the first half second skips the rest of the 5 s
    WokWM.sleep(1000);
    press(FIRE);
    waitForMenu(4096, 2000);
  }
}
