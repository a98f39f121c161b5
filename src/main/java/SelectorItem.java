/*
 * Menu selector that moves a highlight frame through frameCount positions when arrow keys are
 * pressed, and turns confirm or soft-key presses into an index read through getSelected. Mode 0
 * draws one image shifted down by frame*frameSpacing. Mode 1, set by the two-image constructor,
 * draws two fixed images and steps left and right, with optional wrapping. children is indexed by
 * frame, so each position can paint its own components, and every update is forwarded to all of
 * them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectorItem extends Component {
  private Image image;
  private Image secondImage;
  private int frameCount;
  /**
   * The first index is the frame, or when stacked, 0 for components painted under the image and 1
   * for those painted over it. The second index lists the components in that slot, and null
   * entries are skipped.
   */
  private Component[][] children;
  private int frame;
  private int baseIndex;
  private int x, y; 
  private int frameSpacing;
  /**
   * Only frames below frameLimit can be confirmed; higher frames can be reached but not chosen.
   */
  private int frameLimit;
  /**
   * update never resets this, so getSelected keeps returning the last choice until a new one is
   * made.
   */
  private int selected = 0;
  /**
   * Index put into selected when the left soft key or LEFT is pressed; -1 makes those keys confirm
   * the current frame instead, and softRightIndex works the same for the right side.
   */
  private int softLeftIndex;
  private int softRightIndex;
  /**
   * With the default -1, arrows are drawn only when the vertical-arrow constructor passes a
   * non-negative pairY.
   */
  private int leftX, rightX, pairY = -1;
  private boolean stacked = false;
  private int mode = 0;
  private boolean wraps;
  
  // vertical selector with optional arrows
  public SelectorItem(String image, int x, int y, int frameSpacing, int frameCount, int frameLimit, 
      int baseIndex, int softLeftIndex, int softRightIndex, int frame, int leftX, int rightX, int pairY, 
      Component[][] children) {
    this.image = WokWM.loadImage(image);
    this.x = x;
    this.y = y;
    this.frameSpacing = frameSpacing;
    this.frameCount = frameCount;
    this.baseIndex = baseIndex;
    this.frame = frame;
    this.children = children;
    this.frameLimit = frameLimit;
    this.softLeftIndex = softLeftIndex;
    this.softRightIndex = softRightIndex;
    this.leftX = leftX;
    this.rightX = rightX;
    this.pairY = pairY;
  }
  
  // two-sided horizontal selector
  public SelectorItem(String image, String secondImage, int leftX, int rightX, int pairY, 
      int frameCount, int frameLimit, 
      int baseIndex, int softLeftIndex, int softRightIndex, int frame, boolean wraps, Component[][] children) {
    this.image = WokWM.loadImage(image);
    this.secondImage = WokWM.loadImage(secondImage);    
    this.frameCount = frameCount;
    this.baseIndex = baseIndex;
    this.frame = frame;
    this.children = children;
    this.frameLimit = frameLimit;
    this.softLeftIndex = softLeftIndex;
    this.softRightIndex = softRightIndex;
    this.leftX = leftX;
    this.rightX = rightX;
    this.pairY = pairY;
    mode = 1;
    this.wraps = wraps;
  }

  /**
   * Leaves leftX, rightX and pairY at their defaults, so this selector never draws arrows.
   */
  public SelectorItem(String image, int x, int y, int frameSpacing, int frameCount, int frameLimit, 
      int baseIndex, int softLeftIndex, int softRightIndex, int frame, boolean stacked, Component[][] children) {
    this.image = WokWM.loadImage(image);
    this.x = x;
    this.y = y;
    this.frameSpacing = frameSpacing;
    this.frameCount = frameCount;
    this.baseIndex = baseIndex;
    this.frame = frame;
    this.children = children;
    this.frameLimit = frameLimit;
    this.softLeftIndex = softLeftIndex;
    this.softRightIndex = softRightIndex;
    this.stacked = stacked;
  }
  
  public int getSelected() {
    return selected;
  }
  
  // 0x20000000 and 0x40000000 are the left and right soft key flags
  public void update(int k, int heldKeys) {
    if (mode == 0) {
      // 0x2, 0x40, 0x4 and 0x20 are the UP, DOWN, LEFT and RIGHT game actions shifted as in
      // GameCanvas; UP and DOWN move the frame and stop at the ends.
      if ((k & 0x2) != 0 && frame > 0) {
        --frame;
      } else if ((k & 0x40) != 0 && frame < frameCount - 1) {
        ++frame;
      } else if (frame < frameLimit && ((k & (1 << Canvas.FIRE)) != 0 ||
          ((k & 0x20000000) != 0 || (k & 0x4) != 0) && softLeftIndex == -1 ||
          ((k & 0x40000000) != 0 || (k & (0x20)) != 0) && softRightIndex == -1)) {
        if  (((k & 0x20000000) != 0 && softLeftIndex == -1 ||
                (k & (0x4)) != 0) && softLeftIndex == -1) {
          selected = baseIndex - frame;
        } else {
          selected = baseIndex + frame;
        }
      } else if (((k & 0x20000000) != 0 || (k & (0x4)) != 0) && softLeftIndex != -1) {
        selected = softLeftIndex;
      } else if (((k & 0x40000000) != 0 || (k & (0x20)) != 0) && softRightIndex != -1) {
        selected = softRightIndex;
      }
    } else if (mode == 1) {
      // Confirms are tested first, so FIRE pressed together with LEFT selects without moving. LEFT
      // and RIGHT wrap only when wraps is true; e.g. with frameCount 3, LEFT at frame 0 goes to 2.
      if (frame < frameLimit && ((k & (1 << Canvas.FIRE)) != 0 ||
          ((k & 0x20000000) != 0 && softLeftIndex == -1) ||
          ((k & 0x40000000) != 0 && softRightIndex == -1))) {
        selected = baseIndex + frame;
      } else if ((k & 0x20000000) != 0 && softLeftIndex != -1) {
        selected = softLeftIndex;
      } else if ((k & 0x40000000) != 0 && softRightIndex != -1) {
        selected = softRightIndex;
      } else if ((k & (0x4)) != 0) {
        if (frame > 0) --frame;
        else if (wraps) frame = frameCount - 1;
      } else if ((k & (0x20)) != 0) {
        if (frame < frameCount - 1) ++frame;
        else if (wraps) frame = 0;
      }
    }
    
    // Children of every frame get the update, including frames not currently shown.
    if (children != null) {
      for (int f = 0; f < children.length; ++f) {
        if (children[f] != null) {
          for (int l = 0; l < children[f].length; ++l) {
            if (children[f][l] != null)
              children[f][l].update(k, heldKeys);
          }
        }
      }
    }    
  }
  
  public void paint(Graphics g) {
    
    // Exactly two rows with stacked set paint row 0, then the image, then row 1, so row 1 lies
    // over the highlight; this path draws no arrows.
    if (stacked && children != null && children.length == 2) {
      for (int f = 0; f < children[0].length; ++f) {
        if (children[0][f] != null)
          children[0][f].paint(g);
      }
      g.drawImage(image, x, y + frame * frameSpacing, Graphics.TOP | Graphics.LEFT);
      for (int f = 0; f < children[1].length; ++f) {
        if (children[1][f] != null)
          children[1][f].paint(g);
      }      
    } else {
      
      if (mode == 0) {
        g.drawImage(image, x, y + frame * frameSpacing, Graphics.TOP | Graphics.LEFT);
      } else if (mode == 1) {
        g.drawImage(image, leftX, pairY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(secondImage, rightX, pairY, Graphics.TOP | Graphics.LEFT);
      }
    
      // With more than one row, only the row for the current frame is painted, so children needs a
      // row for every frame that update can reach.
      if (children != null && children.length > 1) {
        for (int f = 0; f < children[frame].length; ++f) {
          if (children[frame][f] != null)
            children[frame][f].paint(g);
        }
      } else if (children != null) {
        for (int f = 0; f < children[0].length; ++f) {
          if (children[0][f] != null)
            children[0][f].paint(g);
        }
      }
      
      // show indication arrows
      if (pairY >= 0 && mode == 0) {
        g.setColor(0x000000);
        for (int i = 0; i < 3; ++i)
          g.drawLine(leftX + i, pairY - i, leftX + i, pairY + i);
        for (int i = 0; i < 3; ++i)
          g.drawLine(rightX - 1 - i, pairY - i, rightX - 1 - i, pairY + i);
      }
    }  
  }
  
  /**
   * Nulls every component slot but keeps the arrays, so later update and paint calls skip them.
   */
  public void clearChildren() {
    if (children != null) {
      for (int f = 0; f < children.length; ++f) {
        if (children[f] != null) {
          for (int l = 0; l < children[f].length; ++l) {
            children[f][l] = null;
          }
        }
      }
    }    
  }
}
