package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone's Nokia UI API: hands out a DirectGraphics that draws on the given
 * Graphics.
 */
public class DirectUtils {

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
          int argbColor) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
          minX = Math.min(minX, xPoints[xOffset + i]);
          maxX = Math.max(maxX, xPoints[xOffset + i]);
          minY = Math.min(minY, yPoints[yOffset + i]);
          maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX, h = maxY - minY;
        if (nPoints < 3 || w <= 0 || h <= 0) {
          return;
        }
        // Even-odd rule on pixel centres, then one ARGB image drawn over the area so the alpha
        // blends with what lies beneath.
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
          for (int x = 0; x < w; x++) {
            double px = minX + x + 0.5, py = minY + y + 0.5;
            boolean inside = false;
            for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
              int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
              int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
              if ((yi > py) != (yj > py) && px < xj + (double) (xi - xj) * (py - yj) / (yi - yj)) {
                inside = !inside;
              }
            }
            rgb[y * w + x] = inside ? argbColor : 0;
          }
        }
        g.drawRGB(rgb, 0, w, minX, minY, w, h, true);
      }
    };
  }
}
