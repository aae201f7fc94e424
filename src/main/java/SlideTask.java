import java.util.TimerTask;

/**
 * This class slides the highlighted row of the service list back and forth when it is wider than
 * the screen.
 */
final class SlideTask extends TimerTask {

	private final DateCanvas owner;

	SlideTask(final DateCanvas canvas) {
		owner = canvas;
	}

	@Override
	public final void run() {
		// A skipped tick keeps the offset and direction, so sliding resumes where it stopped.
		if (!DateCanvas.isSliding(owner)) return;

		int limit = DateCanvas.getSlideLimit(owner);
		if (limit == 0) {
			// The row fits on the screen, so it stays centred.
			DateCanvas.setScrollOffset(owner, 0);
		} else {
			// One pixel per tick; at either end the offset is clamped and the direction reverses.
			int offset = DateCanvas.getScrollOffset(owner) + DateCanvas.getScrollDirection(owner);
			// With limit 3, offset 3 and direction 1, the next offset 4 is clamped to 3 and
			// direction becomes -1.
			if (offset > limit || offset < -limit) {
				offset = offset > limit ? limit : -limit;
				DateCanvas.setScrollDirection(owner, -DateCanvas.getScrollDirection(owner));
			}
			DateCanvas.setScrollOffset(owner, offset);
		}
		owner.repaint();
	}
}
