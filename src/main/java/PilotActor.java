/*
 * Simulates and draws one player's pilot riding a wok down a scrolling track. update advances
 * speed, steering and a lean angle once per tick, reacting to the current flag and step from
 * TrackScene, and paint draws the pilot at a position interpolated from that angle. Each update
 * adds 100 to the timers, so they count in units of 100 per tick. The two methods share angle,
 * waveIndex, braking, crashed, boost and the timers, and paint relies on update keeping angle
 * within -100 to 100.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PilotActor extends Component {
  /**
   * Bob height in pixels for each waveIndex; the nine entries make one bob cycle.
   */
  private int bobOffsets[] = {  0, 2, 4, 5, 6, 6, 5, 4, 2 };
  /**
   * Helmet offsets from the pilot for frame indexes 0 to 6; entries 7 and 8 are used only for the
   * crashed pose.
   */
  private int offsetX[] = { -20, -18, -9, 0, 9, 18, 20, 0, 0 };
  private int offsetY[] = { 14, 25, 27, 20, 27, 25, 14, 15, 15 };

  private Image pilotFrames[] = new Image[7];
  private Image helmFrames[] = new Image[7];

  private Image shadowImage; // shadow

  private Image leanFrames[] = new Image[2];
  private Image zFrames[] = new Image[2];
  private Image switchImages[] = new Image[2];
  private Image starImages[] = new Image[2];
  private Image speedupImage;

  /**
   * Descending angles at eight path points; paint interpolates xPositions and yPositions between
   * neighbouring points, and the segment number picks the pilot frame.
   */
  private int angleBounds[] = { 101, 91, 71, 51, -50, -70, -90, -100 };
  private int xPositions[] = { 50, 50, 56, 63, 113, 120, 126, 126 };
  private int yPositions[] = { 160, 165, 179, 185, 185, 179, 165, 160 };

  /**
   * accel and the constant 3000 in update are divisors, so a larger value closes the speed gap
   * more slowly.
   */
  private int maxSpeed = 9000, accel = 2000, speed = 0, angle = 0, drag = 70, steerFactor = 10, steer = 0, turbulence = 0, boost = 0;
  private int animTimer = 0, phaseTimer = 0, waveIndex = 0, reverseTimer = 10000, cooldown = 2000, overspeedCount = 0;
  private boolean crashed = false, soundPlayed = false, braking = false;

  private int speedLevels[] = { 7500, 8000, 8500, 9000 }, accelLevels[] = { 3000, 2500, 2000, 2000 }, dragLevels[] = { 80, 75, 70, 75 };
  private TrackScene game;
  private int playerIndex;

  /**
   * Creates a new pilot.
   */
  public PilotActor (TrackScene game, int wokType, int playerIndex, int pilotIndex, int helmIndex)
  {
    this.game = game;
    this.playerIndex = playerIndex;

    for (int i = 0; i < 7; i++) {
      pilotFrames[i] = WokWM.loadImage("/pilot" + pilotIndex + "_" + i + ".png");
      helmFrames[i] = WokWM.loadImage("/helm" + helmIndex + "_" + i + ".png");
    }

    shadowImage = WokWM.loadImage("/shadow.png");

    leanFrames[0] = WokWM.loadImage("/pilot" + pilotIndex + "_c_l.png");
    leanFrames[1] = WokWM.loadImage("/pilot" + pilotIndex + "_c_r.png");

    zFrames[0] = WokWM.loadImage("/pilot" + pilotIndex + "_z.png");
    // The second frame reuses the upright pilot frame, so the finished animation alternates
    // between the Z image and the upright pose.
    zFrames[1] = pilotFrames[3];

    switchImages[0] = WokWM.loadImage("/switch_1.png");
    switchImages[1] = WokWM.loadImage("/switch_2.png");

    starImages[0] = WokWM.loadImage("/sterne_1.png");
    starImages[1] = WokWM.loadImage("/sterne_2.png");

    speedupImage = WokWM.loadImage("/speedup.png");

    // wokType must be 0 to 3.
    maxSpeed = speedLevels[wokType];
    accel = accelLevels[wokType];
    drag = dragLevels[wokType];

    // Pilot 1 gets 5 added to each value, so wokType 2 yields 8505, 2005 and 75.
    if (pilotIndex == 1) {
      maxSpeed += 5;
      accel += 5;
      drag += 5;
    }
  }

  /**
   * Paints the actor.
   * @param g the graphics context
   */
  public void paint (Graphics g)
  {
    int i = 0, xpos, ypos;

    // Stops at the first bound not above angle, so angle must be at most 100 for i to reach at
    // least 1. For angle 0, i ends at 4, the segment from 51 to -50.
    while (angle < angleBounds[i]) {
      i++;
    }

    xpos = angleBounds[i - 1] - angle;
    // The slope is scaled by 1000 before it is multiplied by the distance into the segment, which
    // keeps its fraction in integer math. For angle 0: y = 185 and x = 63 + 495 * 51 / 1000 = 88.
    ypos = yPositions[i - 1] + 1000 * (yPositions[i] - yPositions[i - 1]) / (angleBounds[i - 1] - angleBounds[i]) * xpos / 1000;
    xpos = xPositions[i - 1] + 1000 * (xPositions[i] - xPositions[i - 1]) / (angleBounds[i - 1] - angleBounds[i]) * xpos / 1000;

    if (crashed) {
      int helmIdx = angle > 0 ? 7 : 8;

      g.drawImage(leanFrames[angle > 0 ? 0 : 1], xpos, ypos, Graphics.HCENTER | Graphics.BOTTOM);

      g.drawImage(helmFrames[angle > 0 ? 1 : 5], xpos + offsetX[helmIdx],
          ypos - offsetY[helmIdx], Graphics.HCENTER | Graphics.BOTTOM);
    }
    else if (game.isFinished() && angle < 70) {
      g.drawImage(shadowImage, xpos, ypos + 5, Graphics.HCENTER | Graphics.BOTTOM);
      // The frame switches every 500 of animTimer, which is every five finished updates.
      g.drawImage(zFrames[animTimer % 1000 >= 500 ? 1 : 0], xpos, ypos, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawImage(helmFrames[3], xpos - offsetX[3], ypos - offsetY[3], Graphics.HCENTER | Graphics.BOTTOM);
    }
    else {
      // Segment 4 is the upright pose. Only this pose bobs, with the shadow moving half as far,
      // and braking lowers the helmet by 5 pixels.
      if (i == 4) {
        g.drawImage(shadowImage, xpos, ypos + 5 + bobOffsets[waveIndex] / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(pilotFrames[i - 1], xpos, ypos - bobOffsets[waveIndex], Graphics.HCENTER | Graphics.BOTTOM);

        g.drawImage(helmFrames[i - 1], xpos - offsetX[i - 1],
            ypos - offsetY[i - 1] - bobOffsets[waveIndex] + (braking ? 5 : 0), Graphics.HCENTER | Graphics.BOTTOM);
      }
      else {
        g.drawImage(pilotFrames[i - 1], xpos, ypos, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(helmFrames[i - 1], xpos - offsetX[i - 1], ypos - offsetY[i - 1], Graphics.HCENTER | Graphics.BOTTOM);
      }

      if (reverseTimer < 5000) {
        // reverseTimer % 400 / 200 is 0 or 1, so the image toggles every two updates.
        g.drawImage(switchImages[reverseTimer % 400 / 200], xpos - offsetX[i - 1], ypos - offsetY[i - 1] - bobOffsets[waveIndex],
            Graphics.HCENTER | Graphics.BOTTOM);
      }

      // cooldown is below 1000 for the 10 updates after a speed penalty. The stars reuse
      // reverseTimer to pick their frame.
      if (cooldown < 1000) {
        g.drawImage(starImages[reverseTimer % 400 / 200], xpos - offsetX[i - 1], ypos - offsetY[i - 1] - bobOffsets[waveIndex],
            Graphics.HCENTER | Graphics.BOTTOM);
      }
    }

    // The banner shows for the first 10 updates of a boost, at x 88, the upright pilot's position.
    if (boost > 0 && phaseTimer < 1000) {
      g.drawImage(speedupImage, 88, 80, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * Updates the actor.
   * @param pressedKeys keys pressed since the last update
   * @param heldKeys keys held down
   */
  public void update (int pressedKeys, int heldKeys)
  {
    if (crashed) {
      // After 16 crashed updates, with phaseTimer above 1500, the pilot recovers unless the race
      // has finished.
      phaseTimer += 100;
      if (phaseTimer > 1500 && !game.isFinished()) {
        crashed = false;
        angle = 0;
        phaseTimer = 0;
        soundPlayed = false;
      }
    }

    if (game.isFinished()) {
      animTimer += 100;

      // The crash sound also sets soundPlayed, so this sound is skipped if the race finishes
      // during a crash.
      if (!soundPlayed) {
        GameController.getSoundPlayer().play(1);
        soundPlayed = true;
      }
    }

    if (game.isActive()) {
      int target = maxSpeed - turbulence + boost;
      if (!game.isFinished() && !crashed) {
        // speed moves by a fraction of its gap to the target. From 0 toward 9000 with accel 2000
        // it gains 450, and slowing down divides by 3000. Integer division leaves speed short of
        // the target when the gap is below the divisor / 100.
        speed += (target - speed) * 100 / (speed < target ? accel : 3000);
      }

      // A bob cycle starts only from rest, on key bit 2, and must run through all nine offsets
      // before another can start.
      if (waveIndex == 0) {
        if ((pressedKeys & 2) != 0)
          waveIndex = 1;
      }
      else {
        waveIndex++;
        if (waveIndex == bobOffsets.length)
          waveIndex = 0;
      }

      if ((heldKeys & 0x40) != 0 && !game.isFinished() && !crashed) {
        braking = true;
      }
      else {
        braking = false;
      }

      if (game.isFinished() || crashed) {
        // Coasting drops speed by a tenth of accel per update, for example 200, and stops at zero.
        speed -= accel / 10;
        if (speed < 0) {
          speed = 0;
        }
      }

      int flag = game.getCurrentFlag();

      reverseTimer += 100;
      cooldown += 100;

      if (flag != 0 && !crashed) {
        int dir = getSteerDirection();

        // flag >> 1 picks the obstacle kind, and bit 0 is compared with the side from
        // getSteerDirection.
        switch (flag >> 1) {
          case 1:
            if ((flag & 1) == dir) {
              boost = 0;
              phaseTimer = 0;
              // While reverseTimer is below 5000, the steering keys are reversed and steer does not
              // recentre.
              reverseTimer = 0;
              game.markLastStep();
              GameController.getSoundPlayer().play(4);
            }
            break;
          case 2:
            if ((flag & 1) == dir) {
              // boost raises the target speed until phaseTimer passes 10000, which takes about 101
              // updates.
              boost = 1000;
              phaseTimer = 0;
              game.markLastStep();
              GameController.getSoundPlayer().play(5);
            }
            break;
          case 3:
            // This penalty is avoided only while a bob cycle is running or while the lean gives
            // direction -1.
            if (waveIndex == 0 && dir != -1) {
              speed /= 3;
              boost = 0;
              phaseTimer = 0;
              cooldown = 0;
              GameController.getSoundPlayer().play(4);
            }
            break;
          case 4:
            // This penalty is avoided only by holding key bit 0x40.
            if (!braking) {
              speed /= 3;
              boost = 0;
              phaseTimer = 0;
              cooldown = 0;
              GameController.getSoundPlayer().play(4);
            }
            break;
        }
      }

      if (boost > 0) {
        phaseTimer += 100;
        if (phaseTimer > 10000) {
          boost = 0;
          phaseTimer = 0;
        }
      }

      int step = game.getCurrentStep();

      // The track term grows with step squared and with speed: step 30 at speed 9000 gives 900 *
      // 9000 / 750000 = 10. For angle 50 with drag 70, the angle term gives 17.
      int byTrack = sign(step) * step * step * speed / 750000;
      int byCentrifugal = sign(angle) * (angle * angle * drag) / 10000;
      int steering = 0, aside = 0;
      if (!game.isFinished() && !crashed) {
        if (((pressedKeys | heldKeys) & 0x20) != 0) {
          // While the controls are reversed, each key works the other way and steer does not drift
          // back toward zero. Holding both keys nets zero.
          steer += (reverseTimer > 5000 ? 1 : -1);
        }
        else if (steer > 0 && reverseTimer > 5000) {
          steer--;
        }

        if (((pressedKeys | heldKeys) & 4) != 0) {
          steer -= (reverseTimer > 5000 ? 1 : -1);
        }
        else if (steer < 0 && reverseTimer > 5000) {
          steer++;
        }

        if (steer > 10)
          steer = 10;
        else if (steer < -10)
          steer = -10;
      }
      else {
        steer = 0;
      }

      // acceleration of rotation
      int rotationAccel = (byTrack - byCentrifugal - steer * steerFactor);
      // For step 30, speed 9000, angle 0 and steer 10, the result is 10 - 0 - 100 = -90. angle
      // drops by 15, and turbulence becomes 900, which lowers the next target speed by 900.
      angle += rotationAccel / 6;
      turbulence = Math.abs(rotationAccel) * 10;

      if (Math.abs(angle) < Math.abs(step)) {
        turbulence += Math.abs(step - angle) / 3;
      }

      // The scroll speed is speed / 20, for example 450 at speed 9000.
      game.setScrollSpeed(speed * 500 / 10000);

      // Up to five consecutive updates beyond 100 are clamped, and the sixth crashes. The count
      // resets once angle is back in range.
      if (Math.abs(angle) > 100) {
        if (overspeedCount < 5) {
          overspeedCount++;
          angle = sign(angle) * 100;
        }
        else {
          crashed = true;
          boost = 0;
          reverseTimer = 10000;
          phaseTimer = 0;

          if (!soundPlayed) {
            GameController.getSoundPlayer().play(2);
            soundPlayed = true;
          }
        }
      }
      else {
        overspeedCount = 0;
      }

      // While crashed, the lean keeps its sign with a size between 50 and 100, so paint draws a
      // leaning pose.
      if (crashed) {
        int s = sign(angle);
        if (Math.abs(angle) > 100) {
          angle = s * 100;
        }
        else if (Math.abs(angle) < 50) {
          angle = s * 50;
        }
      }
    }
  }

  /**
   * @return 1 once the finished animation has run for at least 4000 ms, otherwise 0
   */
  public int getSelected ()
  {
    // 4000 is reached after 40 updates with the race finished.
    if (animTimer >= 4000) {
      return 1;
    }

    return 0;
  }

  /**
   * @return 0 if the angle lies between -10 and 70, 1 if it lies between -70 and 10, otherwise -1
   */
  public int getSteerDirection ()
  {
    // Angles between -10 and 10 fit both ranges and return 0, because the first test is checked
    // first.
    if (angle > -10 && angle < 70) {
      return 0;
    }
    else if (angle < 10 && angle > -70) {
      return 1;
    }

    return -1;
  }

  private int sign (int v)
  {
    if (v < 0) {
      return -1;
    }
    else if (v > 0) {
      return 1;
    }

    return 0;
  }
}
