/*
 * Fills a rectangle as a four-corner polygon through the Nokia DirectGraphics extension, whose
 * fill call takes an ARGB colour, so the alpha byte of color is applied.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class ShapeFill {
    private static int[] rotationAngles;

    public static void fillRectangle(Graphics graphics, int x, int y, int width, int height, int color) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        int[] xPoints = new int[]{x, x, x + width, x + width};
        int[] yPoints = new int[]{y, y + height, y + height, y};
        directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }

    static {
        rotationAngles = new int[]{0, 90, 180, 270};
    }
}
