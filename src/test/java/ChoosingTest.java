/*
 * Drives the app through the Phone helper to check the choosing screens: the marriage-age list,
 * the house-direction and ruler pages, the lucky-day search for three purposes, the gender switch
 * and manual day stepping. Each test starts from Phone.ready(), presses keys and commands, and
 * then reads the current screen's text or arrays. Those values are checked against rules
 * recomputed here, such as can-chi cycle arithmetic. Most tests back out until
 * CalendarCanvas.menuOpen is false, and the gender test restores the static fields it changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Marriage-age match, house directions / roof beams / Lỗ Ban, good day and hour, days one by one. */
public class ChoosingTest {





	/** The wrapped lines of the current screen joined back into one text. */
	static String text() throws Exception {
		// AgeMatchCanvas keeps its text under the name list and other screens under lines.
		Object lines = Phone.get(Phone.screen(), Phone.screen() instanceof AgeMatchCanvas ? "list" : "lines");
		String t = "";
		// A Vector holds wrapped lines; otherwise the value is a String[][] whose first column is
		// the line text.
		if (lines instanceof Vector) for (Object l : (Vector) lines) t += " " + l.toString().trim();
		else for (String[] l : (String[][]) lines) t += " " + l[0].trim();
		return t;
	}

	/** Cycle index 0..59 of a can-chi name. */
	static int cycle(String name) {
		// Stem i % 10 with branch i % 12 gives 60 distinct pairs for i in 0..59, since 60 is the
		// least common multiple of 10 and 12. An unknown name fails the test instead of returning
		// -1.
		for (int i = 0; i < 60; i++)
			if (name.equals(LunarCalendar.stems[i % 10] + " " + LunarCalendar.earthlyAbbrev[i % 12])) return i;
		throw new AssertionError(name);
	}

	@Test
	public void marriageAgeListsPartnersByStemAndBranchHarmony() throws Exception {
		Phone.ready();
		Phone.key('3');
		assertTrue(Phone.screen() instanceof AgeMatchCanvas);
		// The owner's cycle index is the base for every harmony check below.
		int owner = cycle(ChonNgay.ownerLabel);
		assertTrue(((String) Phone.get(Phone.screen(), "str_header")).endsWith(" t\u1ed1t cho " + ChonNgay.ownerLabel + ":"));
		// Group 1 is the partner's stem and branch; group 2 is the two-word star name after the
		// palace.
		Pattern entry = Pattern.compile("\\+ (\\S+ \\S+), cung \\S+ (\\S+ \\S+)");
		Matcher m = entry.matcher(text());
		while (m.find()) { // Tốt: stems five apart (ngũ hợp) and branches in lục hợp
			int p = cycle(m.group(1));
			// Example: owner 16 and partner 21 give |21 - 16| % 10 = 5 for the stems and (21 + 16)
			// % 12 = 1 for the branches.
			assertEquals(m.group(), 5, Math.abs(p - owner) % 10);
			assertEquals(m.group(), 1, (p + owner) % 12);
		}
		// The list is switched through the middle page to the bad page by the commands with these
		// labels.
		Phone.command("V\u1eeba");
		Phone.command("X\u1ea5u");
		String bad = text();
		assertTrue(bad.contains("K\u00fd Sinh"));
		for (m = entry.matcher(bad); m.find();) { // Xấu: a clash and a bad star
			int p = cycle(m.group(1)), s = Math.abs(p - owner) % 10;
			// A bad partner either clashes (cycle distance 6 mod 12) or has a stem distance of 4
			// or 6 mod 10. Its star must also be one of the four bad names.
			assertTrue(m.group(), Math.abs(p - owner) % 12 == 6 || s == 4 || s == 6);
			assertTrue(m.group(), "Tuy\u1ec7t m\u1ec7nh Ng\u0169 qu\u1ef7 L\u1ee5c s\u00e1t Ho\u1ea1 h\u1ea1i".contains(m.group(2)));
		}
		// After one '*' the palace page must list every palace down to Ly; after a second '*',
		// useAlternate must be false.
		Phone.key('*');
		assertTrue(text().contains("B\u00e1t Tr\u1ea1ch cung"));
		assertTrue(text(), text().contains(", cung Ly: Theo B\u00e1t tr\u1ea1ch l\u00e0: L\u1ee5c s\u00e1t")); // the last bad palace too
		Phone.key('*');
		assertFalse(AgeMatchCanvas.useAlternate);
		Phone.command("T\u1ed1t");
		// One back and then menu cell 5 reach AgeMatchCanvas again; two more backs close the menu.
		Phone.back(1);
		Phone.menu(5);
		assertTrue(Phone.screen() instanceof AgeMatchCanvas);
		Phone.back(2);
		assertFalse(CalendarCanvas.menuOpen);
	}

