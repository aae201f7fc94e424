/*
 * Tests the main calendar screen through key presses. It covers the first-run profile editor and
 * the record it writes, today's date and lunar fields, and arrow stepping by day, lunar month and
 * lunar year. It also covers jumping to a typed solar date, the about and help pages, the midnight
 * date refresh, the SMS fallback and the background colour cycle. Private CalendarCanvas fields
 * are read through field(), and dates are compared as day numbers from jd(). Tests that change
 * shared statics restore them in finally blocks.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The day view and what its keys compute. */
public class DayViewTest {

	/**
	 * Reads a private field of the running calendar by reflection and returns it boxed; callers
	 * cast it to Integer or Boolean.
	 */
	static Object field(String name) throws Exception {
		Field f = CalendarCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Phone.calendar);
	}

	/**
	 * Day number with 0001-01-01 as 1, the scale used by CalendarCanvas.dayNumber and
	 * LunarCalendar.setDate; toJulianDay(1, 1, 1) is 1721425.
	 */
	static int jd(int d, int m, int y) {
		return CalendarUtil.toJulianDay(d, m, y) - 1721424;
	}

	/**
	 * item must be reachable by DOWN presses, or the loop does not end.
	 */
	static void focus(int item) throws Exception {
		while ((Integer) field("focusItem") != item) Phone.game(Canvas.DOWN);
	}

	@Test
	public void profileEditorStoresBirthDateAndSendsUnregisteredToClock() throws Exception {
		Phone.ready();
		CalendarCanvas.initialized = false; // the first-run editor, reopened as keys 1 9 5 3 on menu cell 13 do
		while ((Integer) field("editField") != 3) Phone.game(Canvas.RIGHT);
		Phone.digits("015");
		Phone.game(Canvas.RIGHT);
		Phone.digits("08");
		Phone.game(Canvas.RIGHT);
		Phone.digits("1980");
		Phone.game(Canvas.FIRE);
		assertTrue(CalendarCanvas.initialized);
		assertTrue("unregistered goes on to clock adjustment", (Boolean) field("clockAdjust"));
		// The saved profile record begins with two ints: the birth day number and the gender,
		// where 0 is Nam.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(AppUtils.loadRecord(CalendarCanvas.recordName)));
		assertEquals(jd(15, 8, 1980), in.readInt());
		assertEquals(0, in.readInt()); // Nam
		Phone.game(Canvas.FIRE); // saves again and opens settings
		Phone.command("Tr\u1edf v\u1ec1");
		assertFalse((Boolean) field("clockAdjust"));
	}

	@Test
	public void dayViewShowsToday() throws Exception {
		Phone.ready();
		Phone.key('5');
		// the clock runs on UTC + 1 h; dayNumber counts 0001-01-01 as 1
		int n = (int) ((System.currentTimeMillis() / 1000 + 3600) / 86400) + 719163;
		assertEquals(n, CalendarCanvas.dayNumber);
		// The LunarCalendar statics for the same day become the expected values for the day view's
		// fields.
		LunarCalendar.setDate(n);
		assertEquals(LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear,
				CalendarCanvas.day + "/" + CalendarCanvas.month + "/" + CalendarCanvas.year);
		assertEquals(LunarCalendar.lunarDay, CalendarCanvas.lunarDay);
		assertEquals(LunarCalendar.name, CalendarCanvas.monthName);
		assertEquals(LunarCalendar.monthCanChi, CalendarCanvas.monthStemBranch);
		assertEquals(LunarCalendar.dayCanChi, CalendarCanvas.dayName);
		// yearLabel may carry more text after the year's can-chi, so only the prefix is compared.
		assertTrue(CalendarCanvas.yearLabel.startsWith(LunarCalendar.yearCanChi));
		assertTrue(CalendarCanvas.lunarDay > 0);
	}

	@Test
	public void arrowsStepDayMonthAndLunarYear() throws Exception {
		Phone.ready();
		Phone.key('5');
		// With focus on item 2 the arrows step single days; UP moves focus to the coarser units.
		focus(2);
		int n = CalendarCanvas.dayNumber, d = CalendarCanvas.lunarDay, m = CalendarCanvas.lunarMonth;
		int stem = CalendarCanvas.yearStem, branch = CalendarCanvas.yearBranch;
		Phone.game(Canvas.RIGHT);
		assertEquals(n + 1, CalendarCanvas.dayNumber);
		Phone.game(Canvas.LEFT);
		Phone.game(Canvas.UP); // lunar month
		Phone.game(Canvas.RIGHT);
		// A lunar month is 29 or 30 days. A 30th day becomes the 29th when the target month is
		// short.
		int step = CalendarCanvas.dayNumber - n;
		assertTrue(step == 29 || step == 30);
		assertTrue(CalendarCanvas.lunarDay == d || d == 30 && CalendarCanvas.lunarDay == 29);
		Phone.key('5');
		// One '*' raises the year step from 1 to 10, so LEFT goes back ten lunar years. The stem
		// repeats every ten years, and the branch moves by -10 mod 12, that is +2.
		Phone.game(Canvas.UP); // lunar year, step 10 after one *
		Phone.key('*');
		Phone.game(Canvas.LEFT);
		assertEquals(stem, CalendarCanvas.yearStem);
		assertEquals((branch + 2) % 12, CalendarCanvas.yearBranch);
		assertEquals(m, CalendarCanvas.lunarMonth);
		assertTrue(CalendarCanvas.lunarDay == d || d == 30 && CalendarCanvas.lunarDay == 29);
		Phone.key('*'); // 50, 100, back to 1
		Phone.key('*');
		Phone.key('*');
		assertEquals(1, field("yearStep"));
		// FIRE brings back today's day number, and focus(2) leaves the day item focused.
		Phone.game(Canvas.FIRE);
		assertEquals(n, CalendarCanvas.dayNumber);
		focus(2);
	}

	/**
	 * Returns the lunar day of day number n, and in doing so changes LunarCalendar's shared state.
	 */
	static int lunarDay(int n) {
		LunarCalendar.setDate(n);
		return LunarCalendar.lunarDay;
	}

	@Test
	public void monthLeftFromTheFirstOfA30DayMonthGoesToTheFirstOfThePreviousMonth() throws Exception {
		Phone.ready();
		int n = jd(1, 1, 2024);
		while (lunarDay(n) != 1 || lunarDay(n - 1) != 29 || lunarDay(n + 29) != 30) n++;
		LunarCalendar.setDate(n);
		Phone.key('8'); // month and year first, so the day is not capped; a leading 0 clears a field
		Phone.game(Canvas.RIGHT);
		// String.valueOf(100 + m).substring(1) pads to two digits; month 3 gives "103" and then
		// "03", typed after the clearing 0.
		Phone.digits("0" + String.valueOf(100 + LunarCalendar.solarMonth).substring(1));
		Phone.game(Canvas.RIGHT);
		Phone.digits(String.valueOf(LunarCalendar.solarYear));
		Phone.game(Canvas.LEFT);
		Phone.game(Canvas.LEFT);
		Phone.digits("0" + String.valueOf(100 + LunarCalendar.solarDay).substring(1));
		Phone.game(Canvas.FIRE);
		assertEquals(n, CalendarCanvas.dayNumber);
		focus(1); // lunar month
		// LEFT on the lunar month from a 1st lands on the previous 1st, 29 days back, because that
		// month has 29 days.
		Phone.game(Canvas.LEFT);
		assertEquals(n - 29, CalendarCanvas.dayNumber);
		Phone.key('5');
		focus(2);
	}

	@Test
	public void key8GoesToSolarDate() throws Exception {
		Phone.ready();
		Phone.key('5');
		int today = CalendarCanvas.dayNumber;
		Phone.key('8');
		// A typed digit followed by the back command must leave the day unchanged.
		Phone.key('3');
		Phone.command("Tr\u1edf v\u1ec1");
		assertEquals(today, CalendarCanvas.dayNumber);
		Phone.key('8');
		Phone.digits("02");
		Phone.game(Canvas.RIGHT);
		Phone.digits("09");
		Phone.game(Canvas.RIGHT);
		Phone.digits("1945");
		Phone.game(Canvas.FIRE);
		assertEquals(jd(2, 9, 1945), CalendarCanvas.dayNumber);
		assertEquals(26, CalendarCanvas.lunarDay); // 26/7 Ất Dậu
		// lunarMonth counts from 0, so 6 is the seventh month.
		assertEquals(6, CalendarCanvas.lunarMonth);
		assertEquals("\u1ea4t D\u1eadu", CalendarCanvas.yearLabel);
		Phone.key('5');
		assertEquals(today, CalendarCanvas.dayNumber);
	}

	@Test
	public void aboutPageOfAnUnregisteredCopy() throws Exception {
		Phone.ready();
		Phone.key('6');
		// The expected phrase goes through removeAccents with the current asciiMode so that it
		// matches the page in either accent setting.
		String text = field("lines").toString();
		assertTrue(text, text.contains(CalendarCanvas.removeAccents("B\u1ea3n ch\u01b0a \u0111\u0103ng k\u00fd", CalendarCanvas.asciiMode)));
		assertTrue(text, text.contains(" 0 ng"));
		// Pressing 6 again closes the page and leaves introShown false.
		Phone.key('6');
		assertFalse((Boolean) field("introShown"));
	}

	@Test
	public void helpAndAccentToggle() throws Exception {
		Phone.ready();
		Phone.command("Tr\u1ee3 gi\u00fap");
		Form help = (Form) Phone.screen();
		assertEquals("H\u01b0\u1edbng d\u1eabn s\u1eed d\u1ee5ng", help.getTitle());
		assertTrue(((StringItem) help.get(0)).getText().contains("-8: T\u1edbi ng\u00e0y d\u01b0\u01a1ng l\u1ecbch"));
		Phone.command("Tr\u1edf v\u1ec1");
		assertSame(Phone.calendar, Phone.screen());
		Phone.key('2'); // accents off
		Phone.command("Tr\u1ee3 gi\u00fap");
		// With accents off, the help title loses its diacritics.
		assertEquals("Huong dan su dung", Phone.screen().getTitle());
		Phone.command("Tr\u1edf v\u1ec1");
		// After two toggles asciiMode must be 1.
		Phone.key('2');
		assertEquals(1, CalendarCanvas.asciiMode);
	}

	/**
	 * The timeout bounds the loop, which repeats until a refresh lands on second 1 of a day.
	 */
	@Test(timeout = 20000)
	public void dateRefreshAtOneSecondPastMidnight() throws Exception {
		Phone.ready();
		Field adjust = CalendarCanvas.class.getDeclaredField("secondAdjust");
		adjust.setAccessible(true);
		long saved = (Long) adjust.get(null);
		try {
			do { // browse to 00:00:01 of the next day, as the clock adjustment can
				CalendarCanvas.updateClockFor(Phone.calendar);
				// (86401 - s) % 86400 is the number of seconds from s to 00:00:01; for example, s
				// = 3600 gives 82801, and s = 1 gives 0.
				adjust.set(null, (Long) adjust.get(null) + (86401 - CalendarCanvas.secondOfDay) % 86400);
				CalendarCanvas.updateDateFor(Phone.calendar);
			} while (CalendarCanvas.secondOfDay != 1);
			// The day shown must be the day of month of the refreshed dayNumber, converted back
			// through julianToDate.
			assertEquals(CalendarUtil.julianToDate(CalendarCanvas.dayNumber + 1721424)[0], CalendarCanvas.day);
		} finally {
			// secondAdjust is restored and the date refreshed so that later tests see the real
			// clock.
			adjust.set(null, saved);
			CalendarCanvas.updateDateFor(Phone.calendar);
		}
	}

	@Test
	public void smsLabelWithNoPageOpensTheDefaultMessage() throws Exception {
		Phone.ready();
		int notice = CalendarCanvas.noticeMode;
		try {
			Phone.key('9');
			Phone.key('9'); // the holiday list opened and closed: no page is left
			CalendarCanvas.noticeMode = 1; // an unregistered copy started with its saved profile
			// With no page left, '*' and the SMS command must open ChonNgay's smsForm, and one
			// back must return to the calendar.
			Phone.key('*');
			Phone.command("SMS");
			assertSame(Phone.get(ChonNgay.instance, "smsForm"), Phone.screen());
			Phone.back(1);
			assertSame(Phone.calendar, Phone.screen());
		} finally {
			// noticeMode is restored, and the test returns home and leaves through the back
			// command.
			CalendarCanvas.noticeMode = notice;
			Phone.home();
			Phone.command("Tr\u1edf v\u1ec1");
		}
	}

	@Test
	public void key0CyclesBackgroundColour() throws Exception {
		Phone.ready();
		int colour = CalendarCanvas.bgColor;
		int[] before = new int[1], after = new int[1];
		// Samples one pixel at mid-width and y = 2, before and after the key press.
		Phone.paint().getRGB(before, 0, 1, CalendarCanvas.width / 2, 2, 1, 1);
		Phone.key('0');
		// Key 0 steps bgColor through 8 colours and wraps, so (7 + 1) % 8 gives 0.
		assertEquals((colour + 1) % 8, CalendarCanvas.bgColor);
		Phone.paint().getRGB(after, 0, 1, CalendarCanvas.width / 2, 2, 1, 1);
		assertTrue(before[0] != after[0]);
		// Seven more presses make eight in all, which returns to the starting colour. FIRE must
		// then leave stripColors equal to baseColors.
		for (int i = 0; i < 7; i++) Phone.key('0');
		Phone.game(Canvas.FIRE);
		assertEquals(colour, CalendarCanvas.bgColor);
		assertArrayEquals((int[]) field("baseColors"), (int[]) field("stripColors"));
	}
}
