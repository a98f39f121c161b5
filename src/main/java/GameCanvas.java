/*
 * Turns raw key events into two bitmasks, held keys and newly pressed keys, which the game reads
 * each frame, and passes painting and key events on to the WokWM instance. Game action n sets bit
 * 1<<n, digit d sets bit 16+d, and the left and right soft keys set bits 29 and 30.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {

  private WokWM game;
  private int heldKeys = 0;  
  private int pressedKeys = 0;
  
  public GameCanvas(WokWM game) {
    this.game = game;
  }

  protected void paint(Graphics g) {
    game.paintGame(g);
  }
  
  /**
   * Both masks are cleared when the canvas is hidden, so a key released while another screen is
   * shown does not stay held.
   */
  protected void hideNotify () {
    pressedKeys = 0;
    heldKeys = 0;
  }
  
  protected void keyPressed(int keyCode) { 
    int action = getGameAction(keyCode);

    if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
      int flag = (keyCode == FullCanvas.KEY_SOFTKEY1 ? 0x20000000 : 0x40000000);
      // A press is recorded only on the change from not held to held, so a second press event
      // without a release does not re-trigger it.
      pressedKeys |= (flag & ~heldKeys);
      heldKeys |= flag;
    }

    if (action != 0) {
      pressedKeys |= (1 << action) & ~heldKeys;
      heldKeys |= (1 << action);
    }

    if (keyCode >= '0' && keyCode <= '9') {
      pressedKeys |= (1 << (16 + (keyCode - '0'))) & ~heldKeys;
      heldKeys |= (1 << (16 + (keyCode - '0')));
    }
    
    game.keyPressed(keyCode, action);
  }
  
  protected void keyReleased(int keyCode) {
    int action = getGameAction(keyCode);    
    
    if (action != 0) {
      heldKeys &= ~(1 << action);
    }

    if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
      int flag = (keyCode == FullCanvas.KEY_SOFTKEY1 ? 0x20000000 : 0x40000000);
      heldKeys &= ~flag;
    }

    if (keyCode >= '0' && keyCode <= '9') {
      heldKeys &= ~(1 << (16 + (keyCode - '0')));
    }
  }  
  
  public int getHeldKeys() {
    return heldKeys;
  }
  
  /**
   * Returns every pending press and clears exactly those bits; e.g. pending 0b0110 returns 0b0110
   * and leaves 0.
   */
  public int consumePressedKeys() {
    int result = pressedKeys;
    pressedKeys &= ~result;
    return result;
  }  
}
