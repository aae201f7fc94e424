/**
 * Sends this copy's IDkey to the author (the number in the about text), off the UI thread.
 */
final class SendKeyTask implements Runnable {

	// sendSms and the IDkey are static, so the MIDlet itself is not kept.
	SendKeyTask(final ChonNgay midlet) {
	}

	public final void run() {
		// The text is built when the task runs, so it uses the current deviceId and asciiMode.
		ChonNgay.sendSms("0900000000", CalendarCanvas.removeAccents(
				"Xin s\u1ed1 \u0111\u0103ng k\u00fd s\u1eed d\u1ee5ng, IDkey " + CalendarCanvas.deviceId, CalendarCanvas.asciiMode));
	}
}
