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
		String[][] all = AlmanacRules.buildDayEntries(1, tet - 1, code, 0);
		String[][] picked = AlmanacRules.buildDayEntries(1, tet - 1, code, 2);
		String[] vetoes = {"Sát chủ", "Dương công nhật kỵ", "Hồng sa sát", "Đại bại", "Xấu: mọi việc", "Tam nương",
			"xây cất", "động thổ", "khởi công"};
		int vetoed = 0, clean = 0;
		for (int i = 0; i < all.length; i++) {
			// titles "Ngày n, <can chi> (score)": the score depends on the purpose, so compare the day part
			boolean kept = false;
			for (int j = 0; j < picked.length; j++)
				kept |= picked[j][0].startsWith(dayPart(all[i][0]), picked[j][0].indexOf("Ngày"));
			boolean hasVeto = false;
			for (int v = 0; v < vetoes.length; v++)
				hasVeto |= all[i][1].indexOf(vetoes[v]) >= 0;
			if (all[i][1].indexOf("Sát chủ") >= 0) {
				assertFalse(all[i][0], kept);
				vetoed++;
			}
			if (!hasVeto) {
				assertTrue(all[i][0], kept);
				clean++;
			}
		}
		assertTrue(vetoed > 0 && clean > 0);
	}

	private static String dayPart(String title) {
		return title.substring(title.indexOf("Ngày"), title.lastIndexOf(" (") + 1);
	}

	@Test
	public void findHoursListsHoangDaoHoursWithoutTheClash() {
		// 1/1/2000 = Mậu Ngọ: Hoàng đạo hours Tý, Sửu, Mão, Ngọ, Thân, Dậu; a Tý-year person clashes with Ngọ
		int n = 730120;
		String[][] hours = LunarCalendar.findHours(n % 10, n % 12, 0, 0);
		String[] expected = {"Giờ Nhâm Tý", "Giờ Quý Sửu", "Giờ Ất Mão", "Giờ Canh Thân", "Giờ Tân Dậu"};
		assertEquals(expected.length, hours.length);
		for (int i = 0; i < expected.length; i++)
			assertTrue(hours[i][0], hours[i][0].startsWith(expected[i] + " "));
		// Sửu (lục hợp) and Thân (tam hợp) with the person are marked by a "."
		assertTrue(hours[1][0].indexOf(".") >= 0 && hours[3][0].indexOf(".") >= 0);
		assertFalse(hours[0][0].indexOf(".") >= 0);
		assertEquals(0, LunarCalendar.findHours(-1, -1, 0, 0).length);
	}

	@Test
	public void goodMansionsCarryTheMarkAlmanacRulesScores() {
		String good = ",1,2,9,10,12,13,14,15,17,18,19,20,23,25,26,";
		for (int i = 0; i < 28; i++)
			assertEquals("mansion " + i, good.indexOf("," + i + ",") >= 0,
				LunarCalendar.constellationName(i).indexOf("*") >= 0);
	}
}
