/*
 * Checks TextBox and SelectorItem by building them with fixed geometry, feeding key bit masks
 * through update(key, 0) and reading getSelected or, via get with a field name, their lines,
 * lineCount, font and scrollOffset. Each widget is built fresh for every key sequence, so no state
 * carries between checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** TextBox wrapping and scrolling, SelectorItem's choice rules. */
public class WidgetsTest extends GameHarness {
  /**
   * Key bit masks passed to update, one per press.
   */
  static final int UP = 2, LEFT = 4, RIGHT = 0x20, DOWN = 0x40, FIRE = 0x100, SOFT_L = 0x20000000, SOFT_R = 0x40000000;

  @Test
  public void textWrapsAtSpacesWithinTheWidthAndAtNewlines() {
    TextBox box = new TextBox(WokWM.helpText, 5, 77, 166, 106, 4, 0, 12416, 3, 0, true);
    String[] lines = ((String[][]) get(box, "lines"))[0];
    int count = (Integer) get(box, "lineCount");
    Font font = (Font) get(box, "font");
    StringBuilder joined = new StringBuilder();
    for (int i = 0; i < count; i++) {
      // Each trimmed line must fit within the box width less six pixels.
      assertTrue(lines[i], font.stringWidth(lines[i].trim()) <= 166 - 6);
      // Rebuilds the text: a line ending in a space, or an empty line, joins the next line
      // directly, and any other line gets a newline back.
      joined.append(lines[i]).append(lines[i].endsWith(" ") || lines[i].isEmpty() ? "" : "\n");
    }
    assertEquals("WOK WM 2005", lines[0]);
    assertEquals("", lines[1]);
    // Doubled newlines are collapsed on both sides, so the blank lines the box emits cannot cause
    // a mismatch.
    assertEquals(WokWM.helpText.replace("\n\n", "\n"), joined.toString().replace("\n\n", "\n").trim());

    // A single 26-letter word with no spaces in a 40-pixel box must still split across more than
    // one line.
    TextBox word = new TextBox("abcdefghijklmnopqrstuvwxyz", 0, 0, 40, 60, 4, 0, 0, 3, 0, false);
    assertTrue((Integer) get(word, "lineCount") > 1);
  }

  @Test
  public void scrollingStopsAtTheTopAndOnceTheRestFits() {
    TextBox box = new TextBox(WokWM.helpText, 5, 77, 166, 106, 4, 0, 0, 3, 0, true);
    int lines = (Integer) get(box, "lineCount");
    int height = ((Font) get(box, "font")).getHeight();
    box.update(UP, 0);
    assertEquals(0, get(box, "scrollOffset"));
    for (int i = 0; i < lines + 5; i++) box.update(DOWN, 0);
    int offset = (Integer) get(box, "scrollOffset");
    // The offset stops where the remaining lines fit in 100 pixels but one more would not. With 20
    // lines of height 10, it stops at 11, since 9 lines take 90 pixels and 10 would take 100.
    assertTrue((lines - offset) * height < 100 && (lines - offset + 1) * height >= 100);
    assertEquals(-1, box.getSelected());
    // The eighth constructor argument is what getSelected returns after RIGHT.
    TextBox back = new TextBox("x", 5, 77, 166, 106, 4, 0, 12416, 3, 0, true);
    back.update(RIGHT, 0);
    assertEquals(12416, back.getSelected());
  }

  /**
   * Builds a menu of limit items whose choices are 100 plus the cursor index, with the given soft
   * key values.
   */
  static SelectorItem vertical(int softLeft, int softRight, int limit) {
    return new SelectorItem("/mbar.png", 5, 75, 18, 4, limit, 100, softLeft, softRight, 0, 0, 0, -1, null);
  }

  /**
   * Presses each key in order, then returns the choice made.
   */
  static int choose(SelectorItem item, int... keys) {
    for (int k : keys) item.update(k, 0);
    return item.getSelected();
  }

  @Test
  public void verticalMenuChoosesByFireLeftRightAndSoftKeys() {
    assertEquals(102, choose(vertical(-1, -1, 4), DOWN, DOWN, FIRE));
    assertEquals(98, choose(vertical(-1, -1, 4), DOWN, DOWN, LEFT));
    assertEquals(98, choose(vertical(-1, -1, 4), DOWN, DOWN, SOFT_L));
    assertEquals(102, choose(vertical(-1, -1, 4), DOWN, DOWN, SOFT_R));
    assertEquals(7, choose(vertical(7, 8, 4), DOWN, LEFT));
    assertEquals(8, choose(vertical(7, 8, 4), DOWN, SOFT_R));
    assertEquals(101, choose(vertical(7, 8, 4), DOWN, FIRE));
    // Extra DOWN presses stop at the last item, and UP at the first.
    assertEquals(103, choose(vertical(-1, -1, 4), DOWN, DOWN, DOWN, DOWN, DOWN, FIRE));
    assertEquals(100, choose(vertical(-1, -1, 4), UP, FIRE));
    assertEquals(0, choose(vertical(-1, -1, 3), DOWN, DOWN, DOWN, FIRE));
    // With a soft left value set, LEFT returns it rather than an index-based value.
    assertEquals(7, choose(vertical(7, -1, 3), DOWN, DOWN, DOWN, LEFT));
  }

  static SelectorItem sideways(int softLeft, int softRight, int limit, boolean wraps) {
    // The menu has limit items whose choices are 200 plus the cursor index; wraps decides whether
    // moving past either end goes round.
    return new SelectorItem("/arrow_l.png", "/arrow_r.png", 19, 151, 93, 4, limit, 200, softLeft, softRight, 0, wraps, null);
  }

  @Test
  public void sidewaysMenuMovesWithLeftRightAndChoosesWithFireOrSoftKeys() {
    assertEquals(202, choose(sideways(-1, -1, 4, false), RIGHT, RIGHT, FIRE));
    // Wrapping LEFT from the first item lands on the last one. Without wrapping the cursor stays
    // at 200.
    assertEquals(203, choose(sideways(-1, -1, 4, true), LEFT, FIRE));
    assertEquals(200, choose(sideways(-1, -1, 4, false), LEFT, FIRE));
    assertEquals(200, choose(sideways(-1, -1, 4, true), LEFT, RIGHT, FIRE));
    assertEquals(203, choose(sideways(-1, -1, 4, false), RIGHT, RIGHT, RIGHT, RIGHT, SOFT_R));
    assertEquals(201, choose(sideways(-1, -1, 4, false), RIGHT, SOFT_L));
    // SOFT_L gives the current item when the soft left value is -1, and the value itself
    // otherwise.
    assertEquals(9, choose(sideways(9, -1, 4, false), RIGHT, SOFT_L));
    assertEquals(0, choose(sideways(9, -1, 3, true), LEFT, FIRE));
    assertEquals(9, choose(sideways(9, -1, 3, true), LEFT, SOFT_L));
  }
}
