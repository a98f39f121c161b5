/*
 * MIDlet entry point and shared static services. On first start the lifecycle methods create one
 * GameController over a GameCanvas, then pass pause, destroy, key and paint calls on to it. Static
 * fields hold the German UI strings and the player name used by other screens. The class also
 * provides an image cache filled from packed resource bundles, random numbers, sleeping and an
 * HTTP text fetch.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class WokWM extends MIDlet {

  /**
   * Null until NameInputForm accepts a name, which then prefills the next form.
   */
  public static String playerName = null;

  public static String backLabel = "Zurück";
  public static String cancelLabel = "Abbrechen";
  public static String nextLabel = "Weiter";
  public static String menuLabel = "Menü";
  public static String highscoreTitle = "Highscore";
  public static String enterNameLabel = "Namen eingeben";
  public static String yesLabel = "Ja";
  public static String noLabel = "Nein";
  public static String versionPrefix = "Version: ";
  public static String titleText = "Wok WM 2005";
  public static String copyrightText = 
    "© Example Media GmbH\nwww.media.example\n\n" +
    "Published by\nSample Publishing AG\nwww.publishing.example\n\n" +
    "Developed by Studio\nwww.studio.example";
  public static String helpText =
    "WOK WM 2005\n\n" +
    "Endlich ist es wieder soweit! Halsbrecherische Eiskanäle und todesmutige Wok-Piloten fordern" +
    " dich zur ultimativen Wok WM heraus! Ob allein, oder im Multiplayer-Modus. Spielspaß garantiert, frei nach dem" +
    " Motto: \"Runter kommen sie alle!\"\n\n" +
    "Vorsicht vor Schäden in der Eisbahn und hereinragenden Ästen. Diese Hindernisse kosten Geschwindkeit" +
    " und somit wertvolle Zeit, welche dir später bei der Top-Highscore fehlen könnte.\n\n" +
    "Vor dem leckeren Wok-Gemüse solltest du dich auch in Acht nehmen, denn plötzlich ist alles anders als es scheint.\n\n" +
    "Der Raketen-SpeedUp hilft dir, deinen Wok auf Geschwindigkeit zu bringen.\n\n" +
    "Gewinne die Wok WM im Einzelspieler-Modus und schalte damit den Titan-Wok frei!\n\n" +
    "Funktionen:\n" +
    "LINKS und RECHTS: Wok steuern\n" +
    "HOCH: hüpfen\n" +
    "RUNTER: ducken";
  public static String accelerationLabel = "Beschleunigung";
  public static String speedLabel = "Geschwindigkeit";
  public static String turnBehaviourLabel = "Kurvenverhalten";
  public static String[] levelLabels = new String[] { "+", "+ +", "+ + +" };
  public static String unknownLevelLabel = "? ? ?";
  public static String instructionText = "Wähle nun deinen Fahrer und deinen Wok.\nDanach gehts auf in den Eiskanal!";
  
  public static String nextPlayerText = "Der nächste Spieler ist an der Reihe.";
  public static String highscoreUpdatingText = "Die Highscore wird gerade aktualisiert. " + 
    "Dieser Vorgang kann etwas Zeit in Anspruch nehmen.\n\nBitte warten.";
  public static String resumePrompt = "Zuletzt gefahrene WokWM fortsetzen oder neue WokWM starten?";
  public static String updateHighscorePrompt = "Möchtest du deine Highscores aktualisieren?";
  public static String uploadPrompt = "Möchtest du deinen Punktestand hochladen?";
  public static String highscorePlaceText = "Dein Platz in der Highscore:";
  public static String uploadConfirmText = "Bist Du dir sicher das du deinen Punktestand hochladen willst?";
  
  public static String serverUrl = "http://highscore.media.example/";
  public static String lettersOnlyHint = "Bitte nur Buchstaben und Zahlen eingeben";
  
  public static String invalidCharTitle = "Ungültiges Zeichen!";
  public static String invalidCharText = "Du hast ein ungültiges Zeichen eingegeben.\n" +
    "Bitte gib nur Buchstaben und Zahlen ein.";
  public static String nameTooShortTitle = "Name zu kurz!";
  public static String nameTooShortText = "Bitte gib mindestens 1 Zeichen ein.";

  public static String hashcodeErrorText = "FEHLER: Ungültiger hashcode!";
  public static String returnValueErrorText = "FEHLER: Auswertung des Rückgabewertes nicht möglich: ";    
  public static String invalidNameErrorText = "FEHLER: Ungültiger Name or Punktestand";
  public static String connectionErrorText = "FEHLER: Der Punktestand konnte nicht übermittelt werden.\nEs konnte " +
  		"keine Verbindung hergestellt werden.\nÜberprüfe bitte deine GPRS-Einstellungen.";
    
  /**
   * Created at field initialisation, before startApp; GameCanvas sends its paint and key events
   * back to this instance.
   */
  private GameCanvas canvas = new GameCanvas(this);
  
  /**
   * Static so loadResource can reach it; it is null until the first startApp, so loadResource
   * requires that to have run.
   */
  private static GameController game = null;

  /**
   * Holds the images of the current bundle and is emptied by clearImages; sharedImageCache is
   * looked up second and clearImages does not touch it.
   */
  private static Hashtable imageCache = new Hashtable();
  private static Hashtable sharedImageCache = new Hashtable();
  private static Hashtable imageMap = new Hashtable();
  /**
   * Name of the bundle now held in imageCache, empty when none, which lets loadResource skip
   * reloading the same bundle.
   */
  private static String currentResource = "";
  private static String placeholder = "";
  
  private static Random random = new Random();

  public WokWM() {
    SettingsStore.isSoundEnabled();
    ScoreStore.getCupRoundsDone();
  }

  protected void startApp() {
    Display display = Display.getDisplay(this);
    // A null current screen means first launch; on a later start only the canvas is shown again
    // and the existing controller is kept.
    if (display.getCurrent() == null) {
      game = new GameController(this, canvas);
      display.setCurrent(canvas);
      game.start();
    } else {
      display.setCurrent(canvas);
    }
  }
    
  protected void pauseApp() {
    if (game != null)
      game.pause();
  }
    
  protected void destroyApp(boolean unconditional) {
    if (game != null)
      game.stop();
  }
  
  /**
   * Runs the same cleanup as a system destroy before telling the platform the MIDlet has ended.
   */
  public void quit() {
    destroyApp(false);
    notifyDestroyed();
  }
  
  public void showScreen(Displayable d) {
    Display.getDisplay(this).setCurrent(d);
  }
  
  public void keyPressed(int keyCode, int action) {
    if (game != null)
      game.keyPressed(keyCode, action);
  }
  
  public void paintGame(Graphics g) {
    if (game != null)
      game.paint(g);    
  }
  
  /**
   * Tries the bundle cache, then the shared cache, then the file in the JAR. It returns null on an
   * IOException, and images loaded from the JAR are not cached, so each call loads them again.
   */
  public static Image loadImage(String name) {
    Image image = (Image)imageCache.get(name);
    if (image == null)
      image = (Image)sharedImageCache.get(name);    
    if (image == null) {
      try {
        image = Image.createImage(name);
      } catch (IOException e) {}
    }
    return image; 
  }
  
  public static void cacheImage(String name, Image image) {
    imageCache.put(name, image);
  }
  

  /* Loads all images of a resource bundle, reporting progress from fromP to toP */
  public static void loadResource(String name, int fromP, int toP) {
    if (currentResource.equals(name)) return;
    // Old images are dropped and garbage collection is requested before the new ones are
    // allocated, keeping peak memory lower.
    clearImages();
    System.gc();
    DataInputStream input = new DataInputStream(game.getClass().getResourceAsStream(name));
    try {
      // read and create images
      int count = input.readUnsignedShort();
      byte[] bytes = new byte[input.readUnsignedShort()];   
      for (int i = 0; i < count; ++i) {
        String filename = input.readUTF();
        int length = input.readUnsignedShort();
        input.readFully(bytes, 0, length);
        cacheImage(filename, Image.createImage(bytes, 0, length));
        
        // progress bar
        game.setLoadPercent(fromP + ((i + 1) * (toP - fromP)) / count);
      }
      // Set only after every image loads; any exception is swallowed and leaves this empty, so a
      // later call with the same name retries.
      currentResource = name;
    } catch(Exception e) {
    } finally {
      try { input.close(); } catch (Exception e) {}
    }
  }
  
  public static void clearImages() {
    imageCache.clear();
    currentResource = "";
  }
    
  public static int randomInt(int min, int max) {
    // Result lies in min..max inclusive; e.g. min 1 and max 6 give nextInt modulo 6 plus 1.
    return Math.abs(random.nextInt()) % (max - min + 1) + min;
  }
  
  /**
   * Non-positive durations return at once, and an interrupt ends the sleep early without an error.
   */
  public static void sleep(int ms) {
    try {
      if (ms > 0)
        Thread.sleep(ms);
    } catch (InterruptedException e) { }
  }
  
  /**
   * Reads the whole response body as a String and closes the stream and connection even on
   * failure, while IOException propagates to the caller. With a known length the bytes are decoded
   * in the platform encoding; otherwise each byte becomes one char.
   */
  public String fetchText(String urlString) throws IOException {
    HttpConnection connection = null;
    InputStream input = null;
    String response = null;
    try {
      connection = (HttpConnection)Connector.open(urlString);
  
      input = connection.openInputStream();
      connection.getType();
      int len = (int)connection.getLength();
      if (len > 0) {
        byte[] data = new byte[len];
        // a single read may return fewer bytes than requested
        int off = 0;
        while (off < len) {
          int n = input.read(data, off, len - off);
          // If the stream ends early, only the bytes read so far are returned.
          if (n < 0) break;
          off += n;
        }
        response = new String(data, 0, off);
      } else {
        StringBuffer buffer = new StringBuffer();
        
        int ch;
        while ((ch = input.read()) != -1) {
          buffer.append((char)ch);
        }
  
        response = buffer.toString();
      }
      
    } finally {
      if (input != null) input.close();
      if (connection != null) connection.close();
    }
    return response;
  }

}
