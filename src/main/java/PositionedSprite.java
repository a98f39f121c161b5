/*
 * Component that loads one image when constructed and then paints it, top-left corner first, at
 * the fixed position given to the constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PositionedSprite extends Component {
    private Image image;
    private int posX;
    private int posY;

    public PositionedSprite(String path, int x, int y) {
        this.image = WokWM.loadImage(path);
        this.posX = x;
        this.posY = y;
    }

    public void paint(Graphics graphics) {
        graphics.drawImage(this.image, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
    }
}
