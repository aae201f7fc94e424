/*
 * Checks CalendarUtil's Julian day conversions and month lengths. It uses fixed anchor days, a
 * round trip sampled every 37 days across years 1 to 9999, and the leap-year rules for February.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarUtilTest {

	@Test
	public void julianDayKnownValuesAndRoundTrip() {
		assertEquals(2440587, CalendarUtil.toJulianDay(1, 1, 1970));
		assertEquals(1721425, CalendarUtil.toJulianDay(1, 1, 1));
		// toJulianDay(1, 1, 1) is 1721425, so adding 1721424 to a day count where 0001-01-01 is 1
		// gives the Julian day; 730120 is that count for 1 January 2000.
		assertEquals(730120 + 1721424, CalendarUtil.toJulianDay(1, 1, 2000));
		assertArrayEquals(new int[] {31, 12, 9999}, CalendarUtil.julianToDate(3652059 + 1721424));
		int first = CalendarUtil.toJulianDay(1, 1, 1);
		int last = CalendarUtil.toJulianDay(31, 12, 9999);
		// A step of 37 samples about 98,700 of the 3,652,059 days instead of every one.
		for (int jd = first; jd <= last; jd += 37) {
			int[] date = CalendarUtil.julianToDate(jd);
			assertEquals(jd, CalendarUtil.toJulianDay(date[0], date[1], date[2]));
			// consecutive days: the next day is the 1st of the next month only after the month's last day
			int[] next = CalendarUtil.julianToDate(jd + 1);
			assertEquals(date[0] == CalendarUtil.daysInMonth(date[1], date[2]) ? 1 : date[0] + 1, next[0]);
		}
	}

	@Test
	public void daysInMonthRules() {
		assertEquals(28, CalendarUtil.daysInMonth(2, 1900));
		assertEquals(29, CalendarUtil.daysInMonth(2, 2000));
		assertEquals(29, CalendarUtil.daysInMonth(2, 2024));
		assertEquals(28, CalendarUtil.daysInMonth(2, 2023));
		assertEquals(30, CalendarUtil.daysInMonth(4, 2023));
		assertEquals(31, CalendarUtil.daysInMonth(12, 2023));
		// Month numbers outside 1..12, such as 0 or 19, fall back to 31 days.
		assertEquals(31, CalendarUtil.daysInMonth(0, 2023));
		assertEquals(31, CalendarUtil.daysInMonth(19, 2023));
	}
}
