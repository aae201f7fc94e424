import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements CommandListener so that, outside full screen, soft-key Commands arrive in
 * commandAction. In full screen there are no Commands, and keyPressed matches the stored soft-key
 * codes itself.
 */
public class CalendarCanvas extends Canvas
  implements CommandListener
{
  /**
   * Shared generator used only by randomInt, for the splash star field and for a new deviceId.
   */
  private static Random random = new Random();

  /**
   * Backdrop image rebuilt by renderBackground and copied first in every paint. It is public and
   * static, so it outlives any one canvas instance and is replaced whenever the background is
   * rebuilt.
   */
  public static Image offscreen = null;
  /**
   * Tile for the notice panel and the list menu, loaded in paint when the splash ends. While it is
   * null, drawPatternBackground fills grey and drawMenuList falls back to skin 0.
   */
  private static Image menuBackground = null;
  /**
   * Sprite sheet for the full-screen soft-key icons. drawSoftKeys clips to 16 pixels and offsets
   * this image so that one cell shows through.
   */
  private static Image buttonsImage = null;
  /**
   * Splash image, loaded in initialize. When it is present paint draws the animated splash. It is
   * released when splashStep reaches −20.
   */
  private Image baguaImage = null;
  /**
   * menuAnimImage and animalsImage are swapped by loadMenuImages, so only the sheet needed by the
   * current view is held.
   */
  private Image menuAnimImage = null;
  private Image animalsImage = null;
  /**
   * Vertical strip of 27-pixel frames. The splash clips to one frame and shifts the image up by
   * the frame index times 27.
   */
  private Image yinYangImage = null;

  /**
   * Page flags: introShown and holidaysShown make paint draw the lines Vector as a scrolling text
   * page, and they also pick that page's title.
   */
  private boolean introShown = false;
  private boolean holidaysShown = false;
  /**
   * dateInput, settingsMode and keyMapping each take over both paint and key handling. paint tests
   * keyMapping first, then dateInput, then the other modes.
   */
  private boolean dateInput = false;
  private boolean settingsMode = false;
  private boolean keyMapping = false;

  /**
   * Field being edited: 0–2 are hour, minute and second, 3–5 are day, month and year, and 6 is the
   * owner's gender. First-run entry cycles through 0–6, while the date-input screen cycles only
   * through 3–5.
   */
  private int editField = 0;
  /**
   * Solar date being typed. keyPressed and typeDigit keep inputDay within 1 and the month's
   * length.
   */
  private int inputDay = 0;
  private int inputMonth;
  private int inputYear;

  /**
   * Static so that other screens can test them. initialized starts as birthDayNumber > 0, so it is
   * true once a birth date has been saved.
   */
  public static boolean menuOpen = false;
  public static boolean initialized = false;
  public static boolean fullScreen = false;

  /**
   * Both timers are created in initialize. Only the Exit menu item cancels them.
   */
  private Timer tickTimer;
  private Timer repaintTimer;

  /**
   * Frame counter shared with the timer tasks through nextAnimFrame and resetAnimFrame. It picks
   * the 32-pixel animal frame and the 40-pixel icon frame in paint.
   */
  private static int animFrame = 0;
  /**
   * First visible line of whichever list is on screen, lines or noticeLines. It is reset to 0
   * whenever a new list is built.
   */
  private static int scrollOffset = 0;
  /**
   * Days remaining on the registration, computed as AppUtils.code − |dayNumber − registeredDay|.
   * The intro page shows it.
   */
  private static int daysLeft = 0;

  /**
   * Menu cursor with rows 0–4 and columns 0–2. The item number is menuRow × 3 + menuCol, from 0 to
   * 14; for example, row 4, column 1 is item 13.
   */
  private int menuRow = 2;
  private int menuCol = 2;
  /**
   * Height of each of the six bands on the main screen. layoutScreen sets it to (screen height −
   * secondary font height) / 6.
   */
  private int lineSpacing = 6;
  /**
   * Left edge of the scrolling ticker or menu hint. Navigation resets it to 0, and the timer tasks
   * move it through decrementTextX, shiftTextLeft and setTextX.
   */
  private int tickerX;
  /**
   * Phase that rotates the colours of the focus marks in drawTabBar and the number strip. The
   * timer tasks advance it through nextTickCount.
   */
  private int animStep;
  /**
   * Vertical shift of the icon grid on short screens, so that rows 3 and 4 come into view.
   */
  private int menuOffsetY = 0;
  /**
   * Sprite row of the animal picture. buildTimeInfo sets it as (branch + 2) % 12 from the day
   * branch in effect.
   */
  private int animalRow = 0;
  /**
   * Focused band of the main view: 0 year, 1 month, 2 day, 3 hour and 4 week. Left and right move
   * the date by that band's unit; band 4 moves seven days.
   */
  private int focusItem = 2;

  /**
   * 1 shows the animated icon grid and 0 the three-column text list. Changed on the settings page.
   */
  public static int menuStyle = 1;
  /**
   * Counts menu selections and calls to checkTrial. checkTrial compares it with 40.
   */
  private static int pressCount = 0;
  /**
   * 0 chooses font sizes from the screen width. 1, 2 and 3 force a small, medium or large main
   * font.
   */
  private static int fontSizeMode = 0;
  public static int weekday = 0;
  /**
   * Time typed on the first-run screen. It is saved, but the displayed clock comes from the system
   * time plus the offsets.
   */
  public static int hour = 8;
  public static int minute = 30;
  public static int second = 30;
  /**
   * 1 while a registration notice is active. It changes the soft-key labels and several key
   * branches.
   */
  public static int noticeMode = 0;
  /**
   * Item chosen last. initialize restores it from lastItem so that the menu cursor reopens there.
   */
  private static int selectedItem = 0;
  /**
   * Palette index 0–7 for fillBackground. The 0 key steps through it.
   */
  public static int bgColor = 1;
  private static int lastItem = 4;
  /**
   * Largest day number seen, stored in the record. initialize compares the current day with it to
   * detect a date more than 15 days earlier.
   */
  private static int maxDay = 0;
  /**
   * Horizontal anchor of the list menu. Below, at or above width / 2 the list is left-, centre- or
   * right-aligned.
   */
  private static int menuX = 0;
  /**
   * Count of rejected registration codes. From 5 on, notice mode shows a stop sign and removes the
   * soft keys.
   */
  public static int wrongAttempts = 0;
  public static int weekOfYear = 1;
  public static int birthDayNumber = 0;
  public static int leapMonth = 0;
  /**
   * Screen size, refreshed by layoutScreen and read by the static drawing helpers.
   */
  public static int width;
  public static int height;
  /**
   * Set in initialize to the current year. Together with firstDay and firstMonth it is passed to
   * the registration-code computation.
   */
  public static int startYear = 2010;

  private int infoIndex = 0;

  /**
   * Colours of the focus marks as 0xRRGGBB values. stripColors starts as a copy; the 0 key adds 50
   * to each entry, and the select key copies these values back.
   */
  private int[] baseColors = { 47360, 52224, 57088, 59904, 63744, 1572631, 63744, 59904, 57088, 52224 };

  public static int lunarMonth = 0;

  private int[] stripColors = { 47360, 52224, 57088, 59904, 63744, 1572631, 63744, 59904, 57088, 52224 };

  /**
   * Solar date of the day on screen, copied from LunarCalendar in updateDate.
   */
  public static int day;
  public static int month;
  public static int year;
  /**
   * Expected code, recomputed on every call to register.
   */
  private static int regKey;
  public static int lunarDay;

  /**
   * 1 is the day view and 2 the detail page built by buildDetails. Key 1 switches between them
   * from the idle view.
   */
  private int viewMode = 1;
  /**
   * Built from keys pressed while the cursor is on row 4, column 1: key 1 sets 1000, 9 adds 900, 5
   * adds 50 and 3 adds 3. Pressing 1, 9, 5, 3 gives 1953, which sends a registered user back to
   * birth-date entry.
   */
  private int secretCode = 0;
  private int splashY = 0;
  /**
   * Top of the six-band layout, centring five band steps plus one line: (height − 5 × lineSpacing
   * − lineHeight) / 2. For example, height 208, lineSpacing 32 and lineHeight 18 give 15.
   */
  private int topMargin = 0;
  private boolean clockAdjust = false;

  private static String lunarMonthName = "";
  /**
   * Name of the record store entry that holds the bytes from saveData.
   */
  public static String recordName = "vmg_ongdo_1_save";
  private static int dayStem;
  public static int dayBranch;
  private static int termIndex;
  /**
   * Day count on the scale used throughout the class, matching CalendarUtil.toJulianDay(d, m, y) −
   * 1721424. It is 1 or more after updateClock.
   */
  public static int dayNumber = 1000;
  /**
   * Owner gender, 0 or 1, toggled on the first-run screen and mirrored into ChonNgay.
   */
  public static int ownerGender = 0;

  private long nowSeconds;
  private long totalDays;
  /**
   * System time in seconds plus every user offset. updateClock derives secondOfDay, totalMinutes,
   * totalHours and the day count from it.
   */
  private static long adjustedSeconds;
  public static long totalMinutes;
  public static long totalHours;
  private static long minuteStamp;

  public static int hourBranch;
  public static int secondOfDay;
  public static int yearStem;
  public static int yearBranch;
  public static int dayIndex;
  public static int mansionIndex;
  public static int lunarMonthIdx;
  private static int firstMonth = 0;
  private static int firstDay = 0;
  public static int initialStar = 0;
  /**
   * Gates: openDivination and openEightGates run only while the matching count is at most 1.
   */
  public static int divinationCount = 0;
  public static int eightGatesCount = 0;

  public static String yearStemName = "";
  public static String yearBranchName = "";
  public static String yearName = "";
  public static String note = "";
  public static String hourName = "";
  public static String yearLabel;
  public static String monthName;
  public static String monthStemBranch;
  public static String dayName = "";
  private static String leapMonthName = "";

  private String dayLine;
  /**
   * Reminder texts that match the day on screen. When either one is non-empty it replaces the hour
   * line in the ticker, and the lunar one takes precedence.
   */
  private String solarEvent = "";
  private String lunarEvent = "";
  private String elementText = "";
  private String hourText = "";

  public static String savedYearName = "";
  public static String sendKeyName = "";

  /**
   * Years moved per left or right press on the year band. The * key cycles it through 1, 10, 50
   * and 100.
   */
  private int yearStep = 1;
  /**
   * Hours moved per left or right press on the hour band, either 1 or 2.
   */
  private int hourStep = 2;

  /**
   * Random value from 1 to 998 drawn on first run. It is added to the variant when register
   * computes the expected code.
   */
  public static int deviceId = 0;
  /**
   * User clock corrections in hours, then minutes and seconds. They are stepped with up and down
   * in clock-adjust mode and saved.
   */
  private static int hourOffset = 0;
  /**
   * Registration level, compared with LunarCalendar.personalLevel and registrationLevel throughout
   * the class.
   */
  public static int registration = 0;
  private static int registeredDay = 0;
  /**
   * Font face passed to Font.getFont: 0 system, 32 monospace or 64 proportional. Key 9 cycles it
   * on the settings page.
   */
  private static int fontFace = 0;

  /**
   * Clock-adjust field: 0 hour, 1 minute, 2 second. It is also the inverted cell in the clock
   * display.
   */
  private int clockField = 0;

  /**
   * Font.getFont(face, style, size) with size 16 for large, 0 for medium and 8 for small.
   * applyFont replaces all three with the chosen face and style.
   */
  public static Font largeFont = Font.getFont(0, 0, 16);
  private static Font mediumFont = Font.getFont(0, 0, 0);
  private static Font smallFont = Font.getFont(0, 0, 8);
  /**
   * Chosen by layoutScreen from the three sizes. Almost all text is drawn in mainFont or
   * secondaryFont.
   */
  public static Font mainFont;
  public static Font secondaryFont;
  public static Font currentSmallFont;

  /**
   * Height of one text row. layoutScreen resets it to mainFont's height, and the key-mapping page
   * overwrites it with its own font's height.
   */
  private int lineHeight = CalendarCanvas.mediumFont.getHeight();

  /**
   * 1 draws Vietnamese with accents and 0 strips them through removeAccents. Key 2 toggles it from
   * the idle view.
   */
  public static int asciiMode;
  /**
   * 0 is a plain colour, 1 tiles bckgrnd.png, and 2 repeats a drawn 32-pixel icon tile.
   */
  private static int bgPattern;
  /**
   * Text rows that fit below a title line: height / lineHeight − 1.
   */
  private static int visibleLines;
  private static boolean bold;

  private Command rightCommand;
  private Command leftCommand;

  /**
   * Colour per weekday index for the footer and the splash; index 6 is the last entry.
   */
  public static int[] weekdayColors;

  /**
   * Offsets from the real clock, applied in updateClock. secondOffset shifts the time in seconds
   * and dayOffset shifts the day. Clearing both returns to today.
   */
  private int secondOffset = 0;
  private int dayOffset = 0;

  /**
   * The live main canvas, used as the return target when an SMS form opens.
   */
  public static Displayable currentScreen;
  private static Displayable nextScreen;

  /**
   * Text of the open page, one wrapped line per element. lineMarks runs in parallel on the detail
   * page and holds G, B or an empty string to colour each line.
   */
  private Vector lines = new Vector();
  private Vector lineMarks = new Vector();
  /**
   * Notice text shown by drawPatternBackground and by the splash. setErrorMessage and updateLabels
   * fill it.
   */
  private static Vector noticeLines;

  /**
   * Set by zodiacInfo to white or to the other highlight colour. The hour and day lines are drawn
   * in them.
   */
  public static int hourColor;
  public static int dayColor;
  /**
   * Splash counter. paint draws the splash while it is above −20 and, when it equals −20, finishes
   * loading images and labels.
   */
  public static int splashStep;
  /**
   * Scale passed to the block-calendar renderer: 1, 2, 3 or 6 as the free height shrinks.
   */
  private static int blockSize;

  private String tickerText = "";
  private String yearText = "";

  /**
   * Five strings from AppUtils.getDeviceInfo, captured at the first save. initialize compares them
   * with the current values.
   */
  private static String[] deviceInfo;
  private static int savedDay;
  private static long minuteOffset;
  private static long secondAdjust;
  /**
   * 1 tiles menuBackground behind the list menu and 0 draws flat grey. Key 2 toggles it while the
   * menu is open.
   */
  private static int menuSkin;
  private static int settingIndex;
  /**
   * 0 is the band layout and 1 the block-calendar layout.
   */
  static int layout;

  /**
   * Soft-key texts. setLabels turns them into Commands outside full screen and stores them here in
   * full screen for drawSoftKeys and keyPressed.
   */
  private String leftLabel = "Tr\u1EE3 gi\u00FAp";
  private String rightLabel = "Menu";

  /**
   * Key codes of the left and right soft keys, select and send. They are found on first run or set
   * on the key-mapping page, then saved.
   */
  public static int leftSoftKey;
  public static int rightSoftKey;
  private static int selectKey;
  public static int sendKey;

  /**
   * Row of the key-mapping page: 0–3 are the four keys and 4 is the exit line.
   */
  private int mapIndex = 0;
  /**
   * lastKey holds the last press on the mapping page; keyAccepted is cleared when that press only
   * moved the row.
   */
  private int lastKey = 0;
  private boolean keyAccepted = true;

  /**
   * Parallel arrays for the mapping page: key names, row labels and key codes for left, right,
   * select, send and exit.
   */
  private String[] keyNames = { "", "", "", "", "" };

  private String[] keyLabels = { "Tr\u00E1i", "Ph\u1EA3i", "Ch\u1ECDn", "G\u1EEDi", "Ph\u00EDm tho\u00E1t!" };

  private int[] keyCodes = { 0, 0, 0, 0, 0 };

  /**
   * Six settings rows. refreshSettingLabels rewrites the first five to show their current values,
   * and the last row opens key mapping.
   */
  private String[] settingLabels = { "Ch\u1ECDn font t\u1EF1 \u0111\u1ED9ng", "N\u1EC1n m\u00E0u tr\u01A1n",
      "Hi\u1EC7n th\u1EDDi gian theo d\u00F2ng", "Menu ki\u1EC3u d\u00F2ng c\u1ED9t",
      "M\u00E0n h\u00ECnh gi\u1EDBi h\u1EA1n", "C\u00E0i n\u00FAt \u0111\u1EB7c bi\u1EC7t" };

  /**
   * The five rows of one column of the list menu. buildMenuLabels refills them for menuCol.
   */
  private String[] menuItems = { "Nh\u1EADp ng\u00E0y ghi nh\u1EDB", "Xem th\u00F4ng tin c\u00E1 nh\u00E2n",
      "Ch\u1ECDn ng\u00E0y x\u00E2y nh\u00E0", "B\u00F3i qu\u1EBB", "Tho\u00E1t" };

  /**
   * Fixed at five from the initial array, because buildMenuLabels rewrites entries but never the
   * array itself.
   */
  private int menuCount = this.menuItems.length;

  public static int yearDays;

  private String dayQuality = "";
  private String menuHint = "";
  /**
   * Result of LunarCalendar.resolveTime. Index 1 is compared with the width when drawing the month
   * line outside the day view.
   */
  private String[] hourInfo = { "", "" };

  /**
   * Runs once when the class loads and sets defaults that loadData later overwrites from the
   * record. The three bold getFont calls discard their results.
   */
  static
  {
    Font.getFont(0, 1, 16);
    Font.getFont(0, 1, 0);
    Font.getFont(0, 1, 8);
    mainFont = mediumFont;
    secondaryFont = smallFont;
    currentSmallFont = mediumFont;
    asciiMode = 1;
    bgPattern = 0;
    visibleLines = 0;
    bold = false;
    weekdayColors = new int[] { 16777215, 6750054, 11206570, 4128688, 4128767, 16714239, 16711718 };
    currentScreen = null;
    nextScreen = null;
    noticeLines = new Vector();
    splashStep = -10;
    blockSize = 1;
    deviceInfo = new String[5];
    savedDay = 0;
    minuteOffset = 0L;
    secondAdjust = 0L;
    menuSkin = 1;
    settingIndex = 0;
    layout = 0;
    leftSoftKey = 0;
    rightSoftKey = 0;
    selectKey = 0;
    sendKey = 0;
    yearDays = 0;
  }

  /**
   * Sets currentScreen before initialize, so that code run during startup finds this canvas. A
   * failure in initialize is printed, and the canvas is still built.
   */
  public CalendarCanvas()
  {
    currentScreen = this;
    try
    {
      initialize();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Splits a second count into zero-padded hour, minute and second strings, with hours taken
   * modulo 24. For 3725 seconds: 62 minutes gives "02", 1 hour gives "01" and 5 seconds gives
   * "05".
   */
  public static String[] splitTime(int seconds)
  {
    int minutes = seconds / 60;
    int hours;
    String hoursText;
    if ((hours = seconds / 3600 % 24) >= 10)
      hoursText = "" + hours;
    else
      hoursText = "0" + hours;
    String minutesText;
    if (minutes % 60 >= 10)
      minutesText = "" + minutes % 60;
    else
      minutesText = "0" + minutes % 60;
    String secondsText;
    if (seconds % 60 >= 10)
      secondsText = "" + seconds % 60;
    else
      secondsText = "0" + seconds % 60;
    return new String[] { hoursText, minutesText, secondsText };
  }

  // Settings screen
  private void drawSettings(Graphics g)
  {
    g.setColor(0, 255, 255);
    String fontLabel = "";
    // fontFace matches the Font face constants 0, 32 and 64. Any other value leaves the heading
    // empty.
    if (fontFace == 0)
    {
      if (asciiMode != 0)
        fontLabel = "Font h\u1EC7 th\u1ED1ng:";
      else
        fontLabel = "Font he thong:";
    }
    if (fontFace == 32)
    {
      if (asciiMode != 0)
        fontLabel = "Font c\u00E1ch \u0111\u1EC1u:";
      else
        fontLabel = "Font cach deu:";
    }
    if (fontFace == 64)
    {
      if (asciiMode != 0)
        fontLabel = "Font \u0111\u1ED1i x\u1EE9ng:";
      else
        fontLabel = "Font doi xung:";
    }
    g.setFont(mainFont);
    int rowHeight = mainFont.getHeight();
    int headerHeight = mediumFont.getHeight();
    g.drawString(fontLabel, 2, 0, Graphics.TOP | Graphics.LEFT);
    if (bold)
      g.drawString("\u0110\u1EADm", width - 2, 0, Graphics.TOP | Graphics.RIGHT);
    g.drawLine(2, headerHeight, mainFont.stringWidth(fontLabel), headerHeight);
    g.setColor(0, 255, 255);
    // Cyan bar under the selected row. Rows start just below the header, one mainFont height
    // apart.
    g.fillRect(0, rowHeight * settingIndex + headerHeight, width, rowHeight);
    g.setColor(255, 255, 255);
    g.setFont(mainFont);
    for (int i = 0; i < this.settingLabels.length; i++)
    {
      String label = this.settingLabels[i];
      // The selected row is drawn in black so that it reads on the cyan bar; other rows are white.
      if (i == settingIndex)
        g.setColor(0);
      else
        g.setColor(255, 255, 255);
      g.drawString(label, 2, headerHeight + i * rowHeight, Graphics.TOP | Graphics.LEFT);
    }
    g.setFont(secondaryFont);
    g.setColor(0, 255, 255);
    String clockHint = "7:Ch\u1EC9nh gi\u1EDD;>:thay \u0111\u1ED5i";
    if (asciiMode == 0)
      clockHint = "7:Chinh gio; >thay doi";
    int hintHeight = secondaryFont.getHeight();
    // Two hint lines sit at the bottom, each one secondaryFont high, with a rule just above them.
    g.drawLine(0, height - (hintHeight << 1) - 1, width, height - (hintHeight << 1) - 1);
    g.drawString(clockHint, width / 2, height - (hintHeight << 1), Graphics.TOP | Graphics.HCENTER);
    String fontHint = "8:\u0110\u1EADm, 9:Ki\u1EC3u font";
    if (asciiMode == 0)
      fontHint = "8:Dam, 9:Kieu font";
    g.drawString(fontHint, width / 2, height - hintHeight, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Draws the help, holiday or intro page from lines. After five rejected codes in notice mode it
   * draws a stop sign instead.
   */
  private void drawTextPage(Graphics g)
  {
    g.setFont(mainFont);
    // Stop-sign branch: a red rounded square of width / 3 with a white bar across its middle, and
    // no list.
    if ((wrongAttempts >= 5) && (noticeMode == 1))
    {
      g.setColor(0);
      g.fillRect(0, 0, width, height + (this.lineHeight << 1));
      int centerX = width / 2;
      int centerY = height / 2;
      int signSize = width / 3;
      g.setColor(255, 0, 0);
      g.fillRoundRect(centerX - signSize / 2, centerY - signSize / 2, signSize, signSize, 90, 90);
      g.setColor(255, 255, 255);
      int barHeight = signSize / 4;
      int barWidth = signSize * 3 / 4;
      g.fillRect(centerX - barWidth / 2, centerY - barHeight / 2, barWidth, barHeight);
      g.setColor(255, 0, 0);
      g.drawString("No way any more!", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
      return;
    }
    g.setColor(0, 255, 255);
    // Title precedence: intro over holidays over help, because each later test overwrites the one
    // before.
    String title = removeAccents("H\u01B0\u1EDBng d\u1EABn", asciiMode);
    if (this.holidaysShown)
      title = removeAccents("Ng\u00E0y l\u1EC5 trong n\u0103m", asciiMode);
    if (this.introShown)
      title = removeAccents("Gi\u1EDBi thi\u1EC7u", asciiMode);
    g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    g.setColor(128, 128, 128);
    g.drawLine(0, g.getFont().getHeight() - 1, width, g.getFont().getHeight() - 1);
    g.setColor(255, 255, 255);
    for (int row = 0; row <= visibleLines - 1; row++)
    {
      if (row + scrollOffset < this.lines.size())
      {
        String line = this.lines.elementAt(row + scrollOffset).toString();
        // On the help-style page a line containing + turns green, and one with - or # turns white.
        // Other lines keep the colour left by the line above.
        if ((!this.holidaysShown) && (!this.introShown))
        {
          if (this.lines.elementAt(row + scrollOffset).toString().indexOf("+") >= 0)
            g.setColor(0, 255, 0);
          else if ((line.indexOf("-") >= 0) || (line.indexOf("#") >= 0))
            g.setColor(255, 255, 255);
          // The pilcrow marks paragraph ends for wrapText and is blanked out when drawn.
          g.drawString(line.replace('\u00B6', ' '), 2, this.lineHeight * (row + 1), Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          g.drawString(this.lines.elementAt(row + scrollOffset).toString().trim().replace('\u00B6', ' '), 2,
              this.lineHeight * (row + 1), Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    // Only the holiday and intro pages get a scrollbar, with a 16-pixel thumb at the right edge.
    int[] trackColor = { 255, 255, 255 };
    int[] thumbColor = { 0, 0, 255 };
    if ((this.holidaysShown) || (this.introShown))
      drawScrollbar(g, trackColor, thumbColor, scrollOffset, this.lines.size(), visibleLines, width - 2,
          this.lineHeight, this.lineHeight, height - this.lineHeight, 16);
  }

  /**
   * Returns the text unchanged when mode is 1. With any other mode, each accented Vietnamese
   * letter in the table is replaced by its base letter, lower and upper case, including đ and Đ.
   */
  public static String removeAccents(String text, int mode)
  {
    if (mode == 1)
      return text;
    char[][] accentPairs = { { '\u00e1', 'a' }, { '\u00e0', 'a' }, { '\u1ea3', 'a' }, { '\u00e3', 'a' }, { '\u1ea1', 'a' },
        { '\u0103', 'a' }, { '\u1eaf', 'a' }, { '\u1eb1', 'a' }, { '\u1eb3', 'a' }, { '\u1eb5', 'a' }, { '\u1eb7', 'a' },
        { '\u00e2', 'a' }, { '\u1ea5', 'a' }, { '\u1ea7', 'a' }, { '\u1ea9', 'a' }, { '\u1eab', 'a' }, { '\u1ead', 'a' },
        { '\u00e9', 'e' }, { '\u00e8', 'e' }, { '\u1ebb', 'e' }, { '\u1ebd', 'e' }, { '\u1eb9', 'e' }, { '\u00ea', 'e' },
        { '\u1ebf', 'e' }, { '\u1ec1', 'e' }, { '\u1ec3', 'e' }, { '\u1ec5', 'e' }, { '\u1ec7', 'e' }, { '\u00fa', 'u' },
        { '\u00f9', 'u' }, { '\u1ee7', 'u' }, { '\u0169', 'u' }, { '\u1ee5', 'u' }, { '\u01b0', 'u' }, { '\u1ee9', 'u' },
        { '\u1eeb', 'u' }, { '\u1eed', 'u' }, { '\u1eef', 'u' }, { '\u1ef1', 'u' }, { '\u00ed', 'i' }, { '\u00ec', 'i' },
        { '\u1ec9', 'i' }, { '\u0129', 'i' }, { '\u1ecb', 'i' }, { '\u00f3', 'o' }, { '\u00f2', 'o' }, { '\u1ecf', 'o' },
        { '\u00f5', 'o' }, { '\u1ecd', 'o' }, { '\u00f4', 'o' }, { '\u1ed1', 'o' }, { '\u1ed3', 'o' }, { '\u1ed5', 'o' },
        { '\u1ed7', 'o' }, { '\u1ed9', 'o' }, { '\u01a1', 'o' }, { '\u1edb', 'o' }, { '\u1edd', 'o' }, { '\u1edf', 'o' },
        { '\u1ee1', 'o' }, { '\u1ee3', 'o' }, { '\u00fd', 'y' }, { '\u1ef3', 'y' }, { '\u1ef7', 'y' }, { '\u1ef9', 'y' },
        { '\u1ef5', 'y' }, { '\u0111', 'd' }, { '\u00c1', 'A' }, { '\u00c0', 'A' }, { '\u1ea2', 'A' }, { '\u00c3', 'A' },
        { '\u1ea0', 'A' }, { '\u0102', 'A' }, { '\u1eae', 'A' }, { '\u1eb0', 'A' }, { '\u1eb2', 'A' }, { '\u1eb4', 'A' },
        { '\u1eb6', 'A' }, { '\u00c2', 'A' }, { '\u1ea4', 'A' }, { '\u1ea6', 'A' }, { '\u1ea8', 'A' }, { '\u1eaa', 'A' },
        { '\u1eac', 'A' }, { '\u00c9', 'E' }, { '\u00c8', 'E' }, { '\u1eba', 'E' }, { '\u1ebc', 'E' }, { '\u1eb8', 'E' },
        { '\u00ca', 'E' }, { '\u1ebe', 'E' }, { '\u1ec0', 'E' }, { '\u1ec2', 'E' }, { '\u1ec4', 'E' }, { '\u1ec6', 'E' },
        { '\u00da', 'U' }, { '\u00d9', 'U' }, { '\u1ee6', 'U' }, { '\u0168', 'U' }, { '\u1ee4', 'U' }, { '\u01af', 'U' },
        { '\u1ee8', 'U' }, { '\u1eea', 'U' }, { '\u1eec', 'U' }, { '\u1eee', 'U' }, { '\u1ef0', 'U' }, { '\u00cd', 'I' },
        { '\u00cc', 'I' }, { '\u1ec8', 'I' }, { '\u0128', 'I' }, { '\u1eca', 'I' }, { '\u00d3', 'O' }, { '\u00d2', 'O' },
        { '\u1ece', 'O' }, { '\u00d5', 'O' }, { '\u1ecc', 'O' }, { '\u00d4', 'O' }, { '\u1ed0', 'O' }, { '\u1ed2', 'O' },
        { '\u1ed4', 'O' }, { '\u1ed6', 'O' }, { '\u1ed8', 'O' }, { '\u01a0', 'O' }, { '\u1eda', 'O' }, { '\u1edc', 'O' },
        { '\u1ede', 'O' }, { '\u1ee0', 'O' }, { '\u1ee2', 'O' }, { '\u00dd', 'Y' }, { '\u1ef2', 'Y' }, { '\u1ef6', 'Y' },
        { '\u1ef8', 'Y' }, { '\u1ef4', 'Y' }, { '\u0110', 'D' } };

    // One replace pass per pair. Characters outside the table, such as the pilcrow, pass through
    // unchanged.
    for (int i = 0; i < accentPairs.length; i++)
      text = text.replace(accentPairs[i][0], accentPairs[i][1]);
    return text;
  }

  /**
   * Writes every persisted setting, including fields of other screens, in one fixed order.
   * loadData must read the same types in the same order, so a new field belongs at the end of
   * both. Returns null if any write throws.
   */
  public static byte[] saveData()
  {
    byte[] arrayOfByte = null;
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

      localDataOutputStream.writeInt(birthDayNumber);
      localDataOutputStream.writeInt(ownerGender);
      // The 10 × 7 reminder table is written one column at a time, all ten rows of column 0 first.
      // A null entry makes writeUTF throw, and the whole result is then null.
      for (int i1 = 0; i1 < 7; i1++)
        for (int i2 = 0; i2 < 10; i2++)
          localDataOutputStream.writeUTF(FortuneCanvas2.cards[i2][i1]);
      localDataOutputStream.writeInt(fontFace);
      localDataOutputStream.writeInt(bgColor);
      localDataOutputStream.writeInt(hourOffset);
      localDataOutputStream.writeLong(minuteOffset);
      localDataOutputStream.writeLong(secondAdjust);
      localDataOutputStream.writeInt(asciiMode);
      localDataOutputStream.writeInt(menuSkin);
      localDataOutputStream.writeInt(fontSizeMode);
      localDataOutputStream.writeInt(bgPattern);
      localDataOutputStream.writeBoolean(bold);
      localDataOutputStream.writeInt(DateCanvas.serviceIndex);
      localDataOutputStream.writeInt(DateCanvas.viewCount);
      localDataOutputStream.writeInt(lastItem);
      localDataOutputStream.writeInt(menuX);
      localDataOutputStream.writeInt(registration);
      localDataOutputStream.writeInt(registeredDay);
      localDataOutputStream.writeInt(maxDay);
      localDataOutputStream.writeInt(wrongAttempts);
      localDataOutputStream.writeInt(savedDay);
      localDataOutputStream.writeInt(deviceId);
      localDataOutputStream.writeInt(hour);
      localDataOutputStream.writeInt(minute);
      localDataOutputStream.writeInt(second);
      localDataOutputStream.writeInt(layout);
      // deviceInfo is written as five UTF strings and must have no null entries for the same
      // reason.
      for (int i3 = 0; i3 < deviceInfo.length; i3++)
        localDataOutputStream.writeUTF(deviceInfo[i3]);
      localDataOutputStream.writeInt(menuStyle);
      localDataOutputStream.writeBoolean(fullScreen);
      localDataOutputStream.writeInt(leftSoftKey);
      localDataOutputStream.writeInt(rightSoftKey);
      localDataOutputStream.writeInt(sendKey);
      localDataOutputStream.writeInt(selectKey);
      localDataOutputStream.writeBoolean(HouseSiteCanvas.showList);
      localDataOutputStream.writeBoolean(AgeMatchCanvas.useAlternate);
      localDataOutputStream.writeInt(DateCanvas.birthDay);
      localDataOutputStream.writeInt(DateCanvas.birthMonth);
      localDataOutputStream.writeInt(DateCanvas.birthYear);
      localDataOutputStream.writeInt(DateCanvas.hour);
      localDataOutputStream.writeInt(DateCanvas.genderFlag);
      localDataOutputStream.writeUTF(ChonNgay.phoneNumber);
      localDataOutputStream.writeInt(AppUtils.code);
      // DataOutputStream writes straight into the byte array, so the bytes are complete before
      // close.
      arrayOfByte = localByteArrayOutputStream.toByteArray();
      localDataOutputStream.close();
    }
    catch (Exception localException)
    {
    }
    return arrayOfByte;
  }

  /**
   * Reads the fields back in saveData's order. Any exception, such as a shorter record, ends
   * reading silently: fields read before the failure keep their new values and the rest keep their
   * previous ones.
   */
  private static void loadData(byte[] paramArrayOfByte)
  {
    try
    {
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
      DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);

      birthDayNumber = localDataInputStream.readInt();
      ownerGender = localDataInputStream.readInt();
      for (int i1 = 0; i1 < 7; i1++)
        for (int i2 = 0; i2 < 10; i2++)
          FortuneCanvas2.cards[i2][i1] = localDataInputStream.readUTF();
      fontFace = localDataInputStream.readInt();
      bgColor = localDataInputStream.readInt();
      hourOffset = localDataInputStream.readInt();
      minuteOffset = localDataInputStream.readLong();
      secondAdjust = localDataInputStream.readLong();
      asciiMode = localDataInputStream.readInt();
      menuSkin = localDataInputStream.readInt();
      fontSizeMode = localDataInputStream.readInt();
      bgPattern = localDataInputStream.readInt();
      bold = localDataInputStream.readBoolean();
      DateCanvas.serviceIndex = localDataInputStream.readInt();
      DateCanvas.viewCount = localDataInputStream.readInt();
      lastItem = localDataInputStream.readInt();
      menuX = localDataInputStream.readInt();
      registration = localDataInputStream.readInt();
      registeredDay = localDataInputStream.readInt();
      maxDay = localDataInputStream.readInt();
      wrongAttempts = localDataInputStream.readInt();
      savedDay = localDataInputStream.readInt();
      deviceId = localDataInputStream.readInt();
      hour = localDataInputStream.readInt();
      minute = localDataInputStream.readInt();
      second = localDataInputStream.readInt();
      layout = localDataInputStream.readInt();
      for (int i3 = 0; i3 < deviceInfo.length; i3++)
        deviceInfo[i3] = localDataInputStream.readUTF();
      menuStyle = localDataInputStream.readInt();
      fullScreen = localDataInputStream.readBoolean();
      leftSoftKey = localDataInputStream.readInt();
      rightSoftKey = localDataInputStream.readInt();
      sendKey = localDataInputStream.readInt();
      selectKey = localDataInputStream.readInt();
      HouseSiteCanvas.showList = localDataInputStream.readBoolean();
      AgeMatchCanvas.useAlternate = localDataInputStream.readBoolean();
      DateCanvas.birthDay = localDataInputStream.readInt();
      DateCanvas.birthMonth = localDataInputStream.readInt();
      DateCanvas.birthYear = localDataInputStream.readInt();
      DateCanvas.hour = localDataInputStream.readInt();
      DateCanvas.genderFlag = localDataInputStream.readInt();
      ChonNgay.phoneNumber = localDataInputStream.readUTF();
      AppUtils.code = localDataInputStream.readInt();
      localDataInputStream.close();
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Rebuilds the large, medium and small fonts in the given face, bold when bold is set, then
   * reruns layoutScreen so that mainFont and secondaryFont pick from the new set. A negative face
   * becomes 0.
   */
  private void applyFont(int face)
  {
    if (face < 0)
      face = 0;
    if (!bold)
    {
      largeFont = Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      mediumFont = Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      currentSmallFont = Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    else
    {
      largeFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_LARGE);
      mediumFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      currentSmallFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
    layoutScreen();
  }

  /**
   * Applies the full-screen mode, reads the resulting size, picks mainFont and secondaryFont, then
   * derives the band geometry, visibleLines and blockSize. Run it after any change to fonts,
   * fullScreen or fontSizeMode.
   */
  private void layoutScreen()
  {
    try
    {
      // If setFullScreenMode throws an Exception, fullScreen is cleared so that setLabels goes
      // back to real Commands.
      setFullScreenMode(fullScreen);
    }
    catch (Exception e)
    {
      fullScreen = false;
    }
    // The size is read after the mode change, because the canvas can be larger in full screen.
    width = getWidth();
    height = getHeight();
    // Automatic sizing by width: 180 or more uses large over medium, 128 to 179 uses medium over
    // small, and narrower screens use small for both. For example, width 176 gives medium over
    // small.
    if (fontSizeMode == 0)
    {
      if (width >= 180)
      {
        mainFont = largeFont;
        secondaryFont = mediumFont;
      }
      else if (width >= 128)
      {
        mainFont = mediumFont;
        secondaryFont = currentSmallFont;
      }
      else
      {
        mainFont = currentSmallFont;
        secondaryFont = currentSmallFont;
      }
    }
    else
    {
      // Forced sizes: 1 is small for both, 2 is medium over small, and 3 is large over medium.
      if (fontSizeMode == 1)
      {
        mainFont = currentSmallFont;
        secondaryFont = currentSmallFont;
      }
      if (fontSizeMode == 2)
      {
        mainFont = mediumFont;
        secondaryFont = currentSmallFont;
      }
      if (fontSizeMode == 3)
      {
        mainFont = largeFont;
        secondaryFont = mediumFont;
      }
    }
    // Example: height 208 and a 15-pixel secondary font give lineSpacing (208 − 15) / 6 = 32.
    this.lineSpacing = ((getHeight() - secondaryFont.getHeight()) / 6);
    this.lineHeight = mainFont.getHeight();
    this.topMargin = ((height - this.lineSpacing * 5 - this.lineHeight) / 2);
    visibleLines = height / this.lineHeight - 1;
    int freeHeight;
    // freeHeight is half the screen minus two text rows, and more room means a smaller blockSize.
    // Example: height 208 with 18-pixel lines gives 104 − 36 = 68, which is above 64, so blockSize
    // is 1.
    if ((freeHeight = height / 2 - (this.lineHeight << 1)) > 64)
    {
      blockSize = 1;
      return;
    }
    if ((freeHeight <= 64) && (freeHeight > 32))
    {
      blockSize = 2;
      return;
    }
    if ((freeHeight <= 32) && (freeHeight > 16))
    {
      blockSize = 3;
      return;
    }
    blockSize = 6;
  }

  /**
   * Outside full screen, the labels become real Commands and an empty label adds no command. In
   * full screen, they are only stored and later painted by drawSoftKeys and matched in keyPressed.
   */
  // MIDP ignores removeCommand(null), which setLabels relies on before any command exists;
  // MicroEmulator throws on it, so the null is dropped here.
  public void removeCommand(Command command)
  {
    if (command != null)
      super.removeCommand(command);
  }

  /**
   * Removes both existing Commands first, so repeated calls never stack duplicates. The right
   * Command is made with the true flag and the left with false, and the listener is attached again
   * each time.
   */
  private void setLabels(String leftText, String rightText)
  {
    removeCommand(this.rightCommand);
    removeCommand(this.leftCommand);
    if (!fullScreen)
    {
      if (rightText.length() > 0)
      {
        this.rightCommand = AppUtils.makeCommand(rightText, true);
        addCommand(this.rightCommand);
      }
      if (leftText.length() > 0)
      {
        this.leftCommand = AppUtils.makeCommand(leftText, false);
        addCommand(this.leftCommand);
      }
      setCommandListener(this);
      return;
    }
    // In full screen the old Commands stay removed and only the stored texts change.
    this.rightLabel = rightText;
    this.leftLabel = leftText;
  }

  /**
   * Picks labels from the current state: before setup only the right save label; in normal mode
   * help and menu; in notice mode help and exit; and after five rejected codes, no labels and a
   * replaced notice text.
   */
  private void updateLabels()
  {
    if (initialized)
    {
      if (noticeMode == 0)
        setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
      else if (wrongAttempts < 5)
        setLabels("Tr\u1EE3 gi\u00FAp", "Tho\u00E1t");
      else
      {
        noticeLines = wrapText("\u0110\u1EEBng c\u1ED1 t\u00ECnh x\u00E2m nh\u1EADp!!! ", mainFont, width);
        setLabels("", "");
      }
    }
    if (!initialized)
      setLabels("", "Ghi l\u1EA1i");
  }

  /**
   * Opens the divination screen only when initialized and divinationCount is at most 1. Offsets
   * are cleared and the date refreshed first, so the new screen reads today's static fields.
   * Construction errors are swallowed, and this canvas stays current.
   */
  private void openDivination()
  {
    if ((initialized) && (divinationCount <= 1))
    {
      this.secondOffset = 0;
      this.dayOffset = 0;
      updateDate();
      lastItem = selectedItem;
      renderBackground(true);
      try
      {
        nextScreen = new DivinationCanvas();
        Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Same steps as openDivination, gated by eightGatesCount, opening FortuneCanvas.
   */
  private void openEightGates()
  {
    if ((initialized) && (eightGatesCount <= 1))
    {
      this.secondOffset = 0;
      this.dayOffset = 0;
      updateDate();
      lastItem = selectedItem;
      renderBackground(true);
      try
      {
        nextScreen = new FortuneCanvas();
        Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * This opener and the next two need no initialization and keep the current offsets. Each resets
   * ChonNgay.cursorIndex and records the item in lastItem, so the menu reopens on it.
   */
  private static void openAgeMatch()
  {
    ChonNgay.cursorIndex = 0;
    lastItem = selectedItem;
    renderBackground(true);
    try
    {
      nextScreen = new AgeMatchCanvas();
      Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * mode is passed to LuckyHourCanvas. Menu items 12, 6, 7 and 8 use modes 0, 1, 2 and 3.
   */
  private static void openLuckyHour(int mode)
  {
    ChonNgay.cursorIndex = 0;
    lastItem = selectedItem;
    renderBackground(true);
    try
    {
      nextScreen = new LuckyHourCanvas(mode);
      Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
    }
    catch (Exception e)
    {
    }
  }

  private static void openHouseSite()
  {
    ChonNgay.cursorIndex = 0;
    lastItem = selectedItem;
    renderBackground(true);
    try
    {
      nextScreen = new HouseSiteCanvas();
      Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Dispatches a soft-key label that arrives without accents, so every test compares plain ASCII
   * such as "Tro ve". Both commandAction and the full-screen soft-key branch of keyPressed call
   * this.
   */
  private void handleCommand(String label)
  {
    // Help opens only from the day view, not over the menu or the detail page.
    if ((label.equals("Tro giup")) && (!menuOpen) && (this.viewMode != 2))
    {
      ChonNgay.showHelp(this, 0);
      return;
    }
    // SMS sends the open page as one message if there is one, and otherwise opens an empty form.
    if (label.equals("SMS"))
    {
      if ((this.lines != null) && (this.lines.size() > 0))
        sendLines();
      else
        ChonNgay.showSmsForm("", currentScreen);
      return;
    }
    // Back: first leaves notice mode, then completes a pending first-run entry, and otherwise
    // closes whatever page, menu or mode is open.
    if (label.equals("Tro ve"))
    {
      if (noticeMode == 1)
      {
        scrollOffset = 0;
        // A registered user gets a back/SMS pair. Otherwise registration and infoIndex are cleared
        // and the normal labels return.
        if (registration >= LunarCalendar.personalLevel)
        {
          noticeMode = 0;
          setLabels("Tr\u1EDF v\u1EC1", "SMS");
        }
        else
        {
          noticeMode = 0;
          registration = 0;
          this.infoIndex = 0;
          setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
        }
        repaint();
        return;
      }
      // Back from first-run entry marks the application initialized without saving the entered
      // date.
      if (!initialized)
      {
        setLabels("Tr\u1EDF v\u1EC1", "Menu");
        initialized = true;
      }
      // Grouped as (!settingsMode && !clockAdjust) || !menuOpen. With the menu closed, everything
      // is always closed. With the menu open, everything closes unless settings or clock adjust is
      // active, in which case only those modes end and the menu stays.
      if ((!this.settingsMode) && (!this.clockAdjust) || (!menuOpen))
      {
        setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
        // lineMarks is dropped here. buildDetails creates a new one before drawDetails reads it
        // again.
        this.lineMarks = null;
        menuOpen = false;
        renderBackground(false);
        this.holidaysShown = false;
        this.introShown = false;
        this.settingsMode = false;
        this.tickerX = 0;
        this.focusItem = 2;
        // With menuOpen now false, this loads the animal sprite for the day view.
        loadMenuImages();
        if (noticeMode == 0)
          setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
        if (this.dateInput)
          this.dateInput = false;
        this.viewMode = 1;
        this.clockAdjust = false;
        menuOpen = false;
        repaint();
        return;
      }
      setLabels("Tr\u1EDF v\u1EC1", "Ch\u1ECDn");
      this.settingsMode = false;
      this.clockAdjust = false;
      return;
    }
    // An initialized install below the personal level, and with ChonNgay.termYears below it too,
    // has its registration cleared before exit.
    if (label.equals("Thoat"))
    {
      if ((initialized) && (registration < LunarCalendar.personalLevel) && (ChonNgay.termYears < LunarCalendar.personalLevel))
        registration = 0;
      ChonNgay.exitApp();
      return;
    }
    // Saving works only outside the menu and date input.
    if (label.equals("Ghi lai"))
    {
      if ((!menuOpen) && (!this.dateInput))
        save();
      return;
    }
    // Without showAdvice the cursor starts on row 4, column 1. The icon grid needs its hint text
    // and a backdrop without the block calendar, while the list needs its labels built for the
    // current column.
    if (label.equals("Menu"))
    {
      if (!ChonNgay.showAdvice)
      {
        this.menuCol = 1;
        this.menuRow = 4;
      }
      this.secretCode = 0;
      setLabels("Tr\u1EDF v\u1EC1", "Ch\u1ECDn");
      menuOpen = true;
      loadMenuImages();
      if (menuStyle == 1)
      {
        this.menuHint = getDateText();
        renderBackground(true);
      }
      else
      {
        renderBackground(false);
        buildMenuLabels();
      }
      setLabels("Tr\u1EDF v\u1EC1", "Ch\u1ECDn");
      repaint();
      return;
    }
    // Settings and clock adjust are exclusive. The right label names the other mode, so the same
    // soft key flips between them.
    if (label.equals("Cai dat"))
    {
      this.clockAdjust = false;
      this.settingsMode = true;
      setLabels("Tr\u1EDF v\u1EC1", "Ch\u1EC9nh gi\u1EDD");
      return;
    }
    // Entering clock adjust clears both offsets, so the clock shows real time plus the stored
    // corrections.
    if (label.equals("Chinh gio"))
    {
      this.settingsMode = false;
      this.clockAdjust = true;
      this.secondOffset = 0;
      this.dayOffset = 0;
      updateDate();
      setLabels("Tr\u1EDF v\u1EC1", "C\u00E0i \u0111\u1EB7t");
      return;
    }
    if (label.equals("Chon"))
      handleSelect();
  }

  /**
   * Key 7 flips between the modes: from neither mode, or from clock adjust, it enters settings;
   * from settings it enters clock adjust.
   */
  private void toggleSettings()
  {
    if (!this.settingsMode)
    {
      this.settingsMode = true;
      this.clockAdjust = false;
    }
    else
    {
      this.clockAdjust = true;
      this.settingsMode = false;
    }
    if (this.clockAdjust)
    {
      this.secondOffset = 0;
      this.dayOffset = 0;
      updateDate();
      repaint();
    }
    renderBackground(true);
    // The first call only drops the old Commands and leaves a back key. The branch below sets the
    // final pair.
    setLabels("Tr\u1EDF v\u1EC1", "");
    if (this.settingsMode)
    {
      setLabels("Tr\u1EDF v\u1EC1", "Ch\u1EC9nh gi\u1EDD");
      refreshSettingLabels();
      return;
    }
    setLabels("Tr\u1EDF v\u1EC1", "C\u00E0i \u0111\u1EB7t");
  }

  /**
   * First run: captures device info, converts the entered birth date to a day number, writes the
   * record and switches to the normal view. Later calls only write the record and return to the
   * settings page.
   */
  private void save()
  {
    if (!initialized)
    {
      deviceInfo = AppUtils.getDeviceInfo();
      // The birth date goes onto the same day-number scale as dayNumber.
      birthDayNumber = CalendarUtil.toJulianDay(this.inputDay, this.inputMonth, this.inputYear) - 1721424;
      // With registration below 100000 the screen goes straight to clock adjust. Otherwise the
      // help/menu labels are set.
      if (registration < 100000)
      {
        this.clockAdjust = true;
        savedDay = dayNumber;
      }
      else
      {
        setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
      }
      initialized = true;
      menuOpen = false;
      this.secondOffset = 0;
      this.dayOffset = 0;
      this.editField = 0;
      this.viewMode = 1;
      this.focusItem = 2;
      selectedItem = 5;
      savedDay = dayNumber;
      // The record is written here, before the date is refreshed below, so it holds the values
      // entered on this screen.
      AppUtils.saveRecord(saveData(), recordName);
      if (!ChonNgay.showAdvice)
        setErrorMessage(1);
      dayNumber = CalendarUtil.toJulianDay(day, month, year) - 1721424;
      updateDate();
      // The same doubled hour line that updateDate builds when no reminder falls on the day.
      this.tickerText = "Gi\u1EDD  " + this.hourText + "...  Gi\u1EDD  " + this.hourText + "... ";
      if (!ChonNgay.showAdvice)
        setErrorMessage(1);
      repaint();
      return;
    }
    // Later saves keep the current view state and return to settings with a back/clock pair.
    AppUtils.saveRecord(saveData(), recordName);
    this.viewMode = 1;
    this.focusItem = 2;
    this.clockAdjust = false;
    this.settingsMode = true;
    setLabels("Tr\u1EDF v\u1EC1", "Ch\u1EC9nh gi\u1EDD");
    repaint();
    if (!ChonNgay.showAdvice)
      setErrorMessage(1);
  }

  /**
   * Builds the intro page into lines: a registration status line, the remaining days and a fixed
   * description, converted for asciiMode and wrapped to width − 5. It then shows the page with
   * only a back label.
   */
  private void showIntro()
  {
    scrollOffset = 0;
    String str = "-B\u1EA3n ch\u01B0a \u0111\u0103ng k\u00FD.\u00B6 ";
    // Status precedence: full level first, then the personal level below it, and otherwise the
    // unregistered text.
    if (registration >= LunarCalendar.registrationLevel)
      str = "B\u1EA3n \u0111\u0103ng k\u00FD \u0111\u1EA7y \u0111\u1EE7 m\u1ECDi ch\u1EE9c n\u0103ng.\u00B6 ";
    if ((registration >= LunarCalendar.personalLevel) && (registration < LunarCalendar.registrationLevel))
      str = "B\u1EA3n \u0111\u0103ng k\u00FD s\u1EED d\u1EE5ng c\u00E1 nh\u00E2n.\u00B6 ";
    this.lines = wrapText(removeAccents("\u00D4ng \u0111\u1ED3 Mobile Pro!\u00B6 " + str
        + "-Th\u1EDDi gian s\u1EED d\u1EE5ng c\u00F2n l\u1EA1i l\u00E0: " + daysLeft + " ng\u00E0y.\u00B6 "
        + "-B\u1EA3n L\u1ECBch V\u1EA1n Ni\u00EAn chuy\u00EAn d\u00F9ng  cho c\u00E1c nh\u00E0 Ph\u00E1p s\u01B0, Th\u1EA7y \u0111\u1ED3, "
        + "\u0110\u1ECBa l\u00FD \u0111\u1EC3 coi h\u01B0\u1EDBng nh\u00E0, tra th\u01B0\u1EDBc L\u1ED7 Ban, v\u1EC1 h\u00F4n nh\u00E2n, ng\u00E0y l\u00E0nh th\u00E1ng t\u1ED1t v\u00E0 c\u1EA3 xem chi\u00EAm tinh, "
        + "b\u00F3i m\u1ED9t qu\u1EBB, ch\u1ECDn ng\u00E0y theo B\u00E1t m\u00F4n \u0111\u1ED9n ph\u00E1p cho \u0111\u01B0\u01A1ng s\u1EF1 theo l\u1ECBch can chi.\u00B6 "
        + "-D\u1EEF li\u1EC7u ch\u00EDnh x\u00E1c t\u1EEB n\u0103m 1910 \u0111\u1EBFn 2030.\u00B6 "
        + "+\u0110\u1EB7c bi\u1EC7t:\u00B6 -C\u00F3 th\u1EC3 g\u1EEDi SMS nh\u1EEFng n\u1ED9i dung t\u1EDBi s\u1ED1 \u0111i\u1EC7n tho\u1EA1i kh\u00E1c.\u00B6 -Ng\u01B0\u1EDDi d\u00F9ng c\u0169ng c\u00F3 th\u1EC3 t\u1EF1 l\u1EADp th\u00EAm l\u1ECBch cho nh\u1EEFng n\u0103m ti\u1EBFp theo.\u00B6 -T\u00E1c gi\u1EA3: Tr\u1EA7n V\u0103n M\u1EABu.\u00B6 -Qu\u1EADn M\u1EABu, T\u1EC9nh M\u1EABu.\u00B6 -\u0110T: 0900000000 ",
        asciiMode), mainFont, width - 5);
    this.introShown = true;
    renderBackground(true);
    setLabels("Tr\u1EDF v\u1EC1", "");
  }

  /**
   * Strips accents so that handleCommand compares ASCII labels whatever asciiMode is.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    handleCommand(removeAccents(command.getLabel(), 0));
  }

  /**
   * Select: opens the screen for the menu item under the cursor, or confirms date input, or steps
   * the highlighted setting.
   */
  private void handleSelect()
  {
    checkTrial();
    if (menuOpen)
    {
      // The item number menuRow × 3 + menuCol is stored in selectedItem. For a registered user,
      // item 13 shows the intro instead of registration.
      if (((selectedItem = this.menuRow * 3 + this.menuCol) == 13) && (registration >= LunarCalendar.personalLevel))
      {
        menuOpen = false;
        showIntro();
        this.introShown = true;
        repaint();
        return;
      }
      // Every menu selection counts toward pressCount and puts DateCanvas in entry mode 1 before
      // any screen opens.
      renderBackground(true);
      pressCount++;
      ChonNgay.cursorIndex = 0;
      DateCanvas.entryMode = 1;
      // Items 0, 3, 5–8 and 12 open whether or not setup is done. Items 1, 2, 4 and 9 need it, and
      // 10 and 11 check inside their openers.
      if (selectedItem == 0)
      {
        lastItem = selectedItem;
        try
        {
          nextScreen = new CalendarCanvas2();
          Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
        }
        catch (Exception e)
        {
        }
      }
      if ((selectedItem == 1) && (initialized))
      {
        lastItem = selectedItem;
        renderBackground(true);
        try
        {
          nextScreen = new FortuneCanvas2(3);
          Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
        }
        catch (Exception e)
        {
        }
      }
      if (selectedItem == 2)
      {
        ChonNgay.cursorIndex = 1;
        if (initialized)
        {
          renderBackground(true);
          lastItem = selectedItem;
          ChonNgay.cursorIndex = 1;
          try
          {
            nextScreen = new DateCanvas();
            Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
          }
          catch (Exception e)
          {
          }
        }
      }
      if (selectedItem == 3)
        openHouseSite();
      if ((selectedItem == 4) && (initialized))
      {
        lastItem = selectedItem;
        renderBackground(true);
        try
        {
          nextScreen = new FortuneCanvas2(0);
          Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
        }
        catch (Exception e)
        {
        }
      }
      if (selectedItem == 5)
        openAgeMatch();
      if (selectedItem == 6)
        openLuckyHour(1);
      if (selectedItem == 7)
        openLuckyHour(2);
      if (selectedItem == 8)
        openLuckyHour(3);
      if ((selectedItem == 9) && (initialized))
      {
        renderBackground(true);
        lastItem = selectedItem;
        try
        {
          nextScreen = new HoroscopeScreen();
          Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
        }
        catch (Exception e)
        {
        }
      }
      if (selectedItem == 10)
        openDivination();
      if (selectedItem == 11)
        openEightGates();
      if (selectedItem == 12)
        openLuckyHour(0);
      if (selectedItem == 13)
        ChonNgay.showRegistration(this);
      // Exit: stops both timers and drops the large references before ChonNgay.exitApp.
      if (selectedItem == 14)
      {
        System.gc();
        Runtime.getRuntime().gc();
        this.tickTimer.cancel();
        this.repaintTimer.cancel();
        this.tickTimer = null;
        this.repaintTimer = null;
        this.lines = null;
        noticeLines = null;
        currentScreen = null;
        ChonNgay.exitApp();
      }
      repaint();
      return;
    }
    // Outside the menu, select applies the typed date and steps the highlighted setting forward.
    if (this.dateInput)
      applyInputDate();
    if (this.settingsMode)
      adjustSetting(1);
    this.tickerX = 0;
    repaint();
  }

  /**
   * Compares a code with LunarCalendar.registrationCode for the start date and deviceId + variant.
   * On a match, notice mode ends, the first registration day is kept, the allowed day count is
   * set, registration goes to the full level and daysLeft is recomputed. A mismatch counts one
   * more rejected code.
   */
  public static boolean register(int enteredCode, int variant)
  {
    regKey = LunarCalendar.registrationCode(firstDay, firstMonth, startYear, deviceId + variant);
    if (enteredCode == regKey)
    {
      noticeMode = 0;
      wrongAttempts = 0;
      // registeredDay is set only on the first accepted code, so a later code keeps the original
      // start day.
      if (registration == 0)
        registeredDay = dayNumber;
      registration = enteredCode;
      ChonNgay.showAdvice = true;
      DateCanvas.viewCount = 0;
      // Variant 0 allows 1825 days and variant 1 allows 730. Any other variant keeps the previous
      // AppUtils.code.
      if (variant == 0)
        AppUtils.code = 1825;
      if (variant == 1)
        AppUtils.code = 730;
      registration = LunarCalendar.registrationLevel;
      // Example: 730 allowed days, registered on day 1000 and now on day 1100, gives 730 − 100 =
      // 630 days left.
      daysLeft = AppUtils.code - Math.abs(dayNumber - registeredDay);
      return true;
    }
    wrongAttempts++;
    return false;
  }

  /**
   * Rewrites the first five settings rows to name their current values, then reapplies fonts or
   * layout so that a size or full-screen change takes effect. In full screen it also rebuilds the
   * backdrop at the new size.
   */
  private void refreshSettingLabels()
  {
    if (fontSizeMode == 0)
      this.settingLabels[0] = removeAccents("Ch\u1ECDn font t\u1EF1 \u0111\u1ED9ng", asciiMode);
    if (fontSizeMode == 1)
      this.settingLabels[0] = removeAccents("Ch\u1EEF nh\u1ECF", asciiMode);
    if (fontSizeMode == 2)
      this.settingLabels[0] = removeAccents("Ch\u1EEF th\u01B0\u1EDDng", asciiMode);
    if (fontSizeMode == 3)
      this.settingLabels[0] = removeAccents("Ch\u1EEF to", asciiMode);
    // Any pattern value other than 1 or 2 is labelled as the plain background.
    if (bgPattern == 1)
      this.settingLabels[1] = removeAccents("Hoa v\u0103n n\u1EC1n N1", asciiMode);
    else if (bgPattern == 2)
      this.settingLabels[1] = removeAccents("Hoa v\u0103n n\u1EC1n N2", asciiMode);
    else
      this.settingLabels[1] = removeAccents("N\u1EC1n m\u00E0u tr\u01A1n", asciiMode);
    if (layout == 0)
      this.settingLabels[2] = removeAccents("Giao di\u1EC7n theo d\u00F2ng", asciiMode);
    else
      this.settingLabels[2] = removeAccents("Giao di\u1EC7n l\u1ECBch bl\u1ED1c", asciiMode);
    if (menuStyle == 1)
      this.settingLabels[3] = removeAccents("Menu ki\u1EC3u icon \u0111\u1ED9ng", asciiMode);
    else
      this.settingLabels[3] = removeAccents("Menu ki\u1EC3u d\u00F2ng v\u00E0 c\u1ED9t", asciiMode);
    if (fullScreen)
      this.settingLabels[4] = removeAccents("Xem to\u00E0n m\u00E0n h\u00ECnh", asciiMode);
    else
      this.settingLabels[4] = removeAccents("M\u00E0n h\u00ECnh gi\u1EDBi h\u1EA1n", asciiMode);
    // With bold set, applyFont rebuilds the bold fonts and calls layoutScreen itself. Otherwise
    // layoutScreen alone is enough.
    if (!bold)
      layoutScreen();
    else
      applyFont(fontFace);
    if (fullScreen)
      renderBackground(true);
  }

  /**
   * Steps the selected setting by step with wraparound: font size 0–3, pattern 0–2, layout 0–1 and
   * menu style 0–1, while full screen toggles on any non-zero step. Example: fontSizeMode 3
   * stepped by +1 becomes 4, which wraps to 0.
   */
  private void adjustSetting(int step)
  {
    if (settingIndex == 0)
    {
      if ((fontSizeMode += step) > 3)
        fontSizeMode = 0;
      if (fontSizeMode < 0)
        fontSizeMode = 3;
    }
    if (settingIndex == 1)
    {
      if ((bgPattern += step) > 2)
        bgPattern = 0;
      if (bgPattern < 0)
        bgPattern = 2;
      renderBackground(true);
    }
    if (settingIndex == 2)
    {
      if ((layout += step) > 1)
        layout = 0;
      if (layout < 0)
        layout = 1;
    }
    if (settingIndex == 3)
    {
      if ((menuStyle += step) > 1)
        menuStyle = 0;
      if (menuStyle < 0)
        menuStyle = 1;
    }
    // Labels are rebuilt because full screen switches between real Commands and painted labels.
    if ((step != 0) && (settingIndex == 4))
    {
      fullScreen = !fullScreen;
      setLabels("Tr\u1EDF v\u1EC1", "Ch\u1EC9nh gi\u1EDD");
    }
    // Row 5 opens key mapping and skips the label refresh.
    if (settingIndex == 5)
    {
      enterKeyMapping();
      return;
    }
    refreshSettingLabels();
  }

  // Appends a typed digit to the date/time field being edited
  private void typeDigit(int digit)
  {
    switch (this.editField)
    {
    case 0:
      // The digit is appended while the result can stay in range; otherwise it starts a new value.
      // Example: hour 2 gives 20 < 24, so typing 3 makes 23. With hour 23, 230 is not below 24, so
      // the next digit becomes the hour on its own.
      if (hour * 10 < 24)
      {
        hour = hour * 10 + digit;
        return;
      }
      hour = digit;
      return;
    case 1:
      if (minute * 10 < 60)
      {
        minute = minute * 10 + digit;
        return;
      }
      minute = digit;
      return;
    case 2:
      if (second * 10 < 60)
      {
        second = second * 10 + digit;
        return;
      }
      second = digit;
      return;
    case 3:
      // The day takes a second digit while the first is at most 3, because 3 × 10 = 30 ≤ 31. It is
      // then capped to the month's length.
      if (this.inputDay * 10 <= 31)
        this.inputDay = (this.inputDay * 10 + digit);
      else
        this.inputDay = digit;
      if (this.inputDay > CalendarUtil.daysInMonth(this.inputMonth, this.inputYear))
      {
        this.inputDay = CalendarUtil.daysInMonth(this.inputMonth, this.inputYear);
        return;
      }
      break;
    case 4:
      // The month takes a second digit only after 0 or 1, since 1 × 10 + 1 = 11 < 12 but 2 × 10 +
      // 1 = 21 is not. For example, typing 1 then 2 gives 12, while 2 then 5 gives 5.
      if (this.inputMonth * 10 + 1 < 12)
        this.inputMonth = (this.inputMonth * 10 + digit);
      else
        this.inputMonth = digit;
      if (this.inputDay > CalendarUtil.daysInMonth(this.inputMonth, this.inputYear))
      {
        this.inputDay = CalendarUtil.daysInMonth(this.inputMonth, this.inputYear);
        return;
      }
      break;
    case 5:
      // The year takes digits while it is at most 999. A fifth digit starts a new year from that
      // digit, because 1000 × 10 exceeds 9999.
      if (this.inputYear * 10 <= 9999)
      {
        this.inputYear = (this.inputYear * 10 + digit);
        return;
      }
      this.inputYear = digit;
      break;
    default:
      break;
    }
  }

  /**
   * After every key release the menu hint or list labels are rebuilt for the new cursor position,
   * then the canvas repaints.
   */
  protected void keyReleased(int keyCode)
  {
    if (menuOpen)
    {
      if (menuStyle == 1)
        this.menuHint = getDateText();
      else
        buildMenuLabels();
    }
    repaint();
  }

  /**
   * Joins the open page into one SMS text. Lines starting with -, +, # or ( begin a new line,
   * other lines continue the previous one after a space, and empty lines are skipped.
   */
  private void sendLines()
  {
    String message = this.lines.elementAt(0).toString().replace('\u00B6', ' ').trim();
    for (int i = 1; i < this.lines.size(); i++)
    {
      String line;
      if ((line = this.lines.elementAt(i).toString().replace('\u00B6', ' ').trim()).length() > 0)
      {
        String part;
        if ((line.charAt(0) != '-') && (line.charAt(0) != '+') && (line.charAt(0) != '#') && (line.charAt(0) != '('))
          part = " " + line;
        else
          part = "\n" + line;
        message = message + part;
      }
    }
    if (message.length() > 0)
      ChonNgay.showSmsForm(message, currentScreen);
  }

  /**
   * Returns at once unless ChonNgay.showAdvice is set. For an initialized install below the
   * personal level, each call adds to pressCount, and from the 41st call on the registration
   * notice is loaded into noticeLines.
   */
  public static void checkTrial()
  {
    if (!ChonNgay.showAdvice)
      return;
    if ((registration < LunarCalendar.personalLevel) && (initialized) && (++pressCount > 40))
    {
      ChonNgay.showAdvice = true;
      setErrorMessage(2);
    }
  }

  /**
   * Central key handler, run in stages: key-mapping capture, the send key, navigation by game
   * action, range fixes for typed values, full-screen soft keys, storing mapped keys, and finally
   * digit shortcuts in the normal view or digit typing in input modes. Each game-action case skips
   * the number key that maps to the same action, so that key reaches its shortcut below.
   */
  protected void keyPressed(int paramInt)
  {
    if (this.keyMapping)
    {
      this.keyAccepted = true;
      this.lastKey = paramInt;
      // Mapping ends when the select or send code captured so far is pressed on the exit row, and
      // only once all four codes are non-zero. The codes then become the live soft, select and
      // send keys.
      if (((paramInt == this.keyCodes[2]) || (paramInt == this.keyCodes[3])) && (this.mapIndex == 4) && (this.keyCodes[0] != 0)
          && (this.keyCodes[1] != 0) && (this.keyCodes[2] != 0) && (this.keyCodes[3] != 0))
      {
        leftSoftKey = this.keyCodes[0];
        rightSoftKey = this.keyCodes[1];
        selectKey = this.keyCodes[2];
        sendKey = this.keyCodes[3];
        this.keyMapping = false;
        this.settingsMode = false;
        setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
        repaint();
        return;
      }
    }
    checkTrial();
    // The send key sends the open page, or opens an empty form, and consumes the press.
    if ((paramInt == sendKey) && (!this.keyMapping))
    {
      if ((this.lines != null) && (this.lines.size() > 0))
      {
        sendLines();
        return;
      }
      ChonNgay.showSmsForm("", currentScreen);
      return;
    }
    // Game actions: 1 is UP, 2 LEFT, 5 RIGHT, 6 DOWN and 8 FIRE.
    switch (getGameAction(paramInt))
    {
    case 1:
      // Key code 50, the 2 key, is skipped here so that a 2 key mapped to UP still reaches its
      // shortcut.
      if (paramInt != 50)
      {
        // Grouped as (viewMode != 2 && !holidaysShown) || scrollOffset > 0. On the detail or
        // holiday page at the top, UP only resets the scroll.
        if ((this.viewMode != 2) && (!this.holidaysShown) || (scrollOffset > 0))
        {
          // On the mapping page UP moves the row up, wrapping from 0 to 4, and marks the press as
          // not to be captured.
          if (this.keyMapping)
          {
            this.keyAccepted = false;
            if (--this.mapIndex < 0)
              this.mapIndex = (this.keyCodes.length - 1);
            break;
          }
          // While showAdvice is off, UP scrolls the notice back, stopping at 0.
          if ((!ChonNgay.showAdvice) && (--scrollOffset < 0))
          {
            scrollOffset = 0;
            repaint();
          }
          // After setup and outside date input, UP raises the selected clock correction, moves the
          // settings row, the menu cursor or the focus band. Input modes fall through to the field
          // edits further down.
          if ((!this.dateInput) && (initialized))
          {
            if (this.clockAdjust)
            {
              if (this.clockField == 0)
                hourOffset++;
              if (this.clockField == 1)
                minuteOffset += 1L;
              if (this.clockField == 2)
                secondAdjust += 1L;
            }
            if ((!menuOpen) && ((this.clockAdjust) || (noticeMode == 1)))
              updateDate();
            if ((this.settingsMode) && (--settingIndex < 0))
              settingIndex = this.settingLabels.length - 1;
            if ((menuOpen) && (menuStyle == 1) && (!this.settingsMode) && (!this.clockAdjust))
            {
              // The icon grid moves by column: above row 0 it wraps to row 4 of the previous
              // column, or of the same column when already in column 0.
              if (--this.menuRow < 0)
              {
                if (this.menuCol > 0)
                  this.menuCol -= 1;
                this.menuRow = 4;
              }
              break;
            }
            // The list menu moves only within its column, wrapping from row 0 to row 4.
            if ((menuOpen) && (menuStyle == 0) && (!this.settingsMode) && (!this.clockAdjust))
            {
              if (--this.menuRow < 0)
                this.menuRow = 4;
              break;
            }
            if ((this.viewMode != 2) && (!this.holidaysShown) && (initialized) && (noticeMode == 0))
            {
              // The band layout moves focus up from 0 to 4 with wraparound. The block layout
              // follows its own cycle 0 → 3 → 4 → 2 → 1 → 0.
              if ((layout == 0) && (--this.focusItem < 0))
                this.focusItem = 4;
              if (layout == 1)
              {
                if (this.focusItem == 0)
                  this.focusItem = 3;
                else if (this.focusItem == 1)
                  this.focusItem = 0;
                else if (this.focusItem == 2)
                  this.focusItem = 1;
                else if (this.focusItem == 3)
                  this.focusItem = 4;
                else if (this.focusItem == 4)
                  this.focusItem = 2;
              }
            }
            if (!initialized)
            {
              if (ownerGender == 0)
                ownerGender = 1;
              else
                ownerGender = 0;
            }
            if (--scrollOffset < 0)
              scrollOffset = 0;
            repaint();
            break;
          }
          // Input modes: UP increments the edited field with wraparound. Minute and second
          // overflow carries into the next larger field, and the range fixes after the switch tidy
          // the result.
          if ((this.editField == 0) && (++hour > 23))
            hour = 0;
          if ((this.editField == 1) && (++minute > 59))
          {
            minute = 0;
            hour++;
          }
          if ((this.editField == 2) && (++second > 59))
          {
            second = 0;
            minute++;
          }
          if ((this.editField == 3) && (++this.inputDay > CalendarUtil.daysInMonth(this.inputMonth, this.inputYear)))
            this.inputDay = 1;
          if ((this.editField == 4) && (++this.inputMonth > 12))
            this.inputMonth = 1;
          if ((this.editField == 5) && (++this.inputYear > 9999))
            this.inputYear = 1;
          if (this.editField == 6)
          {
            if (ownerGender == 1)
              ownerGender = 0;
            else
              ownerGender = 1;
          }
          // The gender choice is mirrored into ChonNgay for the other screens.
          ChonNgay.ownerGender = ownerGender;
          break;
        }
        scrollOffset = 0;
        repaint();
      }
      break;
    case 2:
      // LEFT, skipping key 4: in date input it cycles the fields 5 → 4 → 3 → 5, before setup it
      // cycles 6 down to 0 and back, and in the day view it moves the focused band's date back.
      if (paramInt != 52)
      {
        if (this.dateInput)
        {
          if (--this.editField < 3)
            this.editField = 5;
          break;
        }
        if (!initialized)
        {
          if (--this.editField < 0)
            this.editField = 6;
          break;
        }
        if ((!this.clockAdjust) && (!menuOpen) && (!this.settingsMode))
        {
          if (this.focusItem == 1)
          {
            // Month and year steps go through shiftMonths and shiftYears, which try to keep the
            // same lunar day.
            shiftMonths(-1, lunarDay, monthName);
            break;
          }
          if (this.focusItem == 0)
          {
            shiftYears(-1);
            break;
          }
          if (this.focusItem == 2)
            this.dayOffset -= 1;
          if ((this.focusItem == 3) && (noticeMode == 0))
          {
            // Example: hourStep 2 moves the time back 7200 seconds.
            this.secondOffset -= 3600 * this.hourStep;
            this.tickerX = 0;
          }
          if (this.focusItem == 4)
            this.dayOffset -= 7;
        }
        // Grouped as (!clockAdjust && noticeMode != 1) || --clockField >= 0. While adjusting the
        // clock the decrement runs, and below 0 clockField wraps to 2 at the end.
        if ((!this.clockAdjust) && (noticeMode != 1) || (--this.clockField >= 0))
        {
          // The icon grid moves by row: left of column 0 goes to column 2 of the previous row, or
          // of the same row when already on row 0.
          if ((menuOpen) && (menuStyle == 1) && (!this.settingsMode) && (!this.clockAdjust) && (--this.menuCol < 0))
          {
            if (this.menuRow > 0)
              this.menuRow -= 1;
            this.menuCol = 2;
          }
          if ((menuOpen) && (menuStyle == 0) && (!this.settingsMode) && (!this.clockAdjust))
          {
            if (--this.menuCol < 0)
              this.menuCol = 2;
            break;
          }
          if ((!initialized) && (this.focusItem == 3))
          {
            if (ownerGender == 0)
              ownerGender = 1;
            else
              ownerGender = 0;
          }
          if (this.settingsMode)
          {
            adjustSetting(-1);
            break;
          }
          // Offsets changed by LEFT take effect through updateDate, and tickerX restarts the
          // ticker.
          updateDate();
          this.tickerX = 0;
          repaint();
          break;
        }
        this.clockField = 2;
      }
      break;
    case 5:
      // RIGHT, skipping key 6, mirrors LEFT. In notice mode it first moves focus to the hour band.
      if (paramInt != 54)
      {
        if (noticeMode == 1)
          this.focusItem = 3;
        if ((initialized) && (this.dateInput))
        {
          if (++this.editField > 5)
            this.editField = 3;
          break;
        }
        if (!initialized)
        {
          if (++this.editField > 6)
            this.editField = 0;
          break;
        }
        if ((!this.clockAdjust) && (!menuOpen) && (!this.settingsMode))
        {
          if (this.focusItem == 1)
          {
            shiftMonths(1, lunarDay, monthName);
            break;
          }
          if (this.focusItem == 0)
          {
            shiftYears(1);
            break;
          }
          if (this.focusItem == 2)
            this.dayOffset += 1;
          if ((this.focusItem == 3) && (noticeMode == 0))
          {
            this.secondOffset += 3600 * this.hourStep;
            this.tickerX = 0;
          }
          if (this.focusItem == 4)
            this.dayOffset += 7;
        }
        // clockField cycles 0 → 1 → 2 → 0 while adjusting the clock or in notice mode.
        if (((this.clockAdjust) || (noticeMode == 1)) && (++this.clockField > 2))
          this.clockField = 0;
        // The icon grid moves by row: right of column 2 goes to column 0 of the next row, or of
        // row 4 itself at the end.
        if ((menuOpen) && (menuStyle == 1) && (!this.settingsMode) && (!this.clockAdjust) && (++this.menuCol > 2))
        {
          if (this.menuRow < 4)
            this.menuRow += 1;
          this.menuCol = 0;
        }
        if ((menuOpen) && (menuStyle == 0) && (!this.settingsMode) && (!this.clockAdjust))
        {
          if (++this.menuCol > 2)
            this.menuCol = 0;
          break;
        }
        if (this.settingsMode)
        {
          adjustSetting(1);
          break;
        }
        updateDate();
        this.tickerX = 0;
        repaint();
      }
      break;
    case 6:
      if (paramInt != 56)
      {
        // DOWN, skipping key 8. Grouped as (viewMode != 2 && !holidaysShown && !introShown) ||
        // lines.size() <= visibleLines. Otherwise the open page scrolls down, clamped so that the
        // last screenful stays full.
        if ((this.viewMode != 2) && (!this.holidaysShown) && (!this.introShown) || (this.lines.size() <= visibleLines))
        {
          if (this.keyMapping)
          {
            this.keyAccepted = false;
            if (++this.mapIndex >= this.keyCodes.length)
              this.mapIndex = 0;
            break;
          }
          // Example: 12 notice lines with 8 visible allow scrollOffset up to 4.
          if ((!ChonNgay.showAdvice) && (this.viewMode == 1) && (noticeLines != null) && (noticeLines.size() > visibleLines))
          {
            if (++scrollOffset > noticeLines.size() - visibleLines)
              scrollOffset = noticeLines.size() - visibleLines;
            repaint();
          }
          if ((!this.dateInput) && (initialized))
          {
            if (this.clockAdjust)
            {
              if (this.clockField == 0)
                hourOffset--;
              if (this.clockField == 1)
                minuteOffset -= 1L;
              if (this.clockField == 2)
                secondAdjust -= 1L;
            }
            if ((!menuOpen) && ((this.clockAdjust) || (noticeMode == 1)))
              updateDate();
            if ((this.settingsMode) && (++settingIndex > this.settingLabels.length - 1))
              settingIndex = 0;
            if ((menuOpen) && (menuStyle == 1) && (!this.settingsMode) && (!this.clockAdjust))
            {
              if (++this.menuRow > 4)
              {
                if (this.menuCol < 2)
                  this.menuCol += 1;
                this.menuRow = 0;
              }
              break;
            }
            if ((menuOpen) && (menuStyle == 0) && (!this.settingsMode) && (!this.clockAdjust))
            {
              if (++this.menuRow > 4)
                this.menuRow = 0;
              break;
            }
            if ((this.viewMode != 2) && (initialized) && (noticeMode == 0))
            {
              // The band layout moves focus down from 4 to 0 with wraparound. The block layout
              // reverses the UP cycle: 0 → 1 → 2 → 4 → 3 → 0.
              if ((layout == 0) && (++this.focusItem > 4))
                this.focusItem = 0;
              if (layout == 1)
              {
                if (this.focusItem == 0)
                {
                  this.focusItem = 1;
                  break;
                }
                if (this.focusItem == 1)
                {
                  this.focusItem = 2;
                  break;
                }
                if (this.focusItem == 2)
                {
                  this.focusItem = 4;
                  break;
                }
                if (this.focusItem == 3)
                {
                  this.focusItem = 0;
                  break;
                }
                if (this.focusItem == 4)
                  this.focusItem = 3;
              }
              break;
            }
            if (!initialized)
            {
              if (ownerGender == 0)
                ownerGender = 1;
              else
                ownerGender = 0;
            }
            if ((noticeLines.size() > visibleLines) && (++scrollOffset > noticeLines.size() - visibleLines))
              scrollOffset = noticeLines.size() - visibleLines;
            repaint();
            break;
          }
          // Input modes: DOWN decrements the field. Minute and second underflow borrows from the
          // next larger field.
          if ((this.editField == 0) && (--hour < 0))
            hour = 23;
          if ((this.editField == 1) && (--minute < 0))
          {
            minute = 59;
            hour--;
          }
          if ((this.editField == 2) && (--second < 0))
          {
            second = 59;
            minute--;
          }
          // A day below 1 wraps to the month's last day, a month below 1 to 12, and a year below 1
          // to 9999.
          if ((this.editField == 3) && (--this.inputDay <= 0))
            this.inputDay = CalendarUtil.daysInMonth(this.inputMonth, this.inputYear);
          if ((this.editField == 4) && (--this.inputMonth <= 0))
            this.inputMonth = 12;
          if ((this.editField == 5) && (--this.inputYear <= 0))
            this.inputYear = 9999;
          if (this.editField == 6)
          {
            if (ownerGender == 1)
              ownerGender = 0;
            else
              ownerGender = 1;
          }
          ChonNgay.ownerGender = ownerGender;
          break;
        }
        // Page scroll: the top line can go no further than the total minus the visible rows.
        if (++scrollOffset > this.lines.size() - visibleLines)
          scrollOffset = this.lines.size() - visibleLines;
        repaint();
      }
      break;
    case 8:
      // FIRE, skipping key 5. After setup and outside clock adjust it opens key mapping on the
      // last settings row, applies date input, selects in the menu, or returns to today with the
      // default strip colours. In every other case, including clock adjust, it saves.
      if (paramInt != 53)
      {
        if ((initialized) && (!this.clockAdjust))
        {
          if ((this.settingsMode) && (settingIndex == this.settingLabels.length - 1))
          {
            enterKeyMapping();
            break;
          }
          if (this.dateInput)
          {
            applyInputDate();
            break;
          }
          if (menuOpen)
          {
            handleSelect();
            repaint();
            break;
          }
          for (int i1 = 0; i1 <= this.stripColors.length - 1; i1++)
            this.stripColors[i1] = this.baseColors[i1];
          this.secondOffset = 0;
          this.dayOffset = 0;
          this.viewMode = 1;
          updateDate();
          repaint();
          break;
        }
        save();
      }
      break;
    default:
      break;
    }
    // Range fixes after the switch. They are needed because the carries above can leave values out
    // of range. Example: UP on minute 59 gives minute 0 and hour 24, and hour then wraps to 0.
    if ((!initialized) || (this.dateInput))
    {
      if (this.editField <= 2)
      {
        if (minute < 0)
        {
          minute = 59;
          hour--;
        }
        if (hour < 0)
          hour = 23;
        if (minute > 59)
        {
          minute = 0;
          hour++;
        }
        if (hour > 23)
          hour = 0;
      }
      // An inputDay of 0 becomes the month's last day, a day past the month's length becomes 1,
      // and month and year are wrapped first.
      if ((this.editField > 2) && (this.editField < 6))
      {
        if (this.inputMonth > 12)
          this.inputMonth = 1;
        if (this.inputMonth == 0)
          this.inputMonth = 12;
        if (this.inputYear == 0)
          this.inputYear = 1;
        if (this.inputDay <= 0)
          this.inputDay = CalendarUtil.daysInMonth(this.inputMonth, this.inputYear);
        if (this.inputDay > CalendarUtil.daysInMonth(this.inputMonth, this.inputYear))
          this.inputDay = 1;
      }
    }
    // In full screen both Commands are removed on every key press, so only the painted labels act.
    if (fullScreen)
    {
      removeCommand(this.rightCommand);
      removeCommand(this.leftCommand);
    }
    // Full-screen soft keys are matched against the stored codes and dispatched with their stored
    // label, just as commandAction would dispatch them.
    if ((!this.keyMapping) && ((paramInt == leftSoftKey) || (paramInt == rightSoftKey)) && (fullScreen))
    {
      String str;
      if (paramInt == leftSoftKey)
        str = removeAccents(this.leftLabel, 0);
      else
        str = removeAccents(this.rightLabel, 0);
      handleCommand(str);
      repaint();
      return;
    }
    // Mapping capture: key 1 opens help. Otherwise the pressed code is stored for the current row.
    // In full screen rows 0–3 can be set; outside it only row 3, the send key.
    if ((this.keyMapping) && (this.keyAccepted) && (this.lastKey != 0))
    {
      if (paramInt == 49)
      {
        ChonNgay.showHelp(this, 1);
        return;
      }
      if ((this.mapIndex <= 3) && (fullScreen))
      {
        this.keyCodes[this.mapIndex] = this.lastKey;
        this.keyNames[this.mapIndex] = getKeyName(this.lastKey);
        // Once all four codes are set, the exit line names the select key, or the send key outside
        // full screen, as the way out.
        if ((this.keyNames[2].length() > 0) && (this.keyCodes[0] != 0) && (this.keyCodes[1] != 0) && (this.keyCodes[2] != 0)
            && (this.keyCodes[3] != 0))
          this.keyLabels[4] = ("" + this.keyNames[2] + " tho\u00E1t ra");
      }
      if ((this.mapIndex == 3) && (!fullScreen))
      {
        this.keyCodes[this.mapIndex] = this.lastKey;
        this.keyNames[this.mapIndex] = getKeyName(this.lastKey);
        if ((this.keyNames[2].length() > 0) && (this.keyCodes[0] != 0) && (this.keyCodes[1] != 0) && (this.keyCodes[2] != 0)
            && (this.keyCodes[3] != 0))
          this.keyLabels[4] = ("" + this.keyNames[3] + " tho\u00E1t ra");
      }
      repaint();
      return;
    }
    // Shortcuts run only after setup and outside date input and clock adjust. idle means the plain
    // day view with no menu, page or mode open.
    if ((initialized) && (!this.dateInput) && (!this.clockAdjust))
    {
      boolean idle = (!menuOpen) && (!this.introShown) && (!this.holidaysShown) && (!this.settingsMode) && (!this.clockAdjust);
      if (menuOpen)
      {
        if (noticeMode == 0)
        {
          // Menu shortcuts: * opens eight gates, # opens divination, 2 toggles the menu skin, and
          // 7, 8 and 9 align the list left, centre or right.
          if (paramInt == 42)
          {
            renderBackground(true);
            openEightGates();
            return;
          }
          if (paramInt == 35)
          {
            renderBackground(false);
            openDivination();
            return;
          }
          // Keys 1, 3, 5 and 9 on row 4, column 1 also build secretCode, as described at the
          // field.
          if (paramInt == 49)
          {
            if ((this.menuCol == 1) && (this.menuRow == 4))
              this.secretCode = 1000;
            return;
          }
          if (paramInt == 50)
          {
            if (menuSkin == 1)
              menuSkin = 0;
            else
              menuSkin = 1;
            repaint();
            return;
          }
          if (paramInt == 51)
          {
            if ((this.menuCol == 1) && (this.menuRow == 4))
              this.secretCode += 3;
            // At 1953 a registered user goes back to first-run entry, prefilled with the stored
            // birth date. Saving again replaces that date.
            if ((this.secretCode == 1953) && (registration >= LunarCalendar.personalLevel))
            {
              setLabels("Tr\u1EDF v\u1EC1", "Chon");
              menuOpen = false;
              initialized = false;
              LunarCalendar.setDate(birthDayNumber);
              this.inputDay = LunarCalendar.solarDay;
              this.inputMonth = LunarCalendar.solarMonth;
              this.inputYear = LunarCalendar.solarYear;
              this.secretCode = 0;
              repaint();
              return;
            }
          }
          if (paramInt == 53)
          {
            if ((this.menuCol == 1) && (this.menuRow == 4))
              this.secretCode += 50;
            return;
          }
          if (paramInt == 55)
          {
            if (menuStyle == 0)
            {
              int i2;
              // menuX only sets alignment. drawMenuList compares it with width / 2, so half the
              // widest row is always to the left of centre.
              menuX = (i2 = maxMenuWidth()) / 2;
            }
            repaint();
            return;
          }
          if (paramInt == 56)
          {
            if (menuStyle == 0)
            {
              menuX = width / 2;
              return;
            }
            repaint();
            return;
          }
          if (paramInt == 57)
          {
            if ((this.menuCol == 1) && (this.menuRow == 4))
              this.secretCode += 900;
            if (menuStyle == 0)
            {
              int i3 = maxMenuWidth();
              menuX = width - i3 / 2;
            }
            repaint();
            return;
          }
        }
      }
      else
      {
        // On the detail page, key 1 returns to the day view and key 5 rebuilds the details for
        // today.
        if ((this.viewMode == 2) && (paramInt == 49))
        {
          this.viewMode = 1;
          setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
          renderBackground(false);
          repaint();
          return;
        }
        if ((this.viewMode == 2) && (paramInt == 53))
        {
          this.secondOffset = 0;
          this.dayOffset = 0;
          updateDate();
          buildDetails();
          repaint();
          return;
        }
      }
      // Day-view shortcuts by key code: # is 35, * is 42, the digits 0–9 are 48–57, and p (112)
      // works as a second 0.
      if (this.viewMode == 1)
      {
        switch (paramInt)
        {
        case 35:
          if ((noticeMode != 1) && (idle))
          {
            renderBackground(false);
            openDivination();
          }
          break;
        case 42:
          if (this.holidaysShown)
            return;
          // The * key, in order: in notice mode with fewer than five rejected codes and no
          // registration it opens clock adjust; on the hour band it flips hourStep; from the idle
          // view off the year band it opens eight gates; on the year band it cycles yearStep 1 →
          // 10 → 50 → 100 → 1.
          if ((noticeMode == 1) && (wrongAttempts < 5) && (registration < LunarCalendar.personalLevel))
          {
            this.clockAdjust = true;
            setLabels("Tr\u1EDF v\u1EC1", "SMS");
            break;
          }
          if (this.focusItem == 3)
          {
            if (++this.hourStep > 2)
              this.hourStep = 1;
            break;
          }
          if ((idle) && (this.focusItem != 0))
          {
            renderBackground(true);
            openEightGates();
            break;
          }
          if (this.focusItem != 0)
            return;
          if (this.yearStep == 1)
          {
            this.yearStep = 10;
            break;
          }
          if (this.yearStep == 10)
          {
            this.yearStep = 50;
            break;
          }
          if (this.yearStep == 50)
          {
            this.yearStep = 100;
            break;
          }
          this.yearStep = 1;
          break;
        case 48:
        case 112:
          // 0 steps bgColor through 0–7 while the menu is closed and adds 50 to every strip colour
          // value on each press.
          if ((!this.dateInput) && (initialized) && (this.viewMode == 1))
          {
            if ((!menuOpen) && (++bgColor > 7))
              bgColor = 0;
            if (idle)
            {
              if (layout == 1)
                renderBackground(false);
              else
                renderBackground(true);
            }
            if (this.viewMode == 1)
            {
              for (int i4 = 0; i4 <= this.stripColors.length - 1; i4++)
                this.stripColors[i4] = (this.stripColors[i4] + 50);
            }
            repaint();
          }
          break;
        // 1 toggles viewMode between 1 and 2 from the idle view. Entering 2 builds the detail text
        // and sets back and SMS labels.
        case 49:
          if (!this.holidaysShown)
          {
            if (idle)
            {
              if (++this.viewMode > 2)
                this.viewMode = 1;
              if (this.viewMode == 2)
              {
                buildDetails();
                renderBackground(true);
                setLabels("Tr\u1EDF v\u1EC1", "SMS");
              }
            }
            scrollOffset = 0;
            repaint();
          }
          break;
        // 2 toggles accents from the idle view and refreshes the labels. The block layout also
        // redraws its backdrop.
        case 50:
          if (idle)
          {
            if (asciiMode == 0)
              asciiMode = 1;
            else
              asciiMode = 0;
            updateLabels();
            if (layout == 1)
              renderBackground(false);
          }
          repaint();
          break;
        // 3 and 4 open the age-match and house-site screens and record the matching menu item.
        case 51:
          if (idle)
          {
            openAgeMatch();
            selectedItem = 5;
          }
          break;
        case 52:
          if (idle)
          {
            openHouseSite();
            selectedItem = 3;
          }
          break;
        // 5 returns to today by clearing both offsets.
        case 53:
          if (idle)
          {
            this.secondOffset = 0;
            this.dayOffset = 0;
            updateDate();
            repaint();
          }
          break;
        // 6 closes the intro page, or opens it from the idle view once splashStep has fallen below
        // −15.
        case 54:
          if (this.introShown)
          {
            this.introShown = false;
            this.lines = null;
            setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
            renderBackground(false);
            repaint();
            break;
          }
          if ((idle) && (splashStep < -15))
            showIntro();
          repaint();
          break;
        // 7 switches between settings and clock adjust unless the holiday page is open.
        case 55:
          if (!this.holidaysShown)
          {
            toggleSettings();
            selectedItem = 0;
            repaint();
          }
          break;
        // 8 toggles bold on the settings page. From the idle view it opens date input on the day
        // field.
        case 56:
          if (this.settingsMode)
          {
            bold = !bold;
            applyFont(fontFace);
          }
          if ((idle) && (!this.dateInput))
          {
            this.dateInput = true;
            this.editField = 3;
            setLabels("Tr\u1EDF v\u1EC1", "Ch\u1ECDn");
          }
          break;
        // 9 closes the holiday page or builds it from buildHolidayList. On the settings page it
        // cycles fontFace 0 → 32 → 64 → 0.
        case 57:
          if (this.holidaysShown)
          {
            this.holidaysShown = false;
            this.lines = null;
            setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
            renderBackground(false);
            repaint();
            break;
          }
          if (idle)
          {
            scrollOffset = 0;
            this.lines = wrapText(removeAccents(buildHolidayList(), asciiMode), mainFont, width - 5);
            this.holidaysShown = true;
            renderBackground(true);
            setLabels("Tr\u1EDF v\u1EC1", "SMS");
          }
          if (this.settingsMode)
          {
            if ((fontFace += 32) > 64)
              fontFace = 0;
            applyFont(fontFace);
            repaint();
            return;
          }
          repaint();
          break;
        default:
          break;
        }
      }
      repaint();
      return;
    }
    // Input modes: the digit keys and the top letter row type digits, with q to o as 1 to 9 and p
    // as 0.
    if ((paramInt == 48) || (paramInt == 112))
      typeDigit(0);
    if ((paramInt == 49) || (paramInt == 113))
      typeDigit(1);
    if ((paramInt == 50) || (paramInt == 119))
      typeDigit(2);
    if ((paramInt == 51) || (paramInt == 101))
      typeDigit(3);
    if ((paramInt == 52) || (paramInt == 114))
      typeDigit(4);
    if ((paramInt == 53) || (paramInt == 116))
      typeDigit(5);
    if ((paramInt == 54) || (paramInt == 121))
      typeDigit(6);
    if ((paramInt == 55) || (paramInt == 117))
      typeDigit(7);
    if ((paramInt == 56) || (paramInt == 105))
      typeDigit(8);
    if ((paramInt == 57) || (paramInt == 111))
      typeDigit(9);
    // Final cap, so that the day stays valid for a month or year typed just now.
    if (this.inputDay > CalendarUtil.daysInMonth(this.inputMonth, this.inputYear))
      this.inputDay = CalendarUtil.daysInMonth(this.inputMonth, this.inputYear);
  }

  /**
   * Switches paint and keyPressed to the mapping page. The Commands are removed so that the soft
   * keys are free to be captured.
   */
  private void enterKeyMapping()
  {
    this.keyMapping = true;
    removeCommand(this.leftCommand);
    removeCommand(this.rightCommand);
  }

  // "T)" in a lunar month name marks a 29-day month
  private void shiftMonths(int direction, int targetDay, String startMonthName)
  {
    // Jumps 30 days, or 29 from a month whose name marks it short, then nudges the result so the
    // lunar day matches targetDay where the new month allows it.
    int longMonth = 1;
    int monthLength = 30;
    if (startMonthName.indexOf("T)") >= 0)
    {
      longMonth = 0;
      monthLength = 29;
    }
    this.dayOffset += monthLength * direction;
    updateDate();
    // Starting on day 29 of a short month and landing on day 29 of a long month, the date moves on
    // to day 30, the new month's last day.
    if ((monthName.indexOf("T)") < 0) && (lunarDay >= 29) && (targetDay == 29) && (longMonth == 0))
    {
      if (lunarDay == 29)
      {
        this.dayOffset += 1;
        updateDate();
      }
      return;
    }
    // Mismatch correction. For example, a target of 15 that lands on 17 moves back 2 days. A
    // target of 30 that lands on day 1 steps back one day onto the last day.
    if (lunarDay - targetDay != 0)
    {
      if ((targetDay == 30) && (lunarDay == 1))
        this.dayOffset -= 1;
      // Back from day 1 of a 30-day month past a 29-day one lands on the last day before it.
      if ((targetDay == 1) && (lunarDay >= 29))
        this.dayOffset += 1;
      else if (targetDay <= 29)
        this.dayOffset -= lunarDay - targetDay;
      updateDate();
    }
  }

  /**
   * Moves yearStep × 365 days per direction, then corrects toward the same lunar month and day:
   * first 29 days per month of difference, then the day difference, with special cases for
   * month-end days 29 and 30.
   */
  private void shiftYears(int direction)
  {
    int startDay = lunarDay;
    int startMonth = lunarMonth;
    String startMonthName = monthName;
    int longMonth = 1;
    if (startMonthName.indexOf("T)") >= 0)
      longMonth = 0;
    // Example: yearStep 10 forward adds 3650 days.
    this.dayOffset += 365 * this.yearStep * direction;
    updateDate();
    // The month correction compares the lunarMonth index read from LunarCalendar before and after
    // the jump.
    if (startMonth != lunarMonth)
    {
      this.dayOffset += (startMonth - lunarMonth) * 29;
      updateDate();
    }
    // Day 29 of a short month carried into a long month ends on day 30: the offset moves by
    // lunarDay − 30, so it lands on day 30.
    if ((startDay == 29) && (longMonth == 0) && (monthName.indexOf("T)") < 0))
    {
      this.dayOffset -= lunarDay - startDay - 1;
      updateDate();
      return;
    }
    // Day 30 carried into a short month ends on day 29, its last day.
    if ((startDay == 30) && (monthName.indexOf("T)") >= 0))
    {
      this.dayOffset -= lunarDay - startDay + 1;
      updateDate();
      return;
    }
    if (lunarDay - startDay != 0)
    {
      this.dayOffset -= lunarDay - startDay;
      updateDate();
    }
  }

  /**
   * Scans key codes −50 to 125 for names that identify the select and send keys. It then probes
   * for vendor-specific classes in a fixed order and takes the soft-key codes for the first one
   * found. Failing all probes, it tries key names containing SOFT at −6 or 21; otherwise the soft
   * keys stay 0.
   */
  private void detectSoftKeys()
  {
    for (int keyCode = -50; keyCode <= 125; keyCode++)
    {
      try
      {
        if (keyCode != 0)
        {
          // getKeyName throws for codes the device does not use, and the catch skips those codes.
          if (getKeyName(keyCode).indexOf("Middle select") >= 0)
            selectKey = keyCode;
          // Select: a name containing "Middle select", or else one containing the Vietnamese name.
          // Later codes can override earlier ones.
          if ((selectKey == 0) && (getKeyName(keyCode).indexOf("gi\u1EEFa") >= 0))
            selectKey = keyCode;
          // Send: a SEND name is always taken. ENTER, BACK_SPACE, CLEAR and the Vietnamese name
          // count only while no send key has been found.
          if (getKeyName(keyCode).toUpperCase().equals("SEND"))
            sendKey = keyCode;
          if ((sendKey == 0) && (getKeyName(keyCode).toUpperCase().equals("ENTER")))
            sendKey = keyCode;
          if ((sendKey == 0) && (getKeyName(keyCode).toUpperCase().equals("BACK_SPACE")))
            sendKey = keyCode;
          if ((sendKey == 0) && (getKeyName(keyCode).toUpperCase().equals("CLEAR")))
            sendKey = keyCode;
          if ((sendKey == 0) && (getKeyName(keyCode).indexOf("G\u1EEDi") >= 0))
            sendKey = keyCode;
        }
      }
      catch (Exception e)
      {
      }
    }
    try
    {
      // Class.forName throws ClassNotFoundException when the class is absent, so each catch moves
      // on to the next probe. The last probe catches any Throwable.
      Class.forName("com.siemens.mp.game.Light");
      leftSoftKey = -1;
      rightSoftKey = -4;
      return;
    }
    catch (ClassNotFoundException noSiemens)
    {
      try
      {
        Class.forName("com.motorola.phonebook.PhoneBookRecord");
        leftSoftKey = -21;
        rightSoftKey = -22;
        return;
      }
      catch (ClassNotFoundException noMotorola)
      {
        try
        {
          Class.forName("com.nokia.mid.ui.FullCanvas");
          leftSoftKey = -6;
          rightSoftKey = -7;
          return;
        }
        catch (ClassNotFoundException noNokia)
        {
          try
          {
            Class.forName("net.rim.device.api.system.Application");
            leftSoftKey = 113;
            rightSoftKey = 112;
            return;
          }
          catch (ClassNotFoundException noBlackBerry)
          {
            try
            {
              Class.forName("com.mot.iden.util.Base64");
              leftSoftKey = -20;
              rightSoftKey = -21;
              return;
            }
            catch (Throwable noIden)
            {
              if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0)
              {
                leftSoftKey = -6;
                rightSoftKey = -7;
                return;
              }
              try
              {
                if (getKeyName(21).toUpperCase().indexOf("SOFT") < 0)
                  return;
                leftSoftKey = 21;
                rightSoftKey = 22;
                return;
              }
              catch (Exception e)
              {
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Loads one of the fixed notices 0–6, wrapped to width − 20, into noticeLines. Any other index
   * gives a single blank line.
   */
  public static void setErrorMessage(int messageIndex)
  {
    String str = "";
    if (messageIndex == 0)
      str = "Kh\u00F4ng th\u1EC3 ch\u1EC9nh l\u00F9i th\u1EDDi gian \u0111\u01B0\u1EE3c!\u00B6 \u00B6 Kh\u00F4ng th\u1EC3 ch\u1EC9nh l\u00F9i th\u1EDDi gian \u0111\u01B0\u1EE3c!";
    if (messageIndex == 1)
      str = "Ch\u01B0\u01A1ng tr\u00ECnh kh\u00F4ng truy c\u1EADp \u0111\u01B0\u1EE3c d\u1EEF li\u1EC7u c\u1EA7n thi\u1EBFt!\u00B6 Do th\u1EBB nh\u1EDB hay \u0111i\u1EC7n th\u1ECDai c\u00F3 l\u1ED7i.\u00B6 Ho\u1EB7c c\u00F3 th\u1EC3 b\u1EA1n \u0111ang d\u00F9ng m\u1ED9t b\u1EA3n copy t\u1EEB \u0111i\u1EC7n tho\u1EA1i kh\u00E1c";
    if (messageIndex == 2)
      str = "B\u1EA1n n\u00EAn \u0111\u0103ng k\u00FD \u0111\u1EC3 s\u1EED d\u1EE5ng h\u1EBFt c\u00E1c t\u00EDnh n\u0103ng c\u1EE7a \u1EE9ng d\u1EE5ng!\u00B6 H\u00E3y nh\u1EA5n v\u00E0o <Menu> t\u1EDBi m\u1EE5c <\u0110\u0103ng k\u00FD> \u0111\u1EC3 \u0111\u0103ng k\u00FD.\u00B6 Sau khi \u0111\u0103ng k\u00FD th\u00EC m\u00E0n h\u00ECnh n\u00E0y kh\u00F4ng hi\u1EC7n n\u1EEFa!\u00B6 T\u00E1c gi\u1EA3: Tr\u1EA7n V\u0103n M\u1EABu.";
    if (messageIndex == 3)
      str = "B\u1EA1n \u0111\u00E3 nh\u1EADp sai s\u1ED1 \u0111\u0103ng k\u00FD 5 l\u1EA7n r\u1ED3i!\u00B6 Mu\u1ED1n s\u1EED d\u1EE5ng xin vui l\u00F2ng c\u00E0i l\u1EA1i ch\u01B0\u01A1ng tr\u00ECnh!\u00B6 Mu\u1ED1n s\u1EED d\u1EE5ng xin vui l\u00F2ng c\u00E0i l\u1EA1i ch\u01B0\u01A1ng tr\u00ECnh!\u00B6 Mu\u1ED1n s\u1EED d\u1EE5ng xin vui l\u00F2ng c\u00E0i l\u1EA1i ch\u01B0\u01A1ng tr\u00ECnh!\u00B6 Mu\u1ED1n s\u1EED d\u1EE5ng xin vui l\u00F2ng c\u00E0i l\u1EA1i ch\u01B0\u01A1ng tr\u00ECnh!\u00B6 B\u1EA1n \u0111\u00E3 nh\u1EADp sai s\u1ED1 \u0111\u0103ng k\u00FD 5 l\u1EA7n r\u1ED3i!";
    if (messageIndex == 4)
      str = "B\u1EA1n n\u00EAn \u0111\u0103ng k\u00FD \u0111\u1EC3 s\u1EED d\u1EE5ng h\u1EBFt c\u00E1c t\u00EDnh n\u0103ng c\u1EE7a \u1EE9ng d\u1EE5ng!\u00B6 H\u00E3y nh\u1EA5n v\u00E0o <Menu> t\u1EDBi m\u1EE5c <\u0110\u0103ng k\u00FD> \u0111\u1EC3 \u0111\u0103ng k\u00FD.\u00B6 Sau khi \u0111\u0103ng k\u00FD th\u00EC m\u00E0n h\u00ECnh n\u00E0y kh\u00F4ng hi\u1EC7n n\u1EEFa!\u00B6 T\u00E1c gi\u1EA3: Tr\u1EA7n V\u0103n M\u1EABu.";
    if (messageIndex == 5)
      str = "\u0110\u00E3 h\u1EBFt th\u1EDDi h\u1EA1n \u0111\u0103ng k\u00FD s\u1EED d\u1EE5ng!\u00B6 M\u1EDDi B\u1EA1n \u0111\u0103ng k\u00FD s\u1EED d\u1EE5ng ti\u1EBFp!\u00B6 H\u00E3y nh\u1EA5n v\u00E0o <Menu> t\u1EDBi m\u1EE5c <\u0110\u0103ng k\u00FD> \u0111\u1EC3 \u0111\u0103ng k\u00FD.\u00B6 Sau khi \u0111\u0103ng k\u00FD th\u00EC m\u00E0n h\u00ECnh n\u00E0y kh\u00F4ng hi\u1EC7n n\u1EEFa!\u00B6 T\u00E1c gi\u1EA3: Tr\u1EA7n V\u0103n M\u1EABu.";
    if (messageIndex == 6)
      str = "C\u00F3 th\u1EC3 b\u1EA1n \u0111ang d\u00F9ng m\u1ED9t b\u1EA3n copy t\u1EEB \u0111i\u1EC7n tho\u1EA1i kh\u00E1c!\u00B6 C\u00F3 th\u1EC3 b\u1EA1n \u0111ang d\u00F9ng m\u1ED9t b\u1EA3n copy t\u1EEB \u0111i\u1EC7n tho\u1EA1i kh\u00E1c!\u00B6 C\u00F3 th\u1EC3 b\u1EA1n \u0111ang d\u00F9ng m\u1ED9t b\u1EA3n copy t\u1EEB \u0111i\u1EC7n tho\u1EA1i kh\u00E1c!\u00B6 ";
    // The trailing space lets wrapText take the last word, since wrapText only splits at spaces.
    noticeLines = wrapText(str + " ", mainFont, width - 20);
  }

  /**
   * Startup in order: screen mode, timers, saved record, fonts, today's date, registration state,
   * key codes and splash images. loadData must come before applyFont and updateDate, because it
   * restores fontFace, the offsets and layout.
   */
  private void initialize()
  {
    try
    {
      setFullScreenMode(fullScreen);
    }
    catch (Exception e)
    {
      fullScreen = false;
    }
    // Centring menuX makes the list menu centre-aligned until keys 7 or 9 move it.
    menuX = getWidth() / 2;
    System.gc();
    Runtime.getRuntime().gc();
    menuOpen = false;
    splashStep = 10;
    // Both timers start at once, every 150 ms and every 100 ms, and each task receives this
    // canvas.
    this.tickTimer = new Timer();
    this.tickTimer.schedule(new GameTickTask(this), 0L, 150L);
    this.repaintTimer = new Timer();
    this.repaintTimer.schedule(new PartialRepaintTask(this), 0L, 100L);
    byte[] savedRecord;
    // The saved birth date's branch name is kept in savedYearName.
    if ((savedRecord = AppUtils.loadRecord(recordName)) != null)
    {
      loadData(savedRecord);
      LunarCalendar.setDate(birthDayNumber);
      savedYearName = LunarCalendar.yearBranchName;
    }
    applyFont(fontFace);
    // A positive stored birth day number means setup is done.
    initialized = birthDayNumber > 0;
    selectedItem = lastItem;
    // The cursor reopens on the last chosen item; for example, item 7 gives row 2, column 1.
    this.menuRow = (selectedItem / 3);
    this.menuCol = (selectedItem % 3);
    updateDate();
    // The entry fields start at the date on screen, and the start date and month feed register.
    this.inputDay = day;
    this.inputMonth = month;
    this.inputYear = year;
    initialStar = lunarMonthIdx;
    startYear = year;
    firstDay = day;
    firstMonth = month;
    // maxDay follows the current day unless the current day is more than 15 days behind the stored
    // maximum. Example: with a maximum of 1000, day 990 is above 985, so maxDay becomes 990.
    int previousMaxDay = maxDay;
    if (dayNumber > previousMaxDay - 15)
      maxDay = dayNumber;
    // daysLeft uses the saved allowance and start day. The tests below can zero it again.
    if (initialized)
      daysLeft = AppUtils.code - Math.abs(dayNumber - registeredDay);
    // Unregistered or never registered: no days left, and notice mode.
    if ((registration < LunarCalendar.personalLevel) || (registeredDay == 0))
    {
      daysLeft = 0;
      noticeMode = 1;
    }
    // A registration whose days have run out also enters notice mode.
    if ((registeredDay > 0) && (registration >= LunarCalendar.personalLevel) && (daysLeft <= 0))
      noticeMode = 1;
    // If any device property differs from the saved one, the screen switches to notice mode with
    // notice 1 and showAdvice off.
    if ((initialized) && (noticeMode == 0))
    {
      String[] currentDeviceInfo = AppUtils.getDeviceInfo();
      for (int i = 0; i < deviceInfo.length; i++)
      {
        if (currentDeviceInfo[i].compareTo(deviceInfo[i]) != 0)
        {
          noticeMode = 1;
          ChonNgay.showAdvice = false;
          setErrorMessage(1);
          break;
        }
      }
    }
    // A day more than 15 days before the stored maximum turns showAdvice on.
    if (dayNumber < previousMaxDay - 15)
      ChonNgay.showAdvice = true;
    // First run: no notice, a new deviceId and soft-key detection.
    if (!initialized)
    {
      noticeMode = 0;
      deviceId = randomInt(998);
      detectSoftKeys();
    }
    // getKeyName can throw for a stored code that is not valid. The catch keeps startup going.
    try
    {
      if (selectKey != 0)
        getKeyName(selectKey);
      if (sendKey != 0)
        sendKeyName = getKeyName(sendKey);
    }
    catch (Exception e)
    {
    }
    this.keyCodes[0] = leftSoftKey;
    this.keyCodes[1] = rightSoftKey;
    this.keyCodes[2] = selectKey;
    this.keyCodes[3] = sendKey;
    try
    {
      this.keyNames[0] = getKeyName(this.keyCodes[0]);
      this.keyNames[1] = getKeyName(this.keyCodes[1]);
      this.keyNames[2] = getKeyName(this.keyCodes[2]);
      this.keyNames[3] = getKeyName(this.keyCodes[3]);
    }
    catch (Exception e)
    {
    }
    // Once all four codes are known, the exit line of the mapping page names the select key.
    if ((this.keyNames[2].length() > 0) && (this.keyCodes[0] != 0) && (this.keyCodes[1] != 0) && (this.keyCodes[2] != 0)
        && (this.keyCodes[3] != 0))
      this.keyLabels[4] = ("" + this.keyNames[2] + " tho\u00E1t ra");
    // A notice at startup resets the view to today in band layout, loads notice 3 after five
    // rejected codes or notice 4 otherwise, clears noticeMode again and puts the cursor on item
    // 13.
    if (noticeMode == 1)
    {
      if (deviceId == 0)
        deviceId = randomInt(998);
      this.dayOffset = 0;
      this.secondOffset = 0;
      this.yearStep = 1;
      layout = 0;
      updateDate();
      if (wrongAttempts >= 5)
        setErrorMessage(3);
      else
        setErrorMessage(4);
      // A registration whose days have run out replaces that with notice 5 and drops registration
      // to 0.
      if ((registration >= LunarCalendar.personalLevel) && (daysLeft <= 0))
      {
        setErrorMessage(5);
        registration = 0;
      }
      ChonNgay.showAdvice = true;
      noticeMode = 0;
      selectedItem = 13;
      this.menuRow = (selectedItem / 3);
      this.menuCol = (selectedItem % 3);
    }
    // A missing image leaves its field null, and paint then draws the plain notice splash.
    try
    {
      this.baguaImage = null;
      this.baguaImage = Image.createImage("/batquai.png");
      this.yinYangImage = Image.createImage("/amduong.png");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Colours are RGB triples: track, then thumb. Arguments: the first item shown, the total, how
   * many are visible, x, top, line height, track length and thumb length. The thumb top is first
   * × (visible × line height − thumb length) / (total − visible). When everything fits, the thumb
   * fills the track.
   */
  public static void drawScrollbar(Graphics g, int[] trackColor, int[] thumbColor, int firstShown,
      int itemCount, int visibleCount, int x, int top, int rowHeight, int trackLength, int thumbLength)
  {
    int trackRed = trackColor[0];
    int trackGreen = trackColor[1];
    int trackBlue = trackColor[2];
    int thumbRed = thumbColor[0];
    int thumbGreen = thumbColor[1];
    int thumbBlue = thumbColor[2];
    g.setColor(trackRed, trackGreen, trackBlue);
    // In full screen the track is one row shorter.
    if (fullScreen)
      trackLength -= rowHeight;
    // The clip keeps only the rightmost 5 pixels. Callers pass x as width − 2.
    g.setClip(width - 5, 0, width, height);
    g.drawLine(x + 1, top, x + 1, top + trackLength);
    // The second, darker track line uses the first colour minus 100 per channel, floored at 0.
    trackRed -= 100;
    trackGreen -= 100;
    trackBlue -= 100;
    if (trackRed < 0)
      trackRed = 0;
    if (trackBlue < 0)
      trackBlue = 0;
    if (trackGreen < 0)
      trackGreen = 0;
    g.setColor(trackRed, trackGreen, trackBlue);
    g.drawLine(x, top, x, top + trackLength);
    int scrollRange = visibleCount * rowHeight - thumbLength;
    int hiddenCount = itemCount - visibleCount;
    int thumbHeight = thumbLength;
    if (hiddenCount <= 0)
    {
      hiddenCount = 1;
      thumbHeight = trackLength;
    }
    // Example: 20 items, 8 visible, rows of 16 and a 16-pixel thumb give a range of 8 × 16 − 16 =
    // 112. Showing item 6 first puts the thumb 6 × 112 / 12 = 56 pixels down.
    int thumbY = firstShown * scrollRange / hiddenCount;
    g.setColor(thumbRed, thumbGreen, thumbBlue);
    g.fillRect(x, thumbY + top, 3, thumbHeight);
    g.setColor(0, 255, 0);
    // The highlight line inside the thumb uses the thumb colour plus 160 per channel, capped at
    // 255.
    thumbRed += 160;
    thumbGreen += 160;
    thumbBlue += 160;
    if (thumbRed > 255)
      thumbRed = 255;
    if (thumbBlue > 255)
      thumbBlue = 255;
    if (thumbGreen > 255)
      thumbGreen = 255;
    g.setColor(thumbRed, thumbGreen, thumbBlue);
    g.drawLine(x, thumbY + top + 2, x, thumbY + top + thumbHeight - 4);
  }

  /**
   * Holds only one sprite sheet: the icon-menu sheet while that menu is open, and otherwise the
   * animal sheet. A failed load leaves the field null, and the drawing code tests for that.
   */
  private void loadMenuImages()
  {
    this.animalsImage = null;
    this.menuAnimImage = null;
    try
    {
      if ((menuOpen) && (menuStyle == 1))
      {
        this.menuAnimImage = Image.createImage("/menuani.png");
        return;
      }
      this.animalsImage = Image.createImage("/animals.png");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Fills the area with palette entry colorIndex. Index 7 and any unknown index give the last
   * colour.
   */
  public static void fillBackground(Graphics g, int areaWidth, int areaHeight, int colorIndex)
  {
    g.setClip(0, 0, areaWidth, areaHeight);
    if (colorIndex == 0)
      g.setColor(100, 100, 100);
    else if (colorIndex == 1)
      g.setColor(0, 0, 178);
    else if (colorIndex == 2)
      g.setColor(0, 0, 255);
    else if (colorIndex == 3)
      g.setColor(0, 128, 0);
    else if (colorIndex == 4)
      g.setColor(64, 128, 128);
    else if (colorIndex == 5)
      g.setColor(128, 0, 0);
    else if (colorIndex == 6)
      g.setColor(128, 128, 0);
    else
      g.setColor(0, 128, 255);
    g.fillRect(0, 0, areaWidth, areaHeight);
  }

  /**
   * Rebuilds offscreen at the current size: palette colour, optional pattern tiles and, when
   * allowed, the block calendar. Menus and text pages pass true to leave the block calendar out.
   */
  public static void renderBackground(boolean skipBlockCalendar)
  {
    Graphics offscreenGraphics;
    (offscreenGraphics = (offscreen = Image.createImage(width, height)).getGraphics()).setClip(0, 0, width, height);
    fillBackground(offscreenGraphics, width, height, bgColor);
    Image tile = null;
    try
    {
      if (bgPattern == 1)
        tile = Image.createImage("/bckgrnd.png");
      if (bgPattern == 2)
        tile = Image.createImage(32, 32);
    }
    catch (Exception e)
    {
      // A failed tile load sets bgPattern to 0, and since bgPattern is saved, later saves keep the
      // plain background.
      bgPattern = 0;
    }
    // Tile index lunarDay − 1 picks one 32-pixel cell per lunar day, so day 1 uses cell 0.
    int tileIndex = lunarDay - 1;
    int columns = width / 32 + 1;
    int rows = height / 32 + 1;
    // The tile grid is centred. For example, width 176 gives 6 columns, 192 pixels wide, starting
    // at (176 − 192) / 2 = −8.
    int originX = (width - (columns << 5)) / 2;
    int originY = (height - (rows << 5)) / 2;
    // The pattern colour is the fill colour darkened by 128 per channel, floored at 0.
    int fillColor = offscreenGraphics.getColor();
    int patternRed = (fillColor >> 16 & 0xFF) - 128;
    int patternGreen = (fillColor >> 8 & 0xFF) - 128;
    int patternBlue = (fillColor & 0xFF) - 128;
    if (patternRed < 0)
      patternRed = 0;
    if (patternGreen < 0)
      patternGreen = 0;
    if (patternBlue < 0)
      patternBlue = 0;
    // Pattern 1 clips each 32-pixel cell and shifts the strip left by tileIndex cells, so that the
    // day's cell shows.
    if ((bgPattern == 1) && (tile != null))
    {
      for (int col = 0; col < columns; col++)
      {
        for (int row = 0; row < rows; row++)
        {
          offscreenGraphics.setClip(originX + (col << 5), originY + (row << 5), 32, 32);
          offscreenGraphics.drawImage(tile, originX + (col << 5) - (tileIndex << 5), originY + (row << 5), Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    // Pattern 2 draws the day's icon in the darker colour on a fresh 32 × 32 tile, then repeats
    // that tile over the grid.
    if (bgPattern == 2)
    {
      Graphics tileGraphics;
      fillBackground(tileGraphics = tile.getGraphics(), 32, 32, bgColor);
      tileGraphics.setColor(patternRed, patternGreen, patternBlue);
      CalendarRenderer.drawIcon(tileGraphics, 64, 64, 16, 16, 1, 2, tileIndex);
      offscreenGraphics.setClip(0, 0, width, height);
      if (tile != null)
      {
        for (int col = 0; col < columns; col++)
          for (int row = 0; row < rows; row++)
            offscreenGraphics.drawImage(tile, originX + (col << 5), originY + (row << 5), Graphics.TOP | Graphics.LEFT);
      }
    }
    // The block calendar is drawn only in layout 1, after the splash, outside notice mode, and not
    // under the icon menu.
    if ((!skipBlockCalendar) && (noticeMode != 1) && ((menuStyle != 1) || (!menuOpen)))
    {
      if ((layout == 1) && (splashStep <= -20))
      {
        offscreenGraphics.setClip(0, 0, width, height);
        CalendarRenderer.drawDetails(offscreenGraphics, blockSize);
      }
    }
  }

  /**
   * Returns n + 1 spaces. An n of 0 or less still gives one space.
   */
  private static String repeatSpaces(int n)
  {
    String spaces = " ";
    for (int i = 0; i < n; i++)
      spaces = spaces + " ";
    return spaces;
  }

  /**
   * Greedy word wrap at spaces into lines narrower than maxWidth. Text that already fits comes
   * back as one element. A pilcrow just before a space ends a paragraph: the line is padded past
   * the width, so the next word cannot fit and starts a new line.
   */
  public static Vector wrapText(String text, Font font, int maxWidth)
  {
    Vector wrapped = new Vector();
    // In accent-free mode the text is stripped before measuring, so widths match what will be
    // drawn.
    if (asciiMode == 0)
      text = removeAccents(text, asciiMode);
    if (font.stringWidth(text) <= maxWidth)
    {
      wrapped.addElement(text);
      return wrapped;
    }
    String line = "";
    int wordStart = 0;
    int length = text.length();
    int spaceWidth = font.stringWidth(" ");
    String lastLine = "";
    // Scanning starts at index 5, so spaces in the first five characters never break a line. Only
    // text up to the last space is used, which is why callers end their text with a space.
    for (int pos = 5; pos < length; pos++)
    {
      if (text.charAt(pos) == ' ')
      {
        String word = text.substring(wordStart, pos + 1);
        boolean paragraphEnd = text.charAt(pos - 1) == '\u00B6';
        wordStart = pos + 1;
        int lineWidth;
        // A word wider than the whole line is placed on a line of its own.
        if (((lineWidth = font.stringWidth((line + word).trim())) < maxWidth) || (line.length() == 0))
        {
          lastLine = line = line + word;
          if (paragraphEnd)
            line = line + repeatSpaces((maxWidth - lineWidth) / spaceWidth + 5);
          if (wordStart >= length)
            break;
        }
        else
        {
          // When the line is full, the scan rewinds to just before the word, so the next pass
          // places the same word at the start of a new line.
          pos = (wordStart -= word.length()) - 1;
          wrapped.addElement(line.trim());
          line = "";
        }
      }
    }
    // The final element comes from lastLine, the most recent accepted line.
    wrapped.addElement(lastLine.trim());
    return wrapped;
  }

  /**
   * Draws the ticker band, except on the clock screen, and the bottom band with the weekday on the
   * left and the solar date on the right.
   */
  private void drawFooter(Graphics g, boolean clockScreen)
  {
    g.setFont(mainFont);
    g.setColor(hourColor);
    // In clock adjust the ticker stays fixed at x = 5.
    if (this.clockAdjust)
      this.tickerX = 5;
    // The ticker sits on band 4 of the layout. On the clock screen its y moves near the bottom
    // instead, but nothing is drawn there.
    int tickerY = this.topMargin + (this.lineSpacing << 2);
    if (clockScreen)
      tickerY = height - mainFont.getHeight() - this.lineHeight;
    g.setClip(2, tickerY, width - 8, this.lineSpacing);
    if (!clockScreen)
      g.drawString(removeAccents(this.tickerText, asciiMode), this.tickerX, tickerY, Graphics.TOP | Graphics.LEFT);
    g.setColor(weekdayColors[weekday]);
    g.setClip(0, this.topMargin + this.lineSpacing * 5, width, this.lineSpacing);
    String weekdayText;
    // Weekday 6 uses the second prefix and 0–5 the first. Both shorten to an abbreviated form when
    // wider than half the screen.
    if (weekday < 6)
      weekdayText = "Th\u1EE9 " + LunarCalendar.weekdayNames[weekday];
    else
      weekdayText = "Ch\u1EE7 " + LunarCalendar.weekdayNames[weekday];
    if (mainFont.stringWidth(weekdayText) > width / 2)
    {
      if (weekday < 6)
        weekdayText = "Th." + LunarCalendar.weekdayNames[weekday];
      else
        weekdayText = "C." + LunarCalendar.weekdayNames[weekday];
    }
    String dateText = "" + day + "/" + month + "/" + this.yearText;
    // Both texts drop to secondaryFont when together they are wider than width − 4.
    if (mainFont.stringWidth(dateText + weekdayText) > width - 4)
      g.setFont(secondaryFont);
    g.drawString(dateText, width - 1, this.topMargin + this.lineSpacing * 5, Graphics.TOP | Graphics.RIGHT);
    g.drawString(removeAccents(weekdayText, asciiMode), 1, this.topMargin + this.lineSpacing * 5, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the detail page from lines, coloured by lineMarks: G gives magenta, B yellow and an
   * empty mark white. The scrollbar is always drawn.
   */
  private void drawDetails(Graphics g, int unused)
  {
    g.setFont(mainFont);
    g.setColor(0, 255, 255);
    g.drawString(removeAccents("Th\u00F4ng tin chi ti\u1EBFt kh\u00E1c", asciiMode), width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    g.setColor(128, 128, 128);
    g.drawLine(0, g.getFont().getHeight() - 1, width, g.getFont().getHeight() - 1);
    g.setColor(255, 255, 255);
    for (int row = 0; row < visibleLines; row++)
    {
      if (row + scrollOffset < this.lines.size())
      {
        String line = this.lines.elementAt(row + scrollOffset).toString();
        String mark;
        // lineMarks must have at least as many entries as lines, which buildDetails ensures by
        // adding one mark per line.
        if ((mark = this.lineMarks.elementAt(row + scrollOffset).toString()).indexOf("G") >= 0)
          g.setColor(255, 0, 255);
        else if (mark.indexOf("B") >= 0)
          g.setColor(255, 255, 0);
        else if (mark.length() == 0)
          g.setColor(255, 255, 255);
        if (asciiMode == 0)
          line = removeAccents(line, 0);
        g.drawString(line, 2, this.lineHeight * (row + 1), Graphics.TOP | Graphics.LEFT);
      }
    }
    if (fullScreen)
    {
      g.setColor(178, 178, 178);
      drawSoftKeys(g, this.leftLabel, this.rightLabel, height, width);
    }
    drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 }, scrollOffset, this.lines.size(),
        visibleLines, width - 2, this.lineHeight, this.lineHeight, height - this.lineHeight, 16);
  }

  /**
   * Returns a value from 1 to n: nextInt() % n lies in −(n − 1) to n − 1, abs gives 0 to n − 1,
   * and adding 1 shifts it up. n must be positive.
   */
  private static int randomInt(int n)
  {
    return Math.abs(random.nextInt() % n) + 1;
  }

  /**
   * Copies the offscreen backdrop, then draws the first state that applies: splash, key mapping,
   * date input, first-run entry, clock adjust, settings, detail page, day view with menu, or a
   * text page.
   */
  protected void paint(Graphics paramGraphics)
  {
    paramGraphics.setFont(mediumFont);
    paramGraphics.setClip(0, 0, width, height);
    // Anchor 20 is TOP | LEFT, and 17 and 24 below are TOP | HCENTER and TOP | RIGHT.
    if (offscreen != null)
      paramGraphics.drawImage(offscreen, 0, 0, 20);
    else
      fillBackground(paramGraphics, width, height, bgColor);
    paramGraphics.setColor(255, 255, 255);
    // Exactly at step −20 the splash ends: baguaImage is released, the labels are set, and the
    // animal, menu and button images are loaded once.
    if (splashStep == -20)
    {
      this.baguaImage = null;
      updateLabels();
      if (this.animalsImage == null)
      {
        try
        {
          this.animalsImage = Image.createImage("/animals.png");
          Graphics localGraphics = offscreen.getGraphics();
          if (layout == 1)
            CalendarRenderer.drawDetails(localGraphics, blockSize);
          menuBackground = Image.createImage("/menu.png");
          buttonsImage = Image.createImage("/buttons.png");
        }
        catch (Exception localException)
        {
        }
      }
    }
    if (splashStep > -20)
    {
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.setClip(0, 0, width, height);
      paramGraphics.setColor(255, 255, 255);
      // 26 random white dots are drawn each frame.
      for (int i1 = 0; i1 <= 25; i1++)
      {
        int i2 = randomInt(width);
        int i3 = randomInt(height);
        paramGraphics.drawLine(i2, i3, i2, i3);
      }
      if (splashStep >= 0)
        this.splashY = (height / 2 - 32 + splashStep);
      // With the splash image, it moves with splashStep, and the yin-yang frame cycles every two
      // steps as |step| / 2 % 4.
      if (this.baguaImage != null)
      {
        int i4 = Math.abs(splashStep) / 2 % 4;
        paramGraphics.setClip(0, 0, width, height);
        paramGraphics.setColor(weekdayColors[Math.abs(splashStep) % 7]);
        paramGraphics.drawImage(this.baguaImage, (width - this.baguaImage.getWidth()) / 2, splashStep + (height - 40) / 2, 20);
        paramGraphics.setClip((width - this.yinYangImage.getWidth()) / 2,
            splashStep + (height - 40) / 2 + this.baguaImage.getWidth() / 2 - 13, 27, 27);
        paramGraphics.drawImage(this.yinYangImage, (width - this.yinYangImage.getWidth()) / 2 + 1,
            -i4 * 27 + splashStep + (height - 40) / 2 + this.baguaImage.getWidth() / 2 - 12, 20);
        paramGraphics.setFont(mediumFont);
        int i5 = (width - mediumFont.stringWidth("Ong Do Mobile Pro")) / 2;
        int i6 = mediumFont.getHeight();
        paramGraphics.setClip(i5, 1, width, i6);
        paramGraphics.drawString(removeAccents("\u00D4ng \u0110\u1ED3 Mobile Pro", asciiMode), i5, 1, 20);
        return;
      }
      // Without it, the notice text scrolls with splashStep beside a small yin-yang animation in
      // the corner.
      this.splashY = ((height - 64 - 24) / 2 + splashStep);
      paramGraphics.setColor(255, 255, 0);
      int i7 = mainFont.getHeight();
      paramGraphics.setFont(mainFont);
      int i8 = Math.abs(splashStep) / 2 % 4;
      paramGraphics.setClip(0, 0, 27, 27);
      if (this.yinYangImage != null)
        paramGraphics.drawImage(this.yinYangImage, 0, -i8 * 27, 20);
      paramGraphics.setClip(0, 0, width, height);
      for (int i9 = 0; i9 < visibleLines; i9++)
      {
        if (i9 + scrollOffset < noticeLines.size())
          paramGraphics.drawString(removeAccents(noticeLines.elementAt(i9 + scrollOffset).toString(), asciiMode), 2,
              i7 * i9 + this.splashY, 20);
      }
      return;
    }
    if (this.keyMapping)
    {
      paramGraphics.setFont(mainFont);
      boolean tooWide = false;
      // The mapping page falls back to secondaryFont when any row is wider than width − 20.
      for (int i10 = 0; i10 < this.keyLabels.length; i10++)
      {
        if (mainFont.stringWidth(this.keyLabels[i10] + ": " + this.keyNames[i10]) > width - 20)
        {
          tooWide = true;
          break;
        }
      }
      if (tooWide)
        paramGraphics.setFont(secondaryFont);
      this.lineHeight = paramGraphics.getFont().getHeight();
      paramGraphics.setColor(0, 0, 255);
      paramGraphics.fillRect(0, 0, width, height + (this.lineHeight << 1));
      paramGraphics.setColor(0, 255, 255);
      paramGraphics.drawString("C\u00E0i \u0111\u1EB7t ph\u00EDm \u0111\u1EB7c bi\u1EC7t:", width / 2, 0, 17);
      paramGraphics.drawLine(0, this.lineHeight - 1, width, this.lineHeight - 1);
      paramGraphics.drawString("Nh\u1EA5n " + this.keyLabels[this.mapIndex] + ", 1: tr\u1EE3 gi\u00FAp", width / 2,
          (this.keyLabels.length + 1) * this.lineHeight, 17);
      paramGraphics.setColor(255, 255, 255);
      for (int i11 = 0; i11 < this.keyLabels.length; i11++)
      {
        if (i11 < this.keyLabels.length - 1)
        {
          paramGraphics.drawString(this.keyLabels[i11] + ": " + this.keyNames[i11], 0, this.lineHeight * (i11 + 1), 20);
          paramGraphics.drawString("" + this.keyCodes[i11], width - 2, this.lineHeight * (i11 + 1), 24);
        }
        else
        {
          paramGraphics.drawString(this.keyLabels[i11], 0, this.lineHeight * (i11 + 1), 20);
        }
      }
      // Three outlines sketch the left, right and centre keys, each a quarter of the width. The
      // one for the current row is filled and marked with ▼. Row 3 puts the marker off screen at x
      // = −10.
      int i12 = width / 4;
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.drawRect(0, height - i12 / 2 - 2, i12, i12 / 2);
      paramGraphics.drawRect(width - i12 - 2, height - i12 / 2 - 2, i12, i12 / 2);
      paramGraphics.drawRect(width / 2 - i12 / 2 - 1, height - i12 - 2, i12, i12);
      paramGraphics.setColor(255, 0, 255);
      if (this.mapIndex == 0)
        paramGraphics.fillRect(1, height - i12 / 2 - 1, i12 - 1, i12 / 2 - 1);
      if (this.mapIndex == 1)
        paramGraphics.fillRect(width - i12 - 1, height - i12 / 2 - 1, i12 - 1, i12 / 2 - 1);
      if ((this.mapIndex == 2) || ((this.mapIndex == 4) && (this.keyCodes[2] != 0)))
        paramGraphics.fillRect(width / 2 - i12 / 2, height - i12 - 1, i12 - 1, i12 - 1);
      paramGraphics.setColor(0, 255, 255);
      paramGraphics.fillRect(0, (this.mapIndex + 1) * this.lineHeight, width, this.lineHeight);
      paramGraphics.setColor(0);
      int i13 = -10;
      if (this.mapIndex == 0)
        i13 = i12 / 2;
      if ((this.mapIndex == 2) || ((this.mapIndex == 4) && (this.keyCodes[2] != 0)))
        i13 = width / 2;
      if (this.mapIndex == 1)
        i13 = width - i12 / 2;
      paramGraphics.drawString("\u25BC", i13, height - i12 / 2 - 2, 17);
      // The selected row is redrawn on the cyan bar. The exit row shows only its label.
      if (this.mapIndex < this.keyLabels.length - 1)
      {
        paramGraphics.drawString(this.keyLabels[this.mapIndex] + ": " + this.keyNames[this.mapIndex], 0,
            this.lineHeight * (this.mapIndex + 1), 20);
        paramGraphics.drawString("" + this.keyCodes[this.mapIndex], width - 2, this.lineHeight * (this.mapIndex + 1), 24);
        return;
      }
      paramGraphics.drawString(this.keyLabels[this.mapIndex], 0, this.lineHeight * (this.mapIndex + 1), 20);
      return;
    }
    if (this.dateInput)
    {
      CalendarRenderer.drawDateEntry(paramGraphics, width, height, ownerGender, this.editField, this.inputDay, this.inputMonth,
          this.inputYear, 0, 0, 0, true, mainFont, largeFont);
      if (fullScreen)
        drawSoftKeys(paramGraphics, this.leftLabel, this.rightLabel, height, width);
      return;
    }
    if ((!this.holidaysShown) && (!this.introShown))
    {
      if (!initialized)
      {
        CalendarRenderer.drawDateEntry(paramGraphics, width, height, ownerGender, this.editField, this.inputDay,
            this.inputMonth, this.inputYear, hour, minute, second, false, mainFont, largeFont);
        if (fullScreen)
          drawSoftKeys(paramGraphics, this.leftLabel, this.rightLabel, height, width);
        return;
      }
      // Clock adjust shows HH:MM:SS in the large font with the edited field inverted. Its cell
      // starts (digit width + colon width) × clockField from the left edge of the box.
      if (this.clockAdjust)
      {
        String[] arrayOfString;
        String str1 = (arrayOfString = splitTime(secondOfDay))[0];
        String str2 = arrayOfString[1];
        String str3 = arrayOfString[2];
        int i14 = largeFont.stringWidth("99");
        int i15 = largeFont.stringWidth("99:99:99");
        int i16 = largeFont.stringWidth(":");
        int i17 = largeFont.getHeight();
        int i18 = height / 2 - (i17 << 1) + 5;
        paramGraphics.setColor(128, 128, 128);
        paramGraphics.drawRect((width - i15) / 2 - 1, i18 - 1, i15, i17);
        paramGraphics.setColor(255, 255, 255);
        paramGraphics.fillRect((width - i15) / 2, i18, i15, i17);
        paramGraphics.setColor(0);
        paramGraphics.fillRect((width - i15) / 2 + (i14 + i16) * this.clockField, i18, i14, i17);
        paramGraphics.setColor(0);
        paramGraphics.setFont(largeFont);
        paramGraphics.drawString(str1 + ":", (width - i15) / 2, i18, 20);
        paramGraphics.drawString(str2 + ":", (width - i15) / 2 + i14 + i16, i18, 20);
        paramGraphics.drawString(str3, (width - i15) / 2 + (i14 + i16 << 1), i18, 20);
        paramGraphics.setColor(255, 255, 255);
        String str4 = str1;
        if (this.clockField == 1)
          str4 = str2;
        if (this.clockField == 2)
          str4 = str3;
        paramGraphics.drawString(str4, (width - i15) / 2 + (i14 + i16) * this.clockField, i18, 20);
        paramGraphics.setFont(secondaryFont);
        paramGraphics.setColor(0, 255, 255);
        String str5 = "\u25B2\u25BC: t\u0103ng gi\u1EA3m";
        if (asciiMode == 0)
          str5 = "\u25B2\u25BC: tang giam";
        paramGraphics.drawString(str5, width / 2, i18 + i17 * 3 / 2 + mainFont.getHeight(), 17);
        String str6 = "Ph\u00EDm 7: C\u00E0i \u0111\u1EB7t";
        if (asciiMode == 0)
          str6 = "Phim 7: Cai dat";
        paramGraphics.drawString(str6, width / 2, i18 + i17 * 3 / 2, 17);
        paramGraphics.setFont(mainFont);
        String str7 = "Ch\u1EC9nh ng\u00E0y, gi\u1EDD:";
        if (asciiMode == 0)
          str7 = "Chinh ngay, gio:";
        paramGraphics.drawString(str7, width / 2, 0, 17);
        drawFooter(paramGraphics, true);
        if (fullScreen)
          drawSoftKeys(paramGraphics, this.leftLabel, this.rightLabel, height, width);
        return;
      }
      // Settings replace the day view entirely, apart from the painted soft keys.
      if (this.settingsMode)
      {
        drawSettings(paramGraphics);
        if (fullScreen)
          drawSoftKeys(paramGraphics, this.leftLabel, this.rightLabel, height, width);
        return;
      }
      // The detail page can be covered by the notice panel when showAdvice is off.
      if (this.viewMode == 2)
      {
        drawDetails(paramGraphics, 1);
        if (!ChonNgay.showAdvice)
          drawPatternBackground(paramGraphics);
        return;
      }
      // The block layout draws its list and number strip unless the icon menu covers the screen.
      if ((layout > 0) && ((menuStyle == 0) || (!menuOpen)))
      {
        CalendarRenderer.drawMenuList(paramGraphics, blockSize);
        CalendarRenderer.drawNumberStrip(paramGraphics, this.focusItem, this.lineSpacing, width, this.stripColors,
            this.animStep, this.yearStep);
      }
      // The band layout draws from topMargin downward: the year, the month, the lunar day line,
      // the day quality, then the ticker and footer.
      if ((layout <= 0) && ((menuStyle == 0) || (!menuOpen)))
      {
        paramGraphics.setClip(0, 0, width, height);
        paramGraphics.setColor(255, 255, 255);
        int i19 = mainFont.getHeight() - secondaryFont.getHeight();
        String str8 = monthName;
        paramGraphics.setColor(255, 255, 255);
        String str9 = removeAccents("N\u0103m " + yearLabel, asciiMode);
        String str10 = removeAccents(monthStemBranch, asciiMode);
        String str11;
        if (width - mainFont.stringWidth("Th\u00E1ng " + str8 + "-" + str10) < 0)
          str11 = removeAccents("Th " + monthName, asciiMode);
        else
          str11 = removeAccents("Th\u00E1ng " + monthName, asciiMode);
        // When even the secondaryFont month line is too wide, the month stem-branch keeps only its
        // first letter and the text from its first space on.
        if (width - secondaryFont.stringWidth(str11 + "-" + str10) < 0)
          str10 = removeAccents(str10.substring(0, 1) + str10.substring(str10.indexOf(" "), str10.length()), asciiMode);
        paramGraphics.setFont(mainFont);
        mainFont.stringWidth(str9);
        int i20 = (width - mainFont.stringWidth(str9)) / 2;
        if (this.viewMode == 1)
        {
          // When topMargin is less than a line, the year text moves 16 pixels right, clear of the
          // animal sprite at the top left.
          if ((this.topMargin < this.lineHeight) && (this.animalsImage != null))
            paramGraphics.drawString(str9, 16 + width / 2, this.topMargin, 17);
          else
            paramGraphics.drawString(str9, width / 2, this.topMargin, 17);
        }
        if (this.viewMode != 1)
        {
          if (i20 < 0)
          {
            paramGraphics.setFont(secondaryFont);
            paramGraphics.drawString(str9, width / 2, i19, 17);
          }
          else
          {
            paramGraphics.setFont(mainFont);
            paramGraphics.drawString(str9, width / 2, 0, 17);
          }
        }
        if (LunarCalendar.showLunarMonth)
        {
          if (this.viewMode == 1)
          {
            if (width - mainFont.stringWidth(str11 + "-" + str10) >= 0)
            {
              paramGraphics.drawString(str11 + " " + str10, width / 2, this.topMargin + this.lineSpacing, 17);
            }
            else
            {
              paramGraphics.setFont(secondaryFont);
              paramGraphics.drawString(str11 + " " + str10, width / 2, this.topMargin + this.lineSpacing + i19, 17);
            }
          }
          if (this.viewMode != 1)
          {
            if (width - mainFont.stringWidth(this.hourInfo[1]) >= 0)
            {
              paramGraphics.setFont(mainFont);
              paramGraphics.drawString(str11, width / 2, this.topMargin + this.lineSpacing, 17);
            }
            else
            {
              paramGraphics.setFont(secondaryFont);
              paramGraphics.drawString(str11, width / 2, this.topMargin + this.lineSpacing + i19, 17);
            }
          }
        }
        paramGraphics.setColor(dayColor);
        String str12 = removeAccents(dayName, asciiMode);
        // Lunar days 1–10 use the first prefix and later days the second. A lunarDay of 0 shows
        // only the day name.
        if (lunarDay > 0)
        {
          if (lunarDay <= 10)
            this.dayLine = ("M\u00F9ng " + lunarDay + ", " + str12 + " ");
          else
            this.dayLine = ("Ng\u00E0y " + lunarDay + ", " + str12 + " ");
        }
        else
          this.dayLine = ("Ng\u00E0y " + str12);
        this.dayLine = removeAccents(this.dayLine, asciiMode);
        int i21;
        // A long line drops to secondaryFont and is pushed down by the height difference, so its
        // baseline stays in the band.
        if (mainFont.stringWidth(this.dayLine) > width)
        {
          i21 = mainFont.getHeight() - secondaryFont.getHeight();
          paramGraphics.setFont(secondaryFont);
        }
        else
        {
          paramGraphics.setFont(mainFont);
          i21 = 0;
        }
        paramGraphics.drawString(this.dayLine, width / 2, this.topMargin + (this.lineSpacing << 1) + 2 + i21, 17);
        // Animal sprite: one 32 × 16 cell, at column animFrame and row animalRow.
        paramGraphics.setClip(0, 0, 32, 16);
        if ((this.animalsImage != null) && (this.viewMode == 1))
          paramGraphics.drawImage(this.animalsImage, -animFrame << 5, -16 * this.animalRow, 20);
        paramGraphics.setClip(0, this.topMargin + this.lineSpacing * 3, width, this.lineSpacing);
        paramGraphics.setFont(mainFont);
        String str13 = this.dayQuality;
        if (asciiMode == 0)
          str13 = removeAccents(this.dayQuality, 0);
        int i22 = 0;
        if (mainFont.stringWidth(str13) > width)
        {
          i22 = mainFont.getHeight() - secondaryFont.getHeight();
          paramGraphics.setFont(secondaryFont);
        }
        else
        {
          paramGraphics.setFont(mainFont);
        }
        paramGraphics.drawString(str13, width / 2, this.topMargin + this.lineSpacing * 3 + 2 + i22, 17);
        drawFooter(paramGraphics, false);
        drawTabBar(paramGraphics, this.focusItem, this.lineSpacing, width, this.stripColors, this.animStep);
      }
      // Without showAdvice the notice panel is painted over the view.
      if (!ChonNgay.showAdvice)
        drawPatternBackground(paramGraphics);
      if (menuOpen)
      {
        if (menuStyle == 0)
          drawMenuList(paramGraphics, menuSkin);
        else
          drawCalendarGrid(paramGraphics);
      }
      if (fullScreen)
        drawSoftKeys(paramGraphics, this.leftLabel, this.rightLabel, height, width);
      return;
    }
    // Intro, holiday or help page. The holiday page can also be covered by the notice panel.
    drawTextPage(paramGraphics);
    if ((this.holidaysShown) && (!ChonNgay.showAdvice))
      drawPatternBackground(paramGraphics);
    if (fullScreen)
      drawSoftKeys(paramGraphics, this.leftLabel, this.rightLabel, height, width);
  }

  /**
   * Draws the full-screen soft keys. Known right labels (Menu, Chon, anything with Xem or Them,
   * Tro ve) and left labels (Tro giup, Tro ve) show a 16 × 16 cell of buttonsImage; other labels
   * fall back to text. Cell offsets are subtracted from the draw position inside a 16-pixel clip.
   */
  public static void drawSoftKeys(Graphics g, String leftText, String rightText, int bottom, int right)
  {
    int iconY = -16;
    int rightIconX = -16;
    String plainLeft = removeAccents(leftText, 0);
    String plainRight;
    if ((plainRight = removeAccents(rightText, 0)).length() > 0)
    {
      g.setClip(right - 18, bottom - 16, 16, 16);
      if (plainRight.equals("Menu"))
      {
        iconY = 0;
        rightIconX = 17;
      }
      if (plainRight.equals("Chon"))
      {
        iconY = 17;
        rightIconX = 17;
      }
      if (plainRight.indexOf("Xem") >= 0)
      {
        iconY = 33;
        rightIconX = 0;
      }
      if (plainRight.indexOf("Them") >= 0)
      {
        iconY = 33;
        rightIconX = 17;
      }
      if (plainRight.equals("Tro ve"))
      {
        iconY = 16;
        rightIconX = 0;
      }
      // Both offsets start at −16, so an unknown label fails this test and is drawn as text.
      if ((rightIconX >= 0) && (iconY >= 0))
        g.drawImage(buttonsImage, right - 18 - rightIconX, bottom - 16 - iconY, Graphics.TOP | Graphics.LEFT);
      else
        drawSoftKeyText(g, "", rightText, bottom, right);
    }
    if (plainLeft.length() > 0)
    {
      int leftIconX = -16;
      g.setClip(1, bottom - 16, 16, 16);
      if (plainLeft.equals("Tro giup"))
      {
        iconY = 0;
        leftIconX = 0;
      }
      if (plainLeft.equals("Tro ve"))
      {
        iconY = 16;
        leftIconX = 0;
      }
      // The left icon reuses iconY, which the left-label tests above always set when they match.
      if (leftIconX >= 0)
      {
        g.drawImage(buttonsImage, 1, bottom - 16 - iconY, Graphics.TOP | Graphics.LEFT);
        return;
      }
      drawSoftKeyText(g, leftText, "", bottom, right);
    }
  }

  /**
   * Draws each label twice, first in white one pixel down and right, then in black, then a grey
   * box around each non-empty label, all in the bottom two secondaryFont rows.
   */
  private static void drawSoftKeyText(Graphics g, String leftText, String rightText, int bottom, int right)
  {
    int fontHeight = secondaryFont.getHeight();
    g.setFont(secondaryFont);
    g.setClip(0, bottom - (fontHeight << 1), right, fontHeight << 1);
    String shownLeft = removeAccents(leftText, asciiMode);
    String shownRight = removeAccents(rightText, asciiMode);
    g.setColor(255, 255, 255);
    g.drawString(shownLeft, 3, bottom - fontHeight + 1, Graphics.TOP | Graphics.LEFT);
    if (shownRight.length() > 0)
      g.drawString(shownRight, right - 4 + 1, bottom - fontHeight + 1, Graphics.TOP | Graphics.RIGHT);
    g.setColor(0);
    g.drawString(shownLeft, 2, bottom - fontHeight, Graphics.TOP | Graphics.LEFT);
    if (rightText.length() > 0)
      g.drawString(shownRight, right - 4, bottom - fontHeight, Graphics.TOP | Graphics.RIGHT);
    g.setColor(128, 128, 128);
    if (leftText.length() > 0)
      g.drawRect(0, bottom - fontHeight, secondaryFont.stringWidth(shownLeft) + 4, fontHeight - 1);
    if (rightText.length() > 0)
      g.drawRect(right - 6 - secondaryFont.stringWidth(shownRight), bottom - fontHeight, secondaryFont.stringWidth(shownRight) + 2, fontHeight - 1);
  }

  // Applies the date typed in the date input screen
  private void applyInputDate()
  {
    setLabels("Tr\u1EE3 gi\u00FAp", "Menu");
    this.dateInput = false;
    int previousDayNumber = dayNumber;
    // The typed date becomes dayNumber, and the change is folded into dayOffset, so the next
    // updateClock, which rebuilds dayNumber from the clock, lands on it. Example: old day 1000 and
    // typed day 1030 make dayOffset grow by 30.
    dayNumber = CalendarUtil.toJulianDay(this.inputDay, this.inputMonth, this.inputYear) - 1721424;
    this.dayOffset -= previousDayNumber - dayNumber;
    updateDate();
  }

  /**
   * Draws coloured bracket marks on both screen edges beside the focused band. Item 2 spans bands
   * 2 and 3, items 0 and 1 sit on their own band, and items 3 and 4 sit on bands 4 and 5. Colours
   * step through colors starting at phase.
   */
  private void drawTabBar(Graphics g, int item, int band, int areaWidth, int[] colors, int phase)
  {
    // The bracket depth is a quarter of the band. Each mark line moves 2 pixels inward per step,
    // or 3 on the double-height day band.
    int depth = band / 4;
    if (item == 2)
    {
      g.setClip(0, band * item, areaWidth, (band << 1) + 1);
      for (int i = 0; i <= depth + 2; i++)
      {
        g.setColor(colors[((i + phase) % colors.length)]);
        g.drawLine(areaWidth - i - 1, band * item + i * 3, areaWidth - i - 1, band * (item + 2) - i * 3);
        g.drawLine(i, band * item + i * 3, i, band * (item + 2) - i * 3);
      }
    }
    else if (item < 2)
    {
      g.setClip(0, band * item, areaWidth, band + 1);
      for (int i = 0; i <= depth; i++)
      {
        g.setColor(colors[((i + phase) % colors.length)]);
        g.drawLine(areaWidth - i - 1, band * item + (i << 1), areaWidth - i - 1, band * (item + 1) - (i << 1));
        g.drawLine(i, band * item + (i << 1), i, band * (item + 1) - (i << 1));
      }
    }
    else
    {
      g.setClip(0, band * (item + 1), areaWidth, band + 1);
      for (int i = 0; i <= depth; i++)
      {
        g.setColor(colors[((i + phase) % colors.length)]);
        g.drawLine(areaWidth - i - 1, band * (item + 1) + (i << 1), areaWidth - i - 1, band * (item + 2) - (i << 1));
        g.drawLine(i, band * (item + 1) + (i << 1), i, band * (item + 2) - (i << 1));
      }
    }
    g.setColor(0);
    g.setClip(0, 0, areaWidth, band);
    // On the year band, a black box shows the current yearStep in the medium font.
    int boxWidth = mediumFont.stringWidth("" + this.yearStep) + 2;
    if (item == 0)
    {
      g.fillRect(depth, band / 2 - this.lineHeight / 2, boxWidth, this.lineHeight);
      g.setColor(255, 255, 255);
      g.drawString("" + this.yearStep, depth, band / 2 - this.lineHeight / 2, Graphics.TOP | Graphics.LEFT);
    }
    g.setFont(mediumFont);
  }

  /**
   * Builds the icon-menu hint for the cell under the cursor as the same text three times, each
   * followed by a full stop. Entry 13 changes with the registration level.
   */
  private String getDateText()
  {
    String[] arrayOfString = { "L\u1EADp l\u1ECBch nh\u1EEFng n\u0103m ti\u1EBFp theo",
        "Ghi nh\u1EDB nh\u1EEFng ng\u00E0y k\u1EF7 ni\u1EC7m",
        "Xem, ch\u1ECDn ng\u00E0y cho nh\u1EEFng ng\u01B0\u1EDDi kh\u00E1c\u2026",
        "Ch\u1ECDn h\u01B0\u1EDBng nh\u00E0 c\u00E1 nh\u00E2n, th\u1EA3 tay \u0111\u00F2n, th\u01B0\u1EDBc L\u1ED7 Ban",
        "Th\u00F4ng tin t\u1ED5ng h\u1EE3p c\u00E1 nh\u00E2n",
        "Xem tu\u1ED5i k\u1EBFt h\u00F4n c\u00E1 nh\u00E2n",
        "Ch\u1ECDn t\u1EF1 \u0111\u1ED9ng ng\u00E0y k\u1EBFt h\u00F4n c\u00E1 nh\u00E2n",
        "Ch\u1ECDn t\u1EF1 \u0111\u1ED9ng ng\u00E0y x\u00E2y c\u1EA5t nh\u00E0 c\u00E1 nh\u00E2n",
        "Ch\u1ECDn t\u1EF1 \u0111\u1ED9ng ng\u00E0y xu\u1EA5t h\u00E0nh c\u00E1 nh\u00E2n",
        "Chi\u00EAm tinh Horoscope ph\u01B0\u01A1ng T\u00E2y",
        "Ph\u00EDm (#): B\u00F3i qu\u1EBB. Ph\u00EDm (#): B\u00F3i qu\u1EBB",
        "ph\u00EDm (*): B\u00E1t m\u00F4n \u0111\u1ED9n ph\u00E1p, \u0111\u1ED9n Qu\u1EF7 C\u1ED1c",
        "Ch\u1ECDn th\u1EE7 c\u00F4ng ng\u00E0y l\u00E0nh th\u00E1ng t\u1ED1t c\u00E1 nh\u00E2n",
        "\u0110\u0103ng k\u00FD s\u1EED d\u1EE5ng. \u0110\u0103ng k\u00FD s\u1EED d\u1EE5ng",
        "Tho\u00E1t kh\u1ECFi ch\u01B0\u01A1ng tr\u00ECnh" };
    if ((registration >= LunarCalendar.personalLevel) && (registration < LunarCalendar.registrationLevel))
      arrayOfString[13] = "\u0110\u00E3 \u0111\u0103ng k\u00FD d\u1ECBch v\u1EE5 1";
    if (registration >= LunarCalendar.registrationLevel)
      arrayOfString[13] = "\u0110\u00E3 \u0111\u0103ng k\u00FD t\u1EA5t c\u1EA3 d\u1ECBch v\u1EE5";
    String str = arrayOfString[(this.menuRow * 3 + this.menuCol)] + ". " + arrayOfString[(this.menuRow * 3 + this.menuCol)] + ". "
        + arrayOfString[(this.menuRow * 3 + this.menuCol)] + ".";
    if (asciiMode == 0)
      str = removeAccents(str, 0);
    return str;
  }

  /**
   * Fills the five list rows for the current column. Row r of column c is the same item r × 3 + c
   * as in the icon grid, so handleSelect needs no separate mapping.
   */
  private void buildMenuLabels()
  {
    switch (this.menuCol)
    {
    case 0:
      this.menuItems[0] = "T\u1EA1o l\u1ECBch n\u0103m k\u1EBF ti\u1EBFp";
      this.menuItems[1] = "H\u01B0\u1EDBng nh\u00E0, Th\u01B0\u1EDBc L\u1ED7 Ban";
      this.menuItems[2] = "Ch\u1ECDn ng\u00E0y c\u01B0\u1EDBi";
      this.menuItems[3] = "Chi\u00EAm tinh";
      this.menuItems[4] = "Ch\u1ECDn ng\u00E0y t\u1ED1t";
      break;
    case 1:
      this.menuItems[0] = "Nh\u1EADp ng\u00E0y ghi nh\u1EDB";
      this.menuItems[1] = "Xem th\u00F4ng tin c\u00E1 nh\u00E2n";
      this.menuItems[2] = "Ch\u1ECDn ng\u00E0y l\u00E0m nh\u00E0";
      this.menuItems[3] = "B\u00F3i qu\u1EBB";
      this.menuItems[4] = "\u0110\u0103ng k\u00FD";
      // Row 4 of column 1, item 13, names the registration level when showAdvice is on.
      if (ChonNgay.showAdvice)
      {
        if ((registration >= LunarCalendar.personalLevel) && (registration < LunarCalendar.registrationLevel))
        {
          this.menuItems[4] = "\u0110\u00E3 \u0111\u0103ng k\u00FD c\u00E1 nh\u00E2n";
          break;
        }
        if (registration >= LunarCalendar.registrationLevel)
          this.menuItems[4] = "\u0110\u00E3 \u0111\u0103ng k\u00FD \u0111\u1EA7y \u0111\u1EE7";
      }
      break;
    case 2:
      this.menuItems[0] = "Xem cho ng\u01B0\u1EDDi kh\u00E1c";
      this.menuItems[1] = "Ch\u1ECDn ng\u01B0\u1EDDi k\u1EBFt h\u00F4n";
      this.menuItems[2] = "Ch\u1ECDn ng\u00E0y xu\u1EA5t h\u00E0nh";
      this.menuItems[3] = "B\u00E1t m\u00F4n \u0111\u1ED9n ph\u00E1p";
      this.menuItems[4] = "Tho\u00E1t";
      break;
    default:
      break;
    }
    // In accent-free mode the labels are stripped in place, so the next call rebuilds them from
    // the accented texts.
    if (asciiMode == 0)
      for (int i = 0; i < this.menuItems.length; i++)
        this.menuItems[i] = removeAccents(this.menuItems[i], 0);
  }

  /**
   * Width of the widest list row in mainFont, at least 10 pixels.
   */
  private int maxMenuWidth()
  {
    int widest = 10;
    for (int i = 0; i < this.menuItems.length; i++)
      if (mainFont.stringWidth(this.menuItems[i]) > widest)
        widest = mainFont.stringWidth(this.menuItems[i]);
    return widest;
  }

  public static void drawPatternBackground(Graphics g)
  {
    g.setFont(mainFont);
    int rowHeight = mainFont.getHeight();
    g.setClip(10, 10, width - 20, height - 20);
    g.setColor(128, 128, 128);
    if (menuBackground == null)
    {
      g.fillRect(10, 10, width - 20, height - 20);
    }
    else
    {
      for (int col = 0; col <= (width - 20) / 32 + 1; col++)
        for (int row = 0; row <= (height - 20) / 32 + 1; row++)
          g.drawImage(menuBackground, 10 + (col << 5), 10 + (row << 5), Graphics.TOP | Graphics.HCENTER);
    }
    g.setColor(0, 255, 255);
    int firstLine = scrollOffset;
    if (noticeLines != null)
    {
      if (scrollOffset > noticeLines.size() - visibleLines + 1)
        firstLine = 0;
      for (int i = 0; i < visibleLines; i++)
      {
        if (i + firstLine < noticeLines.size())
          g.drawString(removeAccents(noticeLines.elementAt(i + firstLine).toString().replace('\u00B6', ' '), asciiMode), 12,
              rowHeight * i + 15, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Draws the text menu as a box at the bottom of the screen holding menuCount rows, aligned by
   * menuX, with the cursor row shown as a gradient with side brackets. paramInt is the skin: 1
   * gives cyan text on the tiled background, 0 black text on grey.
   */
  private void drawMenuList(Graphics paramGraphics, int paramInt)
  {
    paramGraphics.setFont(mainFont);
    int i1 = maxMenuWidth() + 6;
    int i2 = (width - i1) / 2;
    if (menuX < width / 2)
      i2 = 0;
    else if (menuX > width / 2)
      i2 = width - i1;
    int i3 = 0;
    // When more than one line is free above the menu, the box is lifted by two lines (2 × i3).
    if (height - this.lineHeight * (this.menuCount + 1) > this.lineHeight)
      i3 = this.lineHeight;
    paramGraphics.setClip(i2, height - this.lineHeight * this.menuCount - (i3 << 1), i1, this.lineHeight * (this.menuCount + 1) - i3);
    // Without the tile image, skin 1 cannot be drawn, so menuSkin becomes 0.
    if (menuBackground == null)
      menuSkin = 0;
    if (menuSkin == 1)
    {
      for (int i4 = 0; i4 <= i1 / 32 + 1; i4++)
      {
        for (int i5 = 0; i5 <= this.lineHeight * this.menuCount / 32 + 1; i5++)
        {
          if (menuBackground != null)
          {
            paramGraphics.drawImage(menuBackground, i2 + (i4 << 5), height - this.lineHeight * this.menuCount + (i5 << 5) - (i3 << 1), 17);
            paramGraphics.setColor(0, 255, 255);
          }
        }
      }
    }
    if (menuSkin == 0)
    {
      paramGraphics.setColor(178, 178, 178);
      paramGraphics.fillRect(i2, height - this.lineHeight * this.menuCount - (i3 << 1), i1, this.lineHeight * (this.menuCount + 1));
      paramGraphics.setColor(0);
    }
    for (int i6 = 0; i6 < this.menuItems.length; i6++)
    {
      String str1 = this.menuItems[i6];
      if (paramInt == 1)
        paramGraphics.setColor(0, 255, 255);
      else
        paramGraphics.setColor(0);
      if (menuX == width / 2)
        paramGraphics.drawString(str1, width / 2, height - this.lineHeight * (this.menuCount - i6) - (i3 << 1), 17);
      if (menuX > width / 2)
        paramGraphics.drawString(str1, i2 + i1, height - this.lineHeight * (this.menuCount - i6) - (i3 << 1), 24);
      if (menuX < width / 2)
        paramGraphics.drawString(str1, i2, height - this.lineHeight * (this.menuCount - i6) - (i3 << 1), 20);
    }
    if (paramInt == 1)
      paramGraphics.setColor(0, 255, 255);
    else
      paramGraphics.setColor(255, 255, 255);
    // The cursor row's top is height − (menuCount − menuRow) × lineHeight − 2 × i3. Example:
    // height 208, lines of 18, row 4 and i3 18 give 208 − 18 − 36 = 154.
    paramGraphics.fillRect(i2, height - (this.menuCount - this.menuRow) * this.lineHeight - (i3 << 1), i1, this.lineHeight - 2);
    int i7 = height - (this.menuCount - this.menuRow) * this.lineHeight + this.lineHeight / 2 + 1 - (i3 << 1);
    int i8;
    if ((i8 = this.lineHeight / 2) > 10)
      i8 = 10;
    // The lower half of the cursor row gets a gradient that darkens by 25 per line, over at most
    // 11 lines.
    for (int i9 = i8; i9 >= 0; i9--)
    {
      if (paramInt == 1)
        paramGraphics.setColor(0, 255 - i9 * 25, 255 - i9 * 25);
      else
        paramGraphics.setColor(255 - i9 * 25, 255 - i9 * 25, 255 - i9 * 25);
      paramGraphics.drawLine(i2, i7 + i9, i2 + i1, i7 + i9);
    }
    int i10 = height - (this.menuCount - this.menuRow) * this.lineHeight - (i3 << 1);
    if (paramInt == 0)
      paramGraphics.setColor(0);
    else
      paramGraphics.setColor(0, 178, 178);
    // Bracket lines on both sides of the cursor row, lineHeight / 3 deep.
    for (int i11 = 0; i11 < this.lineHeight / 3; i11++)
    {
      paramGraphics.drawLine(i2 + i11, i10 + (i11 << 1), i2 + i11, i10 + this.lineHeight - (i11 << 1));
      paramGraphics.drawLine(i2 + i1 - i11, i10 + (i11 << 1), i2 + i1 - i11, i10 + this.lineHeight - (i11 << 1));
    }
    if (paramInt == 1)
      paramGraphics.setColor(0);
    else
      paramGraphics.setColor(0, 0, 255);
    String str2 = removeAccents(this.menuItems[this.menuRow], asciiMode);
    // Row 4 in columns 1 and 2 is drawn in red.
    if ((this.menuRow == 4) && (this.menuCol > 0))
      paramGraphics.setColor(255, 0, 0);
    if (menuX == width / 2)
      paramGraphics.drawString(str2, width / 2, height - (this.menuCount - this.menuRow) * this.lineHeight - (i3 << 1), 17);
    if (menuX < width / 2)
      paramGraphics.drawString(str2, i2, height - (this.menuCount - this.menuRow) * this.lineHeight - (i3 << 1), 20);
    if (menuX > width / 2)
      paramGraphics.drawString(str2, i2 + i1, height - (this.menuCount - this.menuRow) * this.lineHeight - (i3 << 1), 24);
    if (paramInt == 1)
      paramGraphics.setColor(178, 178, 178);
    else
      paramGraphics.setColor(255, 255, 255);
    paramGraphics.setClip(i2, height - this.lineHeight * this.menuCount - (i3 << 1), i1, this.lineHeight * this.menuCount);
    paramGraphics.drawLine(i2, height - this.lineHeight * this.menuCount - (i3 << 1), i2 + i1, height - this.lineHeight * this.menuCount - (i3 << 1));
    paramGraphics.drawLine(i2, height - this.lineHeight * this.menuCount - (i3 << 1), i2, height - (i3 << 1));
  }

  /**
   * Draws the icon menu: a 3 × 5 grid of 40 × 25 cells on white, each showing its own 25-pixel row
   * of menuAnimImage. The selected cell is filled light cyan and animated by animFrame, and the
   * hint scrolls along the bottom.
   */
  private void drawCalendarGrid(Graphics g)
  {
    g.setClip(0, 0, width, height);
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, width, height);
    // On screens shorter than 125 pixels plus two lines, the grid scrolls up once the cursor
    // reaches rows 3 and 4.
    if ((menuStyle == 1) && (height < 125 + (this.lineHeight << 1)))
    {
      if (this.menuRow <= 2)
        this.menuOffsetY = 0;
      if (this.menuRow >= 3)
      {
        if (fullScreen)
          this.menuOffsetY = (-(27 + this.lineHeight / 2));
        else
          this.menuOffsetY = (-(27 + this.lineHeight));
      }
    }
    int hintFontHeight = secondaryFont.getHeight();
    if (this.menuAnimImage != null)
    {
      // Spare width and height become gaps. For example, width 176 gives gapX = (176 − 120) / 4 =
      // 14. A negative gapY is floored at 0.
      int gapX = (width - 120) / 4;
      int gapY = (height - 125 - hintFontHeight) / 6;
      if (fullScreen)
        gapY = (height - 125 - (hintFontHeight << 1)) / 6;
      if (gapY < 0)
        gapY = 0;
      for (int col = 0; col < 3; col++)
      {
        for (int row = 0; row < 5; row++)
        {
          int cell = row * 3 + col;
          if ((col != this.menuCol) || (row != this.menuRow))
          {
            g.setClip(col * 40 + (col + 1) * gapX, row * 25 + (row + 1) * gapY - gapY / 2 + this.menuOffsetY, 40, 25);
            // The image is offset by cell × 25, so that the cell's own row shows through the clip.
            g.drawImage(this.menuAnimImage, (col + 1) * gapX + col * 40,
                row * 25 + (row + 1) * gapY - gapY / 2 - cell * 25 + this.menuOffsetY, Graphics.TOP | Graphics.LEFT);
          }
        }
      }
      g.setColor(128, 255, 255);
      g.setClip(40 * this.menuCol + (this.menuCol + 1) * gapX, this.menuRow * 25 + (this.menuRow + 1) * gapY - gapY / 2 + this.menuOffsetY, 40, 25);
      g.fillRect(40 * this.menuCol + (this.menuCol + 1) * gapX, this.menuRow * 25 + (this.menuRow + 1) * gapY - gapY / 2 + this.menuOffsetY, 40, 25);
      // The selected cell also shifts left by animFrame × 40, stepping along the frames of its
      // row.
      g.drawImage(this.menuAnimImage, (this.menuCol + 1) * gapX + 40 * this.menuCol - animFrame * 40,
          this.menuRow * 25 + (this.menuRow + 1) * gapY - gapY / 2 - (this.menuRow * 3 + this.menuCol) * 25 + this.menuOffsetY, Graphics.TOP | Graphics.LEFT);
      // The hint strip is one secondaryFont line high, or two in full screen, where the soft-key
      // labels share it.
      int hintHeight = secondaryFont.getHeight() + 2;
      if (fullScreen)
        hintHeight = (secondaryFont.getHeight() << 1) + 2;
      g.setClip(0, height - hintHeight - 2, width, hintHeight);
      g.setColor(255, 255, 255);
      g.fillRect(0, height - hintHeight, width, hintHeight);
      g.setFont(secondaryFont);
      g.setColor(0);
      g.drawString(this.menuHint, this.tickerX, height - hintHeight, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Recomputes the time from the system clock plus secondOffset, one fixed hour, hourOffset,
   * minuteOffset and secondAdjust, then the day number from whole days plus dayOffset.
   */
  private void updateClock()
  {
    this.nowSeconds = (System.currentTimeMillis() / 1000L);
    if ((adjustedSeconds = Math.abs(System.currentTimeMillis() / 1000L + this.secondOffset + 3600L + hourOffset * 3600
        + minuteOffset * 60L + secondAdjust)) < 0L)
    {
      adjustedSeconds = 0L;
      this.secondOffset = 0;
    }
    secondOfDay = (int) adjustedSeconds % 86400;
    totalHours = (totalMinutes = adjustedSeconds / 60L) / 60L;
    this.totalDays = (totalHours / 24L);
    // dayOffset shifts the day without touching secondOfDay, so the hour on screen stays the real
    // adjusted hour.
    dayNumber = 719160 + (int) this.totalDays + 3 + this.dayOffset;
    // At 23:00:01, which is 82801 seconds, the hour line and ticker are refreshed for the day
    // change that buildTimeInfo applies from 23:00.
    if (secondOfDay == 82801)
    {
      this.hourText = buildTimeInfo(secondOfDay).replace('*', ' ').replace('#', ' ').trim();
      if (layout == 1)
        renderBackground(false);
      else
        this.tickerText = ("Gi\u1EDD  " + this.hourText + "...  Gi\u1EDD  " + this.hourText + "... ");
      repaint();
    }
    // Before setup the date on screen is moved back 7305 days, and the result is floored at day 1.
    if (!initialized)
      dayNumber = dayNumber - 7300 - 5;
    if (dayNumber <= 0)
      dayNumber = 1;
  }

  /**
   * Recomputes everything shown for dayNumber: runs updateClock, loads LunarCalendar for the day,
   * copies its results into the static fields, then derives the week number, day quality, hour
   * line, reminders and ticker, and rebuilds the backdrop in the plain day view. Every date change
   * passes through here.
   */
  private void updateDate()
  {
    updateClock();
    if (dayNumber <= 0)
      dayNumber = 1;
    LunarCalendar.setDate(dayNumber);
    // weekday is (dayNumber − 1) % 7, so day 1 gives 0 and drawFooter treats 6 as the last day.
    weekday = (dayNumber - 1) % 7;
    yearStemName = LunarCalendar.yearStem;
    yearBranchName = LunarCalendar.yearBranchName;
    yearName = LunarCalendar.yearCanChi;
    year = LunarCalendar.solarYear;
    this.yearText = ("" + Math.abs(year));
    leapMonth = LunarCalendar.leapMonth;
    int previousDay = day;
    if (dayNumber <= 1)
      day = previousDay;
    this.yearText = ("" + Math.abs(year));
    // Years of 0 or less are moved down by one and marked with a suffix. For example, year 0
    // becomes −1 and shows as 1 with the suffix.
    if (year <= 0)
    {
      year -= 1;
      this.yearText = ("" + Math.abs(year) + "(TCN)");
    }
    yearLabel = LunarCalendar.yearCanChi;
    if (leapMonth > 0)
      yearLabel = yearLabel + " (NT" + leapMonth + ")";
    lunarMonth = LunarCalendar.lunarMonthIndex;
    lunarMonthName = LunarCalendar.name;
    monthName = LunarCalendar.name;
    monthStemBranch = LunarCalendar.monthCanChi;
    this.elementText = (", h\u00E0nh " + LunarCalendar.elementOf(monthStemBranch));
    month = LunarCalendar.solarMonth;
    day = LunarCalendar.solarDay;
    // Week number within the solar year
    int newYearDay = CalendarUtil.toJulianDay(1, 1, year);
    int dayOfYear = CalendarUtil.toJulianDay(day, month, year) - newYearDay + 1;
    // Example: dayOfYear 10 and weekday 2 give an offset of (10 − 2 − 1 + 7) % 7 = 0, and week (10
    // + 7 − 0 − 2) / 7 + 1 = 3.
    int weekOffset = (dayOfYear - weekday - 1 + 7) % 7;
    weekOfYear = (dayOfYear + 7 - weekOffset - weekday) / 7 + 1;
    dayStem = LunarCalendar.dayStemIndex;
    dayBranch = LunarCalendar.dayBranchIndex;
    yearStem = LunarCalendar.yearStemIndex;
    yearBranch = LunarCalendar.yearBranchIndex;
    lunarDay = LunarCalendar.lunarDay;
    this.dayLine = null;
    dayName = LunarCalendar.dayCanChi;
    termIndex = LunarCalendar.solarTermIndex;
    dayIndex = LunarCalendar.dayIndex;
    mansionIndex = LunarCalendar.mansionIndex;
    note = LunarCalendar.resolveTime(year, (dayNumber - 1) * 1440 + secondOfDay / 60)[0];
    // The same index is published to ChonNgay.starIndex, and the day stem and branch follow, for
    // the other screens.
    lunarMonthIdx = ChonNgay.starIndex = LunarCalendar.currentIndex;
    ChonNgay.dayStem = dayStem;
    ChonNgay.dayBranch = dayBranch;
    // Day quality comes from zodiacInfo with the lunar month and the day branch, with the * and #
    // markers removed.
    this.dayQuality = zodiacInfo(lunarMonth, LunarCalendar.branchNames[dayBranch], true).replace('*', ' ').replace('#', ' ').trim();
    this.hourText = buildTimeInfo(secondOfDay).replace('*', ' ').replace('#', ' ').trim();
    leapMonthName = LunarCalendar.leapMonthName;
    this.solarEvent = "";
    this.lunarEvent = "";
    yearDays = LunarCalendar.dayCounts[0];
    // An open detail page is rebuilt for the new date.
    if (this.viewMode == 2)
      buildDetails();
    this.solarEvent = findSolarEvent();
    this.lunarEvent = findNearbyEvent();
    // Ticker precedence: the lunar reminder first, then the solar reminder, then the doubled hour
    // line.
    if (this.lunarEvent.length() + this.solarEvent.length() <= 0)
      this.tickerText = ("Gi\u1EDD  " + this.hourText + "...  Gi\u1EDD  " + this.hourText + "... ");
    else if (this.lunarEvent.length() > 0)
      this.tickerText = (this.lunarEvent + "   " + this.lunarEvent);
    else if (this.solarEvent.length() > 0)
      this.tickerText = (this.solarEvent + "   " + this.solarEvent);
    if ((!menuOpen) && (!this.introShown) && (!this.holidaysShown) && (!this.settingsMode) && (!this.clockAdjust) && (this.viewMode == 1))
      renderBackground(false);
  }

  /**
   * Builds the detail page for the moment on screen: resolves the hour, takes the day entry from
   * AlmanacRules, and wraps the title, month, hour and entry text into lines with a parallel
   * lineMarks, then scrolls to the top.
   */
  private void buildDetails()
  {
    updateClock();
    // The minute stamp is (day number − 1) × 1440 plus the minutes elapsed today.
    minuteStamp = (dayNumber - 1) * 24 * 60 + totalHours % 24L * 60L + totalMinutes % 60L;
    this.hourInfo = LunarCalendar.resolveTime(year, (int) minuteStamp);
    String[][] dayEntry;
    String entryText = (dayEntry = AlmanacRules.buildSingleDayEntry(lunarMonthIdx + 1, dayNumber, this.hourInfo, 0))[0][1];
    String entryTitle = dayEntry[0][0];
    // Pilcrows separate the title, month, hour and entry parts, so each starts on a new line.
    String body = ".\u00B6 - Th\u00E1ng " + lunarMonthName + this.elementText + ".\u00B6 - " + this.hourInfo[1] + ".\u00B6 " + entryText + " ";
    this.lines = null;
    this.lines = wrapText("+ " + entryTitle + body, mainFont, width - 3);
    this.lineMarks = new Vector();
    String mark = "";
    // Marks carry over: a line with * starts G and one with # starts B, and the mark stays on
    // later lines until a line containing a pilcrow has been recorded, after which it resets to
    // empty.
    for (int i = 0; i < this.lines.size(); i++)
    {
      String line;
      if ((line = this.lines.elementAt(i).toString()).indexOf("*") >= 0)
      {
        mark = "G";
        line = line.replace('*', ' ').trim();
        this.lines.setElementAt(line, i);
      }
      if (line.indexOf("#") >= 0)
      {
        mark = "B";
        line = line.replace('#', ' ').trim();
        this.lines.setElementAt(line, i);
      }
      this.lineMarks.addElement(mark);
      if (line.indexOf("\u00B6") >= 0)
      {
        String plainLine = line.replace('\u00B6', ' ').trim();
        this.lines.setElementAt(plainLine, i);
        mark = "";
      }
    }
    scrollOffset = 0;
  }

  /**
   * Returns the first of the ten reminders whose day and month columns, 1 and 2, equal today's
   * solar day and month, formatted as text. Returns an empty string when none match.
   */
  private static String findSolarEvent()
  {
    String event = "";
    for (int i = 0; i < 10; i++)
    {
      if ((FortuneCanvas2.cards[i][1].compareTo("" + day) == 0) && (FortuneCanvas2.cards[i][2].compareTo("" + month) == 0))
      {
        event = FortuneCanvas2.cards[i][0] + " (DL), Ng\u00E0y " + FortuneCanvas2.cards[i][1] + " Th\u00E1ng "
            + FortuneCanvas2.cards[i][2] + " N\u0103m " + FortuneCanvas2.cards[i][3] + ".";
        break;
      }
    }
    return event;
  }

  /**
   * Matches reminder cardIndex by lunar day and by the first prefixLen characters of the two month
   * names. A negative prefixLen never matches, and 0 compares empty prefixes, so it matches any
   * month.
   */
  private static String findLunarEvent(String monthText, String reminderMonth, int cardIndex, int prefixLen)
  {
    if (prefixLen < 0)
      return "";
    String event = "";
    if ((FortuneCanvas2.cards[cardIndex][4].compareTo("" + lunarDay) == 0)
        && (reminderMonth.substring(0, prefixLen).compareTo(monthText.substring(0, prefixLen)) == 0))
      event = FortuneCanvas2.cards[cardIndex][0] + " (\u00C2L), Ng\u00E0y " + FortuneCanvas2.cards[cardIndex][4] + " Th\u00E1ng "
          + FortuneCanvas2.cards[cardIndex][5] + " N\u0103m " + FortuneCanvas2.cards[cardIndex][6] + ".";
    String dayText = "" + lunarDay;
    int shortMarkPos = monthText.indexOf("T)");
    // A reminder on day 30 also fires on day 29 of a month whose name contains "T)", the
    // short-month mark.
    if ((dayText.compareTo("29") == 0) && (shortMarkPos > 0) && (FortuneCanvas2.cards[cardIndex][4].compareTo("30") == 0)
        && (reminderMonth.substring(0, prefixLen).compareTo(monthText.substring(0, prefixLen)) == 0))
      event = FortuneCanvas2.cards[cardIndex][0] + " (\u00C2L), Ng\u00E0y " + FortuneCanvas2.cards[cardIndex][4] + " Th\u00E1ng "
          + FortuneCanvas2.cards[cardIndex][5] + " N\u0103m " + FortuneCanvas2.cards[cardIndex][6] + ".";
    return event;
  }

  /**
   * Tries the ten reminders in order and returns the first match. Leap months are recognised by
   * "(N" in their names: in a year with a leap month, a reminder without it skips the leap month
   * itself, and one with it is compared against the leap month.
   */
  private String findNearbyEvent()
  {
    String event = "";
    int leapMarkPos = leapMonthName.indexOf("(N");
    for (int cardIndex = 0; cardIndex < 10; cardIndex++)
    {
      String reminderMonth;
      // prefixLen is the length of the reminder's month name up to its first "(", so only the
      // month part is compared.
      int prefixLen = (reminderMonth = FortuneCanvas2.cards[cardIndex][5]).indexOf("(");
      int leapPrefixLen = reminderMonth.indexOf("(N");
      boolean found;
      if (leapMarkPos < 0)
        found = (event = findLunarEvent(monthName, reminderMonth, cardIndex, prefixLen)).length() > 0;
      else if (leapPrefixLen < 0)
        found = (monthName.compareTo(leapMonthName) != 0) && ((event = findLunarEvent(monthName, reminderMonth, cardIndex, prefixLen)).length() > 0);
      else if (monthName.compareTo(leapMonthName) == 0)
        found = (event = findLunarEvent(monthName, reminderMonth, cardIndex, leapPrefixLen)).length() > 0;
      else
        found = (monthName.substring(0, prefixLen).compareTo(leapMonthName.substring(0, prefixLen)) != 0)
            && ((event = findLunarEvent(monthName, reminderMonth, cardIndex, prefixLen)).length() > 0);
      if (found)
        break;
    }
    return event;
  }

  /**
   * Builds the holiday page for the lunar year on screen. It walks back from dayNumber through the
   * month lengths in LunarCalendar.jdays to the eve of lunar New Year, then adds lengths and days
   * to reach each festival, converting each through LunarCalendar.setDate. Solar holidays are
   * converted the other way. LunarCalendar is left set to the last date converted.
   */
  private static String buildHolidayList()
  {
    String str1 = "+Ng\u00E0y l\u1EC5 \u00E2m l\u1ECBch:\u00B6 ";
    int i1 = dayNumber;
    // Months before the current one are subtracted. Past the leap month, one fewer regular month
    // is counted, and jdays[12] is subtracted as the leap month's length.
    for (int i2 = 0, k = ((leapMonth > 0) && (lunarMonthIdx > leapMonth)) ? lunarMonthIdx - 1 : lunarMonthIdx; i2 < k; i2++)
      i1 -= LunarCalendar.jdays[i2];
    if ((leapMonth > 0) && (lunarMonthIdx > leapMonth))
      i1 -= LunarCalendar.jdays[12];
    int i3;
    // i3 is the day before lunar New Year and i4 is New Year's day itself.
    int i4 = (i3 = i1 - lunarDay) + 1;
    LunarCalendar.setDate(i3);
    String str2 = LunarCalendar.yearCanChi;
    String str3 = LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    LunarCalendar.setDate(i4);
    str1 = str1 + "-Giao th\u1EEBa: " + str2 + " - " + LunarCalendar.yearCanChi + ": Ng\u00E0y " + str3;
    str1 = str1 + ".\u00B6 -T\u1EBFt Nguy\u00EAn \u0111\u00E1n " + LunarCalendar.yearCanChi + ": Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    // New Year + 14 is day 15 of month 1.
    i4 += 14;
    LunarCalendar.setDate(i4);
    str1 = str1 + ".\u00B6 -T\u1EBFt Nguy\u00EAn Ti\u00EAu 15/1: Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    // Each festival is the eve plus the first n month lengths plus its day, plus the leap month
    // when that falls earlier. Example: 10/3 is the eve plus months 1 and 2 plus 10.
    int i5 = i3;
    for (int i6 = 0; i6 < 2; i6++)
      i5 += LunarCalendar.jdays[i6];
    i5 += 10;
    if ((leapMonth > 0) && (leapMonth < 3))
      i5 += LunarCalendar.jdays[12];
    LunarCalendar.setDate(i5);
    str1 = str1 + ".\u00B6 -Gi\u1ED7 T\u1ED5 H\u00F9ng V\u01B0\u01A1ng 10/3: Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    int i7 = i3;
    for (int i8 = 0; i8 < 4; i8++)
      i7 += LunarCalendar.jdays[i8];
    i7 += 5;
    if ((leapMonth > 0) && (leapMonth < 5))
      i7 += LunarCalendar.jdays[12];
    LunarCalendar.setDate(i7);
    str1 = str1 + ".\u00B6 -T\u1EBFt \u0110oan Ng\u1ECD 5/5: Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    int i9 = i3;
    for (int i10 = 0; i10 < 6; i10++)
      i9 += LunarCalendar.jdays[i10];
    i9 += 7;
    if ((leapMonth > 0) && (leapMonth < 7))
      i9 += LunarCalendar.jdays[12];
    LunarCalendar.setDate(i9);
    str1 = str1 + ".\u00B6 -T\u1EBFt M\u01B0a ng\u00E2u 7/7: Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    // The 15th of month 7 is 8 days after the 7th.
    i9 += 8;
    LunarCalendar.setDate(i9);
    str1 = str1 + ".\u00B6 -R\u1EB1m th\u00E1ng B\u1EA3y: Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    int i11 = i3;
    for (int i12 = 0; i12 < 7; i12++)
      i11 += LunarCalendar.jdays[i12];
    i11 += 15;
    if ((leapMonth > 0) && (leapMonth < 8))
      i11 += LunarCalendar.jdays[12];
    LunarCalendar.setDate(i11);
    str1 = str1 + ".\u00B6 -Trung thu 15/8: Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    int i13 = i3;
    for (int i14 = 0; i14 < 8; i14++)
      i13 += LunarCalendar.jdays[i14];
    i13 += 9;
    if ((leapMonth > 0) && (leapMonth < 9))
      i13 += LunarCalendar.jdays[12];
    LunarCalendar.setDate(i13);
    str1 = str1 + ".\u00B6 -Tr\u00F9ng C\u1EEDu 9/9: Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    String str4 = LunarCalendar.yearCanChi;
    int i15 = year;
    int i16;
    // i3 + dayCounts[1] is taken as the next year's eve, and the day after it as the next New
    // Year.
    LunarCalendar.setDate(i16 = i3 + LunarCalendar.dayCounts[1]);
    String str5 = LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    i16++;
    LunarCalendar.setDate(i16);
    str1 = str1 + ".\u00B6 -Giao th\u1EEBa " + str4 + "-" + LunarCalendar.yearCanChi + ": Ng\u00E0y " + str5;
    str1 = str1 + ".\u00B6 -T\u1EBFt Nguy\u00EAn \u0111\u00E1n " + LunarCalendar.yearCanChi + ": Ng\u00E0y "
        + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" + LunarCalendar.solarYear;
    str1 = str1 + ".\u00B6 +Ng\u00E0y l\u1EC5 d\u01B0\u01A1ng l\u1ECBch:";
    // Solar holidays use the year saved before the lunar conversions, converted onto the dayNumber
    // scale.
    LunarCalendar.setDate(CalendarUtil.toJulianDay(1, 1, i15) - 1721424);
    str1 = str1 + "\u00B6 -T\u1EBFt d\u01B0\u01A1ng l\u1ECBch 1/1/" + year + ": Ng\u00E0y " + LunarCalendar.lunarDay
        + ", Th\u00E1ng " + LunarCalendar.name + ", N\u0103m " + LunarCalendar.yearCanChi;
    LunarCalendar.setDate(CalendarUtil.toJulianDay(8, 3, i15) - 1721424);
    str1 = str1 + ".\u00B6 -Ng\u00E0y 8/3/" + year + ": Ng\u00E0y " + LunarCalendar.lunarDay
        + ", Th\u00E1ng " + LunarCalendar.name + ", N\u0103m " + LunarCalendar.yearCanChi;
    LunarCalendar.setDate(CalendarUtil.toJulianDay(1, 5, i15) - 1721424);
    str1 = str1 + ".\u00B6 -Qu\u1ED1c T\u1EBF Lao \u0111\u1ED9ng 1/5/" + year + ": Ng\u00E0y " + LunarCalendar.lunarDay
        + ", Th\u00E1ng " + LunarCalendar.name + ", N\u0103m " + LunarCalendar.yearCanChi;
    LunarCalendar.setDate(CalendarUtil.toJulianDay(1, 6, i15) - 1721424);
    str1 = str1 + ".\u00B6 -Qu\u1ED1c T\u1EBF Thi\u1EBFu Nhi 1/6/" + year + ": Ng\u00E0y " + LunarCalendar.lunarDay
        + ", Th\u00E1ng " + LunarCalendar.name + ", N\u0103m " + LunarCalendar.yearCanChi;
    LunarCalendar.setDate(CalendarUtil.toJulianDay(2, 9, i15) - 1721424);
    str1 = str1 + ".\u00B6 -Qu\u1ED1c Kh\u00E1nh VN 2/9/" + year + ": Ng\u00E0y " + LunarCalendar.lunarDay
        + ", Th\u00E1ng " + LunarCalendar.name + ", N\u0103m " + LunarCalendar.yearCanChi;
    // The list ends with the next solar New Year.
    i15++;
    LunarCalendar.setDate(CalendarUtil.toJulianDay(1, 1, i15) - 1721424);
    str1 = str1 + ".\u00B6 -T\u1EBFt d\u01B0\u01A1ng l\u1ECBch 1/1/" + i15 + ": Ng\u00E0y " + LunarCalendar.lunarDay
        + ", Th\u00E1ng " + LunarCalendar.name + ", N\u0103m " + LunarCalendar.yearCanChi;
    return str1 + ".\u00B6 ";
  }

  // After 23:00 the next day's stem and branch apply
  private String buildTimeInfo(int daySeconds)
  {
    int stem = dayStem;
    int branch = dayBranch;
    // From 82800 seconds the next stem and branch apply, and dayName and dayQuality are
    // overwritten for the new day. Example: stem 9 and branch 11 become 0 and 0.
    if (daySeconds >= 82800)
    {
      stem = (dayStem + 1) % 10;
      branch = (dayBranch + 1) % 12;
      dayName = (LunarCalendar.stemNames[stem] + " " + LunarCalendar.branchNames[branch]);
      this.dayQuality = zodiacInfo(lunarMonth, LunarCalendar.branchNames[branch], true).replace('*', ' ').replace('#', ' ').trim();
    }
    // The animal row follows the branch in effect, so it changes at 23:00 too.
    this.animalRow = ((branch + 2) % 12);
    // The result holds the hour's stem index at 0 and branch index at 1.
    int[] hourStemBranch = LunarCalendar.hourCanChi(stem, daySeconds);
    // At 00:00:01 the date is refreshed, unless updateDate has just done so and called this.
    if ((daySeconds == 1) && (LunarCalendar.solarDay != day))
      updateDate();
    hourBranch = hourStemBranch[1];
    hourName = (LunarCalendar.stems[hourStemBranch[0]] + " " + LunarCalendar.earthlyAbbrev[hourStemBranch[1]]);
    // Returns the hour name, then its palace and element from zodiacInfo keyed by the day branch;
    // this call sets hourColor.
    return hourName + ", " + zodiacInfo(branch, LunarCalendar.earthlyAbbrev[hourStemBranch[1]], false);
  }

  /**
   * Rotates the twelve branch abbreviations into LunarCalendar.tempHour by 2 × (paramInt % 6)
   * places, finds paramString in the rotated list, and names that position's palace. paramBoolean
   * true sets dayColor and leaves out the element, false sets hourColor. With no match it returns
   * an empty string and leaves the colours unchanged.
   */
  private static String zodiacInfo(int paramInt, String paramString, boolean paramBoolean)
  {
    String str1 = "";
    // Example rotation for paramInt 1: tempHour[0] = earthlyAbbrev[2] and so on up to tempHour[10]
    // = earthlyAbbrev[0]. Values outside 0–11 leave tempHour as the last call left it.
    if ((paramInt == 0) || (paramInt == 6))
    {
      for (int i1 = 0; i1 < 12; i1++)
        LunarCalendar.tempHour[i1] = LunarCalendar.earthlyAbbrev[i1];
    }
    if ((paramInt == 1) || (paramInt == 7))
    {
      for (int i2 = 0; i2 < 12; i2++)
      {
        int i3;
        if ((i3 = i2 + 2) > 11)
          i3 %= 12;
        LunarCalendar.tempHour[i2] = LunarCalendar.earthlyAbbrev[i3];
      }
    }
    if ((paramInt == 2) || (paramInt == 8))
    {
      for (int i4 = 0; i4 < 12; i4++)
      {
        int i5;
        if ((i5 = i4 + 4) > 11)
          i5 %= 12;
        LunarCalendar.tempHour[i4] = LunarCalendar.earthlyAbbrev[i5];
      }
    }
    if ((paramInt == 3) || (paramInt == 9))
    {
      for (int i6 = 0; i6 < 12; i6++)
      {
        int i7;
        if ((i7 = i6 + 6) > 11)
          i7 %= 12;
        LunarCalendar.tempHour[i6] = LunarCalendar.earthlyAbbrev[i7];
      }
    }
    if ((paramInt == 4) || (paramInt == 10))
    {
      for (int i8 = 0; i8 < 12; i8++)
      {
        int i9;
        if ((i9 = i8 + 8) > 11)
          i9 %= 12;
        LunarCalendar.tempHour[i8] = LunarCalendar.earthlyAbbrev[i9];
      }
    }
    if ((paramInt == 5) || (paramInt == 11))
    {
      for (int i10 = 0; i10 < 12; i10++)
      {
        int i11;
        if ((i11 = i10 + 10) > 11)
          i11 %= 12;
        LunarCalendar.tempHour[i10] = LunarCalendar.earthlyAbbrev[i11];
      }
    }
    int i12 = 0;
    while (i12 < 12)
    {
      if (LunarCalendar.tempHour[i12].compareTo(paramString) != 0)
      {
        i12++;
        continue;
      }
      String str2;
      if (!paramBoolean)
        str2 = LunarCalendar.palaceNames[i12] + " (" + LunarCalendar.elementNames[i12] + ")";
      else
        str2 = LunarCalendar.palaceNames[i12];
      // Positions 0, 1, 4, 5, 7 and 10 are labelled Hoang dao in the highlight colour, and the
      // others Hac dao in white.
      if ((i12 != 0) && (i12 != 1) && (i12 != 4) && (i12 != 5) && (i12 != 7) && (i12 != 10))
      {
        str1 = str2 + ", H\u1EAFc \u0111\u1EA1o";
        if (!paramBoolean)
          hourColor = 16777215;
        else
          dayColor = 16777215;
      }
      else
      {
        str1 = str2 + ", Ho\u00E0ng \u0111\u1EA1o";
        if (!paramBoolean)
          hourColor = 16714239;
        else
          dayColor = 16714239;
      }
      break;
    }
    return str1;
  }

  /**
   * Accessors for the timer tasks. The ticker moves 1 px per tick, or 6 px through shiftTextLeft.
   */
  static int nextTickCount(CalendarCanvas canvas)
  {
    // Each call advances the phase read by drawTabBar and the number strip by one.
    return ++canvas.animStep;
  }

  static int resetTickCount(CalendarCanvas canvas, int value)
  {
    canvas.animStep = value;
    return value;
  }

  static int getMenuRow(CalendarCanvas canvas)
  {
    return canvas.menuRow;
  }

  static int getFocusItem(CalendarCanvas canvas)
  {
    return canvas.focusItem;
  }

  static int getLineSpacing(CalendarCanvas canvas)
  {
    return canvas.lineSpacing;
  }

  static void updateClockFor(CalendarCanvas canvas)
  {
    canvas.updateClock();
  }

  static void updateDateFor(CalendarCanvas canvas)
  {
    canvas.updateDate();
  }

  static int decrementTextX(CalendarCanvas canvas)
  {
    return --canvas.tickerX;
  }

  static String getTimeLine(CalendarCanvas canvas)
  {
    return canvas.tickerText;
  }

  static int setTextX(CalendarCanvas canvas, int x)
  {
    canvas.tickerX = x;
    return x;
  }

  static String getDateInfo(CalendarCanvas canvas)
  {
    return canvas.menuHint;
  }

  static Font getMediumFont()
  {
    return mediumFont;
  }

  static int shiftTextLeft(CalendarCanvas canvas, int step)
  {
    return canvas.tickerX -= step;
  }

  /**
   * These two act on the shared static animFrame, not on one canvas.
   */
  static int nextAnimFrame()
  {
    return ++animFrame;
  }

  static int resetAnimFrame(int value)
  {
    animFrame = value;
    return value;
  }
}
