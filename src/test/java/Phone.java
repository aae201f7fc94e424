import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts ChonNgay in MicroEmulator's Headless host once per JVM (the SMS outbox goes to
 * target/sms-outbox.txt) and drives the current screen as a user does: keys, soft-key commands, paint.
 */
final class Phone {

	static final String OUTBOX = "target/sms-outbox.txt";

	static CalendarCanvas calendar;

	static synchronized void start() throws Exception {
		// Only the first call launches the program; later calls reuse it, so every test in the JVM
		// shares one running program and its static state.
		if (calendar != null) return;
		System.setProperty("sms.outbox", OUTBOX);
		// Emptying the outbox at launch means it holds only the messages sent by this JVM.
		new java.io.File(OUTBOX).delete();
		Headless.main(new String[] {"--usesystemclassloader", "ChonNgay"});
		while (screen() == null) Thread.sleep(20); // startApp's setCurrent lands after main returns
		calendar = (CalendarCanvas) screen();
		while (CalendarCanvas.splashStep > -21) Thread.sleep(50);
		Thread.sleep(300);
	}

	/** Starts the program and, on a first run, sets up the profile and leaves clock adjustment. */
	static void ready() throws Exception {
		start();
		if (!CalendarCanvas.initialized) {
			for (int i = 0; i < 3; i++) game(Canvas.RIGHT); // the editor opens on the hour field
			digits("015"); // day field: 15/8/1980, 08:30:30, Nam (a leading 0 clears the field's seed)
			game(Canvas.RIGHT);
			digits("08");
			game(Canvas.RIGHT);
			digits("1980");
			command("Ghi l\u1ea1i");
			command("Ghi l\u1ea1i");
			command("Tr\u1edf v\u1ec1");
		}
		home();
	}

	/** Back to the day view on today. */
	static void home() throws Exception {
		Display.getDisplay(ChonNgay.instance).setCurrent(calendar);
		Thread.sleep(100);
	}

	static Displayable screen() {
		return Display.getDisplay(ChonNgay.instance).getCurrent();
	}

	/**
	 * Calls the screen's handlers directly by reflection, pressing and then releasing, as one key
	 * stroke.
	 */
	static void key(int code) throws Exception {
		Displayable d = screen();
		call(d, "keyPressed", code);
		call(d, "keyReleased", code);
		Thread.sleep(30);
	}

	static void game(int action) throws Exception {
		key(((Canvas) screen()).getKeyCode(action));
	}

	/** Types digits on the number keys. */
	static void digits(String text) throws Exception {
		// A char widens to its code, so '0' to '9' give 48 to 57, which are Canvas.KEY_NUM0 to
		// KEY_NUM9.
		for (int i = 0; i < text.length(); i++) key(text.charAt(i));
	}

	/** Runs the soft-key command whose label is the given text (accents optional). */
	static void command(String label) throws Exception {
		Displayable d = screen();
		Vector commands = (Vector) invoke(Displayable.class, d, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			// Also matches the label with its accents removed, so one call works whichever form
			// the screen shows.
			if (c.getLabel().equals(label) || c.getLabel().equals(CalendarCanvas.removeAccents(label, 0))) {
				((CommandListener) invoke(Displayable.class, d, "getCommandListener")).commandAction(c, d);
				Thread.sleep(50);
				return;
			}
		}
		// Tests catch this and check that the message starts with "no command".
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Opens menu cell k: LEFT ×15 ends on row 0, UP ×10 on cell 0, then RIGHT k times and "Chọn". */
	static void menu(int cell) throws Exception {
		if (!CalendarCanvas.menuOpen) command("Menu");
		for (int i = 0; i < 25; i++) game(i < 15 ? Canvas.LEFT : Canvas.UP);
		for (int i = 0; i < cell; i++) game(Canvas.RIGHT);
		command("Ch\u1ecdn");
	}

	/** Presses "Trở về" n times. */
	static void back(int n) throws Exception {
		for (int i = 0; i < n; i++) command("Tr\u1edf v\u1ec1");
	}

	/** A field of an object, private ones included. */
	static Object get(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Paints the current canvas into an image, as the phone does. */
	static Image paint() throws Exception {
		Displayable d = screen();
		Image image = Image.createImage(d.getWidth(), d.getHeight());
		Method m = find(d.getClass(), "paint");
		m.invoke(d, image.getGraphics());
		return image;
	}

	/** The texts that painting the current canvas draws, one per line. */
	static String paintText() throws Exception {
		final StringBuilder drawn = new StringBuilder();
		Graphics g = new Graphics() {
			Font font = Font.getDefaultFont();
			public void setFont(Font f) { font = f; }
			public Font getFont() { return font; }
			public void setColor(int rgb) {}
			public void setColor(int r, int gr, int b) {}
			public void setClip(int x, int y, int w, int h) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawRect(int x, int y, int w, int h) {}
			public void drawLine(int x1, int y1, int x2, int y2) {}
			public void drawImage(Image i, int x, int y, int a) {}
			// Only drawString is recorded. A text that contains a newline spans several lines of
			// the result.
			public void drawString(String s, int x, int y, int a) { drawn.append(s).append('\n'); }
		};
		find(screen().getClass(), "paint").invoke(screen(), g);
		return drawn.toString();
	}

	private static void call(Object target, String name, int arg) throws Exception {
		find(target.getClass(), name).invoke(target, arg);
	}

	private static Object invoke(Class owner, Object target, String name) throws Exception {
		Method m = owner.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(target);
	}

	/**
	 * Searches from the subclass up and takes the first one-argument method with that name, so an
	 * override wins over the inherited one.
	 */
	private static Method find(Class c, String name) {
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
					m.setAccessible(true);
					return m;
				}
		throw new AssertionError("no " + name);
	}
}
