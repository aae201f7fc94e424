import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlmanacRulesTest {

	@Test
	public void compatibilityTellsClashFromHarmony() {
		assertTrue(LunarCalendar.compatibility("Tý", "Ngọ").indexOf("Kỵ với") >= 0);   // lục xung
		assertTrue(LunarCalendar.compatibility("Tý", "Thìn").indexOf("Đại cát") >= 0);  // tam hợp
		assertTrue(LunarCalendar.compatibility("Tý", "Sửu").indexOf("Đại cát") >= 0);  // lục hợp
		assertEquals("", LunarCalendar.compatibility("Tý", "Mão"));
	}

	@Test
	public void vetoedDayIsDroppedAndCleanDayPasses() {
		// lunar month 1 of Giáp Thìn, Tết = 10/2/2024; purpose 2 (building), veto filter only
		int tet = CalendarUtil.toJulianDay(10, 2, 2024) - 1721424;
		LunarCalendar.setDate(tet);
		int code = LunarCalendar.dayTable[0][1];
		DateCanvas.subIndex = -1;
		// tet - 1 equals n - lunarDay for n = tet, the base monthEntries passes. Purpose 0 gives
		// the unfiltered list.
		String[][] all = AlmanacRules.buildDayEntries(1, tet - 1, code, 0);
		String[][] picked = AlmanacRules.buildDayEntries(1, tet - 1, code, 2);
		String[] vetoes = {"Sát chủ", "Dương công nhật kỵ", "Hồng sa sát", "Đại bại", "Xấu: mọi việc", "Tam nương"};
		int vetoed = 0, clean = 0;
		for (int i = 0; i < all.length; i++) {
			// titles "Ngày n, <can chi> (score)": the score depends on the purpose, so compare the day part
			boolean kept = false;
			for (int j = 0; j < picked.length; j++)
				kept |= picked[j][0].startsWith(dayPart(all[i][0]), picked[j][0].indexOf("Ngày"));
			boolean hasVeto = false;
			for (int v = 0; v < vetoes.length; v++)
				hasVeto |= all[i][1].indexOf(vetoes[v]) >= 0;
			for (String w : new String[] {"xây cất", "động thổ", "khởi công"}) // building listed as bad, not as good
				hasVeto |= all[i][1].indexOf("Xấu") >= 0 && all[i][1].indexOf(w, all[i][1].indexOf("Xấu")) >= 0;
			// Only Sát chủ is required to be dropped. The other vetoes just exempt a day from the
			// must-keep check.
			if (all[i][1].indexOf("Sát chủ") >= 0) {
				assertFalse(all[i][0], kept);
				vetoed++;
			}
			if (!hasVeto) {
				assertTrue(all[i][0], kept);
				clean++;
			}
		}
		// Both branches must have been hit, or the month proved nothing.
		assertTrue(vetoed > 0 && clean > 0);
	}

	@Test
	public void dutyStarListsMoveThePurposeScore() {
		// Trực Chấp lists "động thổ" as good: on those days building (2) scores 5 above burial (4)
		int tet = CalendarUtil.toJulianDay(10, 2, 2024) - 1721424, checked = 0;
		DateCanvas.subIndex = -1;
		for (int month = 0; month < 12; month++) {
			String[][] burial = monthEntries(tet + month * 30 + 15, 4);
			for (String[] b : monthEntries(tet + month * 30 + 15, 2))
				for (String[] u : burial)
					if (b[1].indexOf("Trực Chấp") >= 0 && u[0].indexOf(dayPart(b[0])) >= 0) {
						assertEquals(b[0], score(u[0]) + 5, score(b[0]));
						checked++;
					}
		}
		assertTrue(checked > 0);
	}

	@Test
	public void weddingDaysBelowTheLevelAreDroppedWhateverTheSign() {
		int tet = CalendarUtil.toJulianDay(10, 2, 2024) - 1721424, kept = 0;
		DateCanvas.subIndex = 0; // level "bình thường": a combined score of 0 or more
		for (int g = 0; g < 2; g++) {
			ChonNgay.gender = g;
			for (int month = 0; month < 24; month++)
				for (String[] d : monthEntries(tet + month * 30 + 15, 1))
					if (!d[0].startsWith("Không")) {
						assertTrue(d[0], score(d[0]) >= 0);
						kept++;
					}
		}
		DateCanvas.subIndex = -1;
		ChonNgay.gender = 0;
		assertTrue(kept > 0);
	}

	@Test
	public void singleDayClashingWithTheAgeCostsFour() {
		int k = CalendarUtil.toJulianDay(10, 2, 2024) - 1721424;
		LunarCalendar.setDate(k);
		// Minutes: 1440 per day, day k starting at (k - 1) * 1440, and 720 is noon.
		String[] hours = LunarCalendar.resolveTime(LunarCalendar.solarYear, (k - 1) * 1440 + 720);
		ChonNgay.cycleIndex = LunarCalendar.dayIndex; // the day's own nạp âm: no element relation
		int[] score = new int[2];
		for (int clash = 0; clash < 2; clash++) { // the age one stem and branch on, then the day's own
			// % 10 wraps the stem, so k % 10 = 9 gives stem 0 for clash 0.
			ChonNgay.birthYearStem = (k % 10 + 1 - clash) % 10;
			ChonNgay.birthYearBranch = (k % 12 + 1 - clash) % 12;
			score[clash] = score(AlmanacRules.buildSingleDayEntry(LunarCalendar.currentIndex + 1, k, hours, 0)[0][0]);
		}
		assertEquals(score[0] - 4, score[1]);
	}

	/** The days of the lunar month holding day n, for a purpose, as LuckyHourCanvas asks for them. */
	private static String[][] monthEntries(int n, int purpose) {
		LunarCalendar.setDate(n);
		int idx = LunarCalendar.currentIndex;
		return AlmanacRules.buildDayEntries(idx + 1, n - LunarCalendar.lunarDay, LunarCalendar.dayTable[idx][1], purpose);
	}

	private static int score(String title) {
		// The score sits between the last '(' and the final character, so "… (-2)" gives -2.
		return Integer.parseInt(title.substring(title.lastIndexOf('(') + 1, title.length() - 1));
	}

	private static String dayPart(String title) {
		// Keeps everything from "Ngày" up to the space before the last " (", so titles with
		// different scores still compare equal.
		return title.substring(title.indexOf("Ngày"), title.lastIndexOf(" (") + 1);
	}

	@Test
	public void findHoursListsHoangDaoHoursWithoutTheClash() {
		// 1/1/2000 = Mậu Ngọ: Hoàng đạo hours Tý, Sửu, Mão, Ngọ, Thân, Dậu; a Tý-year person clashes with Ngọ
		int n = 730120;
		String[][] hours = LunarCalendar.findHours(n % 10, n % 12, 0, 0);
		String[] expected = {"Giờ Nhâm Tý", "Giờ Quý Sửu", "Giờ Ất Mão", "Giờ Canh Thân", "Giờ Tân Dậu"};
		// Ngọ is Hoàng đạo but clashes with Tý, so it is left out, leaving five.
		assertEquals(expected.length, hours.length);
		for (int i = 0; i < expected.length; i++)
			assertTrue(hours[i][0], hours[i][0].startsWith(expected[i] + " "));
		// Sửu (lục hợp) and Thân (tam hợp) with the person are marked by a "."
		assertTrue(hours[1][0].indexOf(".") >= 0 && hours[3][0].indexOf(".") >= 0);
		assertFalse(hours[0][0].indexOf(".") >= 0);
		// A stem and branch of -1 give an empty list.
		assertEquals(0, LunarCalendar.findHours(-1, -1, 0, 0).length);
	}

	@Test
	public void goodMansionsCarryTheMarkAlmanacRulesScores() {
		// The commas around each number stop 1 from matching inside 10, 12 and the like.
		String good = ",1,2,9,10,12,13,14,15,17,18,19,20,23,25,26,";
		for (int i = 0; i < 28; i++)
			assertEquals("mansion " + i, good.indexOf("," + i + ",") >= 0,
				LunarCalendar.constellationName(i).indexOf("*") >= 0);
	}
}