	@Test
	public void houseDirectionsSplitTheEightWaysAndRulerListsGoodSizes() throws Exception {
		Phone.ready();
		Phone.key('4');
		assertTrue(Phone.screen() instanceof HouseSiteCanvas);
		String good = text();
		// Key 5 resets only the ruler, so the directions text must stay the same.
		Phone.key('5'); // the ruler's "back to 0" leaves other pages alone
		assertEquals(good, text());
		Phone.command("X\u1ea5u");
		String bad = text(), ways = "";
		for (String w : new String[] {"B\u1eafc", "Nam", "\u0110\u00f4ng", "T\u00e2y", "\u0110\u00f4ng B\u1eafc", "\u0110\u00f4ng Nam", "T\u00e2y B\u1eafc", "T\u00e2y Nam"}) {
			// Each of the eight directions must appear, as "+name:", in exactly one of the good
			// and bad texts.
			boolean g = good.contains("+" + w + ":"), b = bad.contains("+" + w + ":");
			assertTrue(w, g != b);
			ways += g ? "G" : "B";
		}
		// ways holds G or B for each direction, and exactly four must be good.
		assertEquals(4, ways.replace("B", "").length());
		for (String star : new String[] {"Sinh kh\u00ed", "Thi\u00ean y", "Ph\u00fac \u0111\u1ee9c", "Ph\u1ee5c v\u1ecb"}) assertTrue(good.contains(star));
		for (String star : new String[] {"Ng\u0169 qu\u1ef7", "Ho\u1ea1 h\u1ea1i", "Tuy\u1ec7t m\u1ec7nh", "L\u1ee5c s\u00e1t"}) assertTrue(bad.contains(star));
		Phone.command("\u0110\u00f2n tay");
		// Each match gives a beam count and its stage word.
		Matcher m = Pattern.compile("\\+(\\d+) \u0111\u00f2n tay: (\\S+)\\.").matcher(text());
		String[] stage = new String[4];
		for (int n = 0; m.find(); n++) { // Sinh, Lão, Bệnh, Tử repeat every 4 beams
			// count % 4 picks a slot, and every count in that slot must show the same stage; for
			// example, 1, 5 and 9 beams all use slot 1.
			int k = Integer.parseInt(m.group(1)) % 4;
			if (stage[k] == null) stage[k] = m.group(2);
			assertEquals(m.group(), stage[k], m.group(2));
		}
		Phone.command("L\u1ed7 Ban");
		// Ranges are in centimetres with a comma decimal mark. lineColors holds one code per line,
		// and G marks a good line.
		assertTrue(text(), text().contains("+15,01-20,00cm: Cung Ngh\u0129a"));
		assertEquals("G", ((Vector) Phone.get(Phone.screen(), "lineColors")).elementAt(0)); // Tài is good
		Phone.key('*'); // next ruler: 42 cm
		assertTrue(text().contains("+5,26-10,50cm"));
		// '#' toggles showList, so two presses turn it off and then on again.
		Phone.key('#');
		assertFalse(HouseSiteCanvas.showList);
		Phone.key('#');
		assertTrue(HouseSiteCanvas.showList);
		// Four backs leave the house screen, and menu cell 3 opens it again.
		Phone.back(4);
		assertFalse(Phone.screen() instanceof HouseSiteCanvas);
		Phone.menu(3);
		assertTrue(Phone.screen() instanceof HouseSiteCanvas);
		Phone.back(2);
		assertFalse(CalendarCanvas.menuOpen);
	}

