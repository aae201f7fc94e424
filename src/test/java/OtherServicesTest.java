import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Services for another person, eight gates, hexagram, lunar tables after 2030. */
public class OtherServicesTest {

	static final String BACK = "Trở về", VIEW = "Xem", NEXT = "Xem tiếp";



	static void home() throws Exception {
		Phone.home();
		if (CalendarCanvas.menuOpen) Phone.command(BACK);
	}


	/** Accents stripped when they are off. */
	static String shown(String s) {
		return CalendarCanvas.removeAccents(s, CalendarCanvas.asciiMode);
	}

	/** The page as the send key puts it on the SMS form. */
	static String sent() throws Exception {
		// The send key copies the page into the SMS form. Back leaves the form.
		Phone.key(CalendarCanvas.sendKey);
		String text = ChonNgay.contentField.getString();
		Phone.back(1);
		return text;
	}

	static String lunar(int n) {
		LunarCalendar.setDate(n);
		return LunarCalendar.lunarDay + " " + LunarCalendar.name + " " + LunarCalendar.yearCanChi;
	}

	@Test
	public void servicesForAnotherPersonAndTheirViewGate() throws Exception {
		Phone.ready();
		int views = DateCanvas.viewCount, service = DateCanvas.serviceIndex, level = DateCanvas.subIndex;
		DateCanvas.viewCount = 0; // a fresh unregistered copy (the count is kept in the record)
		try {
			Phone.menu(2);
			DateCanvas dc = (DateCanvas) Phone.screen();
			for (int i = 0; i < 4; i++) Phone.game(Canvas.RIGHT); // hour → month field
			Phone.key('6');
			Phone.game(Canvas.RIGHT);
			Phone.digits("2000"); // June 2000: Canh Thìn
			Phone.command(VIEW);
			assertEquals("Canh Thìn", ChonNgay.ownerLabel);
			// 16 % 10 and 16 % 12 pick the stem and branch of the cycle index.
			assertEquals(16, ChonNgay.cycleIndex);
			while (DateCanvas.serviceIndex != 0) Phone.game(Canvas.RIGHT);
			Phone.command(VIEW);
			assertTrue(sent().startsWith(shown("Hướng tốt Canh Thìn")));
			Phone.back(1);
			Phone.game(Canvas.RIGHT);
			Phone.command(VIEW);
			assertTrue(sent().indexOf(shown("tốt cho Canh Thìn:")) > 0);
			Phone.back(1);
			Phone.game(Canvas.RIGHT);
			for (int i = 0; i < 3; i++) Phone.game(Canvas.DOWN); // row 2: building
			while (DateCanvas.subIndex != 0) Phone.game(Canvas.RIGHT); // level "bình thường": wider than the screen
			Phone.paint();
			Thread.sleep(500);
			int limit = DateCanvas.getSlideLimit(dc), offset = DateCanvas.getScrollOffset(dc);
			// A level wider than the screen scrolls. After half a second the offset is negative
			// and no further than -limit.
			assertTrue(limit + " " + offset, limit > 0 && offset < 0 && offset >= -limit);
			Phone.command(VIEW);
			assertEquals(2, Phone.get(Phone.screen(), "mode"));
			Phone.back(1);
			for (int i = 0; i < 3; i++) Phone.game(Canvas.UP);
			Phone.game(Canvas.RIGHT);
			Phone.command(VIEW);
			assertTrue(Phone.get(Phone.screen(), "lines").toString().indexOf("/6/2000") > 0);
			Phone.back(2);
			Phone.command(VIEW); // view 2: the arrows freeze
			Phone.back(1);
			Phone.game(Canvas.UP);
			Phone.command(VIEW); // view 3 still computes, then the digits freeze too
			Phone.back(1);
			assertEquals(16, ChonNgay.cycleIndex);
			Phone.key('1');
			assertEquals(2000, Phone.get(dc, "year"));
			Phone.command(VIEW); // view 4 returns to the calendar
			assertSame(Phone.calendar, Phone.screen());
			// All four views are counted.
			assertEquals(4, DateCanvas.viewCount);
		} finally {
			// Restore the static counters so other tests start as before.
			DateCanvas.viewCount = views;
			DateCanvas.serviceIndex = service;
			DateCanvas.subIndex = level;
			home();
		}
	}

