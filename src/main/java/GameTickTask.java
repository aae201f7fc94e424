import java.util.TimerTask;

/**
 * This class updates the clock, scrolls the text rows and repaints the screen.
 */
final class GameTickTask extends TimerTask {

	private final CalendarCanvas owner;

	GameTickTask(final CalendarCanvas canvas) {
		owner = canvas;
	}

	@Override
	public final void run() {

		// The date refresh runs only on the tick where secondOfDay is 1.
		CalendarCanvas.updateClockFor(owner);

		// Check whether the date has changed.
		if (CalendarCanvas.secondOfDay == 1) {
			CalendarCanvas.updateDateFor(owner);
		}

		// Update the text coordinates.
		if (!CalendarCanvas.menuOpen) {
			
			// Scrolls the text left one step at a time. It wraps back to x = 2 once half the time
			// line has scrolled off, or back to 0 after a third of the date line while the menu is
			// open.
			if (CalendarCanvas.decrementTextX(owner) < -CalendarCanvas.mainFont.stringWidth(CalendarCanvas.getTimeLine(owner)) / 2) {
				CalendarCanvas.setTextX(owner, 2);
			}
		}
		if (CalendarCanvas.menuOpen) {
			if (CalendarCanvas.decrementTextX(owner) < -CalendarCanvas.getMediumFont().stringWidth(
					CalendarCanvas.getDateInfo(owner)) / 3) {
				CalendarCanvas.setTextX(owner, 0);
			}
		}
		
		
		
		// During the entry animation the whole screen is repainted until the offset passes -20;
		// after that only the changing areas are repainted.
		if (CalendarCanvas.splashStep >= -20) {
			CalendarCanvas.splashStep--;
			owner.repaint();
		} else {

			CalendarCanvas.shiftTextLeft(owner, 6);
			// Animation frames cycle 0..3.
			if (CalendarCanvas.nextAnimFrame() > 3) CalendarCanvas.resetAnimFrame(0);
			
			if (CalendarCanvas.menuOpen && CalendarCanvas.menuStyle == 1)
				owner.repaint(0, 0, CalendarCanvas.width, CalendarCanvas.height);

			owner.repaint(0, (CalendarCanvas.getLineSpacing(owner) << 2) - 2,
					CalendarCanvas.width, CalendarCanvas.getLineSpacing(owner) << 1);
			
			owner.repaint(0, 0, 50, 30);
		}
		
		// Block layout scrolls the date line in from the right edge and repaints the three lines
		// around the middle of the screen.
		if (CalendarCanvas.layout == 1) {
			if (CalendarCanvas.decrementTextX(owner) < -CalendarCanvas.getMediumFont().stringWidth(
					CalendarCanvas.getDateInfo(owner)) / 3) {
				CalendarCanvas.setTextX(owner, CalendarCanvas.width);
			}
			owner.repaint(0, CalendarCanvas.height / 2 - CalendarCanvas.getLineSpacing(owner), 
					CalendarCanvas.width, CalendarCanvas.getLineSpacing(owner) * 3);
		}

	}
}
