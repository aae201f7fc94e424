/*
 * Repaints the owning calendar editor canvas on each timer tick.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {

	private final CalendarCanvas2 owner;

	RepaintTask(final CalendarCanvas2 canvas) {
		owner = canvas;
	}

	@Override
	public final void run() {
		owner.repaint();
	}
}