	@Test
	public void eightGatesPickTheGateOfNow() throws Exception {
		Phone.ready();
		Phone.menu(11);
		FortuneCanvas fc = (FortuneCanvas) Phone.screen();
		String intro = Phone.get(fc, "lines").toString(); // "… hãy nhấn phím #<digit> …"
		// The intro names the digit to press after #.
		Phone.key(intro.charAt(intro.indexOf('#') + 1));
		while (FortuneCanvas.getEffectTimer(fc) > 0) Thread.sleep(100);
		Thread.sleep(300);
		assertTrue(Phone.paintText().contains(shown("(*) Chỉ th.Giêng khởi tại cửa SINH"))); // the rule in force
		// start "Giêng alone at SINH": month cell, one step per lunar day and hour branch (Tý: 4)
		int m = CalendarCanvas.lunarMonthIdx;
		// Drop the leap month from the index so the months after it keep their numbers.
		if (CalendarCanvas.leapMonth > 0 && m >= CalendarCanvas.leapMonth) m--;
		int h = CalendarCanvas.hourBranch == 0 ? 4 : CalendarCanvas.hourBranch;
		// Example: month index 0 starts at 1, and lunar day 1 in hour Tý gives (1 + 0 + 4) % 8 =
		// 5.
		int gate = (new int[] {1, 2, 2, 3, 4, 4, 5, 6, 6, 7, 0, 0}[m] + CalendarCanvas.lunarDay - 1 + h) % 8;
		Phone.command(NEXT);
		Phone.paint();
		String page = sent();
		String[] gates = {"HƯU", "SINH", "THƯỢNG", "ĐỔ", "CẢNH", "TỬ", "KINH", "KHAI"};
		assertTrue(page, page.startsWith(shown("Giải đoán cửa " + gates[gate] + ":")));
		assertTrue(page.indexOf(shown("ngày " + CalendarCanvas.lunarDay + ", tháng " + CalendarCanvas.monthName)) > 0);
		Phone.command(NEXT);
		assertTrue(Phone.get(fc, "lines").toString().indexOf(shown("Thiên cung lâm cung")) >= 0);
		Phone.back(1);
		home();
	}

	@Test
	public void hexagramIsCastFromNowsLunarDateAndHour() throws Exception {
		Phone.ready();
		Phone.key('#');
		// s adds the year branch shifted by 2 plus 1, the 1-based month and the day. t adds the
		// 1-based hour branch.
		int s = (CalendarCanvas.yearBranch + 2) % 12 + 1 + CalendarCanvas.lunarMonth + 1 + CalendarCanvas.lunarDay;
		int t = s + CalendarCanvas.hourBranch + 1, upper = (s + 7) % 8, lower = (t + 7) % 8;
		String page = sent();
		String[] tri = DivinationCanvas.TRIGRAMS;
		assertTrue(page, page.indexOf(shown("Thượng quái: " + tri[upper] + ".\n+ Hạ quái: " + tri[lower]
				+ ".\n+ Quẻ chủ: " + DivinationCanvas.HEXAGRAMS[upper][lower] + ".\n+ Hào động: hào " + ((t + 5) % 6 + 1) + ".")) > 0);
		Phone.back(1);
		assertSame(Phone.calendar, Phone.screen());
		// the moving line flips a line of the lower or the upper trigram
		assertTrue(DivinationCanvas.buildText(1, 1, 1, 5).indexOf("Hỏa Địa Tấn.¶ + Hào động: hào 2.¶ + Quẻ biến: Hỏa Thủy Vị Tế.") > 0);
		assertTrue(DivinationCanvas.buildText(1, 1, 1, 1).indexOf("Hỏa Lôi Phệ Hạp.¶ + Hào động: hào 4.¶ + Quẻ biến: Sơn Lôi Di.") > 0);
	}

	@Test
	public void yearsAddedAfter2030GiveLunarDates() throws Exception {
		Phone.ready();
		try {
			Phone.menu(0);
			Phone.digits("789789789"); // wipe: only the fixed 2030 row is left
			Phone.command("Thêm"); // left unsaved: changes nothing
			Phone.back(1);
			Phone.menu(0);
			Phone.command("Thêm"); // lunar 2031 from Tết 2031, twelve months of 30 days
			Phone.game(Canvas.RIGHT); // month 1 → 29 days
			Phone.key('2');
			// With month 1 at 29 days, offset 28 is its last day and offset 29 starts month 2. 29
			// + 11 * 30 = 359 ends the row.
			assertEquals("29 Giêng (T) Tân Hợi", lunar(741465 + 28));
			assertEquals("1 Hai (Đ) Tân Hợi", lunar(741465 + 29));
			assertEquals("0  ", lunar(741465 + 359));
			Phone.back(2);
			Phone.key('8'); // go to June 2031
			Phone.game(Canvas.RIGHT);
			Phone.key('6');
			Phone.game(Canvas.RIGHT);
			Phone.digits("2031");
			Phone.game(Canvas.FIRE);
			assertEquals("Tân Hợi", CalendarCanvas.yearName);
			// The offset from Tết is k = 128 + d. Skipping the 29-day first month gives (k - 29) %
			// 30 + 1.
			assertEquals((99 + CalendarCanvas.day) % 30 + 1, CalendarCanvas.lunarDay); // June d = day 128 + d of the year
		} finally {
			home();
			Phone.menu(0);
			Phone.digits("789789789");
			Phone.back(2);
			Phone.key('5'); // today
		}
		// After the second wipe the 2031 row no longer gives a date.
		assertEquals("0  ", lunar(741465 + 29));
	}
}
