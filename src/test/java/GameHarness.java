import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the game in MicroEmulator without a window in this JVM (one game per JVM: surefire forks
 * one per test class), gives keys to the GameCanvas the way the emulator does and reads what the
 * game shows.
 */
public abstract class GameHarness {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
  static WokWM midlet;
  static GameController game;

  @BeforeClass
  public static void startGame() throws Exception {
    if (midlet != null) return;
    Headless.main(new String[] { "--propertiesjad", "target/wokwm.jad", "--appclassloader", "system", "WokWM" });
    midlet = (WokWM) MIDletBridge.getCurrentMIDlet();
    waitUntil(() -> get(WokWM.class, null, "game") != null, 5000);
    game = (GameController) get(WokWM.class, null, "game");
  }

  static Object get(Class<?> type, Object target, String name) {
    try {
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(target);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Object get(Object target, String name) {
    return get(target.getClass(), target, name);
  }

  static Object get(Object target, String name, int index) {
    return java.lang.reflect.Array.get(get(target, name), index);
  }

  static void set(Object target, String name, Object value) throws Exception {
    Field f = target.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(target, value);
  }

  static void waitUntil(BooleanSupplier condition, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      WokWM.sleep(20);
    }
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Presses and releases a key, then lets the frame loop take it. */
  static void press(int key) {
    hold(key);
    release(key);
    WokWM.sleep(350);
  }

  static void hold(int key) {
    display().keyPressed(key);
  }

  static void release(int key) {
    display().keyReleased(key);
  }

  static int state() {
    return (Integer) get(game, "state");
  }

  /** The menu the game shows: the menu bar's base state, or 0 where there is none. */
  static int menu() {
    Object bar = get(game, "menuBar");
    return bar == null ? 0 : (Integer) get(bar, "baseIndex");
  }

  static void waitForMenu(int baseIndex, long ms) {
    waitUntil(() -> menu() == baseIndex && state() <= 0, ms);
  }

  /** Waits for a yes/no question: a menu bar whose right soft key leads to the given state. */
  static void waitForQuestion(int yesState, long ms) {
    waitUntil(() -> menu() == 0 && state() <= 0 && get(get(game, "menuBar"), "softRightIndex").equals(yesState), ms);
  }

  static List<Component> widgets() {
    List<Component> list = new ArrayList<Component>();
    Component[] all = (Component[]) get(GameController.class, null, "widgets");
    int count = (Integer) get(GameController.class, null, "widgetCount");
    for (int i = 0; i < count; i++) {
      list.add(all[i]);
      if (all[i] instanceof SelectorItem) {
        Component[][] children = (Component[][]) get(all[i], "children");
        int frame = (Integer) get(all[i], "frame");
        if (children != null) {
          for (Component c : children[children.length > 1 ? frame : 0]) {
            if (c != null) list.add(c);
          }
        }
      }
    }
    return list;
  }

  /** Every line of text on the screen, columns joined by a space. */
  static List<String> texts() {
    List<String> list = new ArrayList<String>();
    for (Component c : widgets()) {
      if (c instanceof TextBox) {
        String[][] lines = (String[][]) get(c, "lines");
        int rows = (Integer) get(c, "mode") == 3 ? 1 : (Integer) get(c, "lineCount");
        for (int r = 0; r < rows; r++) {
          StringBuilder row = new StringBuilder();
          for (String[] column : lines) row.append(row.length() > 0 ? " " : "").append(column[r]);
          list.add(row.toString().trim());
        }
      }
    }
    return list;
  }

  static String screenText() {
    return String.join("\n", texts());
  }

  static <T> T widget(Class<T> type) {
    for (Component c : widgets()) {
      if (type.isInstance(c)) return type.cast(c);
    }
    return null;
  }

  /** From the splash (or any menu) to the main menu. */
  static void toMainMenu() {
    waitUntil(() -> state() == -2 || menu() == 4096, 20000);
    if (state() == -2) {
      WokWM.sleep(1000);
      press(FIRE);
    }
    waitForMenu(4096, 5000);
  }

  /** Chooses entry n (0-based) of the main menu. */
  static void mainMenuEntry(int n) {
    for (int i = 0; i < n; i++) press(DOWN);
    press(FIRE);
  }

  /** Walks one player through driver and wok choice: text, driver, wok. */
  static void chooseDriverAndWok(int driverSteps, int wokSteps) {
    waitForMenu(17049, 5000);
    press(FIRE);
    waitForMenu(17152, 5000);
    for (int i = 0; i < driverSteps; i++) press(RIGHT);
    press(FIRE);
    waitForMenu(17408, 5000);
    for (int i = 0; i < wokSteps; i++) press(RIGHT);
    press(FIRE);
  }

  /** Main menu to a started single race: track, one player, a wok class. */
  static void startSingleRace(int track, int wokClass) {
    toMainMenu();
    mainMenuEntry(1);
    waitForMenu(16640, 5000);
    for (int i = 0; i < track; i++) press(DOWN);
    press(FIRE);
    waitForMenu(16384, 5000);
    press(FIRE);
    waitForMenu(16896, 5000);
    for (int i = 0; i < wokClass; i++) press(DOWN);
    press(FIRE);
    chooseDriverAndWok(0, 0);
    waitUntil(() -> widget(TrackScene.class) != null, 5000);
  }

  static TrackScene race() {
    return (TrackScene) get(game, "race");
  }

  /** Lets the race run to its results, some 90 s. */
  static void finishRace() {
    waitUntil(() -> menu() != 0 && race() == null, 240000);
  }

  static Displayable current() {
    return display().getCurrent();
  }

  /** Gives the first command of what is shown, as the emulator does for a soft key. */
  static void command() {
    Displayable shown = current();
    try {
      Method commands = Displayable.class.getDeclaredMethod("getCommands");
      commands.setAccessible(true);
      display().commandAction((Command) ((Vector<?>) commands.invoke(shown)).get(0), shown);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Dismisses an alert, types a name into the name form and gives its command. */
  static void enterName(String name) {
    if (current() instanceof Alert) command();
    waitUntil(() -> current() instanceof NameInputForm, 5000);
    ((TextField) ((Form) current()).get(0)).setString(name);
    command();
  }
}
