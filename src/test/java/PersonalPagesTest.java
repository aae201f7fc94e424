/*
 * Opens the personal pages from the menu and checks their text against the saved profile. It
 * covers an anniversary card typed with multi-tap keys and shown in the calendar ticker, the
 * personal reading and its destiny sums, the month-strength chart, biorhythm offsets and the
 * western sign. text() rebuilds a page from its trimmed wrapped lines so that phrases can be found
 * across breaks, and close() backs out and checks that the menu closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Anniversaries, personal reading, month strength, biorhythms, horoscope (profile 15/8/1980 08:30, Nam). */
public class PersonalPagesTest {

	static final String BACK = "Tr\u1edf v\u1ec1", NEXT = "Xem ti\u1ebfp";


	/**
	 * Presses the BACK command backs times, and the menu must be closed afterwards.
	 */
	static void close(int backs) throws Exception {
		for (int i = 0; i < backs; i++) Phone.command(BACK);
		assertFalse(CalendarCanvas.menuOpen);
	}


	/** The wrapped lines joined back into one text. */
	static String text(Object screen) throws Exception {
		String t = "";
		for (Object line : (java.util.Vector) Phone.get(screen, "lines")) t += " " + line.toString().trim();
		return t;
	}

	@Test
	public void anniversaryCardShowsInTickerOnItsDate() throws Exception {
		Phone.ready();
		// cards[0] is copied first and put back in finally, because the test writes over it.
		String[] saved = FortuneCanvas2.cards[0].clone();
		try {
			Phone.menu(1);
			assertEquals(3, FortuneCanvas2.mode);
			for (int i = 0; i < 40; i++) Phone.game(Canvas.LEFT); // clear the memo
			Phone.key('#'); // caps on
			Phone.digits("44"); // G → H
			Phone.key('#');
			Thread.sleep(1100); // multi-tap timeout: the next letter is a new one
			Phone.key('2');
			Phone.key('*');
			Phone.key('*'); // a → á → à
			Phone.game(Canvas.DOWN);
			Phone.key('1'); // today's solar and lunar date
			Phone.command("Ghi l\u1ea1i");
			// Card slots are 0 for the text, 1 and 2 for the solar day and month, and 4 and 5 for
			// the lunar day and month name; slot 3 is not checked.
			String[] card = FortuneCanvas2.cards[0];
			assertEquals("H\u00e0", card[0]);
			assertEquals("" + CalendarCanvas.day, card[1]);
			assertEquals("" + CalendarCanvas.month, card[2]);
			assertEquals("" + CalendarCanvas.lunarDay, card[4]);
			assertEquals(CalendarCanvas.monthName, card[5]);
			close(2);
			Phone.game(Canvas.RIGHT); // next day: no card
			assertFalse(CalendarCanvas.getTimeLine(Phone.calendar).startsWith("H\u00e0"));
			Phone.key('5');
			// Back on today, the ticker must start with the card text and its lunar day.
			assertTrue(CalendarCanvas.getTimeLine(Phone.calendar), CalendarCanvas.getTimeLine(Phone.calendar).startsWith("H\u00e0 (\u00c2L), Ng\u00e0y " + card[4]));
		} finally {
			FortuneCanvas2.cards[0] = saved;
			if (Phone.screen() == Phone.calendar) Phone.key('5'); // ticker without the card
		}
	}

	@Test
	public void personalReading() throws Exception {
		Phone.ready();
		Phone.menu(4);
		assertEquals(0, FortuneCanvas2.mode);
		String t = text(Phone.screen());
		int ly = CalendarCanvas.year; // lunar year of today
		// ly starts as the solar year; if the year name's stem differs, the lunar year has not
		// turned yet and ly drops by one. The lunar age ly - 1979 counts 1980 as age 1, so lunar
		// 2024 gives 45.
		if (!CalendarCanvas.yearName.startsWith(LunarCalendar.stemNames[(ly + 2) % 10])) ly--;
		for (String s : new String[] {"Sinh ng\u00e0y 15/8/1980", "n\u0103m Canh Th\u00e2n", "Nam-Th\u1ea1ch L\u1ef1u M\u1ed9c",
				"B\u1ea3y (T) - Gi\u00e1p Th\u00e2n", "Ng\u00e0y 5, Canh Th\u00e2n", "gi\u1edd Canh Th\u00ecn", "L\u1eadp Thu",
				"Tu\u1ed5i (\u00c2L) l\u00e0: " + (ly - 1979) + " tu\u1ed5i", "Ph\u1ea7n d\u01b0\u01a1ng (41)", "Ph\u1ea7n \u00e2m (28)"})
			assertTrue(s, t.indexOf(s) >= 0);
		close(2);
	}

