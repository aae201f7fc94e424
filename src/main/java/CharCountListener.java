/*
 * Keeps a "length/segments" counter current while the content text field is edited, splitting by
 * 160 characters when CalendarCanvas.asciiMode is 0 and by 70 otherwise.
 */
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final class CharCountListener implements ItemStateListener {

	public final void itemStateChanged(Item item) {
		if ((TextField)item == ChonNgay.contentField) {
			ChonNgay.contentLength = ChonNgay.contentField.size();
			// Segments are a rounded-up division: 161 characters at 160 gives 160/160+1 = 2, and
			// an empty field gives -1/160+1 = 1, so the text reads "0/1".
			if (CalendarCanvas.asciiMode == 0)
			ChonNgay.counterText = ""+ChonNgay.contentLength+"/"+((ChonNgay.contentLength - 1) / 160 + 1);
			else ChonNgay.counterText = ""+ChonNgay.contentLength+"/"+((ChonNgay.contentLength - 1) / 70 + 1);
			ChonNgay.counterItem.setText(ChonNgay.counterText);
		}
	}

}
