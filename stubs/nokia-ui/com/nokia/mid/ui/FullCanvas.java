package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API (no registry serves it): a Canvas that takes the full
 * screen. The soft key codes are the ones MicroEmulator sends for its left and right soft keys.
 */
public abstract class FullCanvas extends Canvas {

  public static final int KEY_SOFTKEY1 = -6;
  public static final int KEY_SOFTKEY2 = -7;

  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
