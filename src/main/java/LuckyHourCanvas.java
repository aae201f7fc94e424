/*
 * Steps through a lookup of days and hours for one of five purposes chosen by mode. The stages are
 * the lunar month's fortune (stage 0), the day entries (stage 1), the hours found for one entry
 * (stage 2) and a summary (stage 3). Commands, or drawn soft keys in full screen, move forward
 * through handleAction and back through goBack, while arrow keys scroll the text or step between
 * months, days and results. Each stage puts its text through wrapText into lines, which paint
 * draws under headers chosen by stage. LunarCalendar is shared state, and the code sets its date
 * before reading name, monthCanChi, dayTable or currentIndex.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LuckyHourCanvas extends Canvas implements CommandListener {
	/**
	 * The commands last added, kept so setCommands can remove them before adding the next pair.
	 */
	private Command nextCommand;
	private Command backCommand;

	/**
	 * Both fonts are replaced in the constructor by CalendarCanvas fonts before any text is
	 * measured.
	 */
	private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	private int screenWidth;
	private int screenHeight;

	/**
	 * Height of one text row in pixels; every row position in paint is a multiple of it.
	 */
	private int lineHeight;

	private int visibleLines;// so dong hien thi

	private int selectedIndex;

	/**
	 * Index into timeSlots of the entry shown at stage 1; mode 0 always uses 0.
	 */
	private int itemIndex;
	/**
	 * Index into results of the hour shown at stage 2; left and right wrap it around.
	 */
	private int resultIndex;
	private int stage;// 0=thang,1=ngay,2=gio,3=ket qua

	/**
	 * First row of lines that paint draws; it is reset to 0 whenever the content changes.
	 */
	private int scrollOffset;// vi tri noi dung
	/**
	 * Lunar month index into LunarCalendar.dayTable, also passed to monthFortune and, plus one, to
	 * the entry builders.
	 */
	private int dayIndex;

	/**
	 * Each row is {text, flag} as made by wrapText; a flag of "G" or "B" picks the row colour in
	 * paint.
	 */
	private String lines[][]; // noi dung
	/**
	 * Static: row 0 column 0 holds the month header set at the day step and read back in the
	 * summary.
	 */
	private static String dateHeader[][] = new String[2][2];
	private String results[][];
	/**
	 * Static day entries {name, text} from AlmanacRules; in mode 0 only row 0 is read.
	 */
	private static String timeSlots[][] = new String[1][2];
	private int mode;
	/**
	 * Day number just before day 1 of the current lunar month, so startDay + 1 is day 1. Example:
	 * dayNumber 100 with lunarDay 7 gives 93, and day 1 is 94. Being static, it is shared by every
	 * instance.
	 */
	private static int startDay = 0; //ngay col dau tien
	/**
	 * Day number given to LunarCalendar.setDate; month steps move it by whole months and mode-0
	 * day steps move it by one.
	 */
	private int currentDay;
	
	private String message = "";
	/**
	 * Soft-key labels: in full screen setCommands stores each new pair here for drawSoftKeys and
	 * handleSoftKey; otherwise they keep these starting values.
	 */
	private String backLabel = "Trở về";
	private String nextLabel = "Ngày";

	/**
	 * selectedMode is the mode (0 to 4, as shown by the title in paint). Mode 0 starts from the
	 * current day. Other modes start from day 1 of the lunar month (startDay + 1).
	 */
	public LuckyHourCanvas(int selectedMode) {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		selectedIndex = 0;
		itemIndex = 0;
		resultIndex = 0;
		stage = 0;
		scrollOffset = 0;
		dayIndex = 0;

		lines = new String[2][2];
		results = new String[12][2];
		mode = 0;
		currentDay = 100;

		mode = selectedMode;
		try {
			// Cursor 0 takes the owner's year and gender, which the wedding days read, before any day
			// is resolved.
			if (ChonNgay.cursorIndex == 0) {
				LunarCalendar.setDate(CalendarCanvas.birthDayNumber);
				ChonNgay.yearStemName = LunarCalendar.yearStem;
				ChonNgay.cycleIndex = LunarCalendar.canChiIndex(LunarCalendar.yearStemIndex, LunarCalendar.yearBranchIndex);
				ChonNgay.gender = CalendarCanvas.ownerGender;
			}

			// Full screen mode is set before the size is read, because the canvas size depends on
			// it.
			setFullScreenMode(CalendarCanvas.fullScreen);
			screenWidth = getWidth();
			screenHeight = getHeight();
			selectedIndex = 0;
			// Start from the day and lunar month shown on the calendar screen.
			currentDay = CalendarCanvas.dayNumber;
			startDay = currentDay - CalendarCanvas.lunarDay;
			dayIndex = CalendarCanvas.lunarMonthIdx;

			if (mode == 0)
				LunarCalendar.setDate(currentDay);
			else
				LunarCalendar.setDate(startDay + 1);

			// Fonts are taken before wrapping, because wrapText measures with textFont and
			// lineHeight comes from it.
			titleFont = CalendarCanvas.largeFont;
			textFont = CalendarCanvas.mainFont;

			lines = wrapText(buildDayInfo(dayIndex), textFont, screenWidth - 3);
			lineHeight = textFont.getHeight();
			setCommands(backLabel, nextLabel);
			// Example: height 320 and lineHeight 20 give 16 rows, so 14 in full screen and 15
			// otherwise.
			if (CalendarCanvas.fullScreen) // full screen
				visibleLines = (screenHeight / lineHeight) - 2;
			else
				visibleLines = (screenHeight / lineHeight) - 1;
		} catch (Exception ex) {
			// On failure the canvas keeps the defaults set above.
			ex.printStackTrace();
			return;
		}
	}

	// MIDP ignores removeCommand(null), which setCommands relies on before any command exists;
	// MicroEmulator throws on it, so the null is dropped here.
	public void removeCommand(Command cmd) {
		if (cmd != null)
			super.removeCommand(cmd);
	}

	/**
	 * Replaces both commands. In windowed mode a command is added only for a non-empty label, so
	 * an empty right label leaves only the back action. In full screen nothing is added and the
	 * labels are stored for the drawn soft keys.
	 */
	private void setCommands(String left, String right) {
		removeCommand(nextCommand);
		removeCommand(backCommand);
		if (!CalendarCanvas.fullScreen) {
			if (right.length() > 0) {
				nextCommand = AppUtils.makeCommand(right, true);
				addCommand(nextCommand);
			}
			if (left.length() > 0) {
				backCommand = AppUtils.makeCommand(left, false);
				addCommand(backCommand);
			}
			setCommandListener(this);
		} else {
			nextLabel = right;
			backLabel = left;
		}
	}

	/**
	 * Returns count + 1 spaces; for example spaces(2) is three spaces.
	 */
	private static String spaces(int count) {
		String result = " ";
		for (int i = 0; i < count; i++) {
			result = result + " ";
		}
		return result;
	}

	/**
	 * Splits text into rows no wider than maxWidth, each as {text, flag}. A word ends only at a
	 * space, so the text must end with a space for its last word to be placed. A word followed by
	 * a paragraph mark ends its row by padding it past maxWidth. '*' and '#' set a row's flag to
	 * "G" or "B", and the flag carries to later rows until a row holding a paragraph mark. All
	 * three marks are blanked in the result.
	 */
	private String[][] wrapText(String text, Font font, int maxWidth) {
		String currentLine = "";
		String currentWord = "";
		int start = 0;
		int index = 0; // dong cua line
		// With asciiMode 0 accents are stripped before measuring, so the widths match the text
		// that is drawn.
		if (CalendarCanvas.asciiMode == 0) {
			text = CalendarCanvas.removeAccents(text, 0);
		}
		int offset = text.length();
		int pCount = 0;
		// dem so dau cham
		for (int j = 5; j < text.length(); j++){
			if (text.substring(j-1, j).compareTo(".") == 0) pCount ++;			
		}	
		// Row estimate: full text width over line width, plus the dots, plus 10. Example: width
		// 600 over 237 gives 2, and with 3 dots the total is 15. The last slot, total - 1, is kept
		// for the final row.
		int total = font.stringWidth(text) / maxWidth +pCount+10;
		
		String output[][] = new String[total][2];
		for (int i = 0; i < total; i++) {
			output[i][0] = "";
			output[i][1] = "";
		}
		if (offset <= 0)
			return output; // khong co gia tri

		int tim=0,hat=0;
		String oldline="";
		boolean ngoi=false;
		// Scanning starts at index 2, so a space at index 0 or 1 never ends a word; each space
		// ends the word begun at start.
		for (int j = 2; j < offset; j++) {
			if ((text.substring(j, j + 1)).compareTo(" ") == 0) { // tim ky tu dang space
				currentWord = text.substring(start, j + 1);// tu dang check
			
				if (text.charAt(j - 1) == '\u00b6'){ //co ngat doan va them khoang trang sau do
					ngoi=true;
				}else ngoi=false;
				
				start = j + 1;
				// Width of the row so far plus this word without its trailing space.
				int m = font.stringWidth(currentLine) + font.stringWidth(currentWord.trim());
				// A word wider than the whole line is placed on a line of its own.
				if ( m < maxWidth || currentLine.length() == 0) {
					currentLine = currentLine + currentWord;
					// oldline keeps the row without any padding; it becomes the final row after
					// the loop.
					oldline = currentLine;
					// Pads with (maxWidth - m) / spaceWidth + 5 + 1 spaces, which pushes the row
					// past maxWidth so the next word starts a new row. Example: maxWidth 237, m
					// 150 and a 3 px space give 34 + 1 = 35 spaces, or 105 px.
					if (ngoi==true){
						currentLine = currentLine + spaces((maxWidth - m)/ font.stringWidth(" ")+5); //them cho du line
					}
					
					if (start >= offset) // tu dang check la cuon cuoi
						break;
				} else {
					// On overflow, start rewinds to the start of this word and j is set so the
					// loop's j++ resumes there, and then the row is closed. The word is read again
					// into the empty row, which always accepts it.
					start = start - currentWord.length();
					j = start-1;
					if (index<output.length ){
						output[index][0]= currentLine;

						// tim and hat count rows with '*' or '#'. Once either is non-zero it flags
						// this row and later rows, with "B" winning over "G". Both reset only
						// after a row holding a paragraph mark, so that row is still flagged.
						if (currentLine.indexOf("*")>= 0) tim++;
						if (currentLine.indexOf("#")>=0) hat++;
						
						if (tim>0) output[index][1]="G";
						if (hat>0) output[index][1]="B";
						if (currentLine.indexOf("\u00b6")>=0){
							tim=0;
							hat=0;
						}
					}
					currentLine = "";
					index++;
				}
			}
		}
		
		// The row being built when the scan stopped goes in the last slot with its dots turned to
		// spaces; it keeps any flag still carried by tim or hat.
		output[total-1][0]= oldline.replace('.',' ');
		if (tim>0) output[total-1][1]="G";
		if (hat>0) output[total-1][1]="B";
		if (oldline.indexOf("*")>=0) output[total-1][1]="G";
		if (oldline.indexOf("#")>=0) output[total-1][1]="B";
					
		// The count of non-empty rows before the final slot, plus the final slot even when empty,
		// sets the size of the result. This assumes the filled rows form a contiguous prefix.
		int d=1;
		for (int f=0;f< output.length-1;f++){
			if (output[f][0].length()>0) d++;
		}
		
		// Example: total 15 with 4 filled rows gives d = 5, so rows 0 to 3 are copied and then the
		// last slot.
		String output2[][] = new String[d][2];
				
		for (int h=0;h<output2.length-1;h++)
		{
			output[h][0]=  output[h][0].replace('\u00b6', ' ');
			output[h][0]=  output[h][0].replace('*', ' ');
			output[h][0]=  output[h][0].replace('#', ' ');
			output2[h][0] =output[h][0] ;
			output2[h][1] = output[h][1];
		}
		output2[output2.length-1][0] = output[total-1][0].replace('\u00b6', ' ').replace('*',' ').replace('#',' ');
		output2[output2.length-1][1] = output[total-1][1];
		
		return output2;
	}

	//noi dung thang
	private String buildDayInfo(int idx) {
		String sentInfo = ChonNgay.yearStemName;
		String result;

		result = "+ Tháng này của năm là "
				+ LunarCalendar.monthFortune(idx, LunarCalendar.leapMonth, LunarCalendar.yearStem, false)
				+ "¶ + Của cá nhân Bạn là "
				+ LunarCalendar.monthFortune(idx, CalendarCanvas.leapMonth, sentInfo, false)
				+". ";
				
		return result;
	}

	//hien thi ly trong ngay gio trong ngay
	private void showSlot(int index, boolean unused) {
		String selected = timeSlots[0][1];
		String slotName = timeSlots[0][0];
		String[] rating = { "thấp", "bình thường", "tốt vừa", "tốt nhất" };
		
		if (mode==0) index=0;
		if (mode !=0){
			selected = timeSlots[index][ 1];
			slotName = timeSlots[index][ 0];
		}
		
		if (slotName.indexOf("Ngày")<0){
			lines = wrapText("Tự động chọn mức "+ rating[ DateCanvas.subIndex+1] + " không tìm ra ngày nào trong tháng này.¶ Hãy chọn mức thấp hơn hoặc tháng khác! ", textFont, screenWidth - 3);
			setCommands(backLabel, "");
			return;
		}
		
		if (selected.length() > 0) {
			lines = wrapText(selected, textFont, screenWidth - 3);
		} else {
			lines = wrapText("Tự động chọn mức "+ rating[ DateCanvas.subIndex+1] + " không tìm ra ngày nào trong tháng này.¶ Hãy chọn mức thấp hơn hoặc tháng khác! ", textFont, screenWidth - 3);
			setCommands(backLabel, "");
		}
		
	}

	/**
	 * At stage 0 this leaves the canvas: it goes to the calendar screen after its background is
	 * redrawn when cursor 0 started it, and otherwise to DateCanvas.activeCanvas. At later stages
	 * it steps back one stage and rebuilds that stage's text from the kept indexes, without
	 * rebuilding timeSlots or results.
	 */
	private void goBack(String cmd) {
		if (stage == 0) {
			if (ChonNgay.cursorIndex == 0) {
				CalendarCanvas.renderBackground(false);
				Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
			} else
				Display.getDisplay(ChonNgay.instance).setCurrent(DateCanvas.activeCanvas);
		} else {
			stage--;
			scrollOffset = 0;
			if (stage == 0) {
				setCommands(backLabel, "Ngày");
				lines = wrapText(this.buildDayInfo(dayIndex), textFont, screenWidth - 3);
				scrollOffset = 0;
				repaint();
			}
			if (stage == 1) {
				setCommands(backLabel, "Giờ");
				showSlot(itemIndex, false);
				scrollOffset = 0;
				repaint();
			}
			if (stage == 2) {
				setCommands(backLabel, "Kết quả");
				lines = wrapText(results[resultIndex][1] + ". ", textFont, screenWidth - 3);
				scrollOffset = 0;
				repaint();
			}
			if (stage == 3) {
				setCommands(backLabel, "Kết quả");
				scrollOffset = 0;
				repaint();
			}
		}
	}

	/**
	 * Used only in full screen. The left key acts only while its label reads "Tro ve" without
	 * accents. The right key hands its stored label to handleAction, so an empty label does
	 * nothing.
	 */
	private void handleSoftKey(int code) {
		if (code == CalendarCanvas.leftSoftKey) {
			String txt = CalendarCanvas.removeAccents(backLabel, 0);
			if (txt.equals("Tro ve")){
				goBack(txt);
			}
		} else {
			String txt = CalendarCanvas.removeAccents(nextLabel, 0);
			handleAction(txt);
		}
	}

	/**
	 * BACK-type commands go back; any other command checks the trial state first and is then
	 * handled by its accent-free label.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		int type = command.getCommandType();
		String label = CalendarCanvas.removeAccents(command.getLabel(), 0);

		if (type == Command.BACK) {
			goBack(label);
			return;
		} else {
			CalendarCanvas.checkTrial();
		}
		handleAction(label);
	}

	/**
	 * Moves forward by label, compared without accents: "Ngay" builds the day entries (stage 1),
	 * "Gio" finds hours for the entry (stage 2), "Ket qua" builds the summary (stage 3) and "Ve
	 * dau" restarts. Nothing happens while ChonNgay.showAdvice is false.
	 */
	private void handleAction(String label) {
		if (!ChonNgay.showAdvice)
			return;
		if (label.equals("Ve dau")) {
			if (ChonNgay.cursorIndex == 0) {
				stage = 0;
				setCommands(backLabel, "Ngày");
				lines = wrapText(this.buildDayInfo(dayIndex), textFont, screenWidth - 3);// noi dung
				scrollOffset = 0;
				repaint();
			} else
				Display.getDisplay(ChonNgay.instance).setCurrent(DateCanvas.activeCanvas);
		}
		if (label.equals("Ngay")) {
			setCommands(backLabel, "Giờ");
			itemIndex = 0;

			// The engine is reset to currentDay before name and monthCanChi are read for the
			// header.
			LunarCalendar.setDate(currentDay);
			if (mode != 0) {
				dateHeader[0][0] = LunarCalendar.name + ", " + LunarCalendar.monthCanChi;
				lines = wrapText(this.buildDayInfo(dayIndex), textFont, screenWidth - 3);
				// Other modes list the whole month's entries, built from startDay and this month's
				// dayTable value.
				timeSlots = AlmanacRules.buildDayEntries(dayIndex+1, startDay, LunarCalendar.dayTable[dayIndex][1], mode);
			} else {
				dateHeader[0][0] = LunarCalendar.name + ", " + LunarCalendar.monthCanChi;
				lines = wrapText(this.buildDayInfo(dayIndex), textFont, screenWidth - 3);
				// Minutes from the start of day 1 to the current clock time on currentDay:
				// (currentDay - 1) * 1440, plus hours mod 24 times 60, plus minutes mod 60.
				// Example: currentDay 10, totalHours 27 and totalMinutes 75 give 12960 + 180 + 15
				// = 13155.
				long hh = (currentDay -1) * 24 *60+ ((CalendarCanvas.totalHours % 24) *60+ (CalendarCanvas.totalMinutes%60));
				String[] slotResult = LunarCalendar.resolveTime(LunarCalendar.solarYear, (int) hh);
				timeSlots = AlmanacRules.buildSingleDayEntry(dayIndex+1, currentDay, slotResult, mode);
			}
			showSlot(itemIndex, false);
			stage = 1;
			scrollOffset = 0;
			repaint();
		}

		if (label.equals("Gio")) {

			setCommands(backLabel, "Kết quả");

			// ChonNgay.cycleIndex is set by the constructor when the cursor is 0 and is passed to
			// findHours.
			int ownerCycleIndex = ChonNgay.cycleIndex;
			if(mode==0) itemIndex=0;
			
			for (int i = 4; i <= 15; i++) {
				int b = i + 1;
				if (timeSlots[itemIndex][0].substring(i, b).compareTo(",") == 0) {
					timeSlots[itemIndex][0].substring(5, i);
					break;
				}
			}
			//ngay
			String linedate= timeSlots[itemIndex][0];
			// Entry names are read as "x, date time (y)": the text between ", " and " (" is split
			// at its first space. Example: "A, d t (y)" gives date "d" and time "t". A name
			// without these separators makes substring throw.
			String days= linedate.substring(linedate.indexOf(",")+2, linedate.indexOf("(")-1).trim();
			String dateText = days.substring(0, days.indexOf(" ")).trim();
			
			//gio
			String timeslot = days.substring(days.indexOf(" "),days.length() ).trim();
			
			results = LunarCalendar.findHours(LunarCalendar.parseDay(dateText), LunarCalendar.parseTime(timeslot), ownerCycleIndex, mode);
			resultIndex = 0;

			// With no results the stage stays 1 and the right action is set back to "Giờ". If the
			// first result has empty text, the previous lines are kept.
			if (results.length > 0) {
				if (results[resultIndex][1].length() > 0) {
					lines = wrapText(results[resultIndex][1] + ". ", textFont,
							screenWidth - 3);
				}
				stage = 2;
				scrollOffset = 0;
			} else {
				lines = wrapText("Không tìm thấy giờ tốt trong ngày này! ", textFont,
						screenWidth - 3);
				setCommands(backLabel, "Giờ");
			}
			repaint();
			return;
		}

		if (label.equals("Ket qua")) {
			setCommands(backLabel, "Về đầu");
			// Each summary part starts with "+" after a paragraph mark, so it gets its own row and
			// the send key can rejoin the parts one per line.
			lines = wrapText("+ Năm "+CalendarCanvas.yearLabel + "¶ + Tháng " + dateHeader[0][0] + "¶ + "
					+ timeSlots[itemIndex][0] + " " + timeSlots[itemIndex][1]
					+ "¶ + " + results[resultIndex][0] + "¶ "
					+results[resultIndex][1]+ ". ", textFont,
					screenWidth - 3);
			stage = 3;
			scrollOffset = 0;
			repaint();
		}
	}

	protected final void keyReleased(int keyCode) {
	}

	protected final void keyPressed(int keyCode) {
		// Every key first checks the trial state.
		CalendarCanvas.checkTrial();

		// The send key joins the trimmed rows into one message for the SMS form. Rows starting
		// with '-' or '+' begin a new line, other rows follow after a space, and empty rows add
		// nothing.
		if (keyCode == CalendarCanvas.sendKey) {
			String content = "";
			if (lines.length > 0) {
				content = lines[0][0].trim();
				if (lines.length > 1) {
					for (int i = 1; i < lines.length; i++) {
						String line = lines[i][0].trim();
						if (line.length() > 0) {
							if (line.charAt(0) == '-' || line.charAt(0)=='+') {
								line = "\n" + line;
							} else {
								line = " " + line;
							}
						}
						content = content + line;
					}
				}
			}
			ChonNgay.showSmsForm(content, this);
			return;
		}

		if (CalendarCanvas.fullScreen && (keyCode == CalendarCanvas.leftSoftKey || keyCode == CalendarCanvas.rightSoftKey)) {
			handleSoftKey(keyCode);
			return;
		}

		// phim so 2, 4, 6, 8 khong dung de dieu huong
		int action = getGameAction(keyCode);
		// Key codes 50, 52, 54 and 56 are the number keys 2, 4, 6 and 8; they reach break and do
		// nothing.
		switch (action) {
		case UP:
			if (keyCode != 50) {
				scrollOffset--;
				if (scrollOffset < 0)
					scrollOffset = 0;
				repaint();
				return;
			}
			break;

		case LEFT:
			if (keyCode != 52) {
				scrollOffset = 0;
				// At stage 0, left and right move by whole months. daysInMonth gives the day count
				// to shift, and dayIndex is re-read from the engine after setting the date.
				if (stage == 0 && dayIndex > 0) {
					int skip = AlmanacRules.daysInMonth(LunarCalendar.dayTable[dayIndex - 1][1]);
					currentDay -= skip;
					startDay -= skip;
					LunarCalendar.setDate(currentDay);
					dayIndex = LunarCalendar.currentIndex;
					lines = wrapText(this.buildDayInfo(dayIndex), textFont,
							screenWidth - 3);
				}
				// At stage 1, mode 0 moves one day and rebuilds its single entry at the current
				// clock time. Other modes cycle through the entries, wrapping from the first to
				// the last.
				if (stage == 1) {
					if (mode == 0) {
						currentDay--;
						LunarCalendar.setDate(currentDay);
						dayIndex = LunarCalendar.currentIndex;
						long h = (currentDay -1)* 24 *60+ ((CalendarCanvas.totalHours % 24) *60+ (CalendarCanvas.totalMinutes%60));
						String[] slotResult = LunarCalendar.resolveTime(LunarCalendar.solarYear, (int) h);
						timeSlots = AlmanacRules.buildSingleDayEntry(dayIndex+1, currentDay, slotResult, 0);
						showSlot(0, false);

					} else {
						itemIndex--;
						if (itemIndex < 0)
							itemIndex = timeSlots.length - 1;
						showSlot(itemIndex, false);
					}
				}
				if (stage == 2) {
					resultIndex--;
					if (resultIndex < 0)
						resultIndex = results.length - 1;
					lines = wrapText(results[resultIndex][1] + ". ", textFont,
							screenWidth - 3);
				}
				repaint();
				return;
			}
			break;

		case RIGHT:
			if (keyCode != 54) {
				scrollOffset = 0;
				if (stage == 0) {
					// Right stops at month index 11, and index 12 is reached only when jdays[13]
					// is positive.
					int upperBound = 11;
					if (LunarCalendar.jdays[13] > 0)
						upperBound = 12;
					if (dayIndex < upperBound) {
						int skip = AlmanacRules.daysInMonth(LunarCalendar.dayTable[dayIndex][1]);
						currentDay += skip;
						startDay += skip;
						LunarCalendar.setDate(currentDay);
						dayIndex = LunarCalendar.currentIndex;
						lines = wrapText(this.buildDayInfo(dayIndex),
								textFont, screenWidth - 3);
					}
				}
				if (stage == 1) {
					if (mode == 0) {
						currentDay++;
						LunarCalendar.setDate(currentDay);
						dayIndex = LunarCalendar.currentIndex;

						long h = (currentDay -1)* 24 *60+ ((CalendarCanvas.totalHours % 24) *60+ (CalendarCanvas.totalMinutes%60));
						String[] slotResult = LunarCalendar.resolveTime(LunarCalendar.solarYear, (int) h);
						timeSlots = AlmanacRules.buildSingleDayEntry(dayIndex+1, currentDay, slotResult, 0);
						showSlot(0, false);

					} else {
						itemIndex++;
						if (itemIndex > timeSlots.length - 1)
							itemIndex = 0;
						showSlot(itemIndex, false);
					}
				}
				if (stage == 2) {
					resultIndex++;
					if (resultIndex > results.length - 1)
						resultIndex = 0;
					lines = wrapText(results[resultIndex][1] + ". ",
							textFont, screenWidth - 3);
				}
				repaint();
				return;
			}
			break;

		case DOWN:
			if (keyCode != 56) {
				// The largest offset is lines - visibleLines + 1 for stages 0 and 1, lines -
				// visibleLines + 2 for stage 2, and lines - visibleLines for stage 3. Example: 20
				// rows and visibleLines 8 give 13, 14 and 12.
				if (stage <= 1) {
					if (lines.length > visibleLines - 1) {
						scrollOffset++;
						if (scrollOffset > (lines.length - visibleLines) + 1) {
							scrollOffset = (lines.length - visibleLines) + 1;
						}
					}
				}
				if (stage == 2) {
					if (lines.length > visibleLines - 3) {
						scrollOffset++;
						if (scrollOffset > (lines.length - visibleLines) + 2) {
							scrollOffset = (lines.length - visibleLines) + 2;
						}
					}
				}
				if ( stage == 3) {
					if (lines.length > visibleLines) {
						scrollOffset++;
						if (scrollOffset > (lines.length - visibleLines)) {
							scrollOffset = (lines.length - visibleLines);
						}
					}
				}
				
				repaint();
				return;
			}
			break;

		case FIRE:
			// Fire returns to stage 0 in the month of the calendar's current day, as the
			// constructor does, without reading the owner data again.
			stage = 0;
			currentDay = CalendarCanvas.dayNumber;
			startDay = currentDay - CalendarCanvas.lunarDay;
			dayIndex = CalendarCanvas.lunarMonthIdx;
			setCommands(backLabel, "Ngày");
			if (mode == 0)
				LunarCalendar.setDate(currentDay);
			else
				LunarCalendar.setDate(startDay + 1);
			lines = wrapText(this.buildDayInfo(dayIndex), textFont,
					screenWidth - 3);
			repaint();
			return;
		}

	}

	/**
	 * Draws the background, the mode title at mid-height, a highlight band, and then the stage's
	 * headers and rows. Rows start at row 2 for stages 0 and 1, row 3 for stage 2 and row 1 for
	 * stage 3, each lineHeight tall. In stages 1 to 3 the row flags "G" and "B" colour rows
	 * magenta and yellow.
	 */
	protected final void paint(Graphics g) {
		g.setFont(textFont);
		g.setClip(0, 0, screenWidth, screenHeight);

		if (CalendarCanvas.offscreen != null)
			g.drawImage(CalendarCanvas.offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		else
			CalendarCanvas.fillBackground(g, this.screenWidth, this.screenHeight, CalendarCanvas.bgColor);

		if (message.length() > 0) {
			g.setColor(0, 255, 255);
			g.drawString("Không có kết quả!!", screenWidth / 2, 0,Graphics.TOP | Graphics.HCENTER);     
			g.setColor(255, 0, 0);
			for (int s = 0; s < visibleLines - 1; s++) {
				if (s + scrollOffset < lines.length) {
					String text = lines[s + scrollOffset][0];
					g.drawString(CalendarCanvas.removeAccents(text.trim(), CalendarCanvas.asciiMode), 2, lineHeight* (s + 1), Graphics.TOP | Graphics.LEFT);
				}
			}
			CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 },
					scrollOffset, lines.length, visibleLines, screenWidth - 2, lineHeight, lineHeight,
					screenHeight - lineHeight, 16);
		} else {
			//ve ngay trong thang
			g.setColor(128, 0, 0);

			String s1 = "Năm " + LunarCalendar.yearCanChi;
			String s2 = "Tháng " + LunarCalendar.name;

			
			// After stage 0 the month name shares row 0 with the year, so it is shortened when it
			// is wider than half the screen.
			if (stage!=0)
				if (textFont.stringWidth(s2) > screenWidth/2) 
					s2 = "Th."+ LunarCalendar.name;

			if (CalendarCanvas.asciiMode == 0) {
				s1 = CalendarCanvas.removeAccents(s1, 0);
				s2 = CalendarCanvas.removeAccents(s2, 0);
			}

			g.setFont(titleFont);
			titleFont.getHeight();
			if (mode == 0)
				g.drawString("THỦ CÔNG", screenWidth / 2, screenHeight/2, Graphics.TOP | Graphics.HCENTER);
			if (mode == 1)
				g.drawString("HÔN NHÂN", screenWidth / 2, screenHeight/2, Graphics.TOP | Graphics.HCENTER);
			if (mode == 2)
				g.drawString("XÂY NHÀ", screenWidth / 2, screenHeight/2, Graphics.TOP | Graphics.HCENTER);
			if (mode == 3)
				g.drawString("XUẤT HÀNH", screenWidth / 2, screenHeight/2, Graphics.TOP | Graphics.HCENTER);
			if (mode == 4)
				g.drawString("TANG TẾ", screenWidth / 2, screenHeight/2, Graphics.TOP | Graphics.HCENTER);
					
			g.setColor(0, 255, 255);
			// The band marks row 1 for stages 0 and 1 and row 2 for stage 2; stage 3 has none.
			if (stage != 3) {
				if (stage != 2)
					g.fillRect(0, lineHeight, screenWidth, lineHeight);
				else 
					g.fillRect(0, lineHeight<<1, screenWidth, lineHeight);
			}

			g.setFont(textFont);
			if (stage == 0) {
				g.drawString(s1, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);// nam
				g.setColor(0, 0, 0);				
				g.drawString(s2, screenWidth / 2, lineHeight, Graphics.TOP | Graphics.HCENTER);// thang
				g.setColor(255, 255, 255);
				for (int i8 = 0; i8 < visibleLines - 1; i8++) {
					int idx = i8 + scrollOffset;
					if (idx < lines.length) { // dien ngay
						g.drawString(lines[idx][0], 2, lineHeight * (i8 + 2), Graphics.TOP | Graphics.LEFT);
					}
				}
				CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 },
						scrollOffset, lines.length, visibleLines - 1, screenWidth - 2, (lineHeight<<1),
						lineHeight, screenHeight - (lineHeight <<1), 16);
			} else if (stage == 1) {
				int index = itemIndex;
				if (mode ==0) index=0;
				// An entry name containing '*' is drawn magenta, and the markers are blanked
				// before drawing.
				if (timeSlots[index][0].indexOf("*")>=0)
					g.setColor(255, 0, 255);
				else g.setColor(0, 0, 0);
				g.drawString(CalendarCanvas.removeAccents(timeSlots[index][0].replace('*',' ').replace('#',' ') , CalendarCanvas.asciiMode),screenWidth / 2, lineHeight, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 0, 0);
				g.drawString(s1, screenWidth , 0, Graphics.TOP | Graphics.RIGHT);//năm
				g.setColor(255, 255, 255);
				g.drawString(s2, 2, 0, Graphics.TOP | Graphics.LEFT);//thang 
				for (int i8 = 0; i8 < visibleLines - 1; i8++) {
					int idx = i8 + scrollOffset;
					if (idx < lines.length) {	
						String lj= lines[idx][0];
						String lk= lines[idx][1];
						
						g.setColor(255, 255, 255);
						
						if (lk.compareTo("G")==0) g.setColor(255, 0, 255);
						else if (lk.compareTo("B")==0) g.setColor(255, 255, 0);
						g.drawString(lj.trim() , 2, lineHeight* (i8+2), Graphics.TOP | Graphics.LEFT);
					}
				}
				CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 },
						scrollOffset, lines.length, visibleLines - 1,
						screenWidth - 2,(lineHeight <<1), lineHeight, screenHeight - (lineHeight <<1), 16);
			} else if (stage == 2) {
				g.drawString(CalendarCanvas.removeAccents("Tháng "+ LunarCalendar.name + ", "+LunarCalendar.monthCanChi, CalendarCanvas.asciiMode) ,screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );					
				g.drawString(CalendarCanvas.removeAccents(timeSlots[itemIndex][0].replace('*', ' '), CalendarCanvas.asciiMode) ,screenWidth / 2, lineHeight, Graphics.TOP | Graphics.HCENTER );		
						// A result name containing a dot is drawn magenta.
						if (results[resultIndex][0].indexOf(".")>=0) g.setColor(255, 0, 255);
						else g.setColor(0, 0, 0);
				g.drawString(CalendarCanvas.removeAccents(results[resultIndex][0].substring(0,results[resultIndex][0].length()), CalendarCanvas.asciiMode),screenWidth / 2,(lineHeight<<1), Graphics.TOP | Graphics.HCENTER );		
				for (int i8 = 0; i8 < visibleLines - 1; i8++) {
					int idx = i8 + scrollOffset;
					if (idx < lines.length) {
						String lj= lines[idx][0];
						String lk= lines[idx][1];
						
						g.setColor(255, 255, 255);
						
						if (lk.compareTo("G")==0) g.setColor(255, 0, 255);
						else if (lk.compareTo("B")==0) g.setColor(255, 255, 0);
						g.drawString(lj.trim(), 2, lineHeight* (i8+3), Graphics.TOP | Graphics.LEFT);
					}
				}

				CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 },
						scrollOffset, lines.length, visibleLines,
						screenWidth - 2,lineHeight*3, lineHeight, screenHeight - (lineHeight <<1), 16);
			} else if (stage == 3) {
				g.setFont(titleFont);
				g.setColor(0, 255, 255);
			
				if (CalendarCanvas.asciiMode ==1) g.drawString("Kết quả" , screenWidth / 2,-2, Graphics.TOP | Graphics.HCENTER);
				else g.drawString("Ket qua" , screenWidth / 2,-2, Graphics.TOP | Graphics.HCENTER);
				g.setFont(textFont);
				g.setColor(255, 255, 255);

				// Stage 3 has only the title above its text, so it draws visibleLines rows
				// starting at row 1.
				for (int idx = 0; idx < visibleLines; idx++) {
					int lineIndex = idx + scrollOffset;
					if (lineIndex < lines.length) {
						String lj= lines[lineIndex][0];
						String lk= lines[lineIndex][1];
						
						if (lk.compareTo("G")==0) g.setColor(255, 0, 255);
						else if(lk.compareTo("B")==0) g.setColor(255, 255, 0);
						else g.setColor(255, 255, 255);
						
						String line = lj.trim();
						if (CalendarCanvas.asciiMode==0) line = CalendarCanvas.removeAccents(line, 0);
						g.drawString(line, 2, lineHeight * (idx + 1), Graphics.TOP | Graphics.LEFT);
					}
				}
				CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 },
						scrollOffset, lines.length, visibleLines, screenWidth - 2,
						lineHeight, lineHeight, screenHeight - lineHeight, 16);
			}

		}
		// While advice is off, the pattern background is drawn after the content, and handleAction
		// ignores commands during that time.
		if (!ChonNgay.showAdvice)
			CalendarCanvas.drawPatternBackground(g);

		// In full screen the stored labels are drawn as soft keys, because no commands were added.
		if (CalendarCanvas.fullScreen)
			CalendarCanvas.drawSoftKeys(g, backLabel, nextLabel, screenHeight, screenWidth);
	}
}
