/*
 * Editor for lunar year data kept in two record stores: per year, a row of four values (a start
 * value, the day count, a stem index and a branch index) and a row of fourteen month entries. The
 * constructor loads both tables with loadTable and copies the last year into the working arrays
 * baseDate and monthDays through loadRow. Key and command handlers edit those arrays, switch years
 * by storing with initRow and then loading with loadRow, append years with addYear and write both
 * tables with saveAll. A RepaintTask redraws every 150 ms, and paint shows either the month list
 * with a year summary or the help text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * This class is used to create, edit, and browse lunar calendars.
 */
public final class CalendarCanvas2 extends Canvas implements CommandListener {

	/** Timer for periodic repaint */
	private Timer timer;
	/**
	 * Wrapped help text, filled when help opens and set to null when it closes; paintHelp and the
	 * DOWN handler read it only while helpMode is true.
	 */
	private static Vector helpLines = new Vector();
	private int screenWidth = getWidth();
	/**
	 * Index of the first month entry on screen. cursorRow counts screen rows from 1 because row 0
	 * holds the column headers, so the selected entry is firstRow + cursorRow - 1.
	 */
	private int firstRow = 0;
	private int screenHeight = getHeight();
	private int cursorRow = 1;
	private int rowHeight = 16;
	/**
	 * Help lines scrolled off the top, kept between 0 and helpLines.size() - visibleRows by the UP
	 * and DOWN handlers.
	 */
	private int helpScroll = 0;
	private Font font;
	private Font smallFont;
	private Command backCommand = AppUtils.makeCommand("Trở về", false);
	private Command nextCommand = AppUtils.makeCommand("Thêm", true);
	private String backLabel = "Trở về";
	/**
	 * Right softkey text in full-screen mode; keyPressed adds a year only while it reads Thêm, and
	 * help mode blanks it so that key does nothing there.
	 */
	private String nextLabel = "Thêm";
	private boolean helpMode = false;
	/** Calendar-related variables */

	private boolean busy = false;
	private int yearIndex = 0;
	/**
	 * Digits 7, 8 and 9 built up as a decimal number; typing 789 three times gives 789789789 and
	 * wipes all data. The UP, DOWN, LEFT and RIGHT actions set it back to 0, but key 8 returns
	 * from DOWN before that reset.
	 */
	private int numberBuffer = 0;

	private static Displayable currentScreen = null; // dùng làm khóa khi ghi dữ liệu

	private static final int numColumns = 4;
	/**
	 * One row per year from 2030 on: a start value that grows by the previous row's day count, the
	 * day count, a stem index 0 to 9 and a branch index 0 to 11.
	 */
	private static int[][] yearTable = new int[1][numColumns];
	/**
	 * Row k holds the same year as yearTable row k: days of months 1 to 12, days of the thirteenth
	 * month, then the leap month number 0 to 12, where 0 means no leap month.
	 */
	private static int[][] monthTable = new int[1][14];
	private String yearStoreName = "bang_nam_them";
	private String monthStoreName = "bang_thang_them";
	private String statusMessage = "Đang ghi dữ liệu";
	/**
	 * Rows that fit on screen; recomputed in the constructor once the font height is known.
	 */
	private int visibleRows = screenHeight / rowHeight;
	private int selectedIndex = 0;
	private int yearDays = 354;
	private int stemIndex = 2;
	private int branchIndex = 8;

	/**
	 * Labels for the fourteen monthDays entries; the last row shows the leap month number rather
	 * than a day count.
	 */
	private String[] monthLabels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13(N)", "Th.Nhuận" };
	/**
	 * Working month entries of the year being edited, laid out like a monthTable row; the starting
	 * months 1 to 12 sum to 354.
	 */
	private static int[] monthDays = { 29, 30, 29, 30, 30, 29, 30, 29, 30, 29,
			30, 29, 30, 0 };
	/**
	 * Working yearTable row of the year being edited, and the default first row loadTable returns
	 * when the year store is empty.
	 */
	private static int baseDate[] = { 741111, 354, 2, 8 };

