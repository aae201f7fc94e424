/*
 * Drives the running ChonNgay program through Phone as a user would, then checks CalendarCanvas
 * and ChonNgay state by reflection. Every test starts with Phone.ready, so the one shared emulator
 * is on the day view before it acts. Tests leave the screens they open with BACK, and several
 * write changed statics back so that later tests start from the same state. The helpers field, cc
 * and label read fields, private ones included, while row and cell press keys until the read
 * selection matches. The registration test reads the outbox file that the SMS connection appends
 * to.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Register, settings, clock + save/load, soft keys, menu look, the profile editor's gate, exit, patterned background. */
public class SettingsTest {

	static final String BACK = "Tr\u1edf v\u1ec1";

	static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * getInt ignores its object argument for a static field, so the same lookup reads both static
	 * and instance ints.
	 */
	static int cc(String name) throws Exception { // a CalendarCanvas int, static or of the canvas
		return field(CalendarCanvas.class, name).getInt(Phone.calendar);
	}

	static String label(int r) throws Exception {
		return ((String[]) field(CalendarCanvas.class, "settingLabels").get(Phone.calendar))[r];
	}

	/**
	 * Reads settingIndex again after each DOWN, so the loop ends only when the selection lands on
	 * n.
	 */
	static void row(int n) throws Exception { // settings row
		while (cc("settingIndex") != n) Phone.game(Canvas.DOWN);
	}

	static void cell(int n) throws Exception { // icon-menu cell, stepped with LEFT/RIGHT
		// Cells are numbered menuRow * 3 + menuCol, and c counts presses instead of re-reading the
		// cell. For example, row 1 and column 2 give 5, so reaching cell 13 takes eight RIGHT
		// presses.
		for (int c = cc("menuRow") * 3 + cc("menuCol"); c != n; c += c < n ? 1 : -1) Phone.game(c < n ? Canvas.RIGHT : Canvas.LEFT);
	}

	@Test
	public void registrationRefusesWrongNumbersAndLocksAtFive() throws Exception {
		Phone.ready();
		String phone = ChonNgay.phoneNumber;
		Phone.command("Menu");
		cell(13);
		Phone.game(Canvas.FIRE);
		Form form = (Form) Phone.screen();
		assertTrue(((StringItem) form.get(5)).getText().contains("IDkey c\u1ee7a B\u1ea1n l\u00e0: " + CalendarCanvas.deviceId));
		File outbox = new File(Phone.OUTBOX);
		long sent = outbox.length();
		// The send completes off this thread, so the next line polls up to 40 × 50 ms for the
		// outbox to grow.
		ChonNgay.instance.commandAction((Command) field(ChonNgay.class, "sendIdCommand").get(null), form.get(3)); // the link
		for (int i = 0; i < 40 && outbox.length() == sent; i++) Thread.sleep(50);
		byte[] all = Files.readAllBytes(outbox.toPath());
		// Decodes only the bytes appended since the length was recorded, so lines written earlier
		// in the run are ignored.
		String text = new String(all, (int) sent, all.length - (int) sent, "UTF-8");
		assertTrue(text, text.startsWith("sms://+84900000000\t") && text.contains("IDkey " + CalendarCanvas.deviceId));
		((TextField) form.get(1)).setString("-1"); // registration numbers are 0..999999: never a key
		// Starts from the current count, so earlier wrong attempts are counted too. Each OK adds
		// one, and the remaining count shown is 4 - wrong; for example, after the first failure it
		// starts with 4.
		for (int wrong = CalendarCanvas.wrongAttempts; wrong < 5; wrong++) {
			Phone.command("OK");
			assertEquals(wrong + 1, CalendarCanvas.wrongAttempts);
			Phone.command(BACK); // the alert
			assertTrue(((StringItem) form.get(2)).getText().startsWith("" + (4 - wrong)));
		}
		// Once registration is locked the form has no OK command, so Phone.command throws "no
		// command OK …", and catching that throws is how the lock is checked.
		String locked = "";
		try {
			Phone.command("OK");
		} catch (AssertionError e) {
			locked = e.getMessage();
		}
		assertTrue(locked.startsWith("no command OK"));
		assertTrue(CalendarCanvas.registration < LunarCalendar.personalLevel);
		// Resets the static attempt counter and phone number so that later tests are not locked
		// out.
		CalendarCanvas.wrongAttempts = 0;
		ChonNgay.phoneNumber = phone;
		Phone.command(BACK);
		Phone.command(BACK);
	}

	@Test
	public void settingsRowsChangeAndChangeBack() throws Exception {
		Phone.ready();
		Phone.key('7');
		// The five settings rows map to these static fields in order. RIGHT must change both the
		// field and the row label, and LEFT must restore the field. Painting in between exercises
		// drawing with the changed value.
		String[] names = {"fontSizeMode", "bgPattern", "layout", "menuStyle", "fullScreen"};
		for (int r = 0; r < 5; r++) {
			row(r);
			Field f = field(CalendarCanvas.class, names[r]);
			Object before = f.get(null);
			String label = label(r);
			Phone.game(Canvas.RIGHT);
			Phone.paint();
			assertNotEquals(names[r], before, f.get(null));
			assertNotEquals(label, label(r));
			Phone.game(Canvas.LEFT);
			assertEquals(names[r], before, f.get(null));
		}
		Phone.command(BACK);
	}

