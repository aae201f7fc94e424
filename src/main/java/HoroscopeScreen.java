/*
 * Lets the user key in a solar birth date and then pages through three blocks of zodiac text
 * picked by that date's day and month. On the entry page (page 0), digit keys and the arrow keys
 * edit the day, month or year field named by selectedField, and each key press ends by wrapping
 * the date back into a valid range. The view action (a command or the right soft key) calls
 * showDetails, which advances page through 1, 2 and 3. It builds that page's text from
 * getZodiacText and wraps it into lines, which paint draws under a title with scrollOffset as the
 * first visible line. The send key joins the current lines, headed by the title last set in paint,
 * into one message and passes it to ChonNgay.showSmsForm.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HoroscopeScreen extends Canvas implements CommandListener {
	/**
	 * Both are read once in the constructor, after the full-screen mode is set, and every layout
	 * position in paint is worked out from them.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * These starting values last only until the constructor replaces them with the solar date of
	 * CalendarCanvas.birthDayNumber, and they remain if that step throws.
	 */
	private int day = 2;
	private int month = 10;
	private int year = 1982;
	/**
	 * Index in lines of the first row drawn on a result page. The up and down keys keep it from 0
	 * to lines.size() - visibleLines, and showDetails resets it to 0 for each new page.
	 */
	private int scrollOffset = 0;
	// 0 = day, 1 = month, 2 = year
	private int selectedField = 0;
	/**
	 * Passed to CalendarCanvas.fillBackground only when there is no offscreen image. It starts
	 * from CalendarCanvas.bgColor and steps through 0..7 with each right key press on any page.
	 */
	private int backgroundMode = 0;
	/**
	 * Static bold large system font used for the date box, the heading and the date digits. All
	 * date box widths in paint are measured with this font.
	 */
	private static Font dateFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private Font mainFont;
	private Font subFont;
	/**
	 * The 16 holds only until the constructor replaces it with mainFont's height. It sets the row
	 * pitch for the result lines and the placement of the prompt.
	 */
	private int lineHeight = 16;
	/**
	 * Field initializers run before the constructor body, so screenHeight is still 0 here and this
	 * starts as 0 / 16 = 0. The constructor then recomputes the real count.
	 */
	private int visibleLines = screenHeight / lineHeight;
	/**
	 * commandAction tells the two commands apart only by type: a BACK command goes back, and any
	 * other command is passed to showDetails with its label.
	 */
	private Command backCommand = AppUtils.makeCommand("Trở về", false);
	private Command viewCommand = AppUtils.makeCommand("Xem", true);
	/**
	 * Soft-key captions that paint draws only in full-screen mode, where no Command objects are
	 * added. viewLabel is also run through removeAccents and handed to showDetails when the right
	 * soft key is pressed.
	 */
	private String backLabel = "Trở về";
	private String viewLabel = "Xem";
	/**
	 * paint sets this from page on every result-page repaint. keyPressed then uses it as the
	 * message heading, so the send key always gets the title of the page last drawn.
	 */
	private String title = "";
	// 0 = date entry, 1..3 = result pages
	private int page = 0;
	/**
	 * Wrapped rows produced by CalendarCanvas.wrapText. Rows may still hold the '¶' mark, which is
	 * turned into a space when drawn or sent. The vector is replaced only when a new result page
	 * is built, so it keeps the old text after going back to page 0.
	 */
	private Vector lines = new Vector();

	/**
	 * Sets up fonts, screen size and input handling, then loads the stored birth date into the
	 * three date fields.
	 */
	public HoroscopeScreen() {
		// Everything runs in one try block. If a step throws, for example mainFont being null at
		// getHeight, the later steps are skipped: visibleLines stays 0 and the date keeps its
		// default values.
		try {
			mainFont = CalendarCanvas.mainFont;
			subFont = CalendarCanvas.secondaryFont;
			// Full-screen mode is set before getWidth and getHeight are read, so the stored size
			// matches the area that paint actually draws on.
			setFullScreenMode(CalendarCanvas.fullScreen);
			screenWidth = getWidth();
			screenHeight = getHeight();
			lineHeight = mainFont.getHeight();
			// One row is held back for the title, so a 320-pixel screen with 20-pixel lines gives
			// 320 / 20 - 1 = 15 text rows.
			visibleLines = screenHeight / lineHeight - 1;
			// Outside full-screen mode the platform shows these commands and commandAction handles
			// them. In full-screen mode the same actions come from the soft-key branch in
			// keyPressed, and drawSoftKeys draws the captions.
			if (!CalendarCanvas.fullScreen) {
				addCommand(viewCommand);
				addCommand(backCommand);
				setCommandListener(this);
			}

			// setDate must run before the three reads below, because the solarYear, solarMonth and
			// solarDay fields are read right after it.
			LunarCalendar.setDate(CalendarCanvas.birthDayNumber);
			year = LunarCalendar.solarYear;
			month = LunarCalendar.solarMonth;
			day = LunarCalendar.solarDay;
			backgroundMode = CalendarCanvas.bgColor;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only the label "Xem" does anything beyond a repaint. Each such call moves to the next result
	 * page, wrapping from 3 back to 1, so from page 0 it opens page 1. It then rebuilds lines from
	 * the current day and month.
	 */
	private void showDetails(String label) {
		String text = "";
		if (label.equals("Xem")) {
			String signName = getZodiacText(day, month, 0);
			scrollOffset = 0;
			// page counts up from its current value, so a later press continues the cycle (1, 2,
			// 3, 1, ...). Coming from page 0 it always lands on page 1.
			page++;
			if (page > 3)
				page = 1;
			if (page == 1)
				text = "+ Bạn thuộc cung " + signName + ".¶ + Bạn có ưu điểm là: "
						+ getZodiacText(day, month, 1) + ".¶ + Nhược điểm là: "
						+ getZodiacText(day, month, 2);
			// The sign name is cut just before the space that precedes its first "-". For a name
			// "AB - CD", indexOf("-") is 3 and substring(0, 2) gives "AB".
			if (page == 2)
				text = "+ Với người cung " + signName.substring(0, signName.indexOf("-") - 1) + ":¶ "
						+ getZodiacText(day, month, 3);
			if (page == 3)
				text = "+ Nghề nghiệp:¶ "
						+ getZodiacText(day, month, 4)
						+ "¶ + Thói quen Bạn nên có:¶ "
						+ getZodiacText(day, month, 5);
			// The text is wrapped to screenWidth - 3 because rows are drawn from x = 2 and the
			// scrollbar sits at screenWidth - 2.
			lines = CalendarCanvas.wrapText(text.concat(". "), mainFont, screenWidth - 3);
		}
		
		// This runs even when the label does not match, so a command with any other label only
		// redraws the screen.
		repaint();
	}

	/**
	 * Handles the platform commands that are used when the screen is not full-screen.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		int type = command.getCommandType();
		String label = command.getLabel();
		// BACK on the entry page leaves this screen: renderBackground(false) runs first, then
		// CalendarCanvas.currentScreen is shown. On a result page BACK only returns to date entry.
		// Any other command goes to showDetails, where only the label "Xem" counts.
		if (type == Command.BACK) {
			if (page == 0) {
				CalendarCanvas.renderBackground(false);
				Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
			} else {
				page = 0;
				repaint();
			}
		} else
			showDetails(label);
	}

	/**
	 * Builds the selected field digit by digit. A digit is appended while the field's old value
	 * stays under a limit; otherwise the field restarts at that digit. For example, day 2 then 8
	 * gives 28, and day 12 then 4 gives 4. The result can be out of range; the clamp at the end of
	 * keyPressed corrects it.
	 */
	private void appendDigit(int digit) {
		if (selectedField == 0) {
			// The test uses the old value. Day 3 followed by 5 passes (30 <= 31) and gives 35,
			// which the end-of-key clamp then turns into 1.
			if (day * 10 <= 31)
				day = day * 10 + digit;
			else
				day = digit;
		}
		if (selectedField == 1) {
			// Only a month of 1 or below can take a second digit (1 * 10 + 1 = 11 < 12). So 1 then
			// 2 gives 12, 1 then 5 gives 15 (clamped to 1), and 2 then 3 restarts at 3.
			if (month * 10 + 1 < 12)
				month = month * 10 + digit;
			else
				month = digit;
		}
		// Appends while the old year is at most 999, so 198 then 2 gives 1982. A fifth digit
		// restarts the year, so 1982 then 5 gives 5.
		if (selectedField == 2)
			if (year * 10 <= 9999)
				year = year * 10 + digit;
			else
				year = digit;
	}

	/**
	 * Key releases are ignored, so all input is handled on press.
	 */
	protected final void keyReleased(int keyCode) {

	}

	/**
	 * Handles input in a fixed order. The send key and the full-screen soft keys return at once.
	 * Digits act only on page 0. Arrow and fire actions follow. The last step clamps the date back
	 * into a valid range while on page 0.
	 */
	protected final void keyPressed(int keyCode) {
		// The send key works on every page, including date entry, where lines may still hold the
		// last result page or be empty.
		if (keyCode == CalendarCanvas.sendKey) {
			String message = "";
			// With no wrapped lines the message stays "", so an empty form is opened.
			if (lines.size() > 0) {
				message = title + ":\n"
						+ lines.elementAt(0).toString().replace('¶', ' ').trim();
				// Rows are trimmed and joined. A row starting with '-' or '+' begins a new message
				// line, and any other row is joined to the previous one with a space, which undoes
				// the soft wraps. Rows that are empty after trimming add nothing.
				for (int i = 1; i < lines.size(); i++) {
					String line;
					if ((line = lines.elementAt(i).toString()
							.replace('¶', ' ').trim()).length() > 0)
						if (line.charAt(0) == '-' || line.charAt(0) == '+')
							line = "\n" + line;
						else
							line = " " + line;
					message = message + line;

				}

			}
			// showSmsForm receives this canvas along with the message, and the return skips all
			// other key handling for this press.
			ChonNgay.showSmsForm(message, this);
			return;
		}
		// The soft keys are read only in full-screen mode, where no Command objects exist. The
		// left key mirrors BACK in commandAction, and the right key acts as the view command.
		if (CalendarCanvas.fullScreen
				&& (keyCode == CalendarCanvas.leftSoftKey || keyCode == CalendarCanvas.rightSoftKey)) {
			if (keyCode == CalendarCanvas.leftSoftKey) {
				if (page == 0) {
					CalendarCanvas.renderBackground(false);
					Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
				} else {
					page = 0;
					repaint();
				}
				return;
			}
			// The result of removeAccents(viewLabel, 0) is the value compared against "Xem" in
			// showDetails.
			showDetails(CalendarCanvas.removeAccents(viewLabel, 0));
			return;
		}
		// The key codes 48..57 are the character codes of '0'..'9', which are also
		// Canvas.KEY_NUM0..KEY_NUM9. The game-action switch below still runs for these keys.
		if (page == 0)
			switch (keyCode) {
			case 48: // '0'
				appendDigit(0);
				repaint();
				break;

			case 49: // '1'
				appendDigit(1);
				repaint();
				break;

			case 50: // '2'
				appendDigit(2);
				repaint();
				break;

			case 51: // '3'
				appendDigit(3);
				repaint();
				break;

			case 52: // '4'
				appendDigit(4);
				repaint();
				break;

			case 53: // '5'
				appendDigit(5);
				repaint();
				break;

			case 54: // '6'
				appendDigit(6);
				repaint();
				break;

			case 55: // '7'
				appendDigit(7);
				repaint();
				break;

			case 56: // '8'
				appendDigit(8);
				repaint();
				break;

			case 57: // '9'
				appendDigit(9);
				repaint();
				break;

			default:
				break;
			}
		// On many devices the keys 2, 4, 5, 6 and 8 also map to UP, LEFT, FIRE, RIGHT and DOWN.
		// Each case skips its matching KEY_NUM so that typing a digit does not also step the field
		// or move the scroll.
		switch (getGameAction(keyCode)) {
		case Canvas.DOWN:
			if (keyCode != Canvas.KEY_NUM8) {
				// Scrolling happens only when there are more rows than fit on screen. With 20 rows
				// and 15 visible, scrollOffset stops at 20 - 15 = 5.
				if (page != 0)
					if (lines.size() > visibleLines) {
						if (++scrollOffset > lines.size() - visibleLines)
							scrollOffset = lines.size() - visibleLines;
					}
				// On the entry page, DOWN lowers the selected field by one. The range check at the
				// end of the method wraps it, so day 1 becomes the last day of the month.
				if (page == 0)
					if (selectedField == 0)
						day--;
					else if (selectedField == 1)
						month--;
					else if (selectedField == 2)
						year--;

				repaint();
			}
			break;

		case Canvas.UP:
			if (keyCode != Canvas.KEY_NUM2) {
				if (page != 0) {
					// On a result page, UP moves up one row and stops at 0. On page 0, UP raises
					// the selected field and relies on the same end-of-key wrap.
					if (--scrollOffset < 0)
						scrollOffset = 0;
				}
				if (page == 0) {
					if (selectedField == 0)
						day++;
					else if (selectedField == 1)
						month++;
					else if (selectedField == 2)
						year++;
				}
				repaint();
			}
			break;

		// RIGHT moves the field selection on page 0, cycling day, month, year and back to day.
		case Canvas.RIGHT:
			if (keyCode != Canvas.KEY_NUM6) {

				// The && short-circuits, so selectedField changes only on page 0.
				if (page == 0 && ++selectedField > 2)
					selectedField = 0;

				// This runs on every page. The new background shows only when
				// CalendarCanvas.offscreen is null, because paint otherwise draws that image
				// instead.
				backgroundMode++;if (backgroundMode > 7)
					backgroundMode = 0;
				repaint();
			}
			break;

		// LEFT moves the field selection the other way, from year to month to day and back to
		// year. It does not touch the background.
		case Canvas.LEFT:
			if (keyCode != Canvas.KEY_NUM4) {
				if (page == 0 && --selectedField < 0)
					selectedField = 2;
				repaint();
			}
			break;

		// FIRE reloads the stored birth date on any page, throwing away whatever was typed.
		case Canvas.FIRE:
			if (keyCode != Canvas.KEY_NUM5) {
				LunarCalendar.setDate(CalendarCanvas.birthDayNumber);
				year = LunarCalendar.solarYear;
				month = LunarCalendar.solarMonth;
				day = LunarCalendar.solarDay;
				repaint();
			}
			break;
		}
		// Month is fixed before day so that daysInMonth gets a month in 1..12. For example, with
		// 31/01 and UP on the month, the month becomes 2, and day 31 is more than February's days,
		// so the day becomes 1.
		if (page == 0) {
			if (month > 12)
				month = 1;
			if (month == 0)
				month = 12;
			if (year == 0)
				year = 1;
			// A day of 0 or below wraps to the month's last day, and a day past the end wraps to
			// 1. This is what makes stepping and typing the day cyclic.
			if (day <= 0)
				day = CalendarUtil.daysInMonth(month, year);
			if (day > CalendarUtil.daysInMonth(month, year))
				day = 1;
		}
	}

	/**
	 * Draws either a result page (title, rows, scrollbar) or the date entry page (highlighted date
	 * box, prompt, heading, hints), and in full-screen mode the soft keys on top.
	 */
	protected final void paint(Graphics g) {
		g.setFont(mainFont);
		// Anchor 20 is TOP|LEFT, so the cached image covers the screen from the top-left corner.
		// Without it the background comes from backgroundMode.
		if (CalendarCanvas.offscreen != null)
			g.drawImage(CalendarCanvas.offscreen, 0, 0, 20);
		else
			CalendarCanvas.fillBackground(g, screenWidth, screenHeight, backgroundMode);
		// Result page: the title is chosen from page here and stored in the field that the send
		// key reads.
		if (page != 0) {
			g.setColor(0, 255, 255);
			g.setFont(mainFont);
			if (page == 1)
				title = "Cung mạng";
			if (page == 2)
				title = "Cố vấn";
			if (page == 3)
				title = "Nghề, thói quen";
			// When asciiMode is 0 the title is drawn without accents. Anchor 17 is TOP|HCENTER, so
			// it is centred on the top row.
			if (CalendarCanvas.asciiMode == 0)
				title = CalendarCanvas.removeAccents(title, 0);
			g.drawString(title, screenWidth / 2, 0, 17);
			g.setColor(128, 128, 128);
			// The line is drawn one pixel above the bottom of the first row, which separates the
			// title from the text rows.
			g.drawLine(0, g.getFont().getHeight() - 1, screenWidth, g.getFont().getHeight() - 1);
			g.setColor(255, 255, 255);
			// Screen row f + 1 shows lines[f + scrollOffset], with row 0 left for the title. The
			// size check leaves rows blank past the end of the text.
			for (int f = 0; f <= visibleLines - 1; f++) {
				if (f + scrollOffset < lines.size())
					g.drawString(lines.elementAt(f + scrollOffset).toString().replace('¶', ' '), 2, lineHeight * (f + 1), 20);
			}

			// The scrollbar is given the same scrollOffset, line count and visible count that the
			// key handling clamps against, so its position matches the rows drawn.
			CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 }, scrollOffset, lines.size(), visibleLines, screenWidth - 2, lineHeight, lineHeight, screenHeight, 16);

			if (!ChonNgay.showAdvice)
				CalendarCanvas.drawPatternBackground(g);
		} else {
			// The widths are measured on "99" and "99/99/9999", so the box fits a two-digit day
			// and month and a four-digit year. Each field starts one digitWidth + slashWidth
			// further right.
			int digitWidth = dateFont.stringWidth("99");
			int dateWidth = dateFont.stringWidth("99/99/9999");
			int slashWidth = dateFont.stringWidth("/");
			int fontHeight = dateFont.getHeight();
			g.setColor(0);
			// A black outline is drawn one pixel outside the box, and then the box is filled
			// white.
			g.drawRect((screenWidth - dateWidth) / 2 - 1, screenHeight / 2 - 1, dateWidth, fontHeight);
			g.setColor(255, 255, 255);
			g.fillRect((screenWidth - dateWidth) / 2, screenHeight / 2, dateWidth, fontHeight);
			g.setColor(0);
			// The selected field gets a black block, two digits wide for day or month and four
			// digits wide for year. Its digits are redrawn in white further down so they show in
			// inverted colours.
			if (selectedField == 0)
				g.fillRect((screenWidth - dateWidth) / 2, screenHeight / 2, digitWidth, fontHeight);
			if (selectedField == 1)
				g.fillRect((screenWidth - dateWidth) / 2 + digitWidth + slashWidth, screenHeight / 2, digitWidth, fontHeight);
			if (selectedField == 2)
				g.fillRect((screenWidth - dateWidth) / 2 + 2 * (digitWidth + slashWidth), screenHeight / 2, 2 * digitWidth, fontHeight);
			g.setFont(mainFont);
			g.setColor(255, 255, 255);
			String prompt = "Nhập ngày sinh (DL)";
			if (CalendarCanvas.asciiMode == 0)
				prompt = CalendarCanvas.removeAccents(prompt, 0);
			g.drawString(prompt, screenWidth / 2, screenHeight / 2 - 3 * lineHeight / 2, 17);
			g.setFont(dateFont);
			// Every field is first drawn in black with its trailing slash. The selected field is
			// then drawn again in white over its black block.
			g.setColor(0);
			String dayText = day + "";
			String monthText = month + "";
			String yearText = year + "";
			// Zero-padding is applied so the day and month always show two digits.
			if (day < 10)
				dayText = "0" + day;
			if (month < 10)
				monthText = "0" + month;
			// The later checks override the earlier ones, giving four year digits. For example,
			// year 5 becomes "0005" and year 42 becomes "0042".
			if (year < 1000)
				yearText = "0" + year;
			if (year < 100)
				yearText = "00" + year;
			if (year < 10)
				yearText = "000" + year;
			g.drawString(dayText + "/", (screenWidth - dateWidth) / 2, screenHeight / 2, 20);
			g.drawString(monthText + "/", (screenWidth - dateWidth) / 2 + digitWidth + slashWidth, screenHeight / 2, 20);
			g.drawString(yearText, (screenWidth - dateWidth) / 2 + 2 * (digitWidth + slashWidth), screenHeight / 2, 20);
			// Only the digits are redrawn, so the slash after a selected day or month stays black.
			g.setColor(255, 255, 255);
			if (selectedField == 0)
				g.drawString(dayText, (screenWidth - dateWidth) / 2, screenHeight / 2, 20);
			if (selectedField == 1)
				g.drawString(monthText, (screenWidth - dateWidth) / 2 + digitWidth + slashWidth, screenHeight / 2, 20);
			if (selectedField == 2)
				g.drawString(yearText, (screenWidth - dateWidth) / 2 + 2 * (digitWidth + slashWidth), screenHeight / 2, 20);
			g.setFont(dateFont);
			g.setColor(255, 255, 255);
			// In ASCII mode a fixed unaccented heading is used, while the prompt and the hints go
			// through removeAccents.
			String heading = "CHIÊM TINH";
			if (CalendarCanvas.asciiMode == 0)
				heading = "CHIEM TINH";
			g.drawString(heading, screenWidth / 2, 0, 17);
			g.drawString("HOROSCOPE", screenWidth / 2, lineHeight, 17);
			g.setFont(subFont);
			g.setColor(0, 255, 255);
			// These hints pass asciiMode straight to removeAccents rather than testing it here.
			// They sit two and three subFont rows above the bottom edge.
			g.drawString(CalendarCanvas.removeAccents("\u25b2\u25bc: Tăng giảm", CalendarCanvas.asciiMode), screenWidth / 2,
					screenHeight - subFont.getHeight() * 2, 17);
			g.drawString(CalendarCanvas.removeAccents("Nhập bằng phím số", CalendarCanvas.asciiMode), screenWidth / 2,
					screenHeight - subFont.getHeight() * 3, 17);
		}
		// The soft keys are drawn last so they sit above either page.
		if (CalendarCanvas.fullScreen)
			CalendarCanvas.drawSoftKeys(g, backLabel, viewLabel, screenHeight, screenWidth);
	} 

	/**
	 * Finds which birthday row holds the given day and month and returns column index of the
	 * matching text row. Both tables share the same row order. Returns "" if no row matches.
	 */
	private static String getZodiacText(int day, int month, int index) {
		String result = "";
		// start day, start month, end day, end month of each sign
		int[][] birthday = new int[][] {
				{ 21, 3, 20, 4 },
				{ 21, 4, 21, 5 },
				{ 22, 5, 21, 6 },
				{ 22, 6, 22, 7 },
				{ 23, 7, 22, 8 },
				{ 23, 8, 22, 9 },
				{ 23, 9, 22, 10 },
				{ 23, 10, 22, 11 },
				{ 23, 11, 21, 12 },
				{ 22, 12, 20, 1 },
				{ 21, 1, 18, 2 },
				{ 19, 2, 20, 3 } };

		// per sign: name, strengths, weaknesses, relations advice, careers, habits
		String standardScience[][] = { 
		{
			"D\u01af\u01a0NG C\u01afU - Ng\u01b0\u1eddi ch\u1ee7 nh\u00e2n, l\u00e3nh \u0111\u1ea1o",
			"C\u01b0\u01a1ng quy\u1ebft, ho\u1ea1t \u0111\u1ed9ng, h\u1ea5p thu nhanh, tr\u1ef1c gi\u00e1c m\u1ea1nh, trung th\u00e0nh v\u1edbi b\u1ea1n b\u00e8, v\u1ee3 (ch\u1ed3ng), c\u00f3 c\u00e1 t\u00ednh",
			"Ch\u1ee7 quan, n\u00f4ng n\u1ed5i, \u01b0\u01a1ng ng\u1ea1nh, hung h\u0103ng, n\u00f3ng n\u1ea3y, th\u00edch \u00e1p ch\u1ebf, thi\u1ebfu ki\u00ean nh\u1eabn, \u0111a c\u1ea3m, \u0111am m\u00ea",
			"- C\u01b0\u01a1ng v\u1ecb ch\u1ee7 nh\u00e2n, \u0111\u1eebng l\u00e0m ph\u00f3.\u00b6 - Ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, b\u1ea1n b\u00e8 v\u00e0 nh\u00e2n vi\u00ean hi\u1ec1n l\u00e0nh c\u00f3 cung NH\u00c2N M\u00c3 (sinh t\u1eeb 23/11 \u00f7 21/12), H\u1ea2I S\u01af (sinh t\u1eeb 23/7 \u00f7 22/8), THI\u00caN X\u1ee8NG (sinh t\u1eeb 23/9 \u00f7 22/10).\u00b6 - Tr\u00e1nh cung SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6), X\u1eec N\u1eee (sinh t\u1eeb 23/8 \u00f7 22/9), B\u1eaeC GI\u1ea2I (sinh t\u1eeb 22/6 \u00f7 22/7).\u00b6 -  Ch\u00fa \u00fd b\u1ec7nh li\u00ean quan t\u1edbi \u0111\u1ea7u v\u00e0 m\u1eb7t",
			"Y, D\u01b0\u1ee3c, Lu\u1eadt, C\u01a1 kh\u00ed, X\u00e2y d\u1ef1ng, \u0110i\u1ec7n, H\u00e0ng kh\u00f4ng, Ngh\u1ec7 thu\u1eadt, K\u1ebf to\u00e1n, Th\u01b0\u01a1ng M\u1ea1i, Qu\u00e2n \u0111\u1ed9i, C\u1ea3nh s\u00e1t, C\u00f4ng ch\u1ee9c",
			"- M\u00e0u d\u00f9ng: \u0111\u1ecf.\u00b6 - C\u01b0 tr\u00fa : ph\u1ed1 l\u1edbn.\u00b6 - Trang s\u1ee9c: kim c\u01b0\u01a1ng.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 Ba.\u00b6 - S\u1ed1 t\u1ed1t: 6 v\u00e0 7.\u00b6 - \u0110\u1ed3 d\u00f9ng h\u1ee3p: s\u1eaft.\u00b6 - Ph\u1ea3i ti\u1ebft ki\u1ec7m chi ti\u00eau" 
		},
		{
			"KIM NG\u01afU - Ng\u01b0\u1eddi trung th\u00e0nh, t\u1eadn t\u00e2m",
			"Ch\u00edn ch\u1eafn, ki\u00ean nh\u1eabn, bi\u1ebft \u0111i\u1ec1u; l\u00e0m vi\u1ec7c c\u00f3 ph\u01b0\u01a1ng ph\u00e1p, k\u1ebf ho\u1ea1ch, \u0111\u1ebfn n\u01a1i \u0111\u1ebfn ch\u1ed1n; nh\u1edb dai, t\u00ecnh c\u1ea3m, gh\u00e9t ph\u1ea3n b\u1ed9i v\u00e0 gian l\u1eadn; l\u01b0u t\u00e2m, chia s\u1ebb t\u00ecnh c\u1ea3m v\u1edbi m\u1ecdi ng\u01b0\u1eddi, l\u1ecbch s\u1ef1, duy\u00ean d\u00e1ng, c\u00f3 kh\u1ea3 n\u0103ng xoa d\u1ecbu n\u1ed7i \u0111au c\u1ee7a ng\u01b0\u1eddi kh\u00e1c",
			"Khi b\u1ecb d\u1ed3n v\u00e0o \u0111\u01b0\u1eddng c\u00f9ng hay b\u1ecb khi\u00eau kh\u00edch tr\u1ea7m tr\u1ecdng s\u1ebd c\u00f3 nh\u1eefng ph\u1ea3n \u1ee9ng quy\u1ebft li\u1ec7t v\u00e0 t\u00e1o b\u1ea1o kh\u00f4ng \u0111\u1ebfm x\u1ec9a \u0111\u1ebfn h\u1eadu qu\u1ea3 tai h\u1ea1i v\u1ec1 sau; h\u1ea5p thu ch\u1eadm, ch\u00fa tr\u1ecdng \u0111\u1eddi s\u1ed1ng v\u1eadt ch\u1ea5t; d\u1ecb \u1ee9ng v\u1edbi nh\u1eefng ch\u1ec9 tr\u00edch d\u00f9 \u0111\u00fang hay sai",
			"- L\u00e0m vi\u1ec7c c\u1ea7n m\u1eabn, n\u00ean tr\u00e1nh tr\u00f2 may r\u1ee7i phi\u00eau l\u01b0u, b\u1ea1o ph\u00e1t, h\u01b0\u1edbng v\u1ec1 ho\u1ea1t \u0111\u1ed9ng x\u00e3 h\u1ed9i.\u00b6 - Ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, c\u1ed9ng t\u00e1c c\u00f3 cung X\u1eec N\u1eee (sinh t\u1eeb 23/8 \u00f7 22/9), B\u1eaeC GI\u1ea2I (sinh t\u1eeb 22/6 \u00f7 22/7), NAM D\u01af\u01a0NG (sinh t\u1eeb 22/12 \u00f7 20/01), SONG NG\u01af (sinh t\u1eeb 19/02 \u00f7 20/03).\u00b6 - Tr\u00e1nh cung H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11), B\u1ea2O B\u00ccNH (sinh t\u1eeb 21/01 \u00f7 18/02).\u00b6 -  Ch\u00fa \u00fd b\u1ec7nh li\u00ean quan cu\u1ed1ng h\u1ecdng",
			"\u0110\u1ecba \u1ed1c, V\u0103n h\u1ecdc ngh\u1ec7 thu\u1eadt, Ng\u00e2n h\u00e0ng, Ngh\u1ec1 n\u00f4ng, Th\u01b0\u01a1ng m\u1ea1i, Y, Lu\u1eadt, Gi\u00e1o s\u01b0, Kim ho\u00e0n, H\u1ecda, H\u1ea7m m\u1ecf, May m\u1eb7c",
			"- M\u00e0u d\u00f9ng: xanh bi\u1ec3n.\u00b6 - C\u01b0 tr\u00fa : y\u00ean t\u0129nh.\u00b6 - Trang s\u1ee9c: \u0111\u00e1 sapphire.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 S\u00e1u.\u00b6 - S\u1ed1 t\u1ed1t: 1 v\u00e0 9.\u00b6 - \u0110\u1ed3 d\u00f9ng h\u1ee3p: \u0111\u1ed3ng.\u00b6 - Tr\u00e1nh s\u1ed1ng thu m\u00ecnh, c\u00f4 \u0111\u01a1n" 
		},
		{
			"SONG NAM - Ng\u01b0\u1eddi ngo\u1ea1i giao, m\u00f4i gi\u1edbi",
			"Tr\u00ed th\u1ee9c, th\u00f4ng minh, ho\u1ea1t \u0111\u1ed9ng; t\u00e2m h\u1ed3n s\u00e2u s\u1eafc, kh\u00f4n ngoan, t\u1ebf nh\u1ecb; \u01b0a t\u1ef1 do, c\u00f3 l\u00fd t\u01b0\u1edfng; l\u00e0m vi\u1ec7c khoa h\u1ecdc, nhi\u1ec1u s\u00e1ng ki\u1ebfn, h\u1ee9ng kh\u1edfi; cu\u1ed9c s\u1ed1ng nghi\u00eang v\u1ec1 tinh th\u1ea7n",
			"N\u00f3ng n\u1ea3y, thi\u1ebfu t\u1ef1 ch\u1ee7, hay c\u0103ng th\u1eb3ng, kh\u00f3 t\u00ednh v\u1edbi gia \u0111\u00ecnh; gh\u00e9t b\u1ecb r\u00e0ng bu\u1ed9c, k\u00ecm h\u00e3m; hay thay \u0111\u1ed5i, r\u1ea5t tinh qu\u00e1i",
			"m\u1edf r\u1ed9ng quan h\u1ec7 x\u00e3 h\u1ed9i; ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, c\u1ed9ng t\u00e1c c\u00f3 cung THI\u00caN X\u1ee8NG (sinh t\u1eeb 23/9 \u00f7 22/10), B\u1ea2O B\u00ccNH (sinh t\u1eeb 21/01 \u00f7 18/02), H\u1ea2I S\u01af (sinh t\u1eeb 23/7 \u00f7 22/8).\u00b6 - Tr\u00e1nh cung H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11), SONG NG\u01af (sinh t\u1eeb 19/02 \u00f7 20/03).\u00b6 -  N\u00ean ch\u00fa \u00fd b\u1ec7nh \u1edf ph\u1ebf qu\u1ea3n, th\u01b0\u01a1ng t\u00edch \u1edf c\u00e1nh tay v\u00e0 b\u00e0n tay",
			"Bu\u00f4n b\u00e1n, m\u00f4i gi\u1edbi, Ngo\u1ea1i giao, Ki\u1ebfn tr\u00fac, V\u0103n s\u0129, Nh\u1ea1c s\u0129, Y, D\u01b0\u1ee3c, Lu\u1eadt, In \u1ea5n, H\u00e0ng kh\u00f4ng, Du l\u1ecbch, V\u1eadn t\u1ea3i, M\u1ef9 thu\u1eadt, K\u1ef9 ngh\u1ec7",
			"- M\u00e0u d\u00f9ng: b\u1ea1c ho\u1eb7c x\u00e1m.\u00b6 - C\u01b0 tr\u00fa : cao r\u00e1o.\u00b6 - Trang s\u1ee9c: ng\u1ecdc th\u1ea1ch qu\u00fd.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 T\u01b0.\u00b6 - S\u1ed1 t\u1ed1t: 3 v\u00e0 6.\u00b6 - \u0110\u1ed3 d\u00f9ng h\u1ee3p: n\u00ean \u0111\u1ec3 m\u1ed9t v\u00e0i v\u1eadt c\u00f3 th\u1ee7y ng\u00e2n tr\u00ean b\u00e0n l\u00e0m vi\u1ec7c, ph\u00f2ng ng\u1ee7 (\u0111o nhi\u1ec7t \u0111\u1ed9).\u00b6 -  N\u00ean th\u1ef1c t\u1ebf, tr\u00e1nh vi\u1ec3n v\u00f4ng h\u00e3o huy\u1ec1n" 
		},
		{
			"B\u1eaeC GI\u1ea2I - Ng\u01b0\u1eddi hy sinh, ban ph\u00e1t",
			" Gi\u1ecfi chuy\u00ean m\u00f4n, th\u00e0nh c\u00f4ng v\u1ec1 t\u00e0i ch\u00ednh; \u0111\u1ed9 l\u01b0\u1ee3ng, h\u00e0o ph\u00f3ng, th\u1eb3ng th\u1eafn, chu\u1ed9ng c\u00f4ng b\u1eb1ng, t\u1eadn t\u1ee5y v\u1edbi ng\u01b0\u1eddi th\u00e2n, th\u1ee7y chung v\u1edbi b\u1ea1n b\u00e8; \u0111a c\u1ea3m, k\u00edn \u0111\u00e1o, gh\u00e9t s\u1ef1 l\u1ed1 b\u1ecbch",
			"nhi\u1ec1u t\u1ef1 \u00e1i, k\u1ef5 ch\u1ec9 tr\u00edch, ph\u00ea ph\u00e1n d\u00f9 \u0111\u00fang hay sai; th\u00edch n\u1ecbnh h\u00f3t, khen t\u1eb7ng; nhanh xu\u1ed1ng tinh th\u1ea7n tr\u01b0\u1edbc ngh\u1ecbch c\u1ea3nh, hay lo \u00e2u, b\u1ea5t an; h\u01a1i nh\u00fat nh\u00e1t, thi\u1ebfu t\u1ef1 tin",
			"- H\u00e3y d\u1eb9p b\u1ecf t\u1ef1 \u00e1i, tr\u00e1nh x\u00fac \u0111\u1ed9ng t\u00ecnh c\u1ea3m.\u00b6 - Ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, c\u1ed9ng t\u00e1c c\u00f3 cung KIM NG\u01afU (sinh t\u1eeb 21/4 \u00f7 21/5), SONG NG\u01af (sinh t\u1eeb 19/02 \u00f7 20/03), NH\u00c2N M\u00c3 (sinh t\u1eeb 23/11 \u00f7 21/12), H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11).\u00b6 - Tr\u00e1nh cung D\u01af\u01a0NG C\u01afU (sinh t\u1eeb 21/3 \u00f7 20/4), B\u1ea2O B\u00ccNH (sinh t\u1eeb 21/01 \u00f7 18/02), THI\u00caN X\u1ee8NG (sinh t\u1eeb 23/9 \u00f7 22/10).\u00b6 -  Ch\u00fa \u00fd b\u1ec7nh li\u00ean quan \u0111\u1ebfn d\u1ea1 d\u00e0y v\u00e0 v\u00f9ng ng\u1ef1c",
			"Lu\u1eadt, Y, D\u01b0\u1ee3c, Nha, Gi\u00e1o, H\u00e0ng h\u1ea3i, Th\u01b0\u01a1ng m\u1ea1i, C\u01a1 kh\u00ed, H\u1ecda, Ngh\u1ec7 thu\u1eadt, \u0110\u1ecba \u1ed1c, Khoa h\u1ecdc k\u1ef9 thu\u1eadt",
			"- M\u00e0u d\u00f9ng: b\u1ea1c v\u00e0 tr\u1eafng.\u00b6 - C\u01b0 tr\u00fa : c\u00f3 n\u01b0\u1edbc.\u00b6 - Trang s\u1ee9c: ng\u1ecdc trai qu\u00fd.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 Hai.\u00b6 - S\u1ed1 t\u1ed1t: 3 v\u00e0 8.\u00b6 - \u0110\u1ed3 d\u00f9ng h\u1ee3p: b\u1ea1c.\u00b6 - N\u00ean h\u1ea1n ch\u1ebf h\u00f9n h\u1ea1p, ch\u1ec9 l\u00e0m \u0111\u1ed9c l\u1eadp th\u00f4i, tr\u00e1nh \u0111\u1ec3 l\u1ee3i d\u1ee5ng qu\u00e1 \u0111\u00e1ng" 
		},
		{
			"H\u1ea2I S\u01af - Ng\u01b0\u1eddi ch\u1ec9 huy, th\u1ee7 l\u0129nh",
			"Kh\u1ea3 n\u0103ng l\u00e0m vi\u1ec7c m\u00e3nh li\u1ec7t, th\u1ec3 ch\u1ea5t t\u1ed1t, \u0111\u1ed9c l\u1eadp, t\u1ef1 tin, th\u1ea7n kinh v\u1eefng, cao th\u01b0\u1ee3ng, \u0111\u00f4n h\u1eadu, d\u1ec5 tha th\u1ee9; vui v\u1ebb, ngh\u1ec7 s\u0129, gi\u00e0u t\u00ecnh c\u1ea3m, r\u1ed9ng r\u00e3i, nhi\u1ec7t t\u00ecnh, gi\u00e0u ngh\u1ecb l\u1ef1c, kh\u1ea3 n\u0103ng thuy\u1ebft ph\u1ee5c cao",
			"m\u1eb7c c\u1ea3m t\u1ef1 t\u00f4n, th\u00edch khoa tr\u01b0\u01a1ng, n\u1ed5i tr\u1ed9i h\u01a1n ng\u01b0\u1eddi; th\u00edch \u0111\u01b0\u1ee3c ch\u00fa \u00fd v\u00e0 khen t\u1eb7ng",
			"- Ph\u1ea3i l\u00e0m ch\u1ee7 nh\u00e2n, c\u1ea5p tr\u01b0\u1edfng.\u00b6 - Ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, c\u1ed9ng t\u00e1c c\u00f3 cung D\u01af\u01a0NG C\u01afU (sinh t\u1eeb 21/3 \u00f7 20/4), NH\u00c2N M\u00c3 (sinh t\u1eeb 23/11 \u00f7 21/12), B\u1ea2O B\u00ccNH (sinh t\u1eeb 21/01 \u00f7 18/02).\u00b6 - Tr\u00e1nh cung H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11), SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6), SONG NG\u01af (sinh t\u1eeb 19/02 \u00f7 20/03).\u00b6 -  Ch\u00fa \u00fd b\u1ec7nh v\u1ec1 tim",
			"Lu\u1eadt, Y, Ng\u00e2n h\u00e0ng, Th\u01b0\u01a1ng m\u1ea1i, C\u00f4ng ch\u1ee9c, Ngo\u1ea1i giao, Khoa h\u1ecdc, Kim ho\u00e0n, \u0110\u1ecba \u1ed1c, M\u00f4i gi\u1edbi, V\u0103n ngh\u1ec7 s\u0129",
			"- M\u00e0u d\u00f9ng: v\u00e0ng v\u00e0 cam.\u00b6 - C\u01b0 tr\u00fa : tho\u00e1ng r\u1ed9ng.\u00b6 - Trang s\u1ee9c: \u0111eo h\u1ed3ng ng\u1ecdc qu\u00fd.\u00b6 - Ng\u00e0y t\u1ed1t: Ch\u1ee7 Nh\u1eadt.\u00b6 - S\u1ed1 t\u1ed1t: 5 v\u00e0 9.\u00b6 - \u0110\u1ed3 d\u00f9ng h\u1ee3p: v\u00e0ng.\u00b6 - \u0110\u1eebng \u0111\u1ec3 b\u1ecb t\u00ecnh c\u1ea3m chi ph\u1ed1i" 
		},
		{
			"X\u1eec N\u1eee - Ng\u01b0\u1eddi chuy\u00ean gia, ph\u1ee5 t\u00e1 v\u1ec1 nghi\u00ean c\u1ee9u, ph\u00e2n t\u00edch",
			"B\u00ecnh th\u1ea3n v\u00e0 t\u1ef1 tin, tinh t\u1ebf v\u00e0 am t\u01b0\u1eddng ngh\u1ec1 nghi\u1ec7p, th\u1ef1c t\u1ebf v\u00e0 th\u1eadn tr\u1ecdng, ch\u0103m ch\u1ec9 v\u00e0 th\u00e0nh th\u1eadt",
			"kh\u00f4ng th\u00edch b\u1ecb ch\u1ec9 tr\u00edch nh\u01b0ng l\u1ea1i hay c\u1eb1n nh\u1eb1n v\u00e0 ch\u1ec9 tr\u00edch ng\u01b0\u1eddi kh\u00e1c; x\u00e9t n\u00e9t m\u1ecdi chuy\u1ec7n t\u1ec9 m\u1ec9, kh\u00f3 t\u00ednh v\u1edbi ng\u01b0\u1eddi th\u00e2n, e d\u00e8 kh\u00f4ng bi\u1ec3u l\u1ed9 t\u00ecnh c\u1ea3m v\u1edbi ng\u01b0\u1eddi th\u00e2n",
			"- H\u00e3y c\u1ed1 b\u1ecf t\u00ednh c\u1eb1n nh\u1eb1n t\u1ea1o s\u1ef1 an vui cho ng\u01b0\u1eddi th\u00e2n.\u00b6 - N\u00ean ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, h\u1ee3p t\u00e1c c\u00f3 cung NAM D\u01af\u01a0NG (sinh t\u1eeb 22/12 \u00f7 20/01), H\u1ea2I S\u01af (sinh t\u1eeb 23/7 \u00f7 22/8).\u00b6 - Tr\u00e1nh cung THI\u00caN X\u1ee8NG (sinh t\u1eeb 23/9 \u00f7 22/10), NH\u00c2N M\u00c3 (sinh t\u1eeb 23/11 \u00f7 21/12), SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6).\u00b6 - N\u00ean ch\u00fa \u00fd b\u1ec7nh \u0111\u01b0\u1eddng ru\u1ed9t",
			"nh\u1eefng c\u00f4ng vi\u1ec7c c\u00f3 t\u00ednh t\u1ec9 m\u1ec9, Lu\u1eadt, M\u1ef9 thu\u1eadt, V\u0103n ch\u01b0\u01a1ng, Th\u01b0 k\u00fd, V\u1eadn t\u1ea3i, \u0110\u1ecba \u1ed1c, Ng\u00e2n h\u00e0ng, Th\u1ed1ng k\u00ea, B\u1ea5t \u0111\u1ed9ng s\u1ea3n, C\u00f4ng ch\u1ee9c",
			"- M\u00e0u d\u00f9ng: x\u00e1m v\u00e0 xanh l\u00e1 c\u00e2y \u0111\u1eadm.\u00b6 - C\u01b0 tr\u00fa : t\u1ec9nh nh\u1ecf.\u00b6 - Trang s\u1ee9c: \u0111\u00e1 m\u00e3 n\u00e3o.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 T\u01b0.\u00b6 - S\u1ed1 t\u1ed1t: 4 v\u00e0 8.\u00b6 - H\u00e3y kh\u00e9o l\u00e9o trong ph\u00ea ph\u00e1n ng\u01b0\u1eddi kh\u00e1c tr\u00e1nh s\u1ef1 hi\u1ec3u l\u1ea7m" 
		},
		{
			"THI\u00caN X\u1ee8NG - Ng\u01b0\u1eddi c\u1ee7a c\u00f4ng ch\u00fang",
			"c\u00f3 nh\u00e2n c\u00e1ch l\u00f4i cu\u1ed1n t\u1ef1 nhi\u00ean, d\u1ec5 t\u00ednh, d\u1ec5 m\u1ebfn, th\u00f4ng c\u1ea3m v\u1edbi m\u1ecdi ng\u01b0\u1eddi, t\u00ecnh c\u1ea3m, gi\u00e0u l\u00f2ng b\u00e1c \u00e1i, \u0111a t\u00e0i, t\u1eed t\u1ebf, trung t\u00edn, th\u00edch \u0111\u1ed9c l\u1eadp, gh\u00e9t t\u00ednh to\u00e1n, l\u1ee3i d\u1ee5ng",
			"thi\u1ebfu t\u00ednh ki\u00ean nh\u1eabn, b\u1ec1n b\u1ec9, hay thay \u0111\u1ed5i; s\u1ed1ng nhi\u1ec1u trong m\u01a1 m\u1ed9ng, t\u01b0\u1edfng t\u01b0\u1ee3ng, thi\u1ebfu th\u1ef1c t\u1ebf",
			"- M\u1edf r\u1ed9ng giao t\u1ebf, h\u00f2a m\u00ecnh v\u1edbi \u0111\u00e1m \u0111\u00f4ng, qu\u1ea7n ch\u00fang.\u00b6 - N\u00ean ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, h\u1ee3p t\u00e1c c\u00f3 cung SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6), X\u1eec N\u1eee (sinh t\u1eeb 23/8 \u00f7 22/9).\u00b6 - Tr\u00e1nh cung NAM D\u01af\u01a0NG (sinh t\u1eeb 22/12 \u00f7 20/01), H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11).\u00b6 - N\u00ean ch\u00fa \u00fd b\u1ec7nh ti\u1ec3u \u0111\u01b0\u1eddng v\u00e0 li\u00ean quan t\u1edbi th\u1eadn v\u00e0 gan",
			"Lu\u1eadt, Gi\u00e1o s\u01b0, Ngh\u1ec7 thu\u1eadt, V\u0103n Thi s\u0129, Y, Ki\u1ebfn tr\u00fac, H\u00e0ng kh\u00f4ng, H\u00f3a h\u1ecdc",
			"- M\u00e0u d\u00f9ng: xanh nh\u1ea1t, v\u00e0ng nh\u1ea1t v\u00e0 h\u1ed3ng.\u00b6 - C\u01b0 tr\u00fa : n\u01a1i d\u00e2n c\u01b0 \u0111\u00f4ng \u0111\u00fac.\u00b6 - Trang s\u1ee9c: \u0111\u00e1 kim l\u1ee5c th\u1ea1ch (xanh pha v\u00e2n v\u00e0ng).\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 S\u00e1u.\u00b6 - S\u1ed1 t\u1ed1t: 6 v\u00e0 9. \u00b6 - \u0110\u1ed3 d\u00f9ng h\u1ee3p: \u0111\u1ed3ng.\u00b6 - \u0110\u1eebng qu\u00e1 ch\u1ee7 quan khi quy\u1ebft \u0111\u1ecbnh vi\u1ec7c g\u00ec" 
		},
		{
			"H\u1ed4 C\u00c1P - Nh\u00e0 th\u00e1m t\u1eed, k\u1ebb \u0111a nghi",
			"c\u00f3 nh\u00e2n c\u00e1ch quy\u1ebfn r\u0169, \u0111a t\u00e0i, l\u00e0m vi\u1ec7c c\u00f3 l\u01b0\u01a1ng t\u00e2m, ki\u00ean nh\u1eabn, b\u1ec1n b\u1ec9 trong nhi\u1ec1u l\u0129nh v\u1ef1c, c\u00f3 \u00fd ch\u00ed c\u01b0\u01a1ng quy\u1ebft, s\u1eaft \u0111\u00e1, \u0111\u1ed9c l\u1eadp, s\u00e1ng ki\u1ebfn, c\u00f3 t\u00ecnh c\u1ea3m s\u00e2u s\u1eafc nh\u01b0ng \u0111\u01b0\u1ee3c che gi\u1ea5u b\u1edfi b\u1ec1 ngo\u00e0i l\u1ea1nh l\u00f9ng \u0111\u1ea7y t\u00ednh to\u00e1n",
			"ghen tu\u00f4ng kinh kh\u1ee7ng, h\u01a1i \u00edch k\u1ef7; th\u00edch \u00e1p ch\u1ebf, k\u1ef5 b\u1ecb ch\u1ecdc t\u1ee9c; ch\u00fa tr\u1ecdng v\u1eadt ch\u1ea5t, k\u1ebft h\u00f4n v\u00ec sinh l\u1ee3i; hay \u0111a nghi, th\u00e0nh ki\u1ebfn",
			"- N\u00ean ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, h\u1ee3p t\u00e1c c\u00f3 cung B\u1eaeC GI\u1ea2I (sinh t\u1eeb 22/6 \u00f7 22/7), SONG NG\u01af (sinh t\u1eeb 19/02 \u00f7 20/03).\u00b6 - N\u00ean tr\u00e1nh cung KIM NG\u01afU (sinh t\u1eeb 21/4 \u00f7 21/5), H\u1ea2I S\u01af (sinh t\u1eeb 23/7 \u00f7 22/8), B\u1ea2O B\u00ccNH (sinh t\u1eeb 21/01 \u00f7 18/02); ch\u00fa \u00fd b\u1ec7nh c\u00f3 li\u00ean quan \u0111\u1ebfn b\u1ed9 ph\u1eadn sinh d\u1ee5c",
			"B\u00e1c s\u0129 gi\u1ea3i ph\u1eabu, D\u01b0\u1ee3c, H\u00f3a h\u1ecdc, Qu\u00e2n \u0111\u1ed9i, V\u0169 kh\u00ed v\u00e0 c\u00e1c l\u0129nh v\u1ef1c chuy\u00ean m\u00f4n kh\u00e1c",
			"- M\u00e0u d\u00f9ng: \u0111\u1ecf s\u1eabm.\u00b6 - C\u01b0 tr\u00fa : n\u01a1i g\u1ea7n n\u01b0\u1edbc.\u00b6 - Trang s\u1ee9c: \u0111\u00e1 h\u1ed3ng ng\u1ecdc t\u1ed1t.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 Ba.\u00b6 - S\u1ed1 t\u1ed1t: 3 v\u00e0 5.\u00b6  - \u0110\u1ed3 d\u00f9ng h\u1ee3p: s\u1eaft" 
		},
		{
			"NH\u00c2N M\u00c3 - Ch\u00ednh nh\u00e2n qu\u00e2n t\u1eed, quy\u1ec1n uy v\u00e0 ki\u00eau h\u00e3nh",
			"th\u00e0nh th\u1eadt, d\u1ec5 t\u00ednh, th\u00e2n m\u1eadt, l\u00f4i cu\u1ed1n, y\u00eau t\u1ef1 do, c\u00f3 \u0111\u1ea7u \u00f3c th\u1ef1c t\u1ebf, phi\u00eau l\u01b0u m\u1ea1o hi\u1ec3m, s\u1ee9c kh\u1ecfe t\u1ed1t, \u0111\u1ec1 kh\u00e1ng cao, gi\u1ecfi d\u00f2 x\u00e9t",
			"kh\u00f4ng th\u00edch h\u1ee3p cu\u1ed9c s\u1ed1ng gia \u0111\u00ecnh, s\u1eb5n s\u00e0ng \u0111\u1ea1p \u0111\u1ed5 m\u1ecdi r\u00e0ng bu\u1ed9c b\u01b0\u1edbc ch\u00e2n phi\u00eau du, hay thay \u0111\u1ed5i, ki\u00eau h\u00e3nh v\u00e0 ph\u00f3ng t\u00fang",
			"- N\u00ean k\u00ecm ch\u1ebf b\u1ea3n ch\u1ea5t ki\u00eau h\u00e3nh, bi\u1ebft l\u1eafng nghe m\u1ecdi ng\u01b0\u1eddi.\u00b6 - N\u00ean ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, h\u1ee3p t\u00e1c c\u00f3 cung THI\u00caN X\u1ee8NG (sinh t\u1eeb 23/9 \u00f7 22/10), H\u1ea2I S\u01af (sinh t\u1eeb 23/7 \u00f7 22/8), B\u1ea2O B\u00ccNH (sinh t\u1eeb 21/01 \u00f7 18/02), SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6).\u00b6 - Tr\u00e1nh cung H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11), X\u1eec N\u1eee (sinh t\u1eeb 23/8 \u00f7 22/9), SONG NG\u01af (sinh t\u1eeb 19/02 \u00f7 20/03).\u00b6 -  Ch\u00fa \u00fd c\u00e1c th\u01b0\u01a1ng t\u00edch \u1edf \u0111\u00f9i, b\u1eafp v\u1ebf",
			"Lu\u1eadt, Gi\u00e1o s\u01b0, Y, V\u0103n, Xu\u1ea5t b\u1ea3n, V\u1eadn t\u1ea3i, C\u01a1 kh\u00ed, Khoa h\u1ecdc, Phi h\u00e0nh, Th\u00fa y",
			"- M\u00e0u d\u00f9ng: t\u00edm.\u00b6 - C\u01b0 tr\u00fa : n\u01a1i n\u00e1o nhi\u1ec7t.\u00b6 - Trang s\u1ee9c: ng\u1ecdc th\u1ea1ch m\u00e0u xanh.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 N\u0103m.\u00b6 - S\u1ed1 t\u1ed1t: 9.\u00b6 - \u0110\u1ed3 d\u00f9ng h\u1ee3p: k\u1ebdm" 
		},
		{
			"NAM D\u01af\u01a0NG - Ng\u01b0\u1eddi gi\u00e0 tr\u01b0\u1edbc tu\u1ed5i, nghi\u00eam trang",
			"cung c\u00e1ch nghi\u00eam trang, k\u00edn \u0111\u00e1o, r\u1ea5t th\u1eadn tr\u1ecdng, ch\u1eadm m\u00e0 ch\u1eafc, c\u00f3 l\u01b0\u01a1ng t\u00e2m tr\u00e1ch nhi\u1ec7m trong h\u00f9n h\u1ea1p, r\u1ea5t ki\u00ean nh\u1eabn, t\u1ec9nh t\u00e1o n\u1eafm b\u1eaft c\u01a1 h\u1ed9i",
			"r\u1ea5t kh\u00f3 t\u00ednh, kh\u00f4ng tha th\u1ee9; \u0111\u1ed9c \u0111o\u00e1n, duy v\u1eadt, \u00edch k\u1ef7; ch\u00fa tr\u1ecdng b\u1ec1 ngo\u00e0i",
			"- N\u00ean ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, h\u1ee3p t\u00e1c c\u00f3 cung KIM NG\u01afU (sinh t\u1eeb 21/4 \u00f7 21/5), X\u1eec N\u1eee (sinh t\u1eeb 23/8 \u00f7 22/9), SONG NG\u01af (sinh t\u1eeb 19/02 \u00f7 20/03).\u00b6 - Tr\u00e1nh cung B\u1ea2O B\u00ccNH (sinh t\u1eeb 21/01 \u00f7 18/02), SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6), THI\u00caN X\u1ee8NG (sinh t\u1eeb 23/9 \u00f7 22/10), H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11).\u00b6 -  Ch\u00fa \u00fd b\u1ec7nh v\u1ec1 x\u01b0\u01a1ng v\u00e0 ru\u1ed9t",
			"Th\u1ecb tr\u01b0\u1eddng ch\u1ee9ng kho\u00e1n, \u0110\u1ecba \u1ed1c, B\u1ea5t \u0111\u1ed9ng s\u1ea3n, X\u00e2y d\u1ef1ng, H\u1ea7m m\u1ecf, Gi\u00e1o d\u1ee5c, N\u00f4ng tr\u1ea1i",
			"- M\u00e0u d\u00f9ng: \u0111en v\u00e0 xanh l\u00e1 c\u00e2y \u0111\u1eadm.\u00b6 - C\u01b0 tr\u00fa : v\u1eafng v\u1ebb, h\u01b0u qu\u1ea1nh.\u00b6 - Trang s\u1ee9c: ng\u1ecdc th\u1ea1ch m\u00e0u tr\u1eafng.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 B\u1ea3y.\u00b6 - S\u1ed1 t\u1ed1t: 3 v\u00e0 7" 
		},
		{
			"B\u1ea2O B\u00ccNH - Ng\u01b0\u1eddi k\u1ef3 l\u1ea1, t\u00e2m h\u1ed3n cao th\u01b0\u1ee3ng",
			"th\u1ec3 ch\u1ea5t t\u1ed1t, hi\u1ebfu \u0111\u1ed9ng, nh\u1ea1y c\u1ea3m, nh\u1ea1y b\u00e9n, tr\u00ed th\u1ee9c, v\u1ecb tha, ch\u00e2n th\u00e0nh, th\u1ee7y chung, m\u1ea1o hi\u1ec3m, c\u1ea7u ti\u1ebfn, \u01b0a t\u00ecm t\u00f2i",
			"thay \u0111\u1ed5i d\u1ecb th\u01b0\u1eddng, nhi\u1ec1u tham v\u1ecdng, d\u1ec5 b\u1ecb t\u00ecnh c\u1ea3m chi ph\u1ed1i",
			"- N\u00ean ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, h\u1ee3p t\u00e1c c\u00f3 cung THI\u00caN X\u1ee8NG (sinh t\u1eeb 23/9 \u00f7 22/10), SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6).\u00b6 - Tr\u00e1nh cung H\u1ed2 C\u00c1P (sinh t\u1eeb 23/10 \u00f7 22/11), KIM NG\u01afU (sinh t\u1eeb 21/4 \u00f7 21/5), H\u1ea2I S\u01af (sinh t\u1eeb 23/7 \u00f7 22/8).\u00b6 -  Ch\u00fa \u00fd b\u1ec7nh t\u00ea th\u1ea5p \u1edf ch\u00e2n v\u00e0 li\u00ean quan t\u1edbi th\u1eadn",
			"Khoa h\u1ecdc, \u0110i\u1ec7n t\u1eed, \u0110i\u1ec7n kh\u00ed, H\u00e0ng kh\u00f4ng, Th\u01b0\u01a1ng m\u1ea1i, Th\u00e1m hi\u1ec3m, r\u1ea5t th\u00e0nh c\u00f4ng trong ph\u00e1t minh khoa h\u1ecdc",
			"- M\u00e0u d\u00f9ng: xanh v\u00e0 t\u00edm.\u00b6 - C\u01b0 tr\u00fa : th\u00e0nh ph\u1ed1 l\u1edbn, n\u00e1o nhi\u1ec7t.\u00b6 - Trang s\u1ee9c: ng\u1ecdc th\u1ea1ch m\u00e0u xanh.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 T\u01b0.\u00b6 - S\u1ed1 t\u1ed1t: 4 v\u00e0 8.\u00b6 - Tuy\u1ec7t \u0111\u1ed1i kh\u00f4ng \u0111\u1ec3 t\u00ecnh c\u1ea3m xen v\u00e0o chi ph\u1ed1i nh\u1eefng ph\u00e1n \u0111o\u00e1n" 
		},
		{
			"SONG NG\u01af - Ng\u01b0\u1eddi gi\u00e0u l\u00f2ng nh\u00e2n \u00e1i nh\u01b0ng \u0111\u1ea7y tr\u1eafc \u1ea9n",
			"\u0111\u1ea7y l\u00f2ng th\u00f4ng c\u1ea3m, t\u1eed t\u1ebf, qu\u1ea3ng \u0111\u1ea1i, nh\u00e2n t\u1eeb, b\u00e1c \u00e1i, hi\u1ebfu kh\u00e1ch, d\u1ecbu d\u00e0ng, th\u00edch b\u1ea1n b\u00e8, nh\u1ea1y c\u1ea3m, ki\u00ean nh\u1eabn, th\u1eadn tr\u1ecdng, c\u00f3 \u00f3c quan s\u00e1t, ph\u00e1n \u0111o\u00e1n t\u1ed1t",
			"chi ti\u00eau c\u1ea9u th\u1ea3 \u0111\u1ed9t xu\u1ea5t ng\u01b0\u1ee3c l\u1ea1i v\u1edbi t\u00ednh c\u1ea7n ki\u1ec7m c\u1ee7a b\u1ea3n th\u00e2n h\u00e0ng ng\u00e0y, h\u01a1i r\u1ee5t r\u00e8, thi\u1ebfu t\u1ef1 tin, \u0111a s\u1ea7u \u0111a c\u1ea3m, d\u1ea5u di\u1ebfm",
			"- N\u00ean ch\u1ecdn ng\u01b0\u1eddi k\u1ebft h\u00f4n, h\u1ee3p t\u00e1c c\u00f3 cung KIM NG\u01afU (sinh t\u1eeb 21/4 \u00f7 21/5), B\u1eaeC GI\u1ea2I (sinh t\u1eeb 22/6 \u00f7 22/7), NAM D\u01af\u01a0NG (sinh t\u1eeb 22/12 \u00f7 20/01).\u00b6 - Tr\u00e1nh cung NH\u00c2N M\u00c3 (sinh t\u1eeb 23/11 \u00f7 21/12), H\u1ea2I S\u01af (sinh t\u1eeb 23/7 \u00f7 22/8), SONG NAM (sinh t\u1eeb 22/5 \u00f7 21/6).\u00b6 -  Ch\u00fa \u00fd b\u1ec7nh v\u1ec1 cu\u1ed1ng h\u1ecdng, ph\u1ed5i v\u00e0 ti\u00eau h\u00f3a",
			"Y, D\u01b0\u1ee3c, Gi\u00e1o, H\u1ecda, C\u01a1 kh\u00ed, Canh n\u00f4ng, Ch\u0103n nu\u00f4i, V\u0103n ch\u01b0\u01a1ng, Ngh\u1ec1 bi\u1ec3n",
			"- M\u00e0u d\u00f9ng: xanh n\u01b0\u1edbc bi\u1ec3n.\u00b6 - C\u01b0 tr\u00fa : duy\u00ean h\u1ea3i, n\u01a1i c\u00f3 nhi\u1ec1u n\u01b0\u1edbc.\u00b6 - Trang s\u1ee9c: \u0111\u00e1 m\u00e3 n\u00e3o.\u00b6 - Ng\u00e0y t\u1ed1t: th\u1ee9 S\u00e1u.\u00b6 - S\u1ed1 t\u1ed1t: 5 v\u00e0 8.\u00b6 - N\u00ean ch\u0103m s\u00f3c b\u00e0n ch\u00e2n, s\u1eed d\u1ee5ng gi\u00e0y d\u00e9p t\u1ed1t" 
		}
	};
		// Row i matches when the date falls on or after the start day in the start month, or on or
		// before the end day in the end month. The twelve ranges meet end to end in every month.
		// For example, 25/12 fails row 8 (23/11..21/12) and matches row 9 on its start, 22/12.
		for (int i = 0; i < birthday.length; i++)
			if ((day >= birthday[i][0] && month == birthday[i][1]) || (day <= birthday[i][2] && month == birthday[i][3])) {
				// index is used directly as the column, so callers must pass 0..5 to stay inside
				// each text row.
				result = standardScience[i][index];
				break;
			}

		// "" is returned only when no row matched, which cannot happen for a day in 1..31 of a
		// month in 1..12, because the ranges cover every such day.
		return result;
	}
}