	// khởi tạo view khi starting
	public CalendarCanvas2() {

		// Set first so saveAll has an object to lock on; leaving the screen sets it back to null.
		currentScreen = this;
		try {
			
			timer = new Timer();
			// Repaints every 150 ms, so changes made without calling repaint, such as addYear,
			// still appear.
			timer.schedule(new RepaintTask(this), 0, 150);
			setFullScreenMode(CalendarCanvas.fullScreen);
			
			font = CalendarCanvas.mainFont;
			smallFont = CalendarCanvas.secondaryFont;
			yearDays = 354;
			stemIndex = 2;
			branchIndex = 8;
			// addYear changes the shared reference row, and loadTable falls back on it when nothing
			// is stored, so it starts again from the 2030 values, as the 789 wipe does.
			baseDate = new int[] { 741111, 354, 2, 8 };
			monthDays = new int[] { 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 0 };
			screenWidth = getWidth();
			screenHeight = getHeight();
			rowHeight = font.getHeight();
			if (!CalendarCanvas.fullScreen) {
				this.addCommand(backCommand);
				this.addCommand(nextCommand);
				setCommandListener(this);
			}
			// Full-screen mode loses one more row to the drawn softkeys: a 320-pixel screen with
			// 20-pixel rows shows 14 rows instead of 15.
			if (CalendarCanvas.fullScreen)
				visibleRows = screenHeight / rowHeight - 2; // 1 hang o duoi cho
															// softkey va 1 hang
															// tạm
			else
				visibleRows = screenHeight / rowHeight - 1;

			// Both tables are read whole (index -1); yearIndex then points at the last stored
			// year.
			yearTable = loadTable(yearStoreName, 4, -1); // Lấy dữ liệu từ
															// RecordStore lên
			monthTable = loadTable(monthStoreName, 14, -1);
			yearIndex = yearTable.length - 1;
			// loadRow copies that last year into baseDate and monthDays, so editing resumes at the
			// newest year.
			if (yearIndex >= 0)
				loadRow(yearIndex); // Lấy thông tin bản ghi cuối cùng

			// stemIndex and branchIndex are set here for display, while saveAll counts its own
			// sequence from 2 and 8.
			yearDays = baseDate[1];
			stemIndex = baseDate[2];
			branchIndex = baseDate[3];

		} catch (Exception er) {
			er.printStackTrace();
		}

	}

