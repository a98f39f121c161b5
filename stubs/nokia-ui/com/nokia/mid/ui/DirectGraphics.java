package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API: drawing with ARGB colours.
 */
public interface DirectGraphics {

  void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
