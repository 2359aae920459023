/*
 * Counts timer ticks for the game loop, only while the canvas is unpaused in GAME.
 */
import java.util.TimerTask;

final class GameTimerTask extends TimerTask {

	private final GameCanvasBase game;

	GameTimerTask(GameCanvasBase g) {
		game = g;
	}

	@Override
	public final void run() {
		if (game.paused || game.state != GameCanvasBase.GAME) return;
		game.redrawRequests++;
		game.deliveryTimer++;
	}
}