	// ghi toàn bộ bảng vào RecordStore, mỗi dòng một bản ghi
	// A failed write closes the store and is passed on to saveAll, which shows it.
	private void saveTable(String storeName, int[][] table, int columns) throws Exception {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// Record IDs start at 1, so empty records are appended until one exists per table row,
			// and row r is written to record r + 1; records past the table's length are left
			// untouched.
			while (store.getNumRecords() < table.length) {
				store.addRecord(null, 0, 0);
			}
			for (int row = 0; row < table.length; row++) {
				byte[] data = rowToBytes(table, row, columns);
				store.setRecord(row + 1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			if (store != null)
				store.closeRecordStore();
			throw e;
		}
	}

	/**
	 * Packs the first columns ints of a row as 4-byte big-endian values, 16 bytes for a year row
	 * and 56 for a month row; returns null if writing fails.
	 */
	private static byte[] rowToBytes(int[][] table, int row, int columns) {
		byte[] data = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int k = 0; k < columns; k++) {
				out.writeInt(table[row][k]);
			}
			data = bytes.toByteArray();
			out.close();
		} catch (Exception e) {
		}
		return data;
	}

	// đọc bảng từ RecordStore; nếu chưa có dữ liệu thì trả về dòng mặc định
	public static int[][] loadTable(String storeName, int columns, int recordIndex) {
		int count;
		// countRecords returns 0 for a missing store, so a first run takes this branch.
		if ((count = countRecords(storeName)) <= 0) {
			int[][] table = new int[1][columns];
			// The column count picks the default: 4 copies the working baseDate, otherwise the 14
			// monthDays entries are copied.
			if (columns == 4) {
				for (int k = 0; k < 4; k++) {
					table[0][k] = baseDate[k];
				}
			} else {
				for (int k = 0; k < 14; k++) {
					table[0][k] = monthDays[k];
				}
			}
			return table;
		}
		// A non-negative recordIndex asks for one row only, read from record recordIndex + 1 into
		// a one-row table.
		if (recordIndex >= 0) {
			count = 1;
		}
		int[][] table = new int[count][columns];
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			if (store.getNumRecords() > 0) {
				if (recordIndex >= 0) {
					bytesToRow(store.getRecord(recordIndex + 1), table, 0, columns);
					store.closeRecordStore();
					return table;
				}
				for (int k = 1; k <= store.getNumRecords(); k++) {
					bytesToRow(store.getRecord(k), table, k - 1, columns);
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// On a read error the table is returned as filled so far, with unread rows left at
			// zero.
			System.out.println("Erro loaded: " + e.toString());
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception closeError) {
			}
		}
		return table;
	}

	/**
	 * Reads columns big-endian ints into the given row; a record that is too short ends the loop,
	 * leaving the remaining entries as they were.
	 */
	private static void bytesToRow(byte[] data, int[][] table, int row, int columns) {
		try {
			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bytes);
			for (int k = 0; k < columns; k++) {
				table[row][k] = in.readInt();
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Loi set data: mid = " + row + "/" + e.toString());
		}
	}

	/**
	 * Opens without creating, so a missing store counts as 0 records instead of being made.
	 */
	private static int countRecords(String storeName) {
		int count = 0;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			count = store.getNumRecords();
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Errors such as a store that does not exist are ignored.
	 */
	private static void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
		}
	}

	// Action cho softkey &phim
	public final void commandAction(Command c, Displayable d) {
		// BACK either closes help and puts the Thêm command back, or leaves the editor by clearing
		// currentScreen, stopping the repaint timer and showing CalendarCanvas.currentScreen. Any
		// other command adds a year when its label, passed through CalendarCanvas.removeAccents,
		// equals Them.
		final int commandType = c.getCommandType();
		final String label = c.getLabel();

		if (commandType == Command.BACK) {
			if (helpMode) {
				helpMode = false;
				this.addCommand(nextCommand);

				repaint();
				return;
				
			} else {
				currentScreen = null;
				timer.cancel();
				Display.getDisplay(ChonNgay.instance).setCurrent(
						CalendarCanvas.currentScreen);
				return;
			}
		}
		if (CalendarCanvas.removeAccents(label, 0).equals("Them")) {
			addYear();
		}
	}

	// gán giá trị hiện tại vào dòng row của hai bảng
	private static void initRow(int[][] yearTable, int[][] monthTable, final int row) {
		// Copies the working baseDate and monthDays values into the given row of both tables; key
		// handlers call it before changing yearIndex so the year being left keeps its edits.
		int k;
		for (k = 0; k < numColumns; k++)
			yearTable[row][k] = baseDate[k];
		for (k = 0; k < 14; k++)
			monthTable[row][k] = monthDays[k];
	}

	// be cai bang cu, sau do them dong moi va gan gia tri cho dong nay
	private void addYear() {
		// cap phat them 1 dong
		final int oldRows = yearTable.length;
		// The new row always goes after the last year, whichever year is selected.
		int[][] tempTable = new int[oldRows + 1][numColumns];
		int[][] tempMonthTable = new int[oldRows + 1][14];
		// nap toan bo thong tin cu` vao bang moi
		System.arraycopy(yearTable, 0, tempTable, 0, oldRows);
		System.arraycopy(monthTable, 0, tempMonthTable, 0, oldRows);
		// A new year starts with every month at 30 days and no leap month, so its day count is
		// 360.
		monthDays = new int[] { 30, 30, 30, 30, 30, 30, 30, 30, 30,
				30, 30, 30, 30, 0 };
		// Derived from the last row: start plus day count, stem and branch one step on. After a
		// default 2030 row with stem 2 and branch 8, the new row gets stem 3 and branch 9.
		baseDate[0] = yearTable[oldRows - 1][0] + yearTable[oldRows - 1][1];
		baseDate[1] = computeYearDays();
		yearDays = baseDate[1];
		baseDate[2] = (yearTable[oldRows - 1][2] + 1) % 10;
		baseDate[3] = (yearTable[oldRows - 1][3] + 1) % 12;
		// ghi lại vào dòng mới
		initRow(tempTable, tempMonthTable, oldRows);
		// chon dong moi
		yearIndex = oldRows;
		// bang cu~ duoc coi nhu mat` di roi`
		yearTable = tempTable;
		monthTable = tempMonthTable;
	}

	/**
	 * Sums months 1 to 12 and adds the thirteenth month only when a leap month is set: the
	 * defaults give 354, and leap month 4 with a 30-day thirteenth month gives 384.
	 */
	private static int computeYearDays() {
		int s = 0;
		int k;

		for (k = 0; k <= 11; k++) {
			s += monthDays[k];
		}
		if (monthDays[13] > 0)
			s += monthDays[12]; // cộng thêm tháng nhuận nếu có!
		return s;
	}

	protected final void keyReleased(int keyCode) {
	}

	protected final void keyPressed(int keyCode) {

		// phím mềm ở chế độ toàn màn hình
		if (CalendarCanvas.fullScreen
				&& (keyCode == CalendarCanvas.leftSoftKey || keyCode == CalendarCanvas.rightSoftKey)) {
			if (keyCode == CalendarCanvas.leftSoftKey) {
				if (helpMode) {
					nextLabel = "Thêm";
					helpMode = false;
					repaint();
					return;
				} else {
					currentScreen = null;
					timer.cancel();
					Display.getDisplay(ChonNgay.instance).setCurrent(
							CalendarCanvas.currentScreen);
					return;
				}
			}
			if (CalendarCanvas.removeAccents(nextLabel, 0).equals("Them")) {
				addYear();
			}
			return;
		}

		// Key codes are the Canvas digit constants: 35 is #, 42 is *, 49 to 57 are 1 to 9. Each
		// year move stores the working values with initRow before loading the target with loadRow.
		switch (keyCode) {
		case 35:
			initRow(yearTable, monthTable, yearIndex);
			yearIndex = monthTable.length - 1;
			loadRow(yearIndex);
			break;
		case 42:
			initRow(yearTable, monthTable, yearIndex);
			yearIndex = 0;
			loadRow(yearIndex);
			break;
		case 50:
			statusMessage = "Đang ghi dữ liệu...";
			saveAll();
			break;
		case 49:
			// Opening help removes the Thêm command and blanks the softkey label; closing it
			// restores whichever the current mode uses and drops the wrapped text.
			helpMode = !helpMode;
			if (helpMode) {
				removeCommand(nextCommand);
				nextLabel = "";

				helpLines = CalendarCanvas.wrapText(
						"Việc nhập dữ liệu theo nguyên tắc tuần tự, bắt đầu từ năm 2030 làm chuẩn.¶ "
								+ "Nếu biết được số ngày của các tháng trong năm tiếp theo, hãy làm theo các bước:¶ "
								+ "-Nhấn <Thêm> (phím phải- có dấu +) để nhập năm tiếp theo (2031, 2032...)."
								+ "¶ "
								+ "-Rồi di chuyển xuống từng tháng của năm, nhấn trái/ phải để thay đổi số ngày trong tháng là 29 hay 30 ngày."
								+ "¶ "
								+ "-Tại dòng cuối cùng xác định nhuận là tháng mấy (0-12), giá trị 0 tức là không nhuận."
								+ "¶ "
								+ "-Nhấn phím 4/6 để lùi/tới 1 năm, 5: về giữa, *: về đầu, # về cuối cho việc sửa lại các giá trị."
								+ "¶ "
								+ "+Khi xong nhấn phím FIRE/2 để ghi lại."
								+ "¶ "
								+ "+Chỉ có thể xóa tòan bộ dữ liệu bằng cách nhấn liên tục các phím số 789 lặp lại 3 lần."
								+ "¶ "
								+ "+Làm được các bước trên là bạn đã trở thành một chuyên gia lập lịch rồi! ",
						font, screenWidth - 3);

				break;
			}
			if (!CalendarCanvas.fullScreen) {
				this.addCommand(nextCommand);
			} else
				nextLabel = "Thêm";
			helpLines = null;
			break;
		case 52:
			// 4 steps back one year, wrapping from the first to the last.
			initRow(yearTable, monthTable, yearIndex);
			yearIndex--;
			if (yearIndex < 0)
				yearIndex = monthTable.length - 1;
			loadRow(yearIndex);
			break;
		case 53:
			initRow(yearTable, monthTable, yearIndex);
			// 5 jumps to the middle year, e.g. index 2 of 5 rows or 1 of 4.
			yearIndex = (monthTable.length - 1) / 2;
			loadRow(yearIndex);
			break;
		case 54:
			initRow(yearTable, monthTable, yearIndex);
			yearIndex++;
			if (yearIndex > monthTable.length - 1) {
				yearIndex = 0;
			}
			loadRow(yearIndex);
			break;

		case 55:
			// Digits 7, 8 and 9 append to numberBuffer.
			numberBuffer = numberBuffer * 10 + 7;
			break;
		case 56:
			numberBuffer = numberBuffer * 10 + 8;
			break;
		case 57:
			numberBuffer = numberBuffer * 10 + 9;
			// After the wipe both stores are gone and the tables hold one default 2030 row;
			// nothing is written again until the next save.
			if (numberBuffer == 789789789) {
				// xoa du lieu va bang RecordStore
				monthDays = new int[] { 29, 30, 29, 30, 30, 29, 30, 29,
						30, 29, 30, 29, 30, 0 };
				baseDate = new int[] { 741111, 354, 2, 8 };
				yearTable = new int[1][4];
				monthTable = new int[1][14];
				deleteStore("bang_nam_them");
				deleteStore("bang_thang_them");
				initRow(yearTable, monthTable, 0);
				yearDays = 354;
				yearIndex = 0;
				numberBuffer = 0;
			}
			break;

		}

		// Number keys that also map to game actions (2, 4, 5, 6, 8) return early here so they do not
		// also move the cursor.
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			if (keyCode == 50)
				return;
			// In help, UP scrolls the text; at the top it returns before the list cursor is
			// touched.
			numberBuffer = 0;
			if (helpMode) {
				helpScroll--;
				if (helpScroll < 0) {
					helpScroll = 0;
					repaint();
					return;
				}
			}
			// Moving above screen row 1 scrolls the list up one entry instead, stopping at the
			// first entry.
			cursorRow--;
			if (cursorRow <= 0) {
				cursorRow = 1;
				firstRow--;
				if (firstRow < 0)
					firstRow = 0;
			}
			selectedIndex = firstRow + cursorRow - 1;
			if (selectedIndex < 0) selectedIndex = 0;
			repaint();
			return;

		case Canvas.RIGHT:
			if (keyCode == 54)
				return;
			numberBuffer = 0;
			// Year index 0 cannot be edited.
			if (yearIndex == 0)
				return;
			// Month entries flip between 29 and 30, any other value becoming 30; the leap entry
			// steps up through 0 to 12, wrapping from 12 to 0.
			if (selectedIndex < 13)
			{
				if (monthDays[selectedIndex] == 30)
					monthDays[selectedIndex] = 29;
				else
					monthDays[selectedIndex] = 30;
			}
			if (selectedIndex == 13) {
				monthDays[selectedIndex]++;
				if (monthDays[selectedIndex] > 12)
					monthDays[selectedIndex] = 0;
			}
			// The new total goes to yearDays, baseDate and the table row together, and the changed
			// entry is written into monthTable, so a later initRow or save sees the same values.
			// Turning month 1 of a default year from 29 to 30 gives 355.
			yearDays = computeYearDays();
			baseDate[1] = yearDays;
			monthTable[yearIndex][selectedIndex] = monthDays[selectedIndex];
			yearTable[yearIndex][1] = yearDays;
			repaint();
			return;

		case Canvas.LEFT:
			if (keyCode == 52)
				return;
			numberBuffer = 0;
			if (yearIndex == 0)
				return;
			if (selectedIndex < 13)
			{
				if (monthDays[selectedIndex] == 30)
					monthDays[selectedIndex] = 29;
				else
					monthDays[selectedIndex] = 30;
			}
			// LEFT steps the leap entry down, wrapping from 0 to 12.
			if (selectedIndex == 13) {
				monthDays[selectedIndex]--;
				if (monthDays[selectedIndex] < 0)
					monthDays[selectedIndex] = 12;
			}
			yearDays = computeYearDays();
			baseDate[1] = yearDays;
			monthTable[yearIndex][selectedIndex] = monthDays[selectedIndex];
			yearTable[yearIndex][1] = yearDays;
			repaint();
			return;

		case Canvas.DOWN:
			if (keyCode == 56)
				return;
			numberBuffer = 0;
			// Help scrolls only when the text is longer than the screen, and stops with the last
			// line on the bottom row.
			if (helpMode && helpLines.size() > visibleRows) {
				helpScroll++;
				if (helpScroll > helpLines.size() - visibleRows)
					helpScroll = helpLines.size() - visibleRows;
				repaint();
				return;
			}
			// The cursor stops at row 13, the last of 14 entries. The list scrolls once the cursor
			// moves past the bottom visible row.
			if (firstRow + cursorRow < 14) {
				// With 8 visible rows, the cursor on row 8 and firstRow 0, DOWN keeps the cursor
				// on row 8, sets firstRow to 1 and selects entry 8.
				cursorRow++;
				if (cursorRow > visibleRows) {
					cursorRow = visibleRows;
					firstRow++;
				}
				selectedIndex = firstRow + cursorRow - 1;
			}
			if (selectedIndex > 13) {
				selectedIndex = 13;
				firstRow--;
			}
			repaint();
			return;

		case Canvas.FIRE:
			// Key 5 is excluded because it is the middle-year key.
			if (keyCode == 53)
				return;
			statusMessage = "Đang ghi dữ liệu...";
			saveAll();
			repaint();
			break;

		}
	}

	// nap cac gia tri goc tu trong bang thanh gia tri hien tai
	private void loadRow(final int index) {
		int k;
		// Runs only when the last year row has a positive start value; the day count is recomputed
		// from the months rather than taken from the stored total.
		if (index >= 0 && yearTable[yearTable.length - 1][0] > 0) {
			for (k = 0; k < numColumns; k++) {
				baseDate[k] = yearTable[index][k];
			}
			for (k = 0; k < 14; k++)
				monthDays[k] = monthTable[index][k];
			yearDays = computeYearDays();
			baseDate[1] = yearDays;
		}
	}

	// cap nhat lai toan bo bang ghi
	private void saveAll() {
		try {
			// Raises busy and forces a paint with serviceRepaints so the banner shows before the
			// blocking writes.
			synchronized (currentScreen) {
				busy = true;
				repaint();
				serviceRepaints();
				int k;
				stemIndex = 2;
				branchIndex = 8;

				// Rebuilds each row after the first from the one before it: start is the previous
				// start plus its day count, stem and branch count on from 2 and 8 modulo 10 and
				// 12, and the day count is summed from that row's months. With default row 0, row
				// 1 gets stem 3, branch 9 and row 0's start plus 354.
				for (k = 1; k < yearTable.length; k++) {
					stemIndex++;
					branchIndex++;
					stemIndex = stemIndex % 10;
					branchIndex = branchIndex % 12;
					yearTable[k][0] = yearTable[k - 1][0] + yearTable[k - 1][1];
					yearTable[k][2] = stemIndex;
					yearTable[k][3] = branchIndex;
					int s = 0;
					for (int i = 0; i <= 11; i++) {
						s += monthTable[k][i];
					}
					if (monthTable[k][13] > 0)
						s += monthTable[k][12];
					yearTable[k][1] = s;
				}

				// If either write throws, busy stays true and the catch replaces the banner text.
				saveTable(yearStoreName, yearTable, 4);
				saveTable(monthStoreName, monthTable, 14);
			}
			busy = false;
		} catch (Exception e) {
			// The banner stays up with the failure, so the edits are not taken as saved.
			statusMessage = "Không ghi được dữ liệu!";
		}
	}

	protected final void paint(Graphics g) {
		// Draws CalendarCanvas's shared offscreen image when it exists, otherwise a flat fill.
		if (CalendarCanvas.offscreen != null) {
			g.drawImage(CalendarCanvas.offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else
			CalendarCanvas.fillBackground(g, this.screenWidth, this.screenHeight, CalendarCanvas.bgColor);
		
		if (!helpMode) {
			g.setFont(font); 	
			// tieu de cot
			g.setColor(0, 255, 255);	
			g.drawString("Tháng", 2, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString("Số ngày", screenWidth - 2, 0, Graphics.TOP
					| Graphics.RIGHT);
			g.drawLine(0, rowHeight, screenWidth, rowHeight);

			g.setFont(smallFont);
			int y = 0;
			if (CalendarCanvas.fullScreen)
				y = 1;
			// The help hint shows only while entry 0, 5 or 10 is selected, one row higher in
			// full-screen mode to clear the softkeys.
			if (selectedIndex % 5 == 0)
				g.drawString("1: Trợ giúp", screenWidth / 2, screenHeight
						- (y + 1) * rowHeight, Graphics.TOP | Graphics.HCENTER);
			g.setFont(font);
			// Width of two digits and a slash, used for the highlight box behind the selected
			// value.
			int sign = font.stringWidth("99/");

			// Rows start one below the header and 29-day months are drawn in cyan; the last row
			// shows the leap month number in the day column.
			for (int row = 0; row < visibleRows; row++) {
				g.setColor(255, 255, 255);
				if (row + firstRow < monthDays.length) {
					g
							.drawString(monthLabels[row + firstRow],
									2, (row + 1) * rowHeight, Graphics.TOP | Graphics.LEFT);
					if (monthDays[row + firstRow] == 29)
						g.setColor(0, 255, 255);
					else
						g.setColor(255, 255, 255);

					g.drawString("" + monthDays[row + firstRow],
							screenWidth - 2, (row + 1) * rowHeight, 
							Graphics.TOP | Graphics.RIGHT);
				}
			}

			g.setColor(255, 255, 255);
			// The year summary sits over the middle of the list on rows 2 to 5; stem and branch
			// names come from LunarCalendar by baseDate[2] and baseDate[3].
			g.drawString("Năm ("+ (2030 + yearIndex)+")",
					screenWidth / 2, rowHeight << 1,
					Graphics.TOP | Graphics.HCENTER);

			g.drawString(LunarCalendar.stemNames[baseDate[2]] + " "
					+ LunarCalendar.branchNames[baseDate[3]],
					screenWidth / 2, rowHeight * 3,
					Graphics.TOP | Graphics.HCENTER);

			g.drawString("" + yearDays + " ngày",
					screenWidth / 2, rowHeight << 2,
					Graphics.TOP | Graphics.HCENTER);

			if (monthDays[13] > 0)
				g.drawString("Nhuận tháng " + monthDays[13],
						screenWidth / 2, rowHeight * 5,
						Graphics.TOP | Graphics.HCENTER);


			// ve thanh highlight
			g.setColor(0, 255, 255);
			// The cursor row gets a cyan box at the right edge and a dotted frame, then the
			// selected value is redrawn in black on top.
			g.fillRect(screenWidth - 2 - sign, rowHeight * cursorRow,
					sign, rowHeight);

			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(128, 128, 128);
			g.drawRect(0, rowHeight * (cursorRow), screenWidth,
					rowHeight);
			g.setStrokeStyle(Graphics.SOLID);

			g.setColor(0);
			if (selectedIndex < 14)
				g.drawString("" + monthDays[selectedIndex],
						screenWidth - 2, rowHeight
								* (cursorRow), Graphics.TOP | Graphics.RIGHT);

			// Shown while saveAll runs, and left up with the failure text if saving failed.
			if (busy) {
				g.setColor(255, 0, 0);
				int pos = font.stringWidth(statusMessage) + 6;
				g.fillRect((screenWidth - pos) / 2, screenHeight / 2,
						pos, rowHeight);
				g.setColor(0, 255, 0);
				g.drawString(statusMessage, screenWidth / 2, screenHeight / 2,
						Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			paintHelp(g);
		}

		// cac softkeys cua che do nav key
		if (CalendarCanvas.fullScreen)
			CalendarCanvas.drawSoftKeys(g, backLabel, nextLabel, screenHeight, screenWidth);
	}

	private void paintHelp(Graphics g) {
		// paint help
		g.setColor(0, 255, 255);
		g.setFont(font);
		// asciiMode 1 selects the accented title.
		if (CalendarCanvas.asciiMode == 1)
			g.drawString("Hướng dẫn lập lịch", screenWidth / 2, 0,
					Graphics.TOP | Graphics.HCENTER);
		else
			g.drawString("Huong dan lap lich", screenWidth / 2, 0,
					Graphics.TOP | Graphics.HCENTER);

		// draw help output
		g.setColor(255, 255, 255);
		// Draws up to visibleRows lines from helpScroll on, one row below the title, with
		// paragraph marks turned into spaces.
		for (int index = 0; index <= visibleRows - 1; index++) {
			// Skip drawing when the line index is beyond available text.
			if (index + helpScroll >= helpLines.size()) {
				continue;
			}
			String line = helpLines.elementAt(index + helpScroll).toString();
			g
					.drawString(line.replace('¶', ' '),
							2, (index + 1) * rowHeight, Graphics.TOP | Graphics.LEFT);
		}
		int[] arrowColor = { 255, 255, 255 };
		int[] scrollColor = { 0, 0, 255 };
		if (helpMode) {
			CalendarCanvas.drawScrollbar(g, arrowColor, scrollColor, helpScroll,
					helpLines.size(), visibleRows, screenWidth - 2, rowHeight,
					rowHeight, screenHeight - rowHeight, 16);
		}
	}

}
