/**
 * Dương lịch (proleptic Gregorian) helpers. Day values are Julian day numbers minus 1, so callers
 * subtract 1721424 to get the day number where 0001-01-01 = 1. Only int arithmetic (CLDC 1.1).
 */
final class CalendarUtil {

	private static final int[] MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * Days in month m of year y. Months outside 1..12 give 31, because callers check the day
	 * before they wrap the month (0 to 12, 13..19 to 1).
	 */
	static int daysInMonth(int m, int y) {
		if (m < 1 || m > 12) return 31;
		if (m == 2 && y % 4 == 0 && (y % 100 != 0 || y % 400 == 0)) return 29;
		return MONTH_DAYS[m - 1];
	}

	/**
	 * Julian day number minus 1: (1,1,1970) gives 2440587 and (1,1,1) gives 1721425.
	 */
	static int toJulianDay(int d, int m, int y) {
		// a is 1 for January and February, so the year runs from March and the leap day comes
		// last; mm 0 is March.
		int a = (14 - m) / 12;
		int yy = y + 4800 - a;
		int mm = m + 12 * a - 3;
		// Example (1,1,1970): a 1, yy 6769, mm 10, month term 306, giving 2440587.
		return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045 - 1;
	}

	/**
	 * Inverse of toJulianDay: returns {day, month, year}.
	 */
	static int[] julianToDate(int jd) {
		int a = jd + 1 + 32044;
		int b = (4 * a + 3) / 146097;
		int c = a - 146097 * b / 4;
		int d = (4 * c + 3) / 1461;
		int e = c - 1461 * d / 4;
		int m = (5 * e + 2) / 153;
		return new int[] {e - (153 * m + 2) / 5 + 1, m + 3 - 12 * (m / 10), 100 * b + d - 4800 + m / 10};
	}
}
