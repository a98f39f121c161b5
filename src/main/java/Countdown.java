/*
 * Runs the start countdown for a TrackScene. Each update adds 100 to a timer, and the stage
 * advances each time the timer reaches 900. Paint shows one image for stages 1 to 4 and starts
 * sound 3 once. The scene is activated as stage 4 begins, and the widget removes itself once the
 * stage passes 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Countdown extends Component {
    private TrackScene game;
    private Image[] countImages;
    private int frames;
    private int stage;
    private int timer;
    private boolean soundStarted;
    
    public Countdown(TrackScene game) {
        countImages = new Image[4];
        this.game = game;
        frames = 0;
        stage = 0;
        // Starting at -1000 delays the first stage: it takes 19 updates to reach 900, and each
        // later stage takes 9 updates.
        timer = -1000;
        soundStarted = false;
        
        for (int i = 0; i < 4; i++) {
            countImages[i] = WokWM.loadImage("/s_" + i + ".png");
        }
    }

    public void paint(Graphics g) {
        if (stage > 0 && stage < 5) {
            if (stage == 1 && !soundStarted) {
                GameController.getSoundPlayer().play(3);
                soundStarted = true;
            }
            int x = 88;
            int y = 50;
            // The images run backwards: stage 1 draws image 3 and stage 4 draws image 0.
            g.drawImage(countImages[4 - stage], x, y, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    public void update(int pressedKeys, int heldKeys) {
        timer += 100;
        if (timer >= 900) {
            timer = 0;
            stage++;
        }
        // timer is 0 only on the update that advanced the stage, so activate runs once.
        if (stage == 4 && timer == 0) {
            game.activate();
        } else if (stage > 5) {
            GameController.removeWidget(this);
        }
    }

}
