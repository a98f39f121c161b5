/*
 * Renders a pseudo-3D track seen from behind: a scrolling tile strip along the top, ten rows of
 * mirrored wall pieces receding into depth, side trees, track objects and an optional map with a
 * position cursor. Each level's steps and flags come from .run resources; a step byte bends the
 * track sideways and a flag byte encodes an object kind and a side. update advances a fractional
 * scroll position, recomputes the per-row lateral offsets and moves the map cursor along
 * waypoints, and paint reads that shared state to draw one frame. loadLevel must run before paint
 * or update, because both index per-level tables by levelIndex, which starts at -1. start and
 * activate switch on the map, scoring and object drawing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TrackScene extends Component {
    /**
     * Shared by all instances and filled once for all four levels by loadSteps; a level's step and
     * flag arrays have equal length.
     */
    private static byte[][] stepTable;
    private static byte[][] flagTable;

    /**
     * Wall piece arrays are indexed by image set 0..2, which drawSprite picks from the row; the
     * Flipped arrays hold the right-hand wall.
     */
    private Image[] topImages = new Image[3];
    private Image[] midImages = new Image[3];
    private Image[] outerImages = new Image[3];
    private Image[] pinImages = new Image[3];
    /**
     * Indexed [frame][image set]; drawSprite chooses frame 0..2 from the size of the row's step.
     */
    private Image[][] segmentImages = new Image[3][3];
    private Image[] topFlippedImages = new Image[3];
    private Image[] midFlippedImages = new Image[3];
    private Image[] outerFlippedImages = new Image[3];
    private Image[] pinFlippedImages = new Image[3];
    private Image[][] segmentFlippedImages = new Image[3][3];
    private Image startImage;
    private Image[] treeImages = new Image[3];
    private Image[] targetImages = new Image[3];
    /**
     * Rows 0..2 hold object kinds 1..3 and row 3 holds kind 4.
     */
    private Image[][] objectImages = new Image[4][3];
    private Image[] spareImages = new Image[3];
    /**
     * Eleven strip tiles of the current level; lanePatterns values index this array, so they stay
     * within 0..10.
     */
    private Image[] mapTiles = new Image[11];
    private Image mapImage;
    private Image cursorImage;

    private int[][] waypointSteps;
    private int[][] waypointXs;
    private int[][] waypointYs;
    /**
     * Per-row tweaks for rows 0..9, added to the segment piece position (xOffsets, yOffsets) and
     * to the wall base line (rowOffsets).
     */
    private int[] xOffsets;
    private int[] yOffsets;
    private int[] rowOffsets;

    private int cursorX;
    private int cursorY;

    /**
     * Index of the waypoint that starts the stretch the cursor is moving along; loadLevel resets
     * it to 0.
     */
    private int segmentIndex;

    /**
     * Depth units: row r sits at viewDistance + r * spacing, so row 0 is drawn at scale 1 and each
     * further row lies one spacing deeper.
     */
    private int spacing;
    private int viewDistance;

    private int levelIndex;
    /**
     * Fraction of the current step in thousandths; it grows by scrollSpeed on each update and
     * rolls over into stepIndex at 1000.
     */
    private int scrollProgress;
    private int scrollSpeed;
    private int stepIndex;
    /**
     * Strip position in 1/2500 pixel units, kept within 0..scrollWidth * 2500 by update.
     */
    private int scrollOffset;
    private int currentStep;
    /**
     * cumulativeX[i] is the sum of stepValues[1..i], so each row is offset by all the bends
     * between the viewer and that row.
     */
    private int[] cumulativeX;
    private int[] stepValues;
    private int[] spareValues;
    private byte[] steps;
    private byte[] flags;
    /**
     * Nonzero only in the update that crossed into a new step, so a reader sees each step's flag
     * once.
     */
    private int currentFlag;
    /**
     * Step recorded by markLastStep; paint leaves out its near object once that step has passed
     * row 0.
     */
    private int lastStepIndex;
    private boolean started;
    private boolean active;
    private int score;
    private int scrollWidth;
    private int[][] lanePatterns;

    public TrackScene() {
        // These three tables hold one array per level and are indexed in parallel. waypointSteps
        // holds strictly increasing step indices, and waypointXs and waypointYs hold the map
        // cursor point at each of them, so all three arrays of a level must have equal length.
        waypointSteps = new int[][]{{0, 5, 11, 22, 30, 35, 40, 50, 55, 60, 65, 85, 90, 100, 110, 118, 124, 142, 146, 155, 164, 170, 171, 180, 190, 200, 210, 211, 215, 218, 225, 230, 235, 236, 237, 240, 250}, {0, 15, 25, 30, 35, 45, 50, 60, 70, 85, 90, 95, 105, 110, 125, 143, 145, 165, 170, 171, 172, 175, 176, 185, 190, 200, 208, 214, 216, 220, 250}, {0, 5, 15, 24, 27, 34, 42, 45, 55, 62, 75, 78, 80, 82, 90, 95, 100, 110, 115, 120, 125, 130, 135, 138, 142, 165, 175, 180, 185, 190, 205, 210, 235, 250}, {0, 10, 15, 20, 25, 35, 38, 42, 45, 60, 70, 80, 85, 88, 95, 105, 120, 130, 150, 160, 170, 178, 180, 190, 193, 196, 202, 206, 210, 220, 235, 250}};
        waypointXs = new int[][]{{30, 30, 26, 22, 15, 13, 16, 22, 25, 22, 17, 6, 2, 2, 6, 12, 15, 20, 23, 25, 27, 31, 32, 32, 27, 21, 14, 13, 9, 7, 7, 11, 13, 13, 10, 7, 6}, {28, 28, 23, 17, 17, 10, 4, 1, 1, 6, 10, 15, 21, 28, 34, 31, 29, 10, 4, 4, 5, 8, 10, 13, 17, 21, 28, 33, 33, 30, 12}, {20, 20, 10, 7, 9, 16, 29, 32, 32, 29, 33, 31, 26, 25, 25, 23, 18, 14, 16, 15, 12, 9, 5, 3, 6, 24, 32, 32, 30, 26, 18, 15, 10, 3}, {29, 29, 27, 24, 17, 9, 7, 7, 8, 22, 30, 30, 26, 23, 18, 11, 8, 12, 29, 32, 32, 29, 21, 19, 18, 14, 9, 6, 4, 8, 23, 24}};
        waypointYs = new int[][]{{48, 45, 42, 47, 47, 44, 40, 38, 35, 30, 30, 35, 33, 25, 22, 22, 25, 16, 16, 20, 24, 21, 20, 14, 9, 9, 14, 15, 15, 14, 10, 7, 5, 4, 4, 4, 1}, {48, 42, 35, 37, 40, 46, 45, 40, 32, 26, 26, 31, 25, 31, 25, 19, 19, 22, 16, 12, 11, 11, 11, 15, 15, 10, 13, 11, 8, 5, 1}, {48, 45, 43, 39, 36, 36, 42, 40, 35, 31, 23, 21, 21, 23, 31, 33, 33, 27, 25, 22, 22, 25, 25, 20, 16, 18, 12, 7, 4, 4, 12, 11, 2, 2}, {48, 45, 43, 43, 47, 47, 45, 41, 40, 40, 36, 30, 29, 29, 35, 35, 30, 25, 25, 22, 16, 12, 19, 17, 12, 12, 16, 16, 10, 6, 6, 1}};
        xOffsets = new int[]{-12, -11, -11, -10, -8, -1, -1, -1, -2, -2};
        yOffsets = new int[]{-24, -24, -24, -24, -24, -24, -24, -24, -24, -24, -24};
        rowOffsets = new int[]{0, 0, 0, 0, 0, 1, 0, -1, -3, -3};
        spacing = 3333;
        viewDistance = 6666;
        scrollProgress = 0;
        scrollSpeed = 250;
        stepIndex = 0;
        scrollOffset = 0;
        currentStep = 0;
        cumulativeX = new int[11];
        stepValues = new int[11];
        spareValues = new int[11];
        lastStepIndex = -1;
        started = false;
        active = false;
        scrollWidth = 0;
        lanePatterns = new int[][]{{0, 1, 2, 3, 4, 9, 8, 5, 6, 7, 10, 1, 2, 5, 8, 9, 10, 0, 1, 6, 0, 7, 8, 9, 10, 1, 2, 9, 6, 7, 10, 0, 1, 2, 9, 6, 1, 2, 5, 10}, {5, 1, 2, 3, 4, 5, 0, 1, 4, 2, 6, 7, 8, 9, 10, 9, 7, 8, 9, 7, 0, 1, 0, 6, 5, 4, 2, 5, 2, 1, 4, 0, 1, 8, 10, 9, 7, 10, 8, 7}, {0, 1, 4, 5, 2, 3, 8, 7, 6, 1, 2, 5, 4, 5, 6, 7, 2, 3, 4, 3, 6, 2, 1, 3, 2, 5, 4, 3, 6, 0, 7, 6, 0, 7, 2, 7, 8, 0, 7, 8}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 9, 7, 6, 6, 6, 0, 1, 2, 3, 4, 5, 6, 1, 4, 2, 7, 8, 9, 8, 7, 3, 4, 5, 4, 2, 1, 6, 6}};

        for (int id = 0; id < 3; ++id) {
            this.topImages[id] = WokWM.loadImage("/e" + (id + 1) + "_u.png");
            this.midImages[id] = WokWM.loadImage("/e" + (id + 1) + "_m.png");
            this.outerImages[id] = WokWM.loadImage("/e" + (id + 1) + "_o.png");
            this.pinImages[id] = WokWM.loadImage("/e" + (id + 1) + "_p.png");
            this.topFlippedImages[id] = WokWM.loadImage("/e" + (id + 1) + "_u_f.png");
            this.midFlippedImages[id] = WokWM.loadImage("/e" + (id + 1) + "_m_f.png");
            this.outerFlippedImages[id] = WokWM.loadImage("/e" + (id + 1) + "_o_f.png");
            this.pinFlippedImages[id] = WokWM.loadImage("/e" + (id + 1) + "_p_f.png");

            for (int phase = 0; phase < 3; ++phase) {
                this.segmentImages[phase][id] = WokWM.loadImage("/e" + (id + 1) + "_" + (phase + 1) + ".png");
                this.segmentFlippedImages[phase][id] = WokWM.loadImage("/e" + (id + 1) + "_" + (phase + 1) + "_f.png");
            }

            this.treeImages[id] = WokWM.loadImage("/baum_" + (id + 1) + ".png");
            this.targetImages[id] = WokWM.loadImage("/ziel_" + (id + 1) + ".png");
            this.objectImages[1][id] = WokWM.loadImage("/rakete_" + (id + 1) + ".png");
            this.objectImages[0][id] = WokWM.loadImage("/gemuese_" + (id + 1) + ".png");
            this.objectImages[2][id] = WokWM.loadImage("/crack_" + (id + 1) + ".png");
            this.objectImages[3][id] = WokWM.loadImage("/ast_" + (id + 1) + ".png");
        }

        this.startImage = WokWM.loadImage("/e4.png");
        this.cursorImage = WokWM.loadImage("/wokposition.png");
        this.levelIndex = -1;
    }

    public void paint(Graphics graphics) {
        // dx is the strip offset in pixels. count covers the 176-pixel width plus one tile for the
        // partly shown one: with 32-pixel tiles and dx 70, count is 6, the first tile is pattern
        // entry 2 and it is shifted left by 6 pixels.
        int dx = this.scrollOffset / 2500;
        int count = 176 / this.mapTiles[0].getWidth() + 1;
        int firstTile = dx / this.mapTiles[0].getWidth();
        int tileOffset = dx % this.mapTiles[0].getWidth();

        for (int i = 0; i < count; ++i) {
            // The index wraps modulo the pattern length, so the strip repeats.
            graphics.drawImage(this.mapTiles[this.lanePatterns[this.levelIndex][(firstTile + i) % this.lanePatterns[this.levelIndex].length]], i * this.mapTiles[0].getWidth() - tileOffset, 0, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(0xccceec);
        // Clears the area below the strip down to the bottom of the 208-pixel screen before the
        // track is drawn over it.
        graphics.fillRect(0, this.mapTiles[0].getHeight(), 176, 208 - this.mapTiles[0].getHeight());
        // Lateral offsets are kept in tenths of a pixel. This places the start image between row 9
        // and row 10 in proportion to scrollProgress.
        int startXOffset = (this.cumulativeX[9] + (this.stepValues[10] - this.currentStep) * this.scrollProgress / 1000) / 10;
        graphics.drawImage(this.startImage, 88 + startXOffset, 156 + 6, Graphics.BOTTOM | Graphics.HCENTER);

        // Rows go from far to near so that nearer pieces overlap farther ones. As scrollProgress
        // nears 1000, each row moves one spacing closer to the depth row - 1 had, and its offset
        // loses currentStep. That matches row - 1 once update shifts stepValues by one step, so
        // the roll-over shows no jump.
        for (int row = 9; row >= 0; --row) {
            int adjustedDepth = this.viewDistance + row * this.spacing - this.spacing * this.scrollProgress / 1000;
            int xOffset = (this.cumulativeX[row] - this.currentStep * this.scrollProgress / 1000) / 10;
            // The last argument marks the row holding the step just past the end of the level,
            // where the finish image replaces the tree.
            this.drawSprite(graphics, this.stepValues[row], row, xOffset, adjustedDepth, this.flagValue(this.stepIndex + row), this.stepIndex + row == this.steps.length);
        }

        // The object of the step just behind row 0 is drawn one spacing nearer than viewDistance,
        // unless markLastStep recorded that step.
        if (this.stepIndex - 1 != this.lastStepIndex) {
            this.drawObject(graphics, this.viewDistance - this.spacing - this.spacing * this.scrollProgress / 1000, this.flagValue(this.stepIndex - 1));
        }

        if (this.started) {
            graphics.drawImage(this.mapImage, 3, 3, Graphics.TOP | Graphics.LEFT);
            // The map is drawn at (3, 3), so the cursor adds the same margin and is centred on the
            // point.
            graphics.drawImage(this.cursorImage, this.cursorX + 3, this.cursorY + 3, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Each base offset is scaled by viewDistance / depth, so at depth viewDistance the walls sit
     * 30 pixels from the centre, and at row 9 with no scroll (depth 36663) only 5. imageSet is 0
     * for rows 0..4, 1 for rows 5..7 and 2 for rows 8..9, since the integer division truncates
     * toward zero for rows 0 and 1.
     */
    public void drawSprite(Graphics graphics, int step, int row, int xOffset, int depth, int flag, boolean isFinish) {
        int imageSet = (row - 2) / 3;
        int leftX = 30 * this.viewDistance / depth - xOffset;
        int rightX = 30 * this.viewDistance / depth + xOffset;
        int baseY = 5 * this.viewDistance / depth + this.rowOffsets[row];
        int segmentY = -25 * this.viewDistance / depth;
        int leftTreeX = 80 * this.viewDistance / depth - xOffset;
        int rightTreeX = 80 * this.viewDistance / depth + xOffset;
        int treeY = -50 * this.viewDistance / depth;
        int imageX;
        // The left side gives 1..20, so a left tree appears at row 9 when stepIndex % 20 is 11 and
        // moves one row closer per step down to row 1; row 0 never matches. The right tree below
        // uses stepIndex + 10, so trees alternate sides every 10 steps.
        if (20 - this.stepIndex % 20 == row || isFinish) {
            imageX = 88 - leftTreeX - 28;
            int imageY = 162 + treeY - 20;
            if (isFinish) {
                graphics.drawImage(this.targetImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                graphics.drawImage(this.treeImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // Kind 4 is drawn beside the left tree position, and it is excluded from the track objects
        // below.
        if (flag >> 1 == 4) {
            graphics.drawImage(this.objectImages[3][imageSet], 88 - leftTreeX - 28, 162 + treeY - 25, Graphics.VCENTER | Graphics.LEFT);
        }

        // The top piece is right-anchored at the wall line, and imageX then moves to its left edge
        // so that the left-anchored pieces line up with it; each piece stacks on the height of the
        // one below.
        imageX = 88 - leftX;
        int imageY = 162 + baseY;
        graphics.drawImage(this.topImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.RIGHT);
        imageX -= this.topImages[imageSet].getWidth();
        imageY -= this.topImages[imageSet].getHeight();
        graphics.drawImage(this.midImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.LEFT);
        imageY -= this.midImages[imageSet].getHeight();
        // Rows 0, 1 and 5..9 get the extra piece, and only row 0 also gets the pin on top.
        if (row < 2 || row > 4) {
            graphics.drawImage(this.outerImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.LEFT);
            if (row < 1) {
                imageY -= this.outerImages[imageSet].getHeight();
                graphics.drawImage(this.pinImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        imageX += this.xOffsets[row];
        imageY = 162 + segmentY + this.yOffsets[row];
        // Positive steps bend the left segment: 6..8 give frame 1 and 9 or more give frame 2. The
        // right side uses the same thresholds for negative steps, so a step of 7 shows frame 1 on
        // the left and frame 0 on the right.
        int segmentFrame = step > 5 ? (step > 8 ? 2 : 1) : 0;
        graphics.drawImage(this.segmentImages[segmentFrame][imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.LEFT);
        if (20 - (this.stepIndex + 10) % 20 == row) {
            graphics.drawImage(this.treeImages[imageSet], 88 + rightTreeX + 28, 162 + treeY - 20, Graphics.BOTTOM | Graphics.HCENTER);
        }

        imageX = 88 + rightX;
        imageY = 162 + baseY;
        // This mirrors the left stack, with the LEFT and RIGHT anchors swapped so the pieces grow
        // away from the centre.
        graphics.drawImage(this.topFlippedImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.LEFT);
        imageX += this.topFlippedImages[imageSet].getWidth();
        imageY -= this.topFlippedImages[imageSet].getHeight();
        graphics.drawImage(this.midFlippedImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.RIGHT);
        imageY -= this.midFlippedImages[imageSet].getHeight();
        if (row < 2 || row > 4) {
            graphics.drawImage(this.outerFlippedImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.RIGHT);
            if (row < 1) {
                imageY -= this.outerFlippedImages[imageSet].getHeight();
                graphics.drawImage(this.pinFlippedImages[imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        imageX -= this.xOffsets[row];
        imageY = 162 + segmentY + this.yOffsets[row];
        segmentFrame = step < -5 ? (step < -8 ? 2 : 1) : 0;
        graphics.drawImage(this.segmentFlippedImages[segmentFrame][imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.RIGHT);
        // Track objects appear only after activate(). (flag >> 1) - 1 maps kinds 1..3 to
        // objectImages rows 0..2. Kind 3 is centred on the track, and the others stand
        // to one side.
        if (flag != 0 && flag >> 1 != 4 && this.active) {
            imageY = 162 + baseY;
            if (flag >> 1 != 3) {
                // Side objects sit a third of the wall distance from the centre and shift with the
                // track by xOffset; bit 0 clear puts them on the left, set puts them on the right.
                int sideOffset = 10 * this.viewDistance / depth;
                if ((flag & 1) == 0) {
                    imageX = 88 - (sideOffset - xOffset);
                } else {
                    imageX = 88 + (sideOffset + xOffset);
                }
            } else {
                imageX = 88 + xOffset;
            }

            if (flag >> 1 != 3) {
                graphics.drawImage(this.objectImages[(flag >> 1) - 1][imageSet], imageX, imageY, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawImage(this.objectImages[(flag >> 1) - 1][imageSet], imageX, imageY, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

    }

    /**
     * Draws the object of the step just passed, at the given depth in front of row 0. It follows
     * the object part of drawSprite but always uses image set 0, row 0's base offset and no
     * lateral shift.
     */
    public void drawObject(Graphics graphics, int depth, int flag) {
        int baseY = 5 * this.viewDistance / depth + this.rowOffsets[0];
        if (flag != 0 && flag >> 1 != 4 && this.active) {
            int imageY = 162 + baseY;
            int imageX;
            if (flag >> 1 != 3) {
                int sideOffset = 10 * this.viewDistance / depth;
                if ((flag & 1) == 0) {
                    imageX = 88 - sideOffset;
                } else {
                    imageX = 88 + sideOffset;
                }
            } else {
                imageX = 88;
            }

            if (flag >> 1 != 3) {
                graphics.drawImage(this.objectImages[(flag >> 1) - 1][0], imageX, imageY, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawImage(this.objectImages[(flag >> 1) - 1][0], imageX, imageY, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

    }

    /**
     * At scroll speed 250 a step takes four updates, and at the cap of 500 it takes two. Progress
     * beyond 1000 carries over, so 750 + 500 moves one step on and leaves progress at 250.
     */
    public void update(int pressedKeys, int heldKeys) {
        this.scrollProgress += this.scrollSpeed;
        if (this.scrollProgress >= 1000) {
            this.scrollProgress -= 1000;
            ++this.stepIndex;
            this.currentFlag = this.flagValue(this.stepIndex);
            // Before start() the track loops back to the first step once it runs past the end;
            // after start() stepIndex keeps growing, so isFinished can report the end.
            if (this.stepIndex > this.steps.length && !this.started) {
                this.stepIndex = 0;
            }

            // Past the last waypoint the cursor stays on the last point. Otherwise segmentIndex
            // moves on by at most one per step, in line with a stepIndex that grows by one while
            // waypoint steps strictly increase.
            if (this.stepIndex >= this.waypointSteps[this.levelIndex][this.waypointSteps[this.levelIndex].length - 1]) {
                this.cursorX = this.waypointXs[this.levelIndex][this.waypointSteps[this.levelIndex].length - 1];
                this.cursorY = this.waypointYs[this.levelIndex][this.waypointSteps[this.levelIndex].length - 1];
            } else {
                if (this.stepIndex >= this.waypointSteps[this.levelIndex][this.segmentIndex + 1]) {
                    ++this.segmentIndex;
                }

                // Interpolate the map cursor between the two surrounding waypoints
                int startX = this.waypointXs[this.levelIndex][this.segmentIndex];
                int endX = this.waypointXs[this.levelIndex][this.segmentIndex + 1];
                int startY = this.waypointYs[this.levelIndex][this.segmentIndex];
                int endY = this.waypointYs[this.levelIndex][this.segmentIndex + 1];
                int startPos = this.waypointSteps[this.levelIndex][this.segmentIndex];
                int endPos = this.waypointSteps[this.levelIndex][this.segmentIndex + 1];
                // The slope is scaled by 100 to keep two decimals. For level 0, segment 1 (steps 5
                // to 11, x 30 to 26) at step 8: -4 * 100 / 6 = -66, times 3 is -198, divided
                // by 100 is -1, giving 29.
                this.cursorX = startX + (endX - startX) * 100 / (endPos - startPos) * (this.stepIndex - startPos) / 100;
                this.cursorY = startY + (endY - startY) * 100 / (endPos - startPos) * (this.stepIndex - startPos) / 100;
            }
        } else {
            this.currentFlag = 0;
        }

        // These values are recomputed on every update. stepValues[i] is the step i places ahead
        // and cumulativeX sums them, so steps 2 then 3 give cumulativeX 0, 2, 5.
        this.currentStep = this.stepValue(this.stepIndex + 1);
        this.stepValues[0] = this.cumulativeX[0] = 0;

        for(int i = 1; i < 11; ++i) {
            this.stepValues[i] = this.stepValue(this.stepIndex + i);
            this.cumulativeX[i] = this.cumulativeX[i - 1] + this.stepValues[i];
        }

        // The strip moves currentStep * scrollSpeed / 2 units per update, so bends scroll the
        // background: step 4 at speed 250 moves it 500 units, a fifth of a pixel. Wrapping by one
        // full pattern width keeps the value in range in both directions.
        this.scrollOffset += this.currentStep * this.scrollSpeed * 500 / 1000;
        if (this.scrollOffset < 0) {
            this.scrollOffset += this.scrollWidth * 2500;
        } else if (this.scrollOffset > this.scrollWidth * 2500) {
            this.scrollOffset -= this.scrollWidth * 2500;
        }

        // The score grows by 100 per update only after both start() and activate() have run and
        // until the run ends, and it is then capped.
        if (this.started && this.active && this.stepIndex <= this.steps.length) {
            this.score += 100;
        }

        if (this.score > 599900) {
            this.score = 599900;
        }

    }

    /**
     * Images and steps are reloaded only when the level changes. The old references are cleared
     * and the collector is asked to run first, so the old and new images need not be held at once.
     * Scroll width, cursor and segment are reset on every call, even for the same level.
     */
    public void loadLevel(int level) {
        if (this.levelIndex != level) {
            for(int i = 0; i < 11; ++i) {
                this.mapTiles[i] = null;
            }

            this.steps = null;
            this.flags = null;
            System.gc();
            this.mapImage = WokWM.loadImage("/map" + level + ".png");

            for(int i = 0; i < 11; ++i) {
                this.mapTiles[i] = WokWM.loadImage("/L" + (level + 1) + "_" + i + ".png");
            }

            this.loadSteps(level);
            this.levelIndex = level;
        }

        this.scrollWidth = this.lanePatterns[this.levelIndex].length * this.mapTiles[0].getWidth();
        this.cursorX = this.waypointXs[this.levelIndex][0];
        this.cursorY = this.waypointYs[this.levelIndex][0];
        this.segmentIndex = 0;
    }

    /**
     * Speed 0 halts the scroll until setScrollSpeed is called; started enables the map, scoring
     * and the no-wrap rule in update.
     */
    public void start() {
        this.stepIndex = 0;
        this.score = 0;
        this.scrollSpeed = 0;
        this.currentStep = 0;
        this.started = true;
    }

    /**
     * Enables track objects in drawSprite and drawObject, and scoring together with started.
     */
    public void activate() {
        this.active = true;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * True once stepIndex is past the last step, which update allows only after start().
     */
    public boolean isFinished() {
        return this.stepIndex > this.steps.length;
    }

    public int getScrollSpeed() {
        return this.scrollSpeed;
    }

    public void setScrollSpeed(int i) {
        // Capped at 500, that is, one step every two updates.
        this.scrollSpeed = i < 500 ? i : 500;
    }

    public int getCurrentStep() {
        return this.currentStep;
    }

    public int getScore() {
        return this.score;
    }

    public int getCurrentFlag() {
        return this.currentFlag;
    }

    /**
     * Records the current step, so paint skips its object once it passes behind row 0.
     */
    public void markLastStep() {
        this.lastStepIndex = this.stepIndex;
    }

    /**
     * Reads all four levels on first use and keeps them in the static tables; later calls only
     * select the arrays of the given level.
     */
    private void loadSteps(int level) {
        if (stepTable == null) {
            stepTable = new byte[4][];
            flagTable = new byte[4][];

            // Each .run resource holds a length followed by the step bytes and the flag bytes
            for(int i = 0; i < 4; ++i) {
                DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream("/" + i + ".run"));

                try {
                    short count = inputStream.readShort();
                    stepTable[i] = new byte[count];
                    flagTable[i] = new byte[count];
                    inputStream.readFully(stepTable[i], 0, count);
                    inputStream.readFully(flagTable[i], 0, count);
                } catch (Exception e) {
                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        this.steps = stepTable[level];
        this.flags = flagTable[level];
    }

    /**
     * Indices out of range read as 0, a straight track with no object, so rows looking past either
     * end of the level stay valid.
     */
    private int stepValue(int i) {
        return i >= 0 && i < this.steps.length ? this.steps[i] : 0;
    }

    /**
     * Bounded by steps.length, which equals flags.length because both arrays are allocated with
     * the same count.
     */
    private int flagValue(int i) {
        return i >= 0 && i < this.steps.length ? this.flags[i] : 0;
    }
}
