/**
 * Sends the SMS form's content to the number in its number field, off the UI thread.
 */
final class SendFieldTask implements Runnable {

	// The fields and sendSms are static, so the MIDlet itself is not kept.
	SendFieldTask(final ChonNgay midlet) {
	}

	public final void run() {
		// Both fields are read when the task runs, not when it was created.
		ChonNgay.sendSms(ChonNgay.numberField.getString(), ChonNgay.contentField.getString());
	}
}
