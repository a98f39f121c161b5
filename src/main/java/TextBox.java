/*
 * Draws text in one of three layouts: a single column wrapped to the box, caller-supplied columns
 * held as lines[column][row], or a bare string at an anchor (mode 3). update moves scrollOffset
 * and records a selection from key bits. paint draws rows from scrollOffset downward, clipped to
 * the box, with arrows when more text lies above or below, then resets the clip to 176×208. In
 * mode 3, update does nothing and paint only draws the string.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBox extends Component {
    private Font font;
    private String[][] lines;
    private int columnCount;
    private int lineCount;
    private int scrollOffset;
    private int left, top, width, height, padding = 3;
    private int[] columnOffsets;
    private int[] columnAlignments;
    private int textColor, backgroundColor = 0xa0eeeeee;
    private int selectionValue;
    private boolean scrollable;
    private int selected = -1;
    private String title;
    private int mode = 0;
    /**
     * Upper bound on wrapped lines; any text beyond it is dropped.
     */
    private final int maxLines = 64;

    public TextBox(String text, int x, int y, int w, int h,
            int alignment, int textCol, int selection, int padding, int fontSize, boolean scroll) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
        this.padding = padding;
        // Wrapped text uses only column 0; slots past lineCount stay null and are never drawn.
        lines = new String[1][maxLines];
        scrollOffset = 0;
        left = x;
        top = y;
        width = w;
        height = h;
        columnOffsets = new int[1];
        columnCount = 1;
        columnOffsets[0] = 0;
        columnAlignments = new int[1];
        columnAlignments[0] = alignment;
        textColor = textCol;
        selectionValue = selection;
        scrollable = scroll;
        // Offsets count from the inside of the padding. A centred single column is anchored at the
        // middle of that area and a right-aligned one at its right edge; paint then subtracts half
        // or all of each line's width.
        int innerWidth = padding > 0 ? width - 2 * padding : width;
        if (columnAlignments[0] == Graphics.HCENTER) {
            columnOffsets[0] = innerWidth / 2;
        } else if (columnAlignments[0] == Graphics.RIGHT) {
            columnOffsets[0] = innerWidth;
        }
        wrapText(text);
    }

    public TextBox(String[][] lines, int x, int y, int w, int h,
            int[] columnOffsets, int[] columnAlignments, int textCol, int selection, int padding, int fontSize, boolean scroll) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
        this.padding = padding;
        this.lines = lines;
        // The row count comes from column 0, so every other column needs at least as many entries.
        lineCount = this.lines[0].length;
        scrollOffset = 0;
        left = x;
        top = y;
        width = w;
        height = h;
        this.columnOffsets = columnOffsets;
        columnCount = columnOffsets.length;
        this.columnAlignments = columnAlignments;
        textColor = textCol;
        selectionValue = selection;
        scrollable = scroll;
    }
    
    public TextBox(String text, int x, int y, int textCol, int fontSize, int alignment) {
        lines = new String[1][1];
        lines[0][0] = text;
        left = x;
        top = y;
        textColor = textCol;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
        columnAlignments = new int[1];
        columnAlignments[0] = alignment;
        // Mode 3 leaves size, padding and offsets unset, and update and paint return before
        // reading them.
        mode = 3;
    }

    public int getSelected() {
        return selected;
    }
    
    public void update(int pressedKeys, int heldKeys) {
        if (mode == 3) return;
        if (selectionValue != 0 || scrollable) {
            if (scrollable) {
                // Key bit 2 scrolls up and bit 0x40 scrolls down.
                if ((pressedKeys & 2) != 0 && scrollOffset > 0) {
                    scrollOffset--;
                }
                if ((pressedKeys & 0x40) != 0) {
                    // Scrolling down stops once the remaining rows fit inside the padding. With
                    // 12-pixel rows, height 60 and padding 3 (54 inside) and 8 lines: at offset 3,
                    // (8−3)×12 = 60 ≥ 54, so it moves to 4; at 4, 4×12 = 48 < 54, so it stops.
                    if ((lineCount - scrollOffset) * font.getHeight() >= height - padding * 2) {
                        scrollOffset++;
                    }
                }
            }
            if (selectionValue != 0) {
                if ((pressedKeys & 0x100) != 0
                        || (pressedKeys & 4) != 0
                        || (pressedKeys & 0x20) != 0) {
                    // selected starts at -1 and takes the selection value once one of these keys
                    // is pressed.
                    selected = selectionValue;
                }
            }
        }
    }

    public void paint(Graphics g) {
        if (mode == 3) {
            g.setFont(font);
            g.setColor(textColor);
            g.drawString(lines[0][0], left, top, columnAlignments[0]);
            return;
        }
        int y = 0;
        // A padding of -1 skips the background and, not being positive, also draws without an
        // inset.
        if (padding != -1 && title == null) {
            ShapeFill.fillRectangle(g, left, top, width, height, backgroundColor);
        }
        g.setColor(textColor);
        if (scrollable) {
            // Each arrow is a triangle with arrowSize rows, at least 3; 16-pixel text gives 4
            // rows.
            int arrowSize = Math.max(3, font.getHeight() / 4);
            if (scrollOffset > 0) {
                for (int i = 0; i < arrowSize; i++) {
                    // Rows widen downward above the box, so this triangle points up.
                    g.drawLine(left + width / 2 - i, top - arrowSize - 1 + i,
                            left + width / 2 + i, top - arrowSize - 1 + i);
                }
            }
            // This test uses the full height, while update compares against the height inside the
            // padding.
            if ((lineCount - scrollOffset) * font.getHeight() >= height) {
                for (int i = 0; i < arrowSize; i++) {
                    // Rows widen upward below the box, so this triangle points down.
                    g.drawLine(left + width / 2 - i, top + height + arrowSize - i,
                            left + width / 2 + i, top + height + arrowSize - i);
                }
            }
        }
        g.setFont(font);
        int i = scrollOffset;
        if (padding > 0) {
            g.setClip(left + padding, top + padding, width - 2 * padding, height - 2 * padding);
            // Rows start padding pixels below top, one font height apart. The loop stops when a
            // row would start past height or the lines run out, and the clip trims any partial
            // row.
            for (int py = y + padding; py <= height && i < lineCount; py += font.getHeight(), i++) {
                for (int j = 0; j < columnCount; j++) {
                    int x = left + columnOffsets[j] + padding;
                    // x starts at the column's anchor; right-aligned text moves left by its full
                    // width and centred text by half.
                    if (columnAlignments[j] == Graphics.RIGHT) {
                        x -= font.stringWidth(lines[j][i]);
                    } else if (columnAlignments[j] == Graphics.HCENTER) {
                        x -= font.stringWidth(lines[j][i]) / 2;
                    }
                    g.drawString(lines[j][i], x, top + py, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            g.setClip(left, top, width, height);
            for (; y <= height && i < lineCount; y += font.getHeight(), i++) {
                for (int j = 0; j < columnCount; j++) {
                    int x = left + columnOffsets[j];
                    if (columnAlignments[j] == Graphics.RIGHT) {
                        x -= font.stringWidth(lines[j][i]);
                    } else if (columnAlignments[j] == Graphics.HCENTER) {
                        x -= font.stringWidth(lines[j][i]) / 2;
                    }
                    g.drawString(lines[j][i], x, top + y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Resets the clip to the whole 176×208 screen for whatever is painted next.
        g.setClip(0, 0, 176, 208);
    }
    
    /**
     * Splits msg greedily into column 0. Each pass adds character widths until a newline, the end
     * of msg, or a non-space that overflows width minus twice the padding; spaces may run past the
     * edge. An overflowing line breaks after its last space, or before the overflowing character
     * if it has none. A newline ends the line and is skipped.
     */
    private void wrapText(String msg) {
        int j = 0;
        int line = 0;
        int prev = 0;
        while (j < msg.length() && line < maxLines) {
            int lastSpace = -1;
            int size = 0;
            int pad = 0;
            if (padding > 0) {
                pad = 2 * padding;
            }
            char c;
            do {
                c = msg.charAt(j);
                if (c == ' ') {
                    lastSpace = j;
                }
                size += font.charWidth(c);
                j++;
            } while (j < msg.length() && c != '\n'
                    && (size <= width - pad || c == ' '));
            int len;
            if (size > width - pad && c != ' ' && c != '\n') {
                if (lastSpace != -1) {
                    len = lastSpace;
                } else {
                    // j is one past the overflowing character here, so j - 2 ends the line just
                    // before it and the next line starts with it.
                    len = j - 2;
                }
            } else {
                len = j - 1;
            }
            // With width 40, no padding and 6-pixel characters, "ab cdefg hi" gives "ab " (the f
            // reaches 42 pixels, so the break falls after index 2), then "cdefg ", then "hi".
            // Lines broken at a space keep that space at the end.
            this.lines[0][line] = msg.substring(prev, c != '\n' ? len + 1 : len);
            prev = len + 1;
            j = prev;
            line++;
        }
        // lineCount is the number of lines filled, at most maxLines.
        lineCount =  line;
    }

}
