/*
 * Plays MIDI resources from /mid/ through one shared Player. loadTrack creates, realizes and
 * prefetches a player set to loop forever (loop count -1). playTrack stops and closes the current
 * player before loading and starting another, and does nothing while paused is non-zero.
 * Constructing a MusicPlayer loads track 0 without starting it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {

	static Player player;
	static int paused = 0;
    static int trackIndex = 0;
	
    static String[] trackNames = {"open.mid", "bg.mid"};

    public MusicPlayer() {

        loadTrack(0);
    }

    //load Music
    public static void loadTrack(int trackId) {
        // trackId indexes trackNames: 0 is open.mid and 1 is bg.mid.
        InputStream stream = "".getClass().getResourceAsStream(new StringBuffer().append(
            "/mid/").append(trackNames[trackId]).toString());
        try {
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
			System.out.println("music");
        }
    }
	
	public static void playTrack(int trackId) {
        if (paused == 0) {
            stopTrack();
            loadTrack(trackId);

            try {
                player.start();
            } catch (MediaException e) {
            } catch (Exception e) {
            }
        }
    }

    public static final void stopTrack() {
        try {
            player.stop();
            player.deallocate();
            player.close();
        } catch (Exception e) {
        }
    }

    public final void closePlayer() {
        player.close();
    }

}
