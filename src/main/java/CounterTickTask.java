import java.util.TimerTask;

/**
 * This class advances the animation counters and repaints the canvas.
 */
final class CounterTickTask extends TimerTask {

	private final FortuneCanvas2 owner;

	CounterTickTask(final FortuneCanvas2 canvas) {
		owner = canvas;
	}

	@Override
	public final void run() {
		// Wraps the tick counter to 0 once it passes the canvas width.
		if (FortuneCanvas2.incrementTick(owner) > FortuneCanvas2.getCanvasWidth(owner)) {
			FortuneCanvas2.resetTick(owner, 0);
		}
		
		// In mode 3 the sub-mode keeps counting and wraps to 20 rather than 0 after 1000, so it
		// never drops below 20 again.
		if (FortuneCanvas2.mode == 3) {
			FortuneCanvas2.subMode++;
			if (FortuneCanvas2.subMode > 1000)
				FortuneCanvas2.subMode = 20;
		}

		owner.repaint(); // Refresh the screen
	}
}