	@Test
	public void clockAdjustmentFireSavesWhatLoadingReadsBack() throws Exception {
		Phone.ready();
		int offset = cc("hourOffset");
		Phone.key('7');
		Phone.key('7');
		while (cc("clockField") != 0) Phone.game(Canvas.LEFT);
		Phone.game(Canvas.UP);
		Phone.game(Canvas.FIRE);
		// The snapshot holds the offset one hour up. The next FIRE, after DOWN, saves the original
		// offset again, and loading each record must reproduce the offset it held.
		byte[] saved = AppUtils.loadRecord(CalendarCanvas.recordName);
		Phone.key('7');
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.FIRE);
		Phone.command(BACK);
		Method load = CalendarCanvas.class.getDeclaredMethod("loadData", byte[].class);
		load.setAccessible(true);
		load.invoke(null, saved);
		assertEquals(offset + 1, cc("hourOffset"));
		load.invoke(null, AppUtils.loadRecord(CalendarCanvas.recordName));
		assertEquals(offset, cc("hourOffset"));
	}

	@Test
	public void softKeyMappingKeepsThePressedKeys() throws Exception {
		Phone.ready();
		String[] keys = {"leftSoftKey", "rightSoftKey", "selectKey", "sendKey"};
		// The four codes are pressed in this order, moving down one mapping row after each press.
		// setInt(null, …) can write the old values back only because these fields are static.
		int[] old = new int[4], codes = {-6, -7, -5, -11};
		for (int i = 0; i < 4; i++) old[i] = cc(keys[i]);
		Phone.key('7');
		row(4);
		Phone.game(Canvas.RIGHT); // full screen: all four rows can be set
		row(5);
		Phone.game(Canvas.FIRE);
		while (cc("mapIndex") != 0) Phone.game(Canvas.DOWN);
		for (int i = 0; i < 4; i++) {
			Phone.key(codes[i]);
			Phone.game(Canvas.DOWN);
		}
		Phone.key(-5);
		for (int i = 0; i < 4; i++) {
			assertEquals(keys[i], codes[i], cc(keys[i]));
			field(CalendarCanvas.class, keys[i]).setInt(null, old[i]);
		}
		Phone.key('7');
		row(4);
		Phone.game(Canvas.LEFT);
		assertFalse(CalendarCanvas.fullScreen);
		Phone.command(BACK);
	}

	@Test
	public void menuSkinAndListAlignment() throws Exception {
		Phone.ready();
		Phone.key('7');
		row(3);
		Phone.game(Canvas.RIGHT); // list menu
		Phone.command(BACK);
		Phone.command("Menu");
		int skin = cc("menuSkin");
		Phone.key('2');
		// Key '2' switches menuSkin between 0 and 1, and the second press restores it. Keys 7, 9
		// and 8 set menuX to the left, right and centre positions, and left plus right must equal
		// the width.
		assertEquals(1 - skin, cc("menuSkin"));
		Phone.key('2');
		Phone.key('7');
		int left = cc("menuX");
		Phone.key('9');
		int right = cc("menuX");
		Phone.key('8');
		assertEquals(CalendarCanvas.width / 2, cc("menuX"));
		assertTrue(left < CalendarCanvas.width / 2 && right > CalendarCanvas.width / 2 && left + right == CalendarCanvas.width);
		Phone.command(BACK);
		Phone.key('7');
		Phone.game(Canvas.LEFT);
		Phone.command(BACK);
		assertEquals(1, CalendarCanvas.menuStyle);
	}

	@Test
	public void profileEditorStaysClosedUnregistered() throws Exception {
		Phone.ready();
		Phone.command("Menu");
		cell(13);
		// Typing the digits is stored only in secretCode. The editor stays closed, so initialized
		// and menuOpen remain true.
		Phone.digits("1953");
		assertEquals(1953, cc("secretCode"));
		assertTrue(CalendarCanvas.initialized && CalendarCanvas.menuOpen);
		Phone.command(BACK);
	}

	@Test
	public void exitOfAnUnregisteredCopySavesNothing() throws Exception {
		Phone.ready();
		byte[] before = AppUtils.loadRecord(CalendarCanvas.recordName);
		Phone.key('0'); // background colour: unsaved change
		// Key '0' makes saveData differ from the stored record, yet destroyApp must leave the
		// record unchanged.
		assertFalse(Arrays.equals(before, CalendarCanvas.saveData()));
		ChonNgay.instance.destroyApp(true);
		assertArrayEquals(before, AppUtils.loadRecord(CalendarCanvas.recordName));
		for (int i = 0; i < 7; i++) Phone.key('0');
		Phone.game(Canvas.FIRE);
	}

	@Test
	public void patternBackgroundBeforeTheLunarData() throws Exception {
		Phone.ready();
		Phone.key('7');
		row(1);
		Phone.game(Canvas.LEFT); // pattern 2
		Phone.command(BACK);
		Phone.key('8'); // go to today's date in 1900: no lunar data
		Phone.game(Canvas.RIGHT);
		Phone.game(Canvas.RIGHT);
		Phone.digits("1900");
		Phone.game(Canvas.FIRE);
		// A lunarDay of 0 is the state with no lunar data, which is the case this test paints.
		assertEquals(0, CalendarCanvas.lunarDay);
		Phone.key('0');
		Phone.paint();
		for (int i = 0; i < 7; i++) Phone.key('0');
		Phone.key('7');
		Phone.game(Canvas.RIGHT);
		Phone.command(BACK);
		Phone.game(Canvas.FIRE);
		assertEquals(0, cc("bgPattern"));
	}
}
