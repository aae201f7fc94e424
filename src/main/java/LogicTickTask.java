/*
 * Runs one animation step on a FortuneCanvas per tick. The highlight index cycles 0 to 7; once the
 * board is started the effect timer counts down, and at or below zero the highlight steps 2 per
 * tick toward the x of cell 0 and the y of cell 2, with the timer pinned back to 0. The cursor x
 * moves by cursorY each tick and reverses when it lands exactly on 2 or half the width.
 */
import java.util.TimerTask;

/**
 * Timer task for the eight-gates board: the highlight animation and the board countdown.
 */
final class LogicTickTask extends TimerTask {

	private final FortuneCanvas owner;

	LogicTickTask(final FortuneCanvas canvas) {
		owner = canvas;
	}

	@Override
	public final void run() {

		if (FortuneCanvas.nextHighlightIndex(owner) > 7) {
			FortuneCanvas.resetHighlightIndex(owner, 0);
		}

		if (FortuneCanvas.isStarted(owner)) {


			if (FortuneCanvas.getEffectTimer(owner) > 0)
				FortuneCanvas.decrementEffectTimer(owner);

			// dua highlight ve o dich, moi lan 2 diem
			if (FortuneCanvas.getEffectTimer(owner) <= 0 && FortuneCanvas.getEffectTimer(owner)>-5) {
				if (FortuneCanvas.getHighlightX(owner) < FortuneCanvas.getCellBounds(owner)[0][0])
					FortuneCanvas.moveHighlightXForward(owner, 2);
				if (FortuneCanvas.getHighlightX(owner) > FortuneCanvas.getCellBounds(owner)[0][0])
					FortuneCanvas.moveHighlightXBack(owner, 2);
				if (FortuneCanvas.getHighlightY(owner) < FortuneCanvas.getCellBounds(owner)[2][1])
					FortuneCanvas.moveHighlightYForward(owner, 2);
				if (FortuneCanvas.getHighlightY(owner) > FortuneCanvas.getCellBounds(owner)[2][1])
					FortuneCanvas.moveHighlightYBack(owner, 2);
				if (FortuneCanvas.getHighlightX(owner) == FortuneCanvas.getCellBounds(owner)[0][0] && FortuneCanvas.getHighlightY(owner) == FortuneCanvas.getCellBounds(owner)[2][1]){
					// da toi o dich
					FortuneCanvas.setEffectTimer(owner, -10);
				
				}
				
			}
			
			// The timer reaching 1 offers the next step: a Xem tiếp command, or that softkey text
			// in full-screen mode.
			if (FortuneCanvas.getEffectTimer(owner) == 1) {
				if (!CalendarCanvas.fullScreen)
					owner.addCommand(FortuneCanvas.getNextCommand(owner));
				else
					FortuneCanvas.setInputText(owner, "Xem tiếp");

			}
			if (FortuneCanvas.getEffectTimer(owner) < 0){
				FortuneCanvas.setEffectTimer(owner, 0);
			}

		}
		FortuneCanvas.addCursorX(owner, FortuneCanvas.getCursorY(owner));
		if (FortuneCanvas.getCursorX(owner) == FortuneCanvas.getCanvasWidth(owner) / 2 || FortuneCanvas.getCursorX(owner) == 2)
			FortuneCanvas.setCursorY(owner,  - FortuneCanvas.getCursorY(owner));

		owner.repaint(); // Refresh the screen
	}
}
