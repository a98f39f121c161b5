/*
 * Base for key-driven widgets; by default nothing is selected (-1).
 */
import javax.microedition.lcdui.Graphics;

public abstract class Component {
  public void update(int pressedKeys, int heldKeys) {}
  public void paint(Graphics g) {}
  public int getSelected() {
    return -1;
  }
}
