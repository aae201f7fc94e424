/*
 * Checks LunarCalendar against known dates: Tết and leap months, days outside its data range, the
 * start of a solar term, and years appended in record stores after its fixed table. The last test
 * also checks that CalendarCanvas.register counts a wrong number. setDate fills shared static
 * fields that each assertion then reads, so every check must follow its own setDate call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class LunarCalendarTest {

	/**
	 * Day number with 0001-01-01 as 1, the unit that setDate takes.
	 */
	private static int day(int d, int m, int y) {
		return CalendarUtil.toJulianDay(d, m, y) - 1721424;
	}

	/** Sets the day and returns "lunarDay name year" of it. */
	private static String lunar(int n) {
		// A day with no lunar date gives "0  ", because the name and the year are empty.
		LunarCalendar.setDate(n);
		return LunarCalendar.lunarDay + " " + LunarCalendar.name + " " + LunarCalendar.yearCanChi;
	}

	@Test
	public void conversionFollowsTheVietnameseCalendar() {
		assertEquals("1 Giêng (T) Giáp Thìn", lunar(day(10, 2, 2024)));
		// currentIndex is the month's place in the year's sequence, and the first month is 0.
		assertEquals(0, LunarCalendar.currentIndex);
		assertEquals("30 Chạp (Đ) Quý Mão", lunar(day(9, 2, 2024)));
		// 2023: leap 2nd month from 22 Mar, the third month in sequence
		assertEquals("1 Hai (NT) Quý Mão", lunar(day(22, 3, 2023)));
		assertEquals(2, LunarCalendar.leapMonth);
		assertEquals(2, LunarCalendar.currentIndex);
		// Leap month 2 is third in the sequence, so currentIndex is 2 while lunarMonthIndex, the
		// month number counted from 0, stays 1.
		assertEquals(1, LunarCalendar.lunarMonthIndex);
		// UTC+7 gives a Tết other than UTC+8 in 1985 and 2007
		assertEquals("1 Giêng (Đ) Ất Sửu", lunar(day(21, 1, 1985)));
		assertEquals("1 Giêng (Đ) Đinh Hợi", lunar(day(17, 2, 2007)));
		// Each pair is a year and its leap month, with 0 for none; jdays[13] must hold the same
		// value as leapMonth.
		int[][] leaps = { { 2020, 4 }, { 2017, 6 }, { 2025, 6 }, { 2024, 0 } };
		for (int i = 0; i < leaps.length; i++) {
			LunarCalendar.setDate(day(1, 7, leaps[i][0]));
			assertEquals(leaps[i][1], LunarCalendar.leapMonth);
			assertEquals(leaps[i][1], LunarCalendar.jdays[13]);
		}
		LunarCalendar.setDate(day(1, 1, 2000));
		assertEquals("Mậu Ngọ", LunarCalendar.dayCanChi);
		assertEquals(25, LunarCalendar.lunarDay);
	}

	@Test
	public void daysOutsideTheDataHaveNoLunarDate() {
		// 31/12/1909 lies before the data: the lunar day is 0 and the name and year are empty, but
		// the solar fields and the day can-chi are still set.
		assertEquals("0  ", lunar(day(31, 12, 1909)));
		assertFalse(LunarCalendar.showLunarMonth);
		assertEquals(31, LunarCalendar.solarDay);
		assertEquals(1909, LunarCalendar.solarYear);
		assertEquals("Ất Sửu", LunarCalendar.dayCanChi);
		assertEquals("20 Một (T) Kỷ Dậu", lunar(day(1, 1, 1910)));
		// Day 0, negative days, both int extremes and 3652059 (31/12/9999) all give no lunar date.
		int[] edges = { 0, -5, 3652059, Integer.MAX_VALUE, Integer.MIN_VALUE };
		for (int i = 0; i < edges.length; i++) {
			LunarCalendar.setDate(edges[i]);
			assertEquals(0, LunarCalendar.lunarDay);
		}
	}

	@Test
	public void lapXuanBeginsOn4Feb2024() {
		// resolveTime takes minutes counted from day 1, so (n - 1) * 1440 + 720 is noon of day n.
		// Element 0 is the term name, and element 1 is text containing its start date.
		assertEquals("Đại Hàn", LunarCalendar.resolveTime(2024, (day(3, 2, 2024) - 1) * 1440 + 720)[0]);
		String[] term = LunarCalendar.resolveTime(2024, (day(5, 2, 2024) - 1) * 1440 + 720);
		assertEquals("Lập xuân", term[0]);
		assertTrue(term[1].indexOf("từ 4/2") >= 0);
	}

	/**
	 * Writes row as big-endian ints into record id. Empty records are added first until the store
	 * holds id records, because setRecord needs an existing id.
	 */
	private static void saveRow(String store, int id, int[] row) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int k = 0; k < row.length; k++)
			out.writeInt(row[k]);
		byte[] data = bytes.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(store, true);
		while (rs.getNumRecords() < id)
			rs.addRecord(null, 0, 0);
		rs.setRecord(id, data, 0, data.length);
		rs.closeRecordStore();
	}

	@Test
	public void daysFromTet2031ComeFromTheCalendarCanvas2Rows() throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			// no running emulator: record stores in memory
			final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
			// The proxy answers only getRecordStoreManager, with the in-memory stores, and returns
			// null for every other call.
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { MicroEmulator.class }, (proxy, method, args) -> "getRecordStoreManager".equals(method.getName()) ? stores : null));
		}
		try {
			saveRow("bang_nam_them", 1, new int[] { 741111, 354, 2, 8 });
			saveRow("bang_thang_them", 1, new int[] { 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 0 });
			// lunar 2031: months 1..3 of 30, 29, 30 days, then a leap 3rd month of 29
			saveRow("bang_nam_them", 2, new int[] { 741465, 383, 3, 9 });
			saveRow("bang_thang_them", 2, new int[] { 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 29, 3 });
			assertEquals("29 Chạp (T) Canh Tuất", lunar(741464));
			assertEquals("1 Giêng (Đ) Tân Hợi", lunar(741465));
			// 89 = 30 + 29 + 30 days after Tết is the first day of the leap third month, fourth in
			// the sequence.
			assertEquals("1 Ba (NT) Tân Hợi", lunar(741465 + 89));
			assertEquals(3, LunarCalendar.currentIndex);
			// The day after the 383-day year has no row, so it has no lunar date.
			assertEquals("0  ", lunar(741465 + 383));
			// a later save is read at once
			saveRow("bang_thang_them", 2, new int[] { 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 0, 0 });
			// Without the leap month, the same day becomes the first of the fourth month.
			assertEquals("1 Tư (T) Tân Hợi", lunar(741465 + 89));
		} finally {
			// Both stores are deleted even when an assertion fails.
			RecordStore.deleteRecordStore("bang_nam_them");
			RecordStore.deleteRecordStore("bang_thang_them");
		}
	}

	@Test
	public void registerRefusesAWrongNumberAndCountsIt() {
		int before = CalendarCanvas.wrongAttempts;
		// A refused register call must add exactly one to wrongAttempts.
		assertFalse(CalendarCanvas.register(-1, 0));
		assertEquals(before + 1, CalendarCanvas.wrongAttempts);
	}
}