	/** The branch Tỵ counts in the destiny sums (Tỵ adds 2 to the even and 7 to the odd total). */
	@Test
	public void destinyCountsBranchTy() throws Exception {
		Phone.ready();
		int hour = CalendarCanvas.hour;
		// The page is built while the hour is 9, and the real hour is restored right after it
		// opens.
		CalendarCanvas.hour = 9; // born in the hour Tân Tỵ
		try {
			Phone.menu(4);
		} finally {
			CalendarCanvas.hour = hour;
		}
		String t = text(Phone.screen());
		// With the hour Tỵ the sums must be 40 and 24, against 41 and 28 for the profile hour.
		assertTrue(t, t.indexOf("gi\u1edd T\u00e2n T\u1ef5") >= 0 && t.indexOf("Ph\u1ea7n d\u01b0\u01a1ng (40)") >= 0
				&& t.indexOf("Ph\u1ea7n \u00e2m (24)") >= 0);
		close(2);
	}

	@Test
	public void monthStrengthChart() throws Exception {
		Phone.ready();
		Phone.menu(4);
		Phone.command(NEXT);
		Object s = Phone.screen();
		assertEquals(1, FortuneCanvas2.mode);
		// monthIdx starts at the current month; that many LEFTs reach 0, and one more wraps to 11.
		int now = (Integer) Phone.get(s, "monthIdx");
		for (int i = 0; i < now; i++) Phone.game(Canvas.LEFT);
		assertEquals(0, Phone.get(s, "monthIdx"));
		// the owner's stem Canh (Kim): held back in Giêng (Mộc), born of Chạp (Thổ)
		assertTrue(text(s), text(s).indexOf("B\u1ea1n l\u00e0 T\u00f9 (") >= 0);
		Phone.game(Canvas.LEFT);
		assertEquals(11, Phone.get(s, "monthIdx"));
		assertTrue(text(s), text(s).indexOf("B\u1ea1n l\u00e0 T\u01b0\u1edbng (") >= 0);
		// Key 5 returns to the current month, and key 8 turns on showHelp; painting with help
		// shown must not throw.
		Phone.key('5');
		assertEquals(now, Phone.get(s, "monthIdx"));
		Phone.key('8');
		assertEquals(true, Phone.get(s, "showHelp"));
		Phone.paint();
		close(2);
	}

	@Test
	public void biorhythmDays() throws Exception {
		Phone.ready();
		Phone.menu(4);
		Phone.command(NEXT);
		Phone.command(NEXT);
		Object s = Phone.screen();
		assertEquals(2, FortuneCanvas2.mode);
		// dayOffset starts at the days lived: today's day number minus the birth day number.
		int lived = CalendarCanvas.dayNumber - CalendarCanvas.birthDayNumber;
		assertEquals(lived, Phone.get(s, "dayOffset"));
		Phone.game(Canvas.RIGHT);
		Phone.key('3');
		// After RIGHT, key 3 adds 24; after key 2 switches cycles, key 9 adds 53 more, giving
		// lived + 77.
		assertEquals(lived + 24, Phone.get(s, "dayOffset"));
		Phone.key('2'); // 38/43/53 cycles
		Phone.key('9');
		assertEquals(lived + 77, Phone.get(s, "dayOffset"));
		Phone.key('0');
		// Key 0 sets the offset to 0, where lunarDay2 must read 15, and FIRE then returns to the
		// days lived.
		assertEquals(0, Phone.get(s, "dayOffset"));
		assertEquals(15, Phone.get(s, "lunarDay2"));
		Phone.paint();
		Phone.game(Canvas.FIRE);
		assertEquals(lived, Phone.get(s, "dayOffset"));
		close(2);
	}

	@Test
	public void westernHoroscope() throws Exception {
		Phone.ready();
		Phone.menu(9);
		Object s = Phone.screen();
		// The horoscope opens on the profile's birth day and month, 15/8.
		assertEquals(15, Phone.get(s, "day"));
		assertEquals(8, Phone.get(s, "month"));
		Phone.command("Xem");
		assertTrue(text(s).indexOf("cung H\u1ea2I S\u01af") >= 0);
		Phone.command("Xem");
		Phone.command("Xem");
		assertTrue(text(s).indexOf("Ngh\u1ec1 nghi\u1ec7p") >= 0);
		Phone.command(BACK);
		// Typing 25 replaces the day, and Xem reopens page 1 for the new sign.
		Phone.digits("25"); // 25/8: Virgo
		Phone.command("Xem");
		assertEquals(1, Phone.get(s, "page"));
		assertTrue(text(s), text(s).indexOf("cung X\u1eec N\u1eee") >= 0);
		// Three backs close the horoscope's pages and the menu.
		close(3);
	}
}
