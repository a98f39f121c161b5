/*
 * Text-entry form for the player name: commandAction reads the field, maps fromChar to toChar,
 * then rejects an empty name or disallowed characters with an error alert and otherwise stores the
 * name and advances the game.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the player name. On acceptance it stores the name in WokWM.playerName, calls
 * game.setState(nextState) and returns to returnScreen.
 */
public class NameInputForm extends Form implements CommandListener {

  /**
   * Every space in the typed name becomes an underscore before validation; setting fromChar to 0
   * turns this mapping off.
   */
  private char fromChar = ' ';
  private char toChar = '_';

  Displayable returnScreen;
  TextField nameField;
  int slot;
  int maxLength;
  int kind;
  GameController game;
  WokWM midlet;
  int nextState;
  
  public NameInputForm(Displayable returnScreen, int slot, int maxLength, int kind,
    GameController game, WokWM midlet, int nextState) {
    super(WokWM.highscoreTitle);
    this.returnScreen = returnScreen;
    this.slot = slot;
    this.maxLength = maxLength;    
    this.kind = kind; 
    
    this.game = game;
    this.midlet = midlet;
    this.nextState = nextState;
    
    // Holds at most 8 characters and is prefilled with the last accepted name, which is empty when
    // none has been accepted yet.
    nameField = new TextField(WokWM.enterNameLabel, WokWM.playerName, 8, TextField.ANY);
    append(nameField);
    append(WokWM.lettersOnlyHint);
    // commandAction ignores which command fired, so any added command would also submit the name.
    addCommand(new Command(WokWM.nextLabel, Command.BACK, 1));
    setCommandListener(this);
  }
      
  public void commandAction(Command cmd, Displayable d) {
    String name = nameField.getString();
    if (fromChar != 0) {
      name = name.replace(fromChar, toChar);
    }

    // The alert is shown over this form, and MIDP returns to the form once it is dismissed, so the
    // user can correct the name.
    if (name.length() == 0) {
      Alert alert = new Alert(WokWM.nameTooShortTitle, WokWM.nameTooShortText, null, AlertType.ERROR);
      midlet.showScreen(alert);
    } else if (isValidName(name)) {
      WokWM.playerName = name;
      game.setState(nextState);
      midlet.showScreen(returnScreen);
    } else {
      Alert alert = new Alert(WokWM.invalidCharTitle, WokWM.invalidCharText, null, AlertType.ERROR);
      midlet.showScreen(alert);
    }
  }
  
  /**
   * Accepts only ASCII digits, letters and + - _; e.g. "Wok_1" passes and "Wök" fails on 'ö'. An
   * empty string returns true, so commandAction checks the length first.
   */
  private boolean isValidName(String name) {    
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      if (ch < '0' || ch > '9') {
        if (ch < 'A' || ch > 'Z') {
          if (ch < 'a' || ch > 'z') {
            if (ch != '+' && ch != '-' && ch != '_') {
              return false;
            }
          }
        } 
      }
    }
    
    return true;
  }
}