	@Test
	public void luckyDaysPassThePurposeVetoesAndGiveHours() throws Exception {
		Phone.ready();
		// purpose[mode - 1] is the word a bad note for that mode would name; modes 1..3 open menu
		// cells 6..8.
		String[] purpose = {"gi\u00e1 th\u00fa", "x\u00e2y c\u1ea5t", "xu\u1ea5t h\u00e0nh"};
		for (int mode = 1; mode <= 3; mode++) {
			Phone.menu(5 + mode);
			assertTrue(text().contains("Th\u00e1ng n\u00e0y c\u1ee7a n\u0103m l\u00e0"));
			Phone.game(Canvas.RIGHT); // another month: back from its days shows its reading again
			String reading = text();
			// Opening the day list and backing out must restore the reading of the month chosen
			// with RIGHT.
			Phone.command("Ng\u00e0y");
			Phone.back(1);
			assertEquals(reading, text());
			Phone.command("Ng\u00e0y");
			// Each timeSlots row is [title, description], and no description may carry any of the
			// four veto words.
			String[][] days = (String[][]) Phone.get(Phone.screen(), "timeSlots");
			for (String[] d : days) {
				for (String veto : new String[] {"S\u00e1t ch\u1ee7", "Tam n\u01b0\u01a1ng", "X\u1ea5u: m\u1ecdi vi\u1ec7c", "\u0110\u1ea1i b\u1ea1i"})
					assertFalse(d[0] + veto, d[1].contains(veto));
				// A Xấu note is allowed only if the purpose word does not appear after it; indexOf
				// starts its search at the note.
				assertFalse(d[0], d[1].contains("X\u1ea5u") && d[1].indexOf(purpose[mode - 1], d[1].indexOf("X\u1ea5u")) >= 0);
			}
			if (!days[0][0].startsWith("Kh\u00f4ng")) { // a level set for another person may leave no day
				assertTrue(days[0][0], days[0][0].contains("Ng\u00e0y "));
				// The hours of the first day come from results. The result page must show the
				// first hour, and the reset command must bring back the same month reading.
				Phone.command("Gi\u1edd");
				String[][] hours = (String[][]) Phone.get(Phone.screen(), "results");
				assertTrue(hours.length > 0 && hours[0][0].contains("Gi\u1edd "));
				Phone.command("K\u1ebft qu\u1ea3");
				assertTrue(text().contains(hours[0][0].trim()));
				Phone.command("V\u1ec1 \u0111\u1ea7u");
				assertEquals(reading, text());
			}
			// FIRE must set stage back to 0 before two backs close the menu.
			Phone.game(Canvas.FIRE);
			assertEquals(0, Phone.get(Phone.screen(), "stage"));
			Phone.back(2);
		}
		assertFalse(CalendarCanvas.menuOpen);
	}

	@Test
	public void ownerGenderChoosesWivesOrHusbandsAndTheGroomsOrBridesDays() throws Exception {
		Phone.ready();
		// Both static genders are saved and put back in finally so that later tests see the
		// starting profile.
		int saved = CalendarCanvas.ownerGender, savedGender = ChonNgay.gender;
		// Row g holds the expected header initial and the palace text that day descriptions must
		// contain, for g = 0 and g = 1.
		String[][] expect = {{"V\u1ee3", "N\u1ea1p t\u1ebf cung"}, {"Ch\u1ed3ng", "Xu\u1ea5t gi\u00e1 cung"}};
		try {
			for (int g = 0; g < 2; g++) { // the profile's Nam/Nữ
				CalendarCanvas.ownerGender = g;
				Phone.menu(6);
				Phone.command("Ng\u00e0y");
				for (String[] d : (String[][]) Phone.get(Phone.screen(), "timeSlots"))
					assertTrue(d[0] + d[1], d[0].startsWith("Kh\u00f4ng") || d[1].contains(expect[g][1]));
				Phone.back(3);
				Phone.key('3');
				Phone.command("V\u1eeba");
				String header = (String) Phone.get(Phone.screen(), "str_header");
				// Only the first letter of the header is compared: V for one gender, C for the
				// other.
				assertTrue(header, header.startsWith(expect[g][0].substring(0, 1)));
				Phone.back(1);
			}
		} finally {
			CalendarCanvas.ownerGender = saved;
			ChonNgay.gender = savedGender;
		}
	}

	@Test
	public void manualModeStepsOneDayAtATime() throws Exception {
		Phone.ready();
		Phone.menu(12);
		Phone.command("Ng\u00e0y");
		// GregorianCalendar months start at 0, hence month - 1; c tracks the date the screen
		// should show.
		java.util.Calendar c = new java.util.GregorianCalendar(CalendarCanvas.year, CalendarCanvas.month - 1, CalendarCanvas.day);
		// Steps 0, +1 and -2 check the opening day, one RIGHT and two LEFTs. The expected text has
		// no zero padding, for example 5/3/2024.
		for (int step : new int[] {0, 1, -2}) {
			if (step > 0) Phone.game(Canvas.RIGHT);
			if (step < 0) for (int i = 0; i < 2; i++) Phone.game(Canvas.LEFT);
			c.add(java.util.Calendar.DATE, step);
			String date = c.get(java.util.Calendar.DATE) + "/" + (c.get(java.util.Calendar.MONTH) + 1) + "/" + c.get(java.util.Calendar.YEAR);
			assertTrue(date + text(), text().contains("T\u1ee9c " + date + " (DL)"));
		}
		assertTrue(text().contains("12 ch\u1ec9 tr\u1ef1c"));
		Phone.back(3);
		assertFalse(CalendarCanvas.menuOpen);
	}
}
