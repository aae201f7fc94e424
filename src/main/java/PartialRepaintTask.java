/*
 * Repaints only the changing parts of a CalendarCanvas: the band around the open menu row, 25
 * pixels per row, and the focused item's line. While the menu is closed the tick count is reset to
 * 0 once it passes 5.
 */
import java.util.TimerTask;

/**
 * This class periodically repaints the changing regions of the screen.
 */
final class PartialRepaintTask extends TimerTask {

	private final CalendarCanvas owner;

	PartialRepaintTask(final CalendarCanvas canvas) {
		owner = canvas;
	}

	@Override
	public final void run() {
		if (!CalendarCanvas.menuOpen) {
			if (CalendarCanvas.nextTickCount(owner) > 5) {
				CalendarCanvas.resetTickCount(owner, 0);
			}
		}
				
		if (CalendarCanvas.menuOpen) {
			owner.repaint(0, 
					CalendarCanvas.getMenuRow(owner) * 25 - 12, CalendarCanvas.width,
					CalendarCanvas.getMenuRow(owner) * 25 + 25);
			
		}
		
			

		// Item 2 spans two lines and later items sit one line lower, e.g. item 3 with 20-pixel
		// spacing repaints from y 80.
		if (CalendarCanvas.getFocusItem(owner) == 2)
			owner.repaint(0, CalendarCanvas.getLineSpacing(owner) * CalendarCanvas.getFocusItem(owner), 
					CalendarCanvas.width, (CalendarCanvas.getLineSpacing(owner) << 1) + 1);
		else

		if (CalendarCanvas.getFocusItem(owner) < 2)
			owner.repaint(0, CalendarCanvas.getLineSpacing(owner) * CalendarCanvas.getFocusItem(owner), 
					CalendarCanvas.width, CalendarCanvas.getLineSpacing(owner) + 1);
		else
			owner.repaint(0,CalendarCanvas.getLineSpacing(owner) * (CalendarCanvas.getFocusItem(owner) + 1), 
					CalendarCanvas.width, CalendarCanvas.getLineSpacing(owner) + 1);
	}
}
