/*
 * Draws the speed and the elapsed time along the bottom of the screen, using values that update
 * copies out of the TrackScene. Of the twelve images, indices 0 to 9 are digit values and 10 and
 * 11 are the separators of the time. Paint relies on update having run first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Dashboard extends Component {
    private TrackScene game;
    private Image[] digitImages;
    private Image speedUnitImage;
    private Image timeIcon;
    private int speed;
    private int time;
    
    
    public Dashboard(TrackScene game) {
        digitImages = new Image[12];
        this.game = game;
        for (int i = 0; i < 12; i++) {
            digitImages[i] = WokWM.loadImage("/" + i + ".png");
        }
        speedUnitImage = WokWM.loadImage("/kmh.png");
        timeIcon = WokWM.loadImage("/time.png");
    }

    public void paint(Graphics g) {
        int x = 4;
        int y = 186;
        // Tens digit first, then units; a speed of 47 picks images 4 and 7.
        g.drawImage(digitImages[speed / 10], x, y, Graphics.TOP | Graphics.LEFT);
        x += 12;
        g.drawImage(digitImages[speed % 10], x, y, Graphics.TOP | Graphics.LEFT);
        x += 12;
        y += 9;
        g.drawImage(speedUnitImage, x, y, Graphics.TOP | Graphics.LEFT);
        
        y -= 9;
        x = 172;
        
        // time is drawn right to left as m:ss:t
        g.drawImage(digitImages[(time / 100) % 10], x, y, Graphics.TOP | Graphics.RIGHT);
        x -= digitImages[0].getWidth() + 1;
        g.drawImage(digitImages[10], x, y, Graphics.TOP | Graphics.RIGHT);
        x -= digitImages[10].getWidth() + 1;
        // With time 83456, (83456 / 1000) % 60 = 23, so this pass draws tenths 4, then 3, then 2,
        // then minutes 1, which reads as 1:23:4 from left to right.
        g.drawImage(digitImages[((time / 1000) % 60) % 10], x, y, Graphics.TOP | Graphics.RIGHT);
        x -= digitImages[0].getWidth() + 1;
        g.drawImage(digitImages[((time / 1000) % 60) / 10], x, y, Graphics.TOP | Graphics.RIGHT);
        x -= digitImages[0].getWidth() + 1;
        g.drawImage(digitImages[11], x, y, Graphics.TOP | Graphics.RIGHT);
        x -= digitImages[11].getWidth() + 1;
        g.drawImage(digitImages[(time / 1000) / 60], x, y, Graphics.TOP | Graphics.RIGHT);
        
        x = 95;
        y = 196;
        g.drawImage(timeIcon, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public void update(int pressedKeys, int heldKeys) {
        // The shown speed is a fifth of the scroll speed, so 235 gives 47.
        speed = game.getScrollSpeed() * 100 / 500;
        time = game.getScore();
    }
}
