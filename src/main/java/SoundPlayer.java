/*
 * Loads six MIDI clips into prefetched players and plays at most one at a time. A new request
 * interrupts the current clip only if its priority is strictly higher. Playback is skipped when
 * the settings turn sound off or when construction failed, and exceptions during play or stop are
 * swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    
    /**
     * Sound priorities: a higher value means a higher priority.
     */

    static String[] trackSources = new String[] {
        // splashscreen
        "/wok_splashscreen.mid",
        "audio/midi",
        // superjingle
        "/wok_superjingle.mid",
        "audio/midi",
        // crash
        "/wok_crash.mid",
        "audio/midi",
        // ampel v2
        "/wok_ampelv2.mid",
        "audio/midi",
        // schneemann crash
        "/wok_schneemanncrash.mid",
        "audio/midi",
        // öl kanne
        "/wok_oelkanne.mid",
        "audio/midi"
    };
    private Player[] players;
    private int[] priorities;
    private boolean enabled = false;

    /**
     * Creates a new instance of SoundPlayer
     */
    public SoundPlayer(GameController progress, int l, int u) {
        int volume = SettingsStore.getVolume();
        enabled = true;
        // Any exception disables the whole player, even if it comes on a later track after earlier
        // ones have loaded.
        try {
            players = new Player[6];
            priorities = new int[6];
            for (int i = 0; i < 6; i++) {
                if (trackSources[i * 2] != null) {
                    // trackSources holds pairs, resource path then MIME type, so track i uses
                    // entries 2i and 2i+1.
                    players[i] = Manager.createPlayer(getClass().
                            getResourceAsStream(trackSources[i * 2]), trackSources[i * 2 + 1]);
                    players[i].realize();
                    players[i].prefetch();
                    ((VolumeControl) players[i].
                            getControl("VolumeControl")).setLevel(volume);
                } else {
                    players[i] = null;
                }
                // Moves progress linearly from l to u; with l = 20 and u = 80 it reports 30, 40, …
                // 80 as each track loads.
                progress.setLoadPercent(l + (i + 1) * (u - l) / 6);
            }
            // The crash track ranks highest at 4, schneemann crash and öl kanne at 3, and the rest
            // at 2.
            priorities[0] = 2;
            priorities[1] = 2;
            priorities[2] = 4;
            priorities[3] = 2;
            priorities[4] = 3;
            priorities[5] = 3;
        } catch (Exception e) {
            enabled = false;
        }
    }
    
    public void play(int track) {
        if (!SettingsStore.isSoundEnabled() || !enabled) {
            return;
        }
        try {
            int prevIndex = findPlayingIndex();
            if (prevIndex == -1) {
                // No sound playing
                players[track].setMediaTime(0L);
                players[track].start();
            } else {
                // Equal priority never interrupts, so a track that is already playing is not
                // restarted. The interrupted clip is rewound so that its next start is from the
                // beginning.
                if (priorities[prevIndex] < priorities[track]) {
                    // Stop lower priority
                    players[prevIndex].stop();
                    players[prevIndex].setMediaTime(0L);
                    // Start higher priority
                    players[track].start();
                }
            }
        } catch (Exception e) {
        }
    }
    
    public void stop() {
        try {
            int i = findPlayingIndex();
            if (i != -1) {
                // Rewinding after the stop makes the next play of this track start from the
                // beginning.
                players[i].stop();
                players[i].setMediaTime(0L);
            }
        } catch (Exception e) {
        }
    }
    
    public void release() {
    }

    private int findPlayingIndex() {
        for (int i = 0; i < 6; i++) {
            // The first started player is returned, relying on play() keeping at most one running.
            if (players[i] != null && players[i].getState() == Player.STARTED) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies the level to every loaded player at once; this method does not write it to
     * SettingsStore.
     */
    public void setVolume(int volume) {
        for (int i = 0; i < 6; i++) {
            if (players[i] != null) {
                ((VolumeControl) players[i].
                        getControl("VolumeControl")).setLevel(volume);
            }
        }
    }
}
