import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Follows the music player that loadMusic creates.
 */
final class SoundEventListener implements PlayerListener {

	private final GameCanvasBase game;

	SoundEventListener(GameCanvasBase g) {
		game = g;
	}

	/**
	 * Every other player event is ignored, so end of media or an error changes nothing here.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		// Another application held the audio device; once it is back the music resumes, unless
		// sound is off.
		if (PlayerListener.DEVICE_AVAILABLE.equals(event)) game.applyMusicState();
	}
}
