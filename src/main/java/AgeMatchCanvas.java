/*
 * Shows on a MIDP canvas which partner birth years suit the owner's year as good, medium or bad,
 * using one of two palace methods chosen by the static useAlternate. initLayout reads the owner
 * (cycleIndex, birthYear, gender, ownerLabel) from ChonNgay and screen settings from
 * CalendarCanvas. It calls buildAgeList or buildYearList, joins the returned entries, and wraps
 * them into the display lines held in list. switchCategory (reached from commands or the right
 * soft key) and the '*' key rebuild list for another category or method, and paint draws the lines
 * from the scroll offset alRM. The send key turns the lines into a message for
 * ChonNgay.showSmsForm, and the back command or left soft key returns to the calling screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Fonts, width, height and the row counts are captured once in the constructor, and every later
 * method works from those copies.
 */
public final class AgeMatchCanvas extends Canvas implements
		CommandListener {
	/**
	 * Title line drawn above the list, for example "Vợ tốt cho " plus ownerLabel plus ":". The
	 * prefix shrinks to "V." or "C." when the full text is wider than the screen, and accents are
	 * stripped when CalendarCanvas.asciiMode is 0.
	 */
	private String str_header = "";
	/**
	 * Raw entries from a builder, each followed by a space. This is the text handed to wrapText.
	 * switchCategory clears it before refilling; initLayout relies on the empty initial value.
	 */
	private String str_result = "";
	/**
	 * Holds the builder's raw entries only briefly and is then replaced by the wrapped display
	 * lines. paint, scrolling and the SMS text all read it as wrapped lines.
	 */
	private Vector list = new Vector();
	/**
	 * commandAction treats any command whose type is BACK as going back; every other command is
	 * passed by its accent-free label to switchCategory. Outside full screen, exactly one of
	 * vuaCmd, xauCmd and totCmd is attached at a time, naming the next category.
	 */
	private Command backCmd = AppUtils.makeCommand("Trở về", false);
	private Command totCmd = AppUtils.makeCommand("Tốt", true);
	private Command vuaCmd = AppUtils.makeCommand("Vừa", true);
	private Command xauCmd = AppUtils.makeCommand("Xấu", true);

	private Font mainFont;
	private Font secondaryFont;
	/**
	 * Placeholder only; initLayout replaces it with the main font height before any division uses
	 * it.
	 */
	private int rowHeight = 16;
	/**
	 * Current category, 0, 1 or 3, as set by switchCategory. The '*' key rebuilds the list for
	 * this same category with the other method.
	 */
	private int category = 0;
	private int width;
	private int height;
	/**
	 * Static, so a new canvas opens with the method that was last chosen: false uses buildAgeList,
	 * true uses buildYearList.
	 */
	public static boolean useAlternate;
	/**
	 * Index of the first wrapped line shown. UP keeps it at 0 or above, DOWN keeps it at most
	 * list.size() - visibleRow, and every rebuild resets it to 0.
	 */
	private int alRM = 0;

	/**
	 * Text rows that fit below the header. For example, height 320 with rowHeight 16 gives 20
	 * rows, so 18 in full screen and 19 otherwise.
	 */
	private int visibleRow;
	private String backLabel = "Trở về";
	/**
	 * Full-screen label of the right soft key, naming the category it switches to. It starts at
	 * "Vừa" because the screen opens on category 0.
	 */
	private String nextLabel = "Vừa";

	static {
		useAlternate = false;
	}

	/**
	 * Any exception from initLayout is only printed, so the canvas is still returned with whatever
	 * fields had been set by then.
	 */
	public AgeMatchCanvas() {
		try {
			initLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * CalendarCanvas fonts, fullScreen, asciiMode and the ChonNgay owner fields must already be
	 * set, because they are read here without checks.
	 */
	private void initLayout() {
		this.mainFont = CalendarCanvas.mainFont;
		this.secondaryFont = CalendarCanvas.secondaryFont;
		this.setFullScreenMode(CalendarCanvas.fullScreen);
		this.width = this.getWidth();
		this.height = this.getHeight();
		this.rowHeight = this.mainFont.getHeight();
		// Full screen reserves one row more than command mode, which is the mode where paint also
		// draws soft-key labels.
		this.visibleRow = this.height / this.rowHeight - 2;
		// Commands and the listener are attached only outside full screen; in full screen the soft
		// keys are read in keyPressed instead.
		if (!CalendarCanvas.fullScreen) {
			this.addCommand(this.backCmd);
			this.addCommand(this.vuaCmd);
			this.setCommandListener(this);
			this.visibleRow = this.height / this.rowHeight - 1;
		}

		int genderValue = ChonNgay.gender;
		String str = "Vợ";
		// In cursorIndex 0 the owner is taken from the stored birth day, and ChonNgay.gender, which
		// the lists and switchCategory read, takes the stored setting.
		if (ChonNgay.cursorIndex == 0) {
			LunarCalendar.setDate(CalendarCanvas.birthDayNumber);
			ChonNgay.ownerLabel = LunarCalendar.yearCanChi;
			ChonNgay.birthYear = LunarCalendar.solarYear;
			ChonNgay.cycleIndex = LunarCalendar.canChiIndex(LunarCalendar.yearStemIndex, LunarCalendar.yearBranchIndex);
			genderValue = ChonNgay.gender = CalendarCanvas.ownerGender;
		}

		if (genderValue == 1) {
			str = "Chồng";
		}

		// The header is built once to measure its width with the full prefix, then rebuilt with
		// the short prefix if it was too wide.
		this.str_header = str + " tốt cho " + ChonNgay.ownerLabel + ":";
		if (this.mainFont.stringWidth(this.str_header) > this.width) {
			str = genderValue == 1 ? "C." : "V.";
		}

		this.str_header = str + " tốt cho " + ChonNgay.ownerLabel + ":";
		// The list is built for category 0, which matches the initial nextLabel "Vừa" and the
		// vuaCmd attached above.
		if (!useAlternate) {
			this.list = this.buildAgeList(ChonNgay.cycleIndex, ChonNgay.birthYear, 0);
		} else {
			this.list = this.buildYearList(ChonNgay.cycleIndex, 0);
		}

		for (int idx = 0; idx < this.list.size(); ++idx) {
			this.str_result = this.str_result + this.list.elementAt(idx).toString() + " ";
		}

		// Only the header is stripped of accents here; the entries keep theirs, apart from the
		// builders' own "Không có" fallback line.
		if (CalendarCanvas.asciiMode == 0) {
			this.str_header = CalendarCanvas.removeAccents(this.str_header, 0);
		}

		// Wrapping to width - 3 leaves room beside the text, which paint draws at x = 2 next to
		// the scrollbar at width - 2.
		this.list = CalendarCanvas.wrapText(this.str_result, this.mainFont, this.width - 3);
	}

	/**
	 * Draws in a fixed order: background, header with an underline, wrapped rows from alRM, the
	 * scrollbar, and finally the soft keys in full screen.
	 */
	protected final void paint(Graphics g) {
		g.setFont(this.mainFont);
		g.setClip(0, 0, this.width, this.height);
		int anchor = Graphics.TOP | Graphics.LEFT;
		// The shared offscreen image is reused as the backdrop when it exists; otherwise the area
		// is filled with CalendarCanvas.bgColor.
		if (CalendarCanvas.offscreen != null) {
			g.drawImage(CalendarCanvas.offscreen, 0, 0, anchor);
		} else {
			CalendarCanvas.fillBackground(g, this.width, this.height, CalendarCanvas.bgColor);
		}

		g.setColor(0, 255, 255);
		// If the header still overflows after initLayout's shortening, it falls back to the
		// secondary font. The underline below uses g.getFont(), so it sits under whichever font
		// was used.
		if (this.mainFont.stringWidth(this.str_header) > this.width) {
			g.setFont(this.secondaryFont);
		}

		g.drawString(this.str_header, 1, 0, anchor);
		g.setColor(128, 128, 128);
		g.drawLine(0, g.getFont().getHeight() - 1, this.width, g.getFont().getHeight() - 1);
		g.setColor(255, 255, 255);
		g.setFont(this.mainFont);

		// Row 0 is drawn at y = rowHeight, directly under the header. Rows past the end of list
		// are skipped, so a short list leaves blank space.
		for (int row = 0; row < this.visibleRow; ++row) {
			if (row + this.alRM < this.list.size()) {
				String str = this.list.elementAt(row + this.alRM).toString();
				// The builders end entries with '¶' marks; these are shown as spaces.
				str = str.replace('¶', ' ');
				g.drawString(str, 2, this.rowHeight * (row + 1), anchor);
			}
		}

		if (!ChonNgay.showAdvice) {
			CalendarCanvas.drawPatternBackground(g);
		}

		int[] rgbText = new int[]{255, 255, 255};
		int[] rgbHL = new int[]{0, 0, 255};
		// Receives the offset, the total line count and the visible row count, so the bar reflects
		// the window into list.
		CalendarCanvas.drawScrollbar(g, rgbText, rgbHL, this.alRM, this.list.size(), this.visibleRow, this.width - 2, this.rowHeight,
				this.rowHeight, this.height - this.rowHeight, 16);
		if (CalendarCanvas.fullScreen) {
			CalendarCanvas.drawSoftKeys(g, this.backLabel, this.nextLabel, this.height, this.width);
		}

	}

	/**
	 * Reached only in full screen. The left key mirrors the BACK command, and any other key (the
	 * right key here) advances the category named by nextLabel.
	 */
	private void handleSoftKey(int key) {
		// cursorIndex 1 means the screen was opened from DateCanvas, so control returns there;
		// otherwise the calendar background is re-rendered before CalendarCanvas.currentScreen is
		// shown.
		if (key == CalendarCanvas.leftSoftKey) {
			if (ChonNgay.cursorIndex == 1) {
				Display.getDisplay(ChonNgay.instance).setCurrent(DateCanvas.activeCanvas);
			} else {
				CalendarCanvas.renderBackground(false);
				Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
			}
		} else {
			// Labels are compared without accents, so "Vừa" arrives as "Vua" and so on. The labels
			// therefore must stay in step with the literals in switchCategory().
			this.switchCategory(CalendarCanvas.removeAccents(this.nextLabel, 0));
		}

	}

	/**
	 * Cycles through the categories Tốt → Vừa → Xấu → Tốt. Each branch sets category (0, 1 or 3; 2 is
	 * never used) and rebuilds the list for the active method. It then swaps the command or
	 * soft-key label to the next category. The three ifs are separate, but exactly one label can
	 * match, so at most one branch runs.
	 */
	private void switchCategory(String label) {
		// Starts from an empty result and the top of the list, so old entries are not appended and
		// the scroll offset stays valid for the new list.
		this.str_result = "";
		this.alRM = 0;
		String prefix = "Vợ";
		if (ChonNgay.gender == 1) {
			prefix = "Chồng";
		}

		// This header is built only to measure width with the "tốt" wording; each branch below
		// rebuilds it with its own word and the prefix chosen here.
		this.str_header = prefix + " tốt cho " + ChonNgay.ownerLabel + ":";
		if (this.mainFont.stringWidth(this.str_header) > this.width) {
			prefix = ChonNgay.gender == 1 ? "C." : "V.";
		}

		if (label.equals("Tot")) {
			this.category = 0;
			if (!useAlternate) {
				this.list = this.buildAgeList(ChonNgay.cycleIndex, ChonNgay.birthYear, 0);
			} else {
				this.list = this.buildYearList(ChonNgay.cycleIndex, 0);
			}

			this.str_header = prefix + " tốt cho " + ChonNgay.ownerLabel + ":";

			for (int idx = 0; idx < this.list.size(); ++idx) {
				this.str_result = this.str_result + this.list.elementAt(idx).toString() + " ";
			}

			// The command just used is removed and the next one is added, so the command set
			// cycles in step with the labels.
			this.removeCommand(this.totCmd);
			if (!CalendarCanvas.fullScreen) {
				this.addCommand(this.vuaCmd);
			} else {
				this.nextLabel = "Vừa";
			}
		}

		if (label.equals("Vua")) {
			this.category = 1;
			if (!useAlternate) {
				this.list = this.buildAgeList(ChonNgay.cycleIndex, ChonNgay.birthYear, 1);
			} else {
				this.list = this.buildYearList(ChonNgay.cycleIndex, 1);
			}

			this.str_header = prefix + " vừa cho " + ChonNgay.ownerLabel + ":";

			for (int idx = 0; idx < this.list.size(); ++idx) {
				this.str_result = this.str_result + this.list.elementAt(idx).toString() + " ";
			}

			this.removeCommand(this.vuaCmd);
			if (!CalendarCanvas.fullScreen) {
				this.addCommand(this.xauCmd);
			} else {
				this.nextLabel = "Xấu";
			}
		}

		if (label.equals("Xau")) {
			this.category = 3;
			this.str_header = prefix + " xấu cho " + ChonNgay.ownerLabel + ":";
			if (!useAlternate) {
				this.list = this.buildAgeList(ChonNgay.cycleIndex, ChonNgay.birthYear, 3);
			} else {
				this.list = this.buildYearList(ChonNgay.cycleIndex, 3);
			}

			for (int idx = 0; idx < this.list.size(); ++idx) {
				this.str_result = this.str_result + this.list.elementAt(idx).toString() + " ";
			}

			this.removeCommand(this.xauCmd);
			if (!CalendarCanvas.fullScreen) {
				this.addCommand(this.totCmd);
			} else {
				this.nextLabel = "Tốt";
			}
		}

		// Accents are removed after the branch has set its header, so the branch's word is
		// stripped as well.
		if (CalendarCanvas.asciiMode == 0) {
			this.str_header = CalendarCanvas.removeAccents(this.str_header, 0);
		}

		// Without the repaint, the new list would only appear on the next system paint.
		this.list = CalendarCanvas.wrapText(this.str_result, this.mainFont, this.width - 3);
		this.repaint();
	}

	/**
	 * Shares its back behaviour with handleSoftKey. Labels are compared without accents, so they
	 * must stay matched with the literals in switchCategory.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.BACK) {
			if (ChonNgay.cursorIndex == 1) {
				Display.getDisplay(ChonNgay.instance).setCurrent(DateCanvas.activeCanvas);
			} else {
				CalendarCanvas.renderBackground(false);
				Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
			}
		} else {
			this.switchCategory(CalendarCanvas.removeAccents(c.getLabel(), 0));
		}

	}

	protected final void keyReleased(int key) {
	}

	/**
	 * Handles keys in this order: the trial check on every key, then the send key, the full-screen
	 * soft keys, and last the '*' toggle and scrolling.
	 */
	protected final void keyPressed(int key) {
		CalendarCanvas.checkTrial();
		int idx;
		// Builds a message from the header, a newline and the wrapped lines. A line starting with
		// '+' or '-' begins a new line, and any other line is a continuation joined with a space.
		// With an empty list the message is empty but the form still opens.
		if (key == CalendarCanvas.sendKey) {
			String text = "";
			if (this.list.size() > 0) {
				text = this.str_header
						+ "\n"
						+ this.list.elementAt(0).toString().replace('¶', ' ');

				for (idx = 1; idx < this.list.size(); ++idx) {
					String line = this.list.elementAt(idx).toString().replace('¶', ' ');
					if (line.length() > 0) {
						// For example, "+ X," then "Y." then "+ Z" gives "+ X, Y." on one line and
						// "+ Z" on the next.
						line = line.charAt(0) != '-' && line.charAt(0) != '+' ? " " + line : "\n" + line;
					}

					text = text + line;
				}
			}

			ChonNgay.showSmsForm(text, this);
		} else if (CalendarCanvas.fullScreen && (key == CalendarCanvas.leftSoftKey || key == CalendarCanvas.rightSoftKey)) {
			this.handleSoftKey(key);
		} else {
			// '*' switches between the Ky Sinh and the Bat Trach / Bat Tu method
			if (key == Canvas.KEY_STAR) {
				// The method switch is static and so carries over to later screens. The list is
				// rebuilt for the current category and scrolling restarts at the top.
				useAlternate = !useAlternate;
				if (!useAlternate) {
					this.list = this.buildAgeList(ChonNgay.cycleIndex, ChonNgay.birthYear, this.category);
				} else {
					this.list = this.buildYearList(ChonNgay.cycleIndex, this.category);
				}

				String joined = "";

				for (idx = 0; idx < this.list.size(); ++idx) {
					joined = joined + this.list.elementAt(idx).toString() + " ";
				}

				this.list = CalendarCanvas.wrapText(joined, this.mainFont, this.width - 3);
				this.alRM = 0;
				this.repaint();
			}

			// Runs for '*' as well; its game action decides whether scrolling also happens.
			switch (this.getGameAction(key)) {
			case Canvas.UP:
				// UP stops at 0.
				--this.alRM;
				if (this.alRM < 0) {
					this.alRM = 0;
				}

				this.repaint();
				break;
			case Canvas.DOWN:
				// DOWN scrolls only when there are more lines than rows. For example, 25 lines
				// with 18 visible rows stop at offset 7, so the last line sits on the bottom row.
				if (this.list.size() > this.visibleRow) {
					++this.alRM;
					if (this.alRM > this.list.size() - this.visibleRow) {
						this.alRM = this.list.size() - this.visibleRow;
					}
				}

				this.repaint();
			}
		}

	}

	/**
	 * Arguments are 60-cycle indices whose stem is index % 10, as in the year names built below.
	 * Taking the absolute difference mod 10 is therefore 5 exactly when the stems are five apart
	 * in either direction; for example, 3 and 18 give 15 % 10 = 5.
	 */
	private static boolean hasFiveClash(int y1, int y2) {
		return Math.abs((y2 - y1)) % 10 == 5;
	}

	/**
	 * True when the stems differ by four or six in either direction. Because of the absolute
	 * value, a difference of -4 gives 4 and a difference of -6 gives 6, so both cases are covered.
	 */
	private static boolean hasSixOrFourClash(int y1, int y2) {
		return Math.abs((y2 - y1)) % 10 == 6 || Math.abs((y2 - y1)) % 10 == 4;
	}

	/**
	 * The branch is index % 12, so this is true when the branches are six apart; for example, 2
	 * and 20 give 18 % 12 = 6.
	 */
	private static boolean isSixOpposition(int y1, int y2) {
		return Math.abs((y2 - y1)) % 12 == 6;
	}

	/**
	 * True when the branch indices sum to 1 mod 12, for example 2 and 11. Callers pass only
	 * non-negative indices, so % never yields a negative value here. Such a pair is never six
	 * apart as well, since that would need 2b ≡ 7 (mod 12).
	 */
	private static boolean isHarmony(int y1, int y2) {
		return (y2 + y1) % 12 == 1;
	}

	/**
	 * Lists the solar years with the given name that fall within twelve years of curYear, or a
	 * fallback phrase if there are none. Example: if the name matches at idx 7, startYear is 1871;
	 * for curYear 1990, matchYear is 1871 + 2·60 = 1991, which gives A = 1991, while 1931 is 59
	 * away, so the result is "năm sinh: 1991.¶ ".
	 */
	private static String birthYearText(String curYearStr, int curYear) {
		// first year of the named stem/branch pair, counted from 1864
		int startYear = 1864;
		// Stops at the first idx whose "stem branch" text equals curYearStr. If nothing matches,
		// startYear ends 60 years on.
		for (int idx = 0; idx < 60
				&& curYearStr.compareTo(LunarCalendar.stems[idx % 10] + " " + LunarCalendar.earthlyAbbrev[idx % 12]) != 0; ++idx) {
			++startYear;
		}

		// matchYear is the first year with this name that is not before curYear; that year is
		// never more than 59 years later.
		int matchYear = 0;
		for (int cycle = 0; cycle < 100; ++cycle) {
			if (startYear + cycle * 60 >= curYear) {
				matchYear = startYear + cycle * 60;
				break;
			}
		}

		int ByearAlterA = 0;
		int ByearAlterB = 0;
		// Since matchYear ≥ curYear, this keeps a year between 0 and 12 years later.
		if (matchYear - curYear <= 12) {
			ByearAlterA = matchYear;
		}

		// matchYear - 60 is the same name one cycle earlier; it is kept only if it lies within 12
		// years of curYear.
		if (Math.abs((curYear - (matchYear - 60))) <= 12) {
			ByearAlterB = matchYear - 60;
		}

		String text = "";
		if (ByearAlterA > 0) {
			text = text + ByearAlterA + ".¶ ";
		}

		if (ByearAlterB > 0) {
			text = text + ByearAlterB + ".¶ ";
		}

		// Both years are positive when present, so a sum of 0 means neither was found.
		if (ByearAlterA + ByearAlterB == 0) {
			text = "nhỏ hoặc lớn hơn 12 tuổi.¶ ";
		}

		return "năm sinh: " + text;
	}

	private Vector buildAgeList(int cycleIndex, int birthYear, int cateType) {
		// palaceName has nine entries, but flying6 values lie in 0..7, so only the first eight are
		// looked up. Entries 0..7 are all different, which lets the matching below compare palaces
		// by name.
		String[] palaceName = new String[]{"Tốn", "Chấn", "Khôn",
				"Khảm", "Ly", "Cấn", "Đoài", "Càn", "Khôn"};
		// Ky Sinh palace for each year of the 60-year cycle
		int[] flying6 = new int[]{1, 0, 3, 7, 6, 5, 4, 3, 2, 1, 7, 6, 5, 4, 3, 2, 1, 0, 4, 7, 2, 1, 0, 5, 7, 6, 5,
				4, 3, 2, 4, 3, 2, 1, 0, 5, 7, 6, 5, 4, 3, 6, 7, 6, 5, 4, 3, 2, 1, 0, 5, 4, 3, 2, 1, 0, 2, 7, 6, 5};
		// Star texts indexed by starIdx. Indices 0..3 count as usable for categories 0 and 1, and
		// 4..7 count for category 3.
		String[] starDesc = new String[]{
				"Sinh khí (Tốt nhất), ",
				"Thiên y (Mệnh vợ làm chủ tiền tài), ",
				"Phúc đức (Tốt, nhưng có xung khắc), ",
				"Phục vị (Khắc khẩu, con cái thành đạt trung bình), ",
				"Tuyệt mệnh (Chồng chết sớm hoặc vợ bệnh nặng lúc hộ sản), ",
				"Ngũ quỷ (Dễ sinh ly tử biệt), ",
				"Lục sát (Chăn nuôi không đạt), ",
				"Hoạ hại (Khắc khẩu, bất hoà), "};
		// matchedStars and matchedPalaces are filled in step from index 0; keshinamt is the last
		// filled index, or -1 when none is filled.
		String[] matchedStars = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", ""};
		String[] matchedPalaces = new String[]{"", "", "", "", "", "", "", ""};
		String[] result_template = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", ""};
		// Every value in flying6 lies in 0..7, so exactly one of the eight blocks below runs for
		// the owner.
		int keshinamt = -1;
		int st;
		int starIdx;
		// Each block sets every st from 0 to 7 explicitly, so the default 7 is always overwritten.
		// Each block also gives the eight palaces the eight stars exactly once, and always gives
		// the owner's own palace star 3. So four palaces are kept in every category, and keshinamt
		// ends at 3.
		if (flying6[cycleIndex] == 7) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 7) {
					starIdx = 3;
				}

				if (st == 3) {
					starIdx = 6;
				}

				if (st == 5) {
					starIdx = 1;
				}

				if (st == 1) {
					starIdx = 5;
				}

				if (st == 0) {
					starIdx = 7;
				}

				if (st == 4) {
					starIdx = 4;
				}

				if (st == 2) {
					starIdx = 2;
				}

				if (st == 6) {
					starIdx = 0;
				}

				// For categories 0 and 1 the owner's palaces carrying stars 0..3 are kept; the
				// categories differ only in the year filter further down.
				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		if (flying6[cycleIndex] == 3) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 3) {
					starIdx = 3;
				}

				if (st == 7) {
					starIdx = 6;
				}

				if (st == 5) {
					starIdx = 5;
				}

				if (st == 1) {
					starIdx = 1;
				}

				if (st == 0) {
					starIdx = 0;
				}

				if (st == 4) {
					starIdx = 2;
				}

				if (st == 2) {
					starIdx = 4;
				}

				if (st == 6) {
					starIdx = 7;
				}

				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		if (flying6[cycleIndex] == 5) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 5) {
					starIdx = 3;
				}

				if (st == 7) {
					starIdx = 1;
				}

				if (st == 3) {
					starIdx = 5;
				}

				if (st == 1) {
					starIdx = 6;
				}

				if (st == 0) {
					starIdx = 4;
				}

				if (st == 4) {
					starIdx = 7;
				}

				if (st == 2) {
					starIdx = 0;
				}

				if (st == 6) {
					starIdx = 2;
				}

				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		if (flying6[cycleIndex] == 1) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 1) {
					starIdx = 3;
				}

				if (st == 7) {
					starIdx = 5;
				}

				if (st == 3) {
					starIdx = 1;
				}

				if (st == 5) {
					starIdx = 6;
				}

				if (st == 0) {
					starIdx = 2;
				}

				if (st == 4) {
					starIdx = 0;
				}

				if (st == 2) {
					starIdx = 7;
				}

				if (st == 6) {
					starIdx = 4;
				}

				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		if (flying6[cycleIndex] == 0) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 0) {
					starIdx = 3;
				}

				if (st == 7) {
					starIdx = 7;
				}

				if (st == 3) {
					starIdx = 0;
				}

				if (st == 5) {
					starIdx = 4;
				}

				if (st == 1) {
					starIdx = 2;
				}

				if (st == 4) {
					starIdx = 1;
				}

				if (st == 2) {
					starIdx = 5;
				}

				if (st == 6) {
					starIdx = 6;
				}

				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		if (flying6[cycleIndex] == 4) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 4) {
					starIdx = 3;
				}

				if (st == 7) {
					starIdx = 4;
				}

				if (st == 3) {
					starIdx = 2;
				}

				if (st == 5) {
					starIdx = 7;
				}

				if (st == 1) {
					starIdx = 0;
				}

				if (st == 0) {
					starIdx = 1;
				}

				if (st == 2) {
					starIdx = 6;
				}

				if (st == 6) {
					starIdx = 5;
				}

				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		if (flying6[cycleIndex] == 2) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 2) {
					starIdx = 3;
				}

				if (st == 7) {
					starIdx = 2;
				}

				if (st == 3) {
					starIdx = 4;
				}

				if (st == 5) {
					starIdx = 0;
				}

				if (st == 1) {
					starIdx = 7;
				}

				if (st == 0) {
					starIdx = 5;
				}

				if (st == 4) {
					starIdx = 6;
				}

				if (st == 6) {
					starIdx = 1;
				}

				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		if (flying6[cycleIndex] == 6) {
			for (st = 0; st <= 7; ++st) {
				starIdx = 7;
				if (st == 6) {
					starIdx = 3;
				}

				if (st == 7) {
					starIdx = 0;
				}

				if (st == 3) {
					starIdx = 7;
				}

				if (st == 5) {
					starIdx = 2;
				}

				if (st == 1) {
					starIdx = 4;
				}

				if (st == 0) {
					starIdx = 6;
				}

				if (st == 4) {
					starIdx = 5;
				}

				if (st == 2) {
					starIdx = 1;
				}

				if (cateType < 3 && starIdx <= 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}

				if (cateType == 3 && starIdx > 3) {
					++keshinamt;
					matchedStars[keshinamt] = starDesc[starIdx];
					matchedPalaces[keshinamt] = palaceName[st];
				}
			}
		}

		// st is reused as the last filled index of result_template; it starts at -1 so the first
		// entry goes to slot 0.
		st = -1;
		// The three year filters never pick the same year: stems five apart are never four or six
		// apart, and a harmony pair is never six apart.
		switch (cateType) {
			case 0:
				// Category 0 requires both stems five apart and branch harmony.
				for (int year = 0; year < 60; ++year) {
					if (hasFiveClash(cycleIndex, year)
							&& isHarmony(cycleIndex, year)) {
						for (int k = 0; k <= keshinamt; ++k) {
							// The matched palace names are distinct, so each year adds at most one
							// entry, labelled with its star and the solar years near the owner's
							// birth year.
							if (palaceName[flying6[year]].compareTo(matchedPalaces[k]) == 0) {
								++st;
								String yearName = LunarCalendar.stems[year % 10] + " "
										+ LunarCalendar.earthlyAbbrev[year % 12];
								result_template[st] = yearName + ", cung " + palaceName[flying6[year]]
										+ ": " + matchedStars[k] + " "
										+ birthYearText(yearName, birthYear);
							}
						}
					}
				}
				break;
			case 1:
				// Category 1 takes years that fail the full category-0 test but have either stems
				// five apart without opposed branches, or branch harmony without a four-or-six
				// stem gap.
				for (int year = 0; year < 60; ++year) {
					if (!hasFiveClash(cycleIndex, year)
							|| !isHarmony(cycleIndex, year)) {
						if ((hasFiveClash(cycleIndex, year)
								&& !isSixOpposition(cycleIndex, year))
								|| (!hasSixOrFourClash(cycleIndex, year)
								&& isHarmony(cycleIndex, year))) {
							for (int k = 0; k <= keshinamt; ++k) {
								if (palaceName[flying6[year]].compareTo(matchedPalaces[k]) == 0) {
									++st;
									String yearName = LunarCalendar.stems[year % 10] + " "
											+ LunarCalendar.earthlyAbbrev[year % 12];
									result_template[st] = yearName + ", cung " + palaceName[flying6[year]]
											+ ": " + matchedStars[k] + " "
											+ birthYearText(yearName, birthYear);
								}
							}
						}
					}
				}
				break;
			case 3:
				// Category 3 takes years with opposed branches or stems four or six apart.
				for (int year = 0; year < 60; ++year) {
					if (isSixOpposition(cycleIndex, year)
							|| hasSixOrFourClash(cycleIndex, year)) {
						for (int k = 0; k <= keshinamt; ++k) {
							if (palaceName[flying6[year]].compareTo(matchedPalaces[k]) == 0) {
								++st;
								String yearName = LunarCalendar.stems[year % 10] + " "
										+ LunarCalendar.earthlyAbbrev[year % 12];
								result_template[st] = yearName + ", cung " + palaceName[flying6[year]]
										+ ": " + matchedStars[k] + " "
										+ birthYearText(yearName, birthYear);
							}
						}
					}
				}
				break;
			default:
				break;
		}

		String spouse = " vợ ";
		if (ChonNgay.gender == 1) {
			spouse = " chồng ";
		}

		// Slot 0 is empty only when no year matched, so the fallback message is shown instead of
		// an empty list.
		if (result_template[0].length() == 0) {
			if (cateType == 0) {
				result_template[0] = "Không có tuổi" + spouse + "tốt";
			}

			if (cateType == 1) {
				result_template[0] = "Không có tuổi" + spouse + "vừa";
			}

			if (cateType == 3) {
				result_template[0] = "Không có tuổi" + spouse + "xấu";
			}

			if (CalendarCanvas.asciiMode == 0) {
				result_template[0] = CalendarCanvas.removeAccents(result_template[0], 0);
			}
		}

		// Entries fill result_template from slot 0 without gaps, so this count equals the number
		// of entries, or 1 for the fallback.
		int count = 0;

		for (int idx = 0; idx < result_template.length; ++idx) {
			if (result_template[idx].length() > 2) {
				++count;
			}
		}

		// The first element names the owner's own palace from flying6[cycleIndex].
		Vector lines = new Vector();
		lines.addElement("Chủ sự: Ký Sinh cung " + palaceName[flying6[cycleIndex]] + " có các tuổi:¶ ");

		for (int idx = 0; idx < count; ++idx) {
			lines.addElement("+ " + result_template[idx]);
		}

		// Only the bad-age list ends with the method note and the hint about switching methods
		// with '*'.
		if (cateType == 3) {
			lines.addElement("¶ ");
			lines.addElement("+ Đây là phương pháp chọn tuổi kết hôn theo Bát quái hiệp hôn, lấy cung Ký Sinh để tính. Đồng thời kết hợp với lựa chọn xung khắc ngũ hành của Thiên can và Địa chi.¶ ");
			lines.addElement("!Nhấn phím (*) xem tuổi hợp hôn theo cung Bát Tự và Bát trạch. ");
		}

		return lines;
	}

	/**
	 * gender 1 grades only generation: at most -3, -2, -1..0, 1..2, 3, at least 4. Otherwise total
	 * = generation + life is graded on ranges that cover every integer. For example, 2 + 2 = 4
	 * gives " - Cát (4). ".
	 */
	private static String fortuneLabel(int generation, int life) {
		String str = "";
		if (ChonNgay.gender == 1) {
			if (generation <= -3) {
				str = "Đại hung";
			} else if (generation <= -2) {
				str = "Hung";
			} else if (generation <= 0) {
				str = "Thứ hung";
			} else if (generation >= 4) {
				str = "Đại cát";
			} else if (generation >= 3) {
				str = "Cát";
			} else {
				str = "Thứ cát";
			}

			return " - " + str + " (" + generation + "). ";
		} else {
			int total;
			if ((total = generation + life) <= -5) {
				str = "Đại hung";
			}

			if (total > -5 && total <= -3) {
				str = "Hung";
			}

			if (total > -3 && total < 0) {
				str = "Thứ hung";
			}

			if (total >= 5) {
				str = "Đại cát";
			}

			if (total < 5 && total >= 3) {
				str = "Cát";
			}

			if (total < 3 && total >= 0) {
				str = "Thứ cát";
			}

			return " - " + str + " (" + total + "). ";
		}
	}

	/**
	 * The tables below hold values from -3 to 4, so index + 3 always falls in stars[0..7]. gender
	 * 0 shows both stars, and any other gender shows only the first.
	 */
	private String describeStars(int generation, int life, String[] stars) {
		String text;
		if (ChonNgay.gender == 0) {
			text = "Theo Bát trạch là: " + stars[generation + 3]
					+ ", Bát Tự: " + stars[life + 3] + fortuneLabel(generation, life);
		} else {
			text = "Theo Bát trạch và Bát Tự: " + stars[generation + 3] + fortuneLabel(generation, life);
		}

		return text;
	}

	/**
	 * Counterpart of buildAgeList for the Bát Trạch / Bát Tự method. It searches partner years up
	 * to 24 years either side of the owner instead of the whole 60-year cycle.
	 */
	private Vector buildYearList(int cycleIndex, int cateType) {
		// The eight palaces that each block rates, indexed by yAmount.
		String[] palaceName = new String[]{"Càn", "Khảm", "Cấn",
				"Chấn", "Tốn", "Ly", "Khôn", "Đoài"};
		// Nine palaces returned by palaceOf, with "Ngũ Trung" at 4. That name never appears in
		// palaceName, so index 4 is remapped before any lookup or display.
		String[] baTuPlaceName = new String[]{"Khảm", "Khôn", "Chấn",
				"Tốn", "Ngũ Trung", "Càn", "Đoài", "Cấn", "Ly"
		};
		// Indexed by value + 3, from "Tuyệt mệnh" at -3 to "Sinh khí" at 4.
		String[] starName = new String[]{"Tuyệt mệnh", "Lục sát",
				"Họa hại", "Ngũ quỷ", "Phục vị", "Phước đức", "Thiên y",
				"Sinh khí"};
		String[] ngoaiCung = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", ""};
		String[] ngoaiPalaceName = new String[]{"", "", "", "", "", "", "", ""};
		String[] tamNguyen = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", ""};
		int sinhEvenInt;
		// The owner's birth year is shifted back by one unless lunarAge returns 1. All later
		// palace lookups use the same shifted year.
		if (LunarCalendar.lunarAge(ChonNgay.birthYear, ChonNgay.cycleIndex, true) == 1) {
			sinhEvenInt = 0;
		} else {
			sinhEvenInt = 1;
		}

		// Owner's palace; exactly one of the blocks for the values 0 to 8 below runs for it.
		int genderDirection = LunarCalendar.palaceOf(ChonNgay.birthYear - sinhEvenInt, ChonNgay.gender, true);
		int gender = ChonNgay.gender;
		// amt4 is the last filled index of ngoaiCung and ngoaiPalaceName, with -1 meaning empty.
		int amt4 = -1;
		int yAmount;
		int bProfit;
		int GNB;
		// Each block gives every yAmount a (bProfit, GNB) pair. gender 0 keeps a palace for
		// categories 0 and 1 when the sum is at least 0, and gender 1 keeps it when bProfit is
		// above 0; category 3 takes the complement.
		if (genderDirection == 0) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = -2;
					GNB = 4;
				}

				if (yAmount == 1) {
					bProfit = 1;
					GNB = 0;
				}

				if (yAmount == 2) {
					bProfit = 0;
					GNB = -1;
				}

				if (yAmount == 3) {
					bProfit = 3;
					GNB = -3;
				}

				if (yAmount == 4) {
					bProfit = 4;
					GNB = -2;
				}

				if (yAmount == 5) {
					bProfit = 2;
					GNB = 3;
				}

				if (yAmount == 6) {
					bProfit = -3;
					GNB = 2;
				}

				if (yAmount == 7) {
					bProfit = -1;
					GNB = 1;
				}

				// Example for block 0 with gender 0: yAmount 0 has -2 + 4 = 2 ≥ 0, so "Càn" is
				// kept with "Theo Bát trạch là: Lục sát, Bát Tự: Sinh khí - Thứ cát (2). ".
				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 1) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = 2;
					GNB = 2;
				}

				if (yAmount == 1) {
					bProfit = -3;
					GNB = 3;
				}

				if (yAmount == 2) {
					bProfit = 4;
					GNB = 1;
				}

				if (yAmount == 3) {
					bProfit = -1;
					GNB = -2;
				}

				if (yAmount == 4) {
					bProfit = 0;
					GNB = -3;
				}

				if (yAmount == 5) {
					bProfit = -2;
					GNB = 0;
				}

				if (yAmount == 6) {
					bProfit = 1;
					GNB = 4;
				}

				if (yAmount == 7) {
					bProfit = 3;
					GNB = -1;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 2) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = 0;
					GNB = -3;
				}

				if (yAmount == 1) {
					bProfit = 3;
					GNB = -1;
				}

				if (yAmount == 2) {
					bProfit = -2;
					GNB = 0;
				}

				if (yAmount == 3) {
					bProfit = 1;
					GNB = 4;
				}

				if (yAmount == 4) {
					bProfit = 2;
					GNB = 2;
				}

				if (yAmount == 5) {
					bProfit = 4;
					GNB = 1;
				}

				if (yAmount == 6) {
					bProfit = -1;
					GNB = -2;
				}

				if (yAmount == 7) {
					bProfit = -3;
					GNB = 3;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 3) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = -1;
					GNB = -2;
				}

				if (yAmount == 1) {
					bProfit = 4;
					GNB = 1;
				}

				if (yAmount == 2) {
					bProfit = -3;
					GNB = 3;
				}

				if (yAmount == 3) {
					bProfit = 2;
					GNB = 2;
				}

				if (yAmount == 4) {
					bProfit = 1;
					GNB = 4;
				}

				if (yAmount == 5) {
					bProfit = 3;
					GNB = -1;
				}

				if (yAmount == 6) {
					bProfit = 0;
					GNB = -3;
				}

				if (yAmount == 7) {
					bProfit = -2;
					GNB = 0;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 4) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = 2;
					GNB = -1;
				}

				if (yAmount == 1) {
					bProfit = -3;
					GNB = -3;
				}

				if (yAmount == 2) {
					bProfit = 4;
					GNB = 4;
				}

				if (yAmount == 3) {
					bProfit = -1;
					GNB = 0;
				}

				if (yAmount == 4) {
					bProfit = 0;
					GNB = 3;
				}

				if (yAmount == 5) {
					bProfit = -2;
					GNB = -2;
				}

				if (yAmount == 6) {
					bProfit = 1;
					GNB = 1;
				}

				if (yAmount == 7) {
					bProfit = 3;
					GNB = 2;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 5) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = 1;
					GNB = 3;
				}

				if (yAmount == 1) {
					bProfit = -2;
					GNB = 2;
				}

				if (yAmount == 2) {
					bProfit = 3;
					GNB = -2;
				}

				if (yAmount == 3) {
					bProfit = 0;
					GNB = 1;
				}

				if (yAmount == 4) {
					bProfit = -1;
					GNB = -1;
				}

				if (yAmount == 5) {
					bProfit = -3;
					GNB = 4;
				}

				if (yAmount == 6) {
					bProfit = 2;
					GNB = 0;
				}

				if (yAmount == 7) {
					bProfit = 4;
					GNB = -3;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 6) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = 4;
					GNB = 0;
				}

				if (yAmount == 1) {
					bProfit = -1;
					GNB = 4;
				}

				if (yAmount == 2) {
					bProfit = 2;
					GNB = -3;
				}

				if (yAmount == 3) {
					bProfit = -3;
					GNB = -1;
				}

				if (yAmount == 4) {
					bProfit = -2;
					GNB = 1;
				}

				if (yAmount == 5) {
					bProfit = 0;
					GNB = 2;
				}

				if (yAmount == 6) {
					bProfit = 3;
					GNB = 3;
				}

				if (yAmount == 7) {
					bProfit = 1;
					GNB = -2;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 7) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = 3;
					GNB = -1;
				}

				if (yAmount == 1) {
					bProfit = 0;
					GNB = -3;
				}

				if (yAmount == 2) {
					bProfit = 1;
					GNB = 4;
				}

				if (yAmount == 3) {
					bProfit = -2;
					GNB = 0;
				}

				if (yAmount == 4) {
					bProfit = -3;
					GNB = 3;
				}

				if (yAmount == 5) {
					bProfit = -1;
					GNB = -2;
				}

				if (yAmount == 6) {
					bProfit = 4;
					GNB = 1;
				}

				if (yAmount == 7) {
					bProfit = 2;
					GNB = 2;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		if (genderDirection == 8) {
			for (yAmount = 0; yAmount <= 7; ++yAmount) {
				GNB = 7;
				bProfit = 7;
				if (yAmount == 0) {
					bProfit = -3;
					GNB = 1;
				}

				if (yAmount == 1) {
					bProfit = 2;
					GNB = -2;
				}

				if (yAmount == 2) {
					bProfit = -1;
					GNB = 2;
				}

				if (yAmount == 3) {
					bProfit = 4;
					GNB = 3;
				}

				if (yAmount == 4) {
					bProfit = 3;
					GNB = 0;
				}

				if (yAmount == 5) {
					bProfit = 1;
					GNB = -3;
				}

				if (yAmount == 6) {
					bProfit = -2;
					GNB = -1;
				}

				if (yAmount == 7) {
					bProfit = 0;
					GNB = 4;
				}

				if (cateType < 3 && (gender == 0 && bProfit + GNB >= 0 || gender == 1 && bProfit > 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}

				if (cateType == 3 && (gender == 0 && bProfit + GNB < 0 || gender == 1 && bProfit <= 0)) {
					++amt4;
					ngoaiCung[amt4] = describeStars(bProfit, GNB, starName);
					ngoaiPalaceName[amt4] = palaceName[yAmount];
				}
			}
		}

		// Reused as the last filled index of tamNguyen, starting before slot 0.
		int st = -1;
		// the partner's palace is computed for the opposite gender
		int partnerGender = 1;
		if (gender == 1) {
			partnerGender = 0;
		}

		switch (cateType) {
			case 0:
				// offset spans 24 years before and after the owner. Adding 60 before % 60 keeps
				// the partner's cycle index non-negative, since offset is at least -24.
				for (int offset = -24; offset <= 24; ++offset) {
					if (hasFiveClash(cycleIndex, (cycleIndex + offset + 60) % 60)
							&& isHarmony(cycleIndex, (cycleIndex + offset + 60) % 60)) {
						// Uses the same shifted birth year as the owner's palace, moved by offset.
						int palace = LunarCalendar.palaceOf(ChonNgay.birthYear - sinhEvenInt + offset, partnerGender,
								true);
						// Ngũ Trung (4) is mapped to Khôn (1) for a female partner and Cấn (7) for
						// a male one, so that it can match a name from palaceName.
						if (partnerGender == 0 && palace == 4) {
							palace = 1;
						}

						if (partnerGender == 1 && palace == 4) {
							palace = 7;
						}

						for (int k = 0; k <= amt4; ++k) {
							if (baTuPlaceName[palace].compareTo(ngoaiPalaceName[k]) == 0) {
								++st;
								// Adding 30 and 24, multiples of 10 and 12, keeps the indices
								// non-negative without changing the stem or branch. Callers pass
								// ChonNgay.cycleIndex, so these names refer to the same partner
								// year as the filters. The shown year is the unshifted birthYear +
								// offset; for example, 1990 with offset -3 gives 1987.
								String yearText = LunarCalendar.stems[(offset + ChonNgay.cycleIndex + 30) % 10] + " "
										+ LunarCalendar.earthlyAbbrev[(offset + ChonNgay.cycleIndex + 24) % 12]
										+ ", sinh năm " + (ChonNgay.birthYear + offset) + ", cung "
										+ baTuPlaceName[palace];
								tamNguyen[st] = yearText + ": " + ngoaiCung[k];
							}
						}
					}
				}
				break;
			case 1:
				for (int offset = -24; offset <= 24; ++offset) {
					// Category 1 uses the same two-part test as in buildAgeList; only the palace
					// lookup is moved ahead of the inner test.
					if (!hasFiveClash(cycleIndex, (cycleIndex + offset + 60) % 60)
							|| !isHarmony(cycleIndex, (cycleIndex + offset + 60) % 60)) {
						int palace = LunarCalendar.palaceOf(ChonNgay.birthYear - sinhEvenInt + offset, partnerGender,
								true);
						if ((hasFiveClash(cycleIndex, (cycleIndex + offset + 60) % 60)
								&& !isSixOpposition(cycleIndex, (cycleIndex + offset + 60) % 60))
								|| (!hasSixOrFourClash(cycleIndex, (cycleIndex + offset + 60) % 60)
								&& isHarmony(cycleIndex, (cycleIndex + offset + 60) % 60))) {
							if (partnerGender == 0 && palace == 4) {
								palace = 1;
							}

							if (partnerGender == 1 && palace == 4) {
								palace = 7;
							}

							for (int k = 0; k <= amt4; ++k) {
								if (baTuPlaceName[palace].compareTo(ngoaiPalaceName[k]) == 0) {
									++st;
									String yearText = LunarCalendar.stems[(offset + ChonNgay.cycleIndex + 30) % 10]
											+ " " + LunarCalendar.earthlyAbbrev[(offset + ChonNgay.cycleIndex + 24) % 12]
											+ ", sinh năm " + (ChonNgay.birthYear + offset) + ", cung "
											+ baTuPlaceName[palace];
									tamNguyen[st] = yearText + ": " + ngoaiCung[k];
								}
							}
						}
					}
				}
				break;
			case 3:
				// Category 3 takes opposed branches or stems four or six apart, as in
				// buildAgeList.
				for (int offset = -24; offset <= 24; ++offset) {
					if (isSixOpposition(cycleIndex, (cycleIndex + offset + 60) % 60)
							|| hasSixOrFourClash(cycleIndex, (cycleIndex + offset + 60) % 60)) {
						int palace = LunarCalendar.palaceOf(ChonNgay.birthYear - sinhEvenInt + offset, partnerGender,
								true);
						if (partnerGender == 0 && palace == 4) {
							palace = 1;
						}

						if (partnerGender == 1 && palace == 4) {
							palace = 7;
						}

						for (int k = 0; k <= amt4; ++k) {
							if (baTuPlaceName[palace].compareTo(ngoaiPalaceName[k]) == 0) {
								++st;
								String yearText = LunarCalendar.stems[(offset + ChonNgay.cycleIndex + 30) % 10] + " "
										+ LunarCalendar.earthlyAbbrev[(offset + ChonNgay.cycleIndex + 24) % 12]
										+ ", sinh năm " + (ChonNgay.birthYear + offset) + ", cung "
										+ baTuPlaceName[palace];
								tamNguyen[st] = yearText + ": " + ngoaiCung[k];
							}
						}
					}
				}
				break;
			default:
				break;
		}

		String spouse = " vợ ";
		if (gender == 1) {
			spouse = " chồng ";
		}

		// The fallback also states that the search covered only a 24-year gap.
		if (tamNguyen[0].length() == 0) {
			if (cateType == 0) {
				tamNguyen[0] = "Không có tuổi" + spouse + "tốt trong vòng lệch 24 tuổi";
			}

			if (cateType == 1) {
				tamNguyen[0] = "Không có tuổi" + spouse + "vừa trong vòng lệch 24 tuổi";
			}

			if (cateType == 3) {
				tamNguyen[0] = "Không có tuổi" + spouse + "xấu trong vòng lệch 24 tuổi";
			}

			if (CalendarCanvas.asciiMode == 0) {
				tamNguyen[0] = CalendarCanvas.removeAccents(tamNguyen[0], 0);
			}
		}

		// Entries are contiguous from slot 0, so count is the number of entries, or 1 for the
		// fallback.
		int count = 0;

		for (int idx = 0; idx < tamNguyen.length; ++idx) {
			if (tamNguyen[idx].length() > 2) {
				++count;
			}
		}

		// A second palace for the owner is computed with the last flag false; it is shown in the
		// header beside genderDirection.
		int baTuPalace = LunarCalendar.palaceOf(ChonNgay.birthYear - sinhEvenInt, gender, false);
		Vector lines = new Vector();
		// The header uses the same Ngũ Trung remapping as the partner loop, but by the owner's
		// gender. This is safe to do here because the loops above have already used
		// genderDirection.
		if (gender == 0) {
			if (genderDirection == 4) {
				genderDirection = 1;
			}

			if (baTuPalace == 4) {
				baTuPalace = 1;
			}
		}

		if (gender == 1) {
			if (genderDirection == 4) {
				genderDirection = 7;
			}

			if (baTuPalace == 4) {
				baTuPalace = 7;
			}
		}

		lines.addElement("Chủ sự: Bát Trạch cung " + baTuPlaceName[genderDirection] + ", Bát Tự cung "
				+ baTuPlaceName[baTuPalace] + " có các tuổi:¶ ");

		// Each entry gets a "+ " prefix, so the SMS builder starts a new line for it, and a
		// trailing '¶ ' mark.
		for (int idx = 0; idx < count; ++idx) {
			lines.addElement("+ " + tamNguyen[idx] + "¶ ");
		}

		// As in buildAgeList, the method note and the '*' hint are added only to the bad-age list.
		if (cateType == 3) {
			lines.addElement("¶ ");
			lines.addElement("+ Đây là phương pháp chọn tuổi kết hôn theo Bát Tự và Bát trạch cung (tài liệu do nhà sư Quảng Đức phổ biến). Tác giả kết hợp với sự lựa chọn sinh khắc âm dương của Thiên can và Địa chi nữa.¶ ");
			lines.addElement("! Nhấn phím (*) xem tuổi hợp hôn theo cung ký sinh. ");
		}

		return lines;
	}
}
