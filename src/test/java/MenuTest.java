/*
 * Walks the main menu entries in name order against one running game: highscores, options,
 * instructions, info and quit. Each test except the last returns to the main menu, because the
 * next one starts there. spritesAt reads which option markers are drawn, and where.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

  static List<String> spritesAt() {
    List<String> list = new ArrayList<String>();
    for (Component c : widgets()) {
      if (c instanceof PositionedSprite) list.add(get(c, "posX") + "," + get(c, "posY"));
    }
    return list;
  }

  @Test
  public void job08HighscoreTableShowsTheSeededFive() {
    toMainMenu();
    // Entry 2 is the highscore menu; the presses below pick one of its tables.
    mainMenuEntry(2);
    waitForMenu(8704, 5000);
    press(DOWN);
    press(FIRE);
    waitForMenu(8720, 5000);
    press(DOWN);
    press(DOWN);
    press(FIRE);
    waitForQuestion(8960, 5000);
    // These are the five names and scores every table is seeded with.
    assertEquals(Arrays.asList("1. Stefan 1000", "2. Elton 900", "3. Herb 800", "4. Klaus 700", "5. Alfonso 600"),
        texts().subList(0, 5));
    press(LEFT);
    waitForMenu(4096, 5000);
  }

  @Test
  public void job10OptionsSwitchSoundAndVolumeAndKeepThem() throws Exception {
    mainMenuEntry(3);
    waitForMenu(8448, 5000);
    // 109,97 is drawn while sound is on, and 84,114 marks the volume at its default of 50.
    assertTrue(spritesAt().containsAll(Arrays.asList("109,97", "84,114")));
    press(DOWN);
    press(FIRE);
    waitForMenu(8448, 5000);
    assertFalse(SettingsStore.isSoundEnabled());
    assertFalse(spritesAt().contains("109,97"));
    press(RIGHT);
    waitForMenu(8448, 5000);
    assertTrue(SettingsStore.isSoundEnabled());
    press(DOWN);
    // Each LEFT lowers the volume by 10, so from 50 it reaches 40, 30, 20, 10 and 0.
    for (int volume = 40; volume >= 0; volume -= 10) {
      press(LEFT);
      waitForMenu(8448, 5000);
      assertEquals(volume, SettingsStore.getVolume());
    }
    // Reaching volume 0 also switches sound off, and the marker moves to 60,114.
    assertFalse(SettingsStore.isSoundEnabled());
    assertTrue(spritesAt().contains("60,114"));
    // RIGHT at volume 0 raises it to 10 and switches sound back on, so the marker sits at 64,114.
    press(RIGHT);
    waitForMenu(8448, 5000);
    assertTrue(SettingsStore.isSoundEnabled());
    assertTrue(spritesAt().containsAll(Arrays.asList("109,97", "64,114")));
    RecordStore store = RecordStore.openRecordStore("Settings", false);
    // Record 1 holds 'T' for sound on, and record 3 holds the volume, 10.
    assertEquals('T', store.getRecord(1)[0]);
    assertEquals(10, store.getRecord(3)[0]);
    store.closeRecordStore();
    press(UP);
    press(UP);
    press(FIRE);
    waitForMenu(4096, 5000);
  }

  @Test
  public void job11InstructionsScrollAndGoBack() {
    mainMenuEntry(4);
    waitUntil(() -> widget(TextBox.class) != null, 5000);
    TextBox help = widget(TextBox.class);
    assertEquals("WOK WM 2005", texts().get(0));
    assertTrue(screenText().endsWith("RUNTER: ducken"));
    press(DOWN);
    press(DOWN);
    // scrollOffset moves one line per DOWN and back one per UP.
    assertEquals(2, get(help, "scrollOffset"));
    press(UP);
    assertEquals(1, get(help, "scrollOffset"));
    press(LEFT);
    waitForMenu(4096, 5000);
  }

  @Test
  public void job12InfoShowsTheVersionOfTheDescriptor() {
    mainMenuEntry(5);
    waitUntil(() -> widget(TextBox.class) != null, 5000);
    // The second line ends with the version from target/wokwm.jad.
    assertEquals(Arrays.asList(WokWM.titleText, WokWM.versionPrefix + " 1.0.0"), texts().subList(0, 2));
    press(FIRE);
    waitForMenu(4096, 5000);
  }

  @Test
  public void job14QuitEndsTheMidlet() {
    mainMenuEntry(6);
    // Quitting ends the MIDlet, so the emulator's current MIDlet changes and the game's thread
    // field is cleared.
    waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    assertNull(get(game, "thread"));
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}
