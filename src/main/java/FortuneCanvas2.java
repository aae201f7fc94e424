/*
 * Shows one of four screens on a MIDP canvas, chosen by the static mode: 0 is a text reading of a
 * birth date (stem-and-branch year, month, day and hour, destiny and a computed yin/yang fortune),
 * 1 is a month chart of stem strength with a score, 2 is periodic day curves with day navigation,
 * and 3 is an editor for ten stored memo cards. The constructor reads the date from CalendarCanvas
 * or DateCanvas and drives LunarCalendar, reading its static fields right after each setDate. It
 * then fills the fields that paint and the text builders use. keyPressed, or commandAction when
 * not in full screen, changes mode, offsets and edit fields and calls repaint. A Timer started in
 * the constructor runs every 150 ms until the back action cancels it. Much of the state is static
 * and shared with ChonNgay, CalendarCanvas and DateCanvas, so the order of calls matters.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FortuneCanvas2
  extends Canvas
  implements CommandListener
{
  /**
   * Created in the constructor with a task that runs at once and then every 150 ms; both back
   * paths cancel it before switching screens, so the task stops once this canvas is left.
   */
  private Timer timer;
  /**
   * Both sizes are read again after setFullScreenMode in the constructor, because switching to
   * full screen can change the canvas size; all layout uses these stored values rather than fresh
   * getWidth/getHeight calls.
   */
  private int width = getWidth();
  private int height = getHeight();
  private int rowHeight = getHeight() / 6;
  /**
   * Two strings from LunarCalendar.resolveTime: element 0 is passed to buildFortune as hourFortune
   * and searched there for keywords, and element 1 is printed as its own line in the mode 0 text.
   */
  private String[] hours = { "", "" };
  /**
   * Working copies of the seven card columns for mode 3; the save paths write them back into
   * cards[cardIndex] using the same column mapping as loadCard.
   */
  private String yearText = "";
  private String monthText = "";
  private String dayText = "";
  private String hourText = "";
  private String yearCanChi = "";
  private String monthCanChi = "";
  private String dayCanChi = "";
  private String fortune = "";
  /**
   * Animation counter: it selects palette colours in drawWave, blinks the memo cursor when tick %
   * 5 is 0, and hides the key hints once it reaches width / 4. Mode changes and soft-key presses
   * reset it to 0; this class never increments it itself, outside code does so through
   * incrementTick.
   */
  private int tick = 0;
  /**
   * Days from baseDayNum to the day shown in mode 2; it indexes each curve table modulo that
   * table's period. It starts as CalendarCanvas.dayNumber minus the birth day number, e.g. 10500 -
   * 10000 = 500, and is never moved below 0.
   */
  private int dayOffset = 0;
  private int viewedYearElement = 0;
  private int elemB = 0;
  /**
   * Static birth data copied from LunarCalendar after the constructor's setDate; loadInfoLines
   * prints it, and age decides whether any reading is shown at all.
   */
  private static int birthDay = 0;
  private static int birthMonth = 0;
  private static int birthYear = 0;
  private static int personalElement = 0;
  /**
   * Only the RIGHT action changes it, incrementing it and capping it at 7; nothing in this class
   * reads it.
   */
  private int menuPos = 0;
  /**
   * Index of the line of lines drawn at the top; UP stops it at 0 and DOWN stops it at
   * lines.size() - visibleRows.
   */
  private int scrollPos = 0;
  /**
   * Month score from computeScore; paint colours the mode 1 month bar from it.
   */
  private int score = 0;
  /**
   * Current card row, 0 to 9; RIGHT on the memo row wraps it from 9 back to 0.
   */
  private int cardIndex = 0;
  /**
   * Focused row in mode 3: 0 is the memo text, 1 the year, 2 the month, 3 the day; UP and DOWN
   * wrap it within 0..3. Other modes test it too, and with the value 0 the digit keys act normally
   * there.
   */
  private int editField = 0;
  private int gender = 0;
  /**
   * dayOffset as first computed, i.e. today's position relative to the birth day; the today keys
   * restore it, and the charts draw the today marker from dayOffset - baseOffset.
   */
  private int baseOffset = 0;
  /**
   * Pairs from stemInfo: polarity is 1, -1, or 0 for an unknown stem, and phase is 0 to 3 or -1;
   * drawWave uses them to shift and mirror the wave.
   */
  private int personalPolarity;
  private int viewedYearPolarity;
  private int personalPhase;
  private int viewedYearPhase;
  private String elementInfo = "";
  private String ageNote = "";
  private String monthAdvice = "";
  private static int personalCycle = 0;
  private static int age = 0;
  private static int personalStemIndex = 0;
  private static int lunarDay;
  private static int dayNumber = 0;
  private static int branchIndex = 0;
  /**
   * Characters of the selected month name, with accents stripped in ascii mode 0; paint draws them
   * one per row down the month bar.
   */
  private char[] chars = { ' ', ' ', ' ', ' ', ' ' };
  /**
   * Text from LunarCalendar.elementRelation in each direction: relationB runs from the viewed year
   * to the person and relationA the reverse. computeScore only looks for the words "khắc" and
   * "sinh" in them.
   */
  private String relationA = "";
  private String relationB = "";
  private String zodiacYear;
  private int monthIdx = 0;
  private int slot = 0;
  private int yearIdx = 0;
  /**
   * Chooses the source for the mode 3 fields: when true, loadCard and selectText take the stored
   * card values, otherwise the date last computed by LunarCalendar.setDate. Moving to the next
   * card sets it, saving clears it, and # flips it.
   */
  private boolean defaultText = true;
  /**
   * When set, applyCase turns typed letters upper case; # toggles it only while the memo row has
   * focus.
   */
  private boolean upperCase = false;
  /**
   * Results of LunarCalendar.overcomes between the viewed year's cycle index and the person's;
   * computeScore tests these before it looks at the relation strings.
   */
  private boolean yearElder = false;
  private boolean yearYounger = false;
  private boolean showHelp = false;
  /**
   * Switches mode 2 between the tables with periods 23, 28 and 33 and those with periods 38, 43
   * and 53; it also changes the column width in drawCurve and the step sizes in shiftDay.
   */
  private boolean altStyle = false;
  private static String yearElement = "";
  private static String fate = "";
  private static String monthLabel = "";
  private static String dayLabel = "";
  private static String personalStem = "";
  private Font font;
  private Font smallFont;
  private int lineH = 16;
  /**
   * Day, month and year printed under the mode 2 chart. They start from CalendarCanvas.day, month
   * and year, and are then stepped one day at a time with CalendarUtil.daysInMonth or recomputed
   * with CalendarUtil.julianToDate.
   */
  private int lunarDay2 = 20;
  private int lunarMonth;
  private int lunarYear;
  /**
   * Day number the curves are measured from; the 0 key and seekDay turn baseDayNum + dayOffset
   * back into the shown date.
   */
  private int baseDayNum;
  /**
   * Text rows that fit on screen, height / lineH, with one fewer in full screen so the soft-key
   * labels keep a row.
   */
  private int visibleRows = 6;
  /**
   * Colour rows indexed by element value, so any element passed to drawWave must be 0 to 4;
   * drawWave picks the column from the segment index plus tick.
   */
  private int[][] palette = {
    { 16777215, 16777215, 16777215, 15329769, 14737632, 16777215, 16777215, 15329769 }, 
    { 65280, 65280, 65280, 59904, 63744, 59904, 57088, 52224 }, 
    { 14079702, 9079434, 10921638, 12566463, 14079702, 12566463, 10921638, 9079434 }, 
    { 12845056, 15204352, 16715535, 16725301, 16741749, 16725301, 16715535, 15204352 }, 
    { 13816320, 15526912, 16777015, 16776960, 16777136, 16776960, 16777015, 15526912 } };
  /**
   * Placeholders that the constructor replaces through AppUtils.makeCommand; actions are chosen by
   * comparing the accent-free label, not by object identity.
   */
  private Command backCmd = new Command("Trở về", 2, 1);
  private Command saveCmd = new Command("Ghi lại", 4, 1);
  private Command nextCmd = new Command("Xem tiếp", 4, 1);
  /**
   * Static so other screens can read it: 0 is the birth reading, 1 the month chart, 2 the day
   * curves, 3 the card editor. nextMode cycles through 0, 1 and 2 only, so 3 is reached only
   * through the constructor argument.
   */
  public static int mode = 0;
  /**
   * While it is at most 5, a letter key replaces the last character with the next one in its
   * chain; above 5 the key appends instead. Every letter key sets it back to 0, and this class
   * assigns it no other value.
   */
  public static int subMode = 0;
  private String inputText = "";
  /**
   * Character chosen by the latest multi-tap press; it is cleared at the start of every
   * keyPressed.
   */
  private String keyText = "";
  /**
   * Compatibility text between the person's zodiac year and the branch at monthIdx; refreshDay
   * recomputes it, and computeScore adds or subtracts 15 when it contains the keywords it checks.
   */
  private String dayAdvice = "";
  private String yearNote = "";
  /**
   * Ten stored cards, shared statically. Columns follow loadCard: 0 is the memo text, 1 the day, 2
   * the month, 3 the year, 4 the day-of-lunar-month field, 5 the month name field and 6 the year
   * stem-branch field. The default memo texts hold the typing help.
   */
  public static String[][] cards = { 
    { "Nội dung kỷ niệm", "0", "01", "2000", "0", "Sáu {T}", "Canh Thìn" }, 
    { "Các phím như NOKIA", "0", "02", "2001", "0", "Bảy {Đ}", "Tân Tị" }, 
    { "#: bật/tắt chữ HOA", "0", "03", "2002", "0", "Tám {T}", "Nhâm Ngọ" }, 
    { "*: đánh dấu", "0", "04", "2003", "0", "Chín {Đ}", "Quý Mùi" }, 
    { "1: các ký tự khác", "0", "05", "2004", "0", "Mười {Đ}", "Giáp Thân" }, 
    { "<: Xoá ký tự cuối", "0", "06", "1945", "0", "Một {T}", "Ất Dậu" }, 
    { ">: Tới kỷ niệm tiếp", "0", "10", "1946", "0", "Hai {Đ}", "Bính Tuất" }, 
    { "Có thể để cả dương", "0", "11", "1947", "0", "Ba {T}", "Đinh Hợi" }, 
    { "Và ngày âm lịch", "0", "12", "1948", "0", "Tư {T}", "Mậu Tý" }, 
    { "Hay chỉ âm hoặc dương", "0", "07", "1949", "0", "Năm {T}", "Kỷ Sửu" }
  };
  /**
   * Wrapped lines for the text screens and the help. A '¶' ends a paragraph, and a '#' or '*' in a
   * line colours that line and the ones after it until a paragraph end; these marks become spaces
   * before the text is drawn or sent.
   */
  private Vector lines = new Vector();
  /**
   * Holds 37 wave heights, so drawWave can read entry i + 1 for every i up to 35.
   */
  private int[] sinTable = { 
    -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 
    19, 20, 20, 19, 17, 14, 10, 4, -2, -7, -9, -10, -9, -7, -5, -2 };
  /**
   * Each curve table holds exactly one period (38, 43, 53, 23, 28 and 33 entries in declaration
   * order), starts and ends at 0, and stays within -20..20. Shown values are multiplied by 5,
   * giving -100..100. The first three are the altStyle set; the last three are the default set.
   */
  private static int[] intuitionTable = { 
    0, 5, 9, 12, 15, 17, 18, 19, 20, 20, 20, 19, 18, 17, 15, 12, 9, 5, 1, -2, -6, -9, 
    -12, -15, -17, -18, -19, -20, -20, -20, -19, -18, -17, -15, -12, -8, -4, 0 };
  private static int[] aestheticTable = { 
    0, 3, 6, 9, 12, 14, 16, 17, 18, 19, 20, 20, 20, 19, 18, 17, 15, 12, 9, 6, 3, 
    0, -3, -6, -9, -12, -15, -17, -18, -19, -20, -20, -20, -20, -19, -18, -17, -15, 
    -12, -9, -6, -3, 0 };
  private static int[] spiritTable = { 
    0, 2, 5, 7, 9, 11, 13, 15, 17, 18, 19, 20, 20, 20, 20, 20, 19, 18, 17, 15, 13, 
    11, 9, 7, 5, 2, 0, -2, -5, -7, -9, -11, -13, -15, -17, -18, -19, -20, -20, -20, 
    -20, -20, -19, -18, -17, -15, -13, -11, -9, -7, -5, -2, 0 };
  private static int[] energyTable = { 
    0, 6, 12, 16, 19, 20, 20, 19, 17, 12, 6, 0, -6, -12, -17, -19, -20, -20, -19, -17, -12, 
    -6, 0 };
  private static int[] emotionTable = { 
    0, 6, 11, 15, 17, 19, 20, 20, 19, 17, 15, 11, 6, 0, -6, -11, -15, -17, -19, -20, -20, 
    -19, -17, -15, -12, -8, -4, 0 };
  private static int[] wisdomTable = { 
    0, 4, 8, 12, 15, 18, 19, 20, 20, 19, 18, 15, 12, 9, 6, 2, -2, -6, -9, -12, -15, 
    -17, -19, -20, -20, -19, -17, -15, -12, -9, -6, -3, 0 };
  /**
   * Soft-key labels drawn in full screen; keyPressed compares their accent-free form. In mode 3
   * the right label is "Ghi lại", which falls through to the save path.
   */
  private String backLabel = "Trở về";
  private String nextLabel = "Xem tiếp";
  
  /**
   * Builds all state for the chosen mode. Order matters: LunarCalendar.setDate must run before its
   * fields are read, and later steps depend on zodiacYear, personalCycle and personalStem being
   * set earlier. Any exception is printed, and the remaining fields keep their initial values.
   */
  public FortuneCanvas2(int newMode)
  {
    // Set first, because the static mode is read below to choose the commands and again by paint.
    mode = newMode;
    try
    {
      this.font = CalendarCanvas.mainFont;
      this.smallFont = CalendarCanvas.secondaryFont;
      // Applied before width, height and lineH are read, so the layout matches the final screen
      // size.
      super.setFullScreenMode(CalendarCanvas.fullScreen);
      this.width = getWidth();
      this.height = getHeight();
      this.lineH = this.font.getHeight();
      this.timer = new Timer();
      // Delay 0 and period 150 ms: the task starts right away and repeats until timer.cancel is
      // called.
      this.timer.schedule(new CounterTickTask(this), 0L, 150L);
      int secondOfDay;
      int minuteOfDay;
      // cursorIndex 0 takes the owner's birth day number and gender from CalendarCanvas; any other
      // value takes the date picked in DateCanvas. Both branches give the time of day in seconds
      // and in minutes, e.g. 07:30:15 gives 27015 and 450.
      if (ChonNgay.cursorIndex == 0)
      {
        dayNumber = CalendarCanvas.birthDayNumber;
        this.gender = CalendarCanvas.ownerGender;
        secondOfDay = CalendarCanvas.hour * 3600 + CalendarCanvas.minute * 60 + CalendarCanvas.second;
        minuteOfDay = CalendarCanvas.hour * 60 + CalendarCanvas.minute;
      }
      else
      {
        dayNumber = DateCanvas.julianDay;
        this.gender = ChonNgay.gender;
        secondOfDay = DateCanvas.hour * 3600 + DateCanvas.minute * 60 + DateCanvas.second;
        minuteOfDay = DateCanvas.hour * 60 + DateCanvas.minute;
      }
      // Publishes the chosen day number to ChonNgay before the static dayNumber is reassigned
      // further down.
      ChonNgay.dayNumber = dayNumber;
      // E.g. a viewed day of 10500 and a birth day of 10000 give an offset of 500; baseOffset
      // keeps this value so the today keys can return to it.
      this.dayOffset = (CalendarCanvas.dayNumber - dayNumber);
      this.baseDayNum = dayNumber;
      this.baseOffset = this.dayOffset;
      this.lunarDay2 = CalendarCanvas.day;
      this.lunarMonth = CalendarCanvas.month;
      this.lunarYear = CalendarCanvas.year;
      // Mode 3 gets save and back, and the other modes get next and back. In full screen no
      // commands are added; the same actions come from the soft-key labels handled in keyPressed.
      this.saveCmd = AppUtils.makeCommand("Ghi lại", true);
      this.backCmd = AppUtils.makeCommand("Trở về", false);
      this.nextCmd = AppUtils.makeCommand("Xem tiếp", true);
      if (mode == 3)
      {
        if (!CalendarCanvas.fullScreen)
        {
          addCommand(this.saveCmd);
          addCommand(this.backCmd);
        }
        else
        {
          this.backLabel = "Trở về";
          this.nextLabel = "Ghi lại";
        }
      }
      else if (!CalendarCanvas.fullScreen)
      {
        addCommand(this.nextCmd);
        addCommand(this.backCmd);
      }
      else
      {
        this.backLabel = "Trở về";
        this.nextLabel = "Xem tiếp";
      }
      // The listener is only needed when commands were added, which happens only outside full
      // screen.
      if (!CalendarCanvas.fullScreen) {
        super.setCommandListener(this);
      }
      if (CalendarCanvas.fullScreen) {
        // E.g. height 320 and lineH 20 give 16 rows, or 15 in full screen.
        this.visibleRows = (this.height / this.lineH - 1);
      } else {
        this.visibleRows = (this.height / this.lineH);
      }
      // The card editor works from the currently viewed day instead of the birth day.
      if (mode == 3) {
        dayNumber = CalendarCanvas.dayNumber;
      }
      // Fills LunarCalendar's static fields, which are read directly below; any later setDate call
      // overwrites them.
      LunarCalendar.setDate(dayNumber);
      dayLabel = LunarCalendar.dayCanChi;
      this.slot = LunarCalendar.dayStemIndex;
      // 82800 s is 23:00; from then on the hour is reckoned from the next day, so both stem and
      // branch advance with wrap, e.g. stem 9 becomes 0 and branch 11 becomes 0.
      if (secondOfDay >= 82800)
      {
        this.slot = ((LunarCalendar.dayStemIndex + 1) % 10);
        int slotJ = (LunarCalendar.dayBranchIndex + 1) % 12;
        dayLabel = LunarCalendar.stemNames[this.slot] + " " + LunarCalendar.branchNames[slotJ];
      }
      // Returns the hour's stem index in [0] and branch index in [1], computed from the day stem
      // slot and the seconds.
      int[] timeSlot = LunarCalendar.hourCanChi(this.slot, secondOfDay);
      this.hourText = (LunarCalendar.stems[timeSlot[0]] + " " + LunarCalendar.earthlyAbbrev[timeSlot[1]]);
      // Turns the time into minutes counted across day numbers, (dayNumber - 1) * 1440 + minutes;
      // e.g. day 3 at 01:00 gives 2 * 1440 + 60 = 2940.
      minuteOfDay = (dayNumber - 1) * 24 * 60 + minuteOfDay;
      this.hours = LunarCalendar.resolveTime(LunarCalendar.solarYear, minuteOfDay);
      yearElement = LunarCalendar.yearCanChi;
      fate = LunarCalendar.destiny;
      this.zodiacYear = LunarCalendar.yearBranchName;
      // Month indices at or after a leap month are pulled back by one so monthIdx stays within
      // 0..11, e.g. leapMonth 4 and index 6 give 5.
      this.monthIdx = CalendarCanvas.lunarMonthIdx;
      if ((CalendarCanvas.leapMonth > 0) && (this.monthIdx >= CalendarCanvas.leapMonth)) {
        this.monthIdx -= 1;
      }
      // Needs zodiacYear from above; fills dayAdvice, chars and score for monthIdx.
      refreshDay();
      monthLabel = LunarCalendar.name + " - " + LunarCalendar.monthCanChi;
      String dayCanChiText = LunarCalendar.dayCanChi;
      // The four stem-branch labels plus hours[0] feed the yin/yang count in buildFortune.
      this.fortune = buildFortune(this.gender, yearElement, monthLabel, 
        dayCanChiText, 
        this.hourText, 
        this.hours[0]);
      lunarDay = LunarCalendar.lunarDay;
      birthYear = LunarCalendar.solarYear;
      birthMonth = LunarCalendar.solarMonth;
      birthDay = LunarCalendar.solarDay;
      personalStem = LunarCalendar.yearStem;
      personalStemIndex = LunarCalendar.yearStemIndex;
      // Cycle index of the birth year from its stem and branch; elementInfo, the relations, age
      // and the readings are all derived from it.
      personalCycle = LunarCalendar.canChiIndex(personalStemIndex, LunarCalendar.yearBranchIndex);
      this.elementInfo = LunarCalendar.canChiInfo(personalCycle);
      LunarCalendar.compatibility(this.zodiacYear, LunarCalendar.branchNames[CalendarCanvas.dayBranch]);
      this.dayAdvice = LunarCalendar.compatibility(this.zodiacYear, 
        LunarCalendar.branchNames[this.monthIdx]);
      this.yearNote = LunarCalendar.compatibility(this.zodiacYear, 
        CalendarCanvas.yearBranchName);
      this.viewedYearElement = LunarCalendar.elements[LunarCalendar.canChiIndex(CalendarCanvas.yearStem, 
        CalendarCanvas.yearBranch)];
      ChonNgay.cycleIndex = personalCycle;
      // personalElement keeps its previous value when the cycle index is negative.
      if (ChonNgay.cycleIndex >= 0) {
        personalElement = LunarCalendar.elements[ChonNgay.cycleIndex];
      }
      // elementRelation takes an ordered pair, so it is called in both directions; computeScore
      // treats the two results differently.
      int viewedYearCycle = LunarCalendar.canChiIndex(CalendarCanvas.yearStem, 
        CalendarCanvas.yearBranch);
      this.relationB = LunarCalendar.elementRelation(viewedYearCycle, personalCycle);
      this.relationA = LunarCalendar.elementRelation(personalCycle, viewedYearCycle);
      // loadInfoLines shows a not-yet-born message instead of the reading when this value is 0 or
      // less.
      age = LunarCalendar.lunarAge(birthYear, personalCycle, false);
      branchIndex = LunarCalendar.canChiIndex(ChonNgay.extraCount, ChonNgay.ownerGender);
      this.elemB = LunarCalendar.elements[branchIndex];
      LunarCalendar.elementRelation(this.elemB, personalElement);
      LunarCalendar.elementRelation(personalElement, this.elemB);
      this.yearElder = LunarCalendar.overcomes(viewedYearCycle, personalCycle);
      this.yearYounger = LunarCalendar.overcomes(personalCycle, viewedYearCycle);
      this.yearIdx = LunarCalendar.canChiIndex(CalendarCanvas.dayIndex, 
        CalendarCanvas.mansionIndex);
      LunarCalendar.overcomes(this.yearIdx, 0);
      LunarCalendar.overcomes(0, this.yearIdx);
      // Overwritten right away by stemInfo; a stem name that stemInfo does not list yields
      // polarity 0 and phase -1, and drawWave draws nothing for those.
      this.viewedYearPhase = (this.personalPhase = this.viewedYearPolarity = this.personalPolarity = -1);
      int[] info = stemInfo(CalendarCanvas.yearStemName);
      this.viewedYearPolarity = info[0];
      this.viewedYearPhase = info[1];
      info = stemInfo(personalStem);
      this.personalPolarity = info[0];
      this.personalPhase = info[1];
      // Starts the editor on card 0 with its stored values.
      this.inputText = cards[this.cardIndex][0];
      loadCard(true);
      // Only mode 0 builds its text here; nextMode builds the text for the other text mode when it
      // is entered.
      if (mode == 0)
      {
        computeScore();
        loadInfoLines();
      }
      // Resets the static day number to the viewed day, so the mode 3 date steps start from there.
      dayNumber = CalendarCanvas.dayNumber;
      if (this.upperCase) {
        this.keyText = this.keyText.toUpperCase();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Steps mode through 0, 1, 2 and back to 0, and clears scrolling, help and the tick. Mode 1
   * recomputes the score before building lines, because loadInfoLines reads the ageNote and
   * monthAdvice that computeScore sets.
   */
  private void nextMode()
  {
    this.scrollPos = 0;
    this.showHelp = false;
    this.tick = 0;
    mode += 1;
    if (mode > 2) {
      mode = 0;
    }
    if (mode == 0) {
      loadInfoLines();
    }
    if (mode == 1)
    {
      computeScore();
      loadInfoLines();
    }
  }
  
  /**
   * Labels are compared after removeAccents, so "Trở về" matches "Tro ve". Back cancels the timer,
   * then returns to DateCanvas when cursorIndex is 1, or otherwise redraws CalendarCanvas's
   * background and shows its screen. "Xem tiep" advances the mode. Any other label saves the seven
   * edit fields into the current card and clears defaultText.
   */
  public final void commandAction(Command c, Displayable d)
  {
    c.getCommandType();
    String l = CalendarCanvas.removeAccents(c.getLabel(), 0);
    if (l.equals("Tro ve")) {
      this.timer.cancel();
      if (ChonNgay.cursorIndex == 1)
      {
        Display.getDisplay(ChonNgay.instance).setCurrent(DateCanvas.activeCanvas);
      }
      else
      {
        CalendarCanvas.renderBackground(false);
        Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
      }
    }
    else if (l.equals("Xem tiep"))
    {
      this.tick = 0;
      nextMode();
    }
    else
    {
      cards[this.cardIndex][0] = this.inputText;
      cards[this.cardIndex][3] = this.yearText;
      cards[this.cardIndex][2] = this.monthText;
      cards[this.cardIndex][1] = this.dayText;
      cards[this.cardIndex][6] = this.yearCanChi;
      cards[this.cardIndex][5] = this.monthCanChi;
      cards[this.cardIndex][4] = this.dayCanChi;
      this.defaultText = false;
    }
  }
  
  /**
   * Rotates the tone of the last character through six forms, e.g. "ca" → "cá" → "cà" → "cả" →
   * "cã" → "cạ" → "ca", for a, ă, â, e, ê, i, o, ô, ơ, u, ư and y in both cases. Every group tests
   * the original last character, and no two groups share a letter, so at most one replacement
   * happens. Any other last character, or empty text, is returned unchanged.
   */
  private static String cycleTone(String text)
  {
    if (text.length() == 0) {
      return text;
    }
    String last = 
      text.substring(text.length() - 1, text.length());
    String head = text.substring(0, text.length() - 1);
    if (last.compareTo("a") == 0) {
      text = head + "á";
    } else if (last.compareTo("á") == 0) {
      text = head + "à";
    } else if (last.compareTo("à") == 0) {
      text = head + "ả";
    } else if (last.compareTo("ả") == 0) {
      text = head + "ã";
    } else if (last.compareTo("ã") == 0) {
      text = head + "ạ";
    } else if (last.compareTo("ạ") == 0) {
      text = head + "a";
    }
    if (last.compareTo("A") == 0) {
      text = head + "Á";
    } else if (last.compareTo("Á") == 0) {
      text = head + "À";
    } else if (last.compareTo("À") == 0) {
      text = head + "Ả";
    } else if (last.compareTo("Ả") == 0) {
      text = head + "Ã";
    } else if (last.compareTo("Ã") == 0) {
      text = head + "Ạ";
    } else if (last.compareTo("Ạ") == 0) {
      text = head + "A";
    }
    if (last.compareTo("â") == 0) {
      text = head + "ấ";
    } else if (last.compareTo("ấ") == 0) {
      text = head + "ầ";
    } else if (last.compareTo("ầ") == 0) {
      text = head + "ẩ";
    } else if (last.compareTo("ẩ") == 0) {
      text = head + "ẫ";
    } else if (last.compareTo("ẫ") == 0) {
      text = head + "ậ";
    } else if (last.compareTo("ậ") == 0) {
      text = head + "â";
    }
    if (last.compareTo("Â") == 0) {
      text = head + "Ấ";
    } else if (last.compareTo("Ấ") == 0) {
      text = head + "Ầ";
    } else if (last.compareTo("Ầ") == 0) {
      text = head + "Ẩ";
    } else if (last.compareTo("Ẩ") == 0) {
      text = head + "Ẫ";
    } else if (last.compareTo("Ẫ") == 0) {
      text = head + "Ậ";
    } else if (last.compareTo("Ậ") == 0) {
      text = head + "Â";
    }
    if (last.compareTo("ă") == 0) {
      text = head + "ắ";
    } else if (last.compareTo("ắ") == 0) {
      text = head + "ằ";
    } else if (last.compareTo("ằ") == 0) {
      text = head + "ẳ";
    } else if (last.compareTo("ẳ") == 0) {
      text = head + "ẵ";
    } else if (last.compareTo("ẵ") == 0) {
      text = head + "ặ";
    } else if (last.compareTo("ặ") == 0) {
      text = head + "ă";
    }
    if (last.compareTo("Ă") == 0) {
      text = head + "Ắ";
    } else if (last.compareTo("Ắ") == 0) {
      text = head + "Ằ";
    } else if (last.compareTo("Ằ") == 0) {
      text = head + "Ẳ";
    } else if (last.compareTo("Ẳ") == 0) {
      text = head + "Ẵ";
    } else if (last.compareTo("Ẵ") == 0) {
      text = head + "Ặ";
    } else if (last.compareTo("Ặ") == 0) {
      text = head + "Ă";
    }
    if (last.compareTo("e") == 0) {
      text = head + "é";
    } else if (last.compareTo("é") == 0) {
      text = head + "è";
    } else if (last.compareTo("è") == 0) {
      text = head + "ẻ";
    } else if (last.compareTo("ẻ") == 0) {
      text = head + "ẽ";
    } else if (last.compareTo("ẽ") == 0) {
      text = head + "ẹ";
    } else if (last.compareTo("ẹ") == 0) {
      text = head + "e";
    }
    if (last.compareTo("E") == 0) {
      text = head + "É";
    } else if (last.compareTo("É") == 0) {
      text = head + "È";
    } else if (last.compareTo("È") == 0) {
      text = head + "Ẻ";
    } else if (last.compareTo("Ẻ") == 0) {
      text = head + "Ẽ";
    } else if (last.compareTo("Ẽ") == 0) {
      text = head + "Ẹ";
    } else if (last.compareTo("Ẹ") == 0) {
      text = head + "E";
    }
    if (last.compareTo("ê") == 0) {
      text = head + "ế";
    } else if (last.compareTo("ế") == 0) {
      text = head + "ề";
    } else if (last.compareTo("ề") == 0) {
      text = head + "ể";
    } else if (last.compareTo("ể") == 0) {
      text = head + "ễ";
    } else if (last.compareTo("ễ") == 0) {
      text = head + "ệ";
    } else if (last.compareTo("ệ") == 0) {
      text = head + "ê";
    }
    if (last.compareTo("Ê") == 0) {
      text = head + "Ế";
    } else if (last.compareTo("Ế") == 0) {
      text = head + "Ề";
    } else if (last.compareTo("Ề") == 0) {
      text = head + "Ể";
    } else if (last.compareTo("Ể") == 0) {
      text = head + "Ễ";
    } else if (last.compareTo("Ễ") == 0) {
      text = head + "Ệ";
    } else if (last.compareTo("Ệ") == 0) {
      text = head + "Ê";
    }
    if (last.compareTo("o") == 0) {
      text = head + "ó";
    } else if (last.compareTo("ó") == 0) {
      text = head + "ò";
    } else if (last.compareTo("ò") == 0) {
      text = head + "ỏ";
    } else if (last.compareTo("ỏ") == 0) {
      text = head + "õ";
    } else if (last.compareTo("õ") == 0) {
      text = head + "ọ";
    } else if (last.compareTo("ọ") == 0) {
      text = head + "o";
    }
    if (last.compareTo("O") == 0) {
      text = head + "Ó";
    } else if (last.compareTo("Ó") == 0) {
      text = head + "Ò";
    } else if (last.compareTo("Ò") == 0) {
      text = head + "Ỏ";
    } else if (last.compareTo("Ỏ") == 0) {
      text = head + "Õ";
    } else if (last.compareTo("Õ") == 0) {
      text = head + "Ọ";
    } else if (last.compareTo("Ọ") == 0) {
      text = head + "O";
    }
    if (last.compareTo("ô") == 0) {
      text = head + "ố";
    } else if (last.compareTo("ố") == 0) {
      text = head + "ồ";
    } else if (last.compareTo("ồ") == 0) {
      text = head + "ổ";
    } else if (last.compareTo("ổ") == 0) {
      text = head + "ỗ";
    } else if (last.compareTo("ỗ") == 0) {
      text = head + "ộ";
    } else if (last.compareTo("ộ") == 0) {
      text = head + "ô";
    }
    if (last.compareTo("Ô") == 0) {
      text = head + "Ố";
    } else if (last.compareTo("Ố") == 0) {
      text = head + "Ồ";
    } else if (last.compareTo("Ồ") == 0) {
      text = head + "Ổ";
    } else if (last.compareTo("Ổ") == 0) {
      text = head + "Ỗ";
    } else if (last.compareTo("Ỗ") == 0) {
      text = head + "Ộ";
    } else if (last.compareTo("Ộ") == 0) {
      text = head + "Ô";
    }
    if (last.compareTo("ơ") == 0) {
      text = head + "ớ";
    } else if (last.compareTo("ớ") == 0) {
      text = head + "ờ";
    } else if (last.compareTo("ờ") == 0) {
      text = head + "ở";
    } else if (last.compareTo("ở") == 0) {
      text = head + "ỡ";
    } else if (last.compareTo("ỡ") == 0) {
      text = head + "ợ";
    } else if (last.compareTo("ợ") == 0) {
      text = head + "ơ";
    }
    if (last.compareTo("Ơ") == 0) {
      text = head + "Ớ";
    } else if (last.compareTo("Ớ") == 0) {
      text = head + "Ờ";
    } else if (last.compareTo("Ờ") == 0) {
      text = head + "Ở";
    } else if (last.compareTo("Ở") == 0) {
      text = head + "Ỡ";
    } else if (last.compareTo("Ỡ") == 0) {
      text = head + "Ợ";
    } else if (last.compareTo("Ợ") == 0) {
      text = head + "Ơ";
    }
    if (last.compareTo("u") == 0) {
      text = head + "ú";
    } else if (last.compareTo("ú") == 0) {
      text = head + "ù";
    } else if (last.compareTo("ù") == 0) {
      text = head + "ủ";
    } else if (last.compareTo("ủ") == 0) {
      text = head + "ũ";
    } else if (last.compareTo("ũ") == 0) {
      text = head + "ụ";
    } else if (last.compareTo("ụ") == 0) {
      text = head + "u";
    }
    if (last.compareTo("U") == 0) {
      text = head + "Ú";
    } else if (last.compareTo("Ú") == 0) {
      text = head + "Ù";
    } else if (last.compareTo("Ù") == 0) {
      text = head + "Ủ";
    } else if (last.compareTo("Ủ") == 0) {
      text = head + "Ũ";
    } else if (last.compareTo("Ũ") == 0) {
      text = head + "Ụ";
    } else if (last.compareTo("Ụ") == 0) {
      text = head + "U";
    }
    if (last.compareTo("ư") == 0) {
      text = head + "ứ";
    } else if (last.compareTo("ứ") == 0) {
      text = head + "ừ";
    } else if (last.compareTo("ừ") == 0) {
      text = head + "ử";
    } else if (last.compareTo("ử") == 0) {
      text = head + "ữ";
    } else if (last.compareTo("ữ") == 0) {
      text = head + "ự";
    } else if (last.compareTo("ự") == 0) {
      text = head + "ư";
    }
    if (last.compareTo("Ư") == 0) {
      text = head + "Ứ";
    } else if (last.compareTo("Ứ") == 0) {
      text = head + "Ừ";
    } else if (last.compareTo("Ừ") == 0) {
      text = head + "Ử";
    } else if (last.compareTo("Ử") == 0) {
      text = head + "Ữ";
    } else if (last.compareTo("Ữ") == 0) {
      text = head + "Ự";
    } else if (last.compareTo("Ự") == 0) {
      text = head + "Ư";
    }
    if (last.compareTo("i") == 0) {
      text = head + "í";
    } else if (last.compareTo("í") == 0) {
      text = head + "ì";
    } else if (last.compareTo("ì") == 0) {
      text = head + "ỉ";
    } else if (last.compareTo("ỉ") == 0) {
      text = head + "ĩ";
    } else if (last.compareTo("ĩ") == 0) {
      text = head + "ị";
    } else if (last.compareTo("ị") == 0) {
      text = head + "i";
    }
    if (last.compareTo("I") == 0) {
      text = head + "Í";
    } else if (last.compareTo("Í") == 0) {
      text = head + "Ì";
    } else if (last.compareTo("Ì") == 0) {
      text = head + "Ỉ";
    } else if (last.compareTo("Ỉ") == 0) {
      text = head + "Ĩ";
    } else if (last.compareTo("Ĩ") == 0) {
      text = head + "Ị";
    } else if (last.compareTo("Ị") == 0) {
      text = head + "I";
    }
    if (last.compareTo("y") == 0) {
      text = head + "ý";
    } else if (last.compareTo("ý") == 0) {
      text = head + "ỳ";
    } else if (last.compareTo("ỳ") == 0) {
      text = head + "ỷ";
    } else if (last.compareTo("ỷ") == 0) {
      text = head + "ỹ";
    } else if (last.compareTo("ỹ") == 0) {
      text = head + "ỵ";
    } else if (last.compareTo("ỵ") == 0) {
      text = head + "y";
    }
    if (last.compareTo("Y") == 0) {
      text = head + "Ý";
    } else if (last.compareTo("Ý") == 0) {
      text = head + "Ỳ";
    } else if (last.compareTo("Ỳ") == 0) {
      text = head + "Ỷ";
    } else if (last.compareTo("Ỷ") == 0) {
      text = head + "Ỹ";
    } else if (last.compareTo("Ỹ") == 0) {
      text = head + "Ỵ";
    } else if (last.compareTo("Ỵ") == 0) {
      text = head + "Y";
    }
    return text;
  }
  
  /**
   * Upper-cases only when upperCase is set. The four extra checks compare the result with
   * lower-case ă, ư, ơ and đ, so they act only when toUpperCase left one of those letters
   * unchanged, and then replace it with its capital.
   */
  private String applyCase(String text)
  {
    if (this.upperCase)
    {
      text = text.toUpperCase();
      if (text.toUpperCase().compareTo("ă") == 0) {
        text = "Ă";
      }
      if (text.toUpperCase().compareTo("ư") == 0) {
        text = "Ư";
      }
      if (text.toUpperCase().compareTo("ơ") == 0) {
        text = "Ơ";
      }
      if (text.toUpperCase().compareTo("đ") == 0) {
        text = "Đ";
      }
    }
    return text;
  }
  
  /**
   * Releases are ignored; all input is handled on press.
   */
  protected final void keyReleased(int keyCode) {}
  
  /**
   * Handles one key: first key code -10 and the full-screen soft keys, then the digit, # and *
   * keys by mode, then the game action of the same key. In the second switch, the keyCode checks
   * skip digits that the device also maps to game actions, so 2, 4, 6 and 8 are not acted on
   * twice.
   */
  protected final void keyPressed(int keyCode)
  {
    // Joins all lines into one text for ChonNgay.showSmsForm. The marks become spaces, a line
    // starting with '-' or '+' goes on a new line, and any other line follows after a space; e.g.
    // "+ Sinh ngày" and "- Mệnh" become "+ Sinh ngày\n- Mệnh".
    if ((keyCode == -10) && (lines.size() > 0))
    {
      String content = lines.elementAt(0).toString().replace('¶', ' ').trim();
      for (int i = 1; i < lines.size(); i++)
      {
        String str = lines.elementAt(i).toString().replace('¶', ' ').replace('#', ' ').replace('*', ' ').trim();
        if (str.length() > 0) {
          if ((str.charAt(0) == '-') || (str.charAt(0) == '+')) {
            str = "\n" + str;
          } else {
            str = " " + str;
          }
        }
        content = content + str;
      }
      if (content.length() > 0) {
        ChonNgay.showSmsForm(content, this);
      }
      return;
    }
    // In full screen the soft keys stand in for the commands: left runs back when its label reads
    // "Trở về", and right either advances the mode or, with the mode 3 label, saves the card.
    if ((CalendarCanvas.fullScreen) && ((keyCode == CalendarCanvas.leftSoftKey) || (keyCode == CalendarCanvas.rightSoftKey)))
    {
      this.tick = 0;
      if (keyCode == CalendarCanvas.leftSoftKey)
      {
        String l = CalendarCanvas.removeAccents(this.backLabel, 0);
        if (l.equals("Tro ve")) {
          this.timer.cancel();
          if (ChonNgay.cursorIndex == 1)
          {
            Display.getDisplay(ChonNgay.instance).setCurrent(DateCanvas.activeCanvas);
          }
          else
          {
            CalendarCanvas.renderBackground(false);
            Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
          }
        }
        return;
      }
      String l = CalendarCanvas.removeAccents(this.nextLabel, 0);
      if (l.equals("Xem tiep")) {
        nextMode();
        return;
      }
      cards[this.cardIndex][0] = this.inputText;
      cards[this.cardIndex][3] = this.yearText;
      cards[this.cardIndex][2] = this.monthText;
      cards[this.cardIndex][1] = this.dayText;
      cards[this.cardIndex][6] = this.yearCanChi;
      cards[this.cardIndex][5] = this.monthCanChi;
      cards[this.cardIndex][4] = this.dayCanChi;
      this.defaultText = false;
      return;
    }
    this.keyText = "";
    String lastChar = "";
    String head = "";
    // In mode 3 the last typed character is split off and case-mapped, so a letter key can compare
    // it with its chain and replace it, e.g. "xa" becomes "xâ" on key 2. When subMode is above 5
    // nothing is split off, and new letters are appended.
    if (mode == 3)
    {
      if (subMode <= 5)
      {
        if (this.inputText.length() > 0)
        {
          lastChar = this.inputText.substring(this.inputText.length() - 1, this.inputText.length());
          head = this.inputText.substring(0, this.inputText.length() - 1);
        }
        lastChar = applyCase(lastChar);
      }
      else
      {
        lastChar = "";
        head = this.inputText;
      }
    }
    switch (keyCode)
    {
    // In mode 3, # flips upper case (on the memo row only) and always flips defaultText; in mode 2
    // it jumps forward to the next day where all three curves peak together.
    case Canvas.KEY_POUND: 
      if (mode == 3)
      {
        if (this.editField == 0) {
          this.upperCase = (!this.upperCase);
        }
        this.defaultText = (!this.defaultText);
        repaint();
      }
      if (mode == 2)
      {
        seekDay(true);
        repaint();
      }
      break;
    // On the memo row, * changes the tone of the last letter; in mode 2 it jumps forward to the
    // next day where all three curves bottom out together.
    case Canvas.KEY_STAR: 
      if ((mode == 3) && (this.editField == 0)) {
        this.inputText = cycleTone(this.inputText);
      }
      if (mode == 2)
      {
        seekDay(false);
        repaint();
      }
      break;
    // In mode 2 the 0 key returns to the birth day itself, with dayOffset 0 counted from
    // baseDayNum; in the other modes it appends a space.
    case Canvas.KEY_NUM0: 
      if (mode == 2)
      {
        this.dayOffset = 0;
        int[] date = 
          CalendarUtil.julianToDate(this.baseDayNum + 1721424);
        this.lunarDay2 = date[0];
        this.lunarMonth = date[1];
        this.lunarYear = date[2];
        repaint();
        return;
      }
      this.inputText += " ";
      repaint();
      break;
    case Canvas.KEY_NUM1: 
      // On the year or month row, key 1 saves the memo text and reloads the date fields from the
      // day currently viewed.
      if ((mode == 3) && ((this.editField == 1) || (this.editField == 2)))
      {
        LunarCalendar.setDate(CalendarCanvas.dayNumber);
        cards[this.cardIndex][0] = this.inputText;
        this.defaultText = false;
        loadCard(false);
        repaint();
        break;
      }
      // In mode 2, key 1 steps back one period of the first curve: 23 days, or 38 with altStyle.
      if (mode == 2)
      {
        shiftDay(1, -1);
        this.tick = 0;
        break;
      }
      // On the memo row, key 1 cycles "1", ".", ",", "/", "!" and more punctuation, each press
      // replacing the last character, e.g. "1" becomes "."; after "]" the chain starts again at
      // "1".
      if ((mode == 3) && (this.editField == 0))
      {
        if (subMode <= 5)
        {
          this.keyText = "1";
          if (lastChar.compareTo("1") == 0) {
            this.keyText = ".";
          } else if (lastChar.compareTo(".") == 0) {
            this.keyText = ",";
          } else if (lastChar.compareTo(",") == 0) {
            this.keyText = "/";
          } else if (lastChar.compareTo("/") == 0) {
            this.keyText = "!";
          } else if (lastChar.compareTo("!") == 0) {
            this.keyText = "@";
          } else if (lastChar.compareTo("@") == 0) {
            this.keyText = "#";
          } else if (lastChar.compareTo("#") == 0) {
            this.keyText = "$";
          } else if (lastChar.compareTo("$") == 0) {
            this.keyText = "%";
          } else if (lastChar.compareTo("%") == 0) {
            this.keyText = "^";
          } else if (lastChar.compareTo("^") == 0) {
            this.keyText = "&";
          } else if (lastChar.compareTo("&") == 0) {
            this.keyText = "*";
          } else if (lastChar.compareTo("*") == 0) {
            this.keyText = "(";
          } else if (lastChar.compareTo("(") == 0) {
            this.keyText = ")";
          } else if (lastChar.compareTo(")") == 0) {
            this.keyText = "_";
          } else if (lastChar.compareTo("_") == 0) {
            this.keyText = "-";
          } else if (lastChar.compareTo("-") == 0) {
            this.keyText = "+";
          } else if (lastChar.compareTo("+") == 0) {
            this.keyText = "=";
          } else if (lastChar.compareTo("=") == 0) {
            this.keyText = "<";
          } else if (lastChar.compareTo("<") == 0) {
            this.keyText = ">";
          } else if (lastChar.compareTo(">") == 0) {
            this.keyText = ";";
          } else if (lastChar.compareTo(";") == 0) {
            this.keyText = ":";
          } else if (lastChar.compareTo(":") == 0) {
            this.keyText = "'";
          } else if (lastChar.compareTo("'") == 0) {
            this.keyText = "{";
          } else if (lastChar.compareTo("{") == 0) {
            this.keyText = "}";
          } else if (lastChar.compareTo("}") == 0) {
            this.keyText = "[";
          } else if (lastChar.compareTo("[") == 0) {
            this.keyText = "]";
          }
          this.inputText = (head + this.keyText);
        }
        else
        {
          this.inputText += "1";
        }
      }
      subMode = 0;
      repaint();
      break;
    case Canvas.KEY_NUM2: 
      // In mode 2, key 2 swaps between the two curve sets; with the memo row focused it cycles a,
      // â, ă, b, c and 2.
      if (mode == 2)
      {
        this.altStyle = (!this.altStyle);
        repaint();
      }
      else if (editField == 0)
      {
        this.keyText = applyCase("a");
        if (subMode <= 5)
        {
          if (lastChar.compareTo(applyCase("a")) == 0) {
            this.keyText = applyCase("â");
          } else if (lastChar.compareTo(applyCase("â")) == 0) {
            this.keyText = applyCase("ă");
          } else if (lastChar.compareTo(applyCase("ă")) == 0) {
            this.keyText = applyCase("b");
          } else if (lastChar.compareTo(applyCase("b")) == 0) {
            this.keyText = applyCase("c");
          } else if (lastChar.compareTo(applyCase("c")) == 0) {
            this.keyText = "2";
          }
        }
        this.inputText = (head + this.keyText);
        subMode = 0;
        repaint();
      }
      break;
    case Canvas.KEY_NUM3: 
      // In mode 2, key 3 steps forward one period of the first curve; otherwise it cycles d, đ, e,
      // ê, f and 3.
      if (editField == 0)
      {
        if (mode == 2)
        {
          shiftDay(1, 1);
        }
        else
        {
          this.keyText = applyCase("d");
          if (subMode <= 5)
          {
            if (lastChar.compareTo(applyCase("d")) == 0) {
              this.keyText = applyCase("đ");
            } else if (lastChar.compareTo(applyCase("đ")) == 0) {
              this.keyText = applyCase("e");
            } else if (lastChar.compareTo(applyCase("e")) == 0) {
              this.keyText = applyCase("ê");
            } else if (lastChar.compareTo(applyCase("ê")) == 0) {
              this.keyText = applyCase("f");
            } else if (lastChar.compareTo(applyCase("f")) == 0) {
              this.keyText = "3";
            }
            this.inputText = (head + this.keyText);
          }
          else
          {
            this.inputText += this.keyText;
          }
          subMode = 0;
          repaint();
        }
      }
      break;
    // In mode 2, key 4 steps back one period of the second curve, and otherwise it cycles g, h, i
    // and 4; on a date row it toggles dayText through selectText.
    case Canvas.KEY_NUM4: 
      if (editField == 0)
      {
        if (mode == 2)
        {
          shiftDay(2, -1);
        }
        else
        {
          this.keyText = applyCase("g");
          if (subMode <= 5)
          {
            if (lastChar.compareTo(applyCase("g")) == 0) {
              this.keyText = applyCase("h");
            } else if (lastChar.compareTo(applyCase("h")) == 0) {
              this.keyText = applyCase("i");
            } else if (lastChar.compareTo(applyCase("i")) == 0) {
              this.keyText = "4";
            }
            this.inputText = (head + this.keyText);
          }
          else
          {
            this.inputText += this.keyText;
          }
          subMode = 0;
          repaint();
        }
      }
      else
      {
        this.dayText = selectText(this.dayText, true);
      }
      break;
    case Canvas.KEY_NUM5: 
      // In mode 1, key 5 returns the chart to the current lunar month with the same leap
      // adjustment as the constructor; in mode 2 it returns to today, the same as FIRE.
      if (mode == 1)
      {
        this.monthIdx = CalendarCanvas.lunarMonthIdx;
        if ((CalendarCanvas.leapMonth > 0) && (this.monthIdx >= CalendarCanvas.leapMonth)) {
          this.monthIdx -= 1;
        }
        String selectedMonth = LunarCalendar.monthNames[this.monthIdx];
        if (CalendarCanvas.asciiMode == 0) {
          CalendarCanvas.removeAccents(selectedMonth, 0);
        }
        refreshDay();
      }
      else if (editField == 0)
      {
        if (mode == 2)
        {
          this.dayOffset = this.baseOffset;
          this.lunarDay2 = CalendarCanvas.day;
          this.lunarMonth = CalendarCanvas.month;
          this.lunarYear = CalendarCanvas.year;
          repaint();
          return;
        }
        // On the memo row, key 5 cycles j, k, l and 5.
        this.keyText = applyCase("j");
        if (subMode <= 5)
        {
          if (lastChar.compareTo(applyCase("j")) == 0) {
            this.keyText = applyCase("k");
          } else if (lastChar.compareTo(applyCase("k")) == 0) {
            this.keyText = applyCase("l");
          } else if (lastChar.compareTo(applyCase("l")) == 0) {
            this.keyText = "5";
          }
          this.inputText = (head + this.keyText);
        }
        else
        {
          this.inputText += this.keyText;
        }
        subMode = 0;
        repaint();
      }
      break;
    case Canvas.KEY_NUM6: 
      // In mode 2, key 6 steps forward one period of the second curve; otherwise it cycles m, n,
      // o, ô, ơ and 6.
      if (editField == 0)
      {
        if (mode == 2)
        {
          shiftDay(2, 1);
        }
        else
        {
          this.keyText = applyCase("m");
          if (subMode <= 5)
          {
            if (lastChar.compareTo(applyCase("m")) == 0) {
              this.keyText = applyCase("n");
            } else if (lastChar.compareTo(applyCase("n")) == 0) {
              this.keyText = applyCase("o");
            } else if (lastChar.compareTo(applyCase("o")) == 0) {
              this.keyText = applyCase("ô");
            } else if (lastChar.compareTo(applyCase("ô")) == 0) {
              this.keyText = applyCase("ơ");
            } else if (lastChar.compareTo(applyCase("ơ")) == 0) {
              this.keyText = "6";
            }
            this.inputText = (head + this.keyText);
          }
          else
          {
            this.inputText += this.keyText;
          }
          subMode = 0;
          repaint();
        }
      }
      else
      {
        // On a date row, key 6 toggles dayCanChi, filling it from card column 4 or from the lunar
        // day of the latest setDate.
        this.dayCanChi = selectText(this.dayCanChi, false);
      }
      break;
    case Canvas.KEY_NUM7: 
      // In mode 2, key 7 steps back one period of the third curve; otherwise it cycles p, q, r, s
      // and 7.
      if (editField == 0)
      {
        if (mode == 2)
        {
          shiftDay(3, -1);
        }
        else
        {
          this.keyText = applyCase("p");
          if (subMode <= 5)
          {
            if (lastChar.compareTo(applyCase("p")) == 0) {
              this.keyText = applyCase("q");
            } else if (lastChar.compareTo(applyCase("q")) == 0) {
              this.keyText = applyCase("r");
            } else if (lastChar.compareTo(applyCase("r")) == 0) {
              this.keyText = applyCase("s");
            } else if (lastChar.compareTo(applyCase("s")) == 0) {
              this.keyText = "7";
            }
            this.inputText = (head + this.keyText);
          }
          else
          {
            this.inputText += this.keyText;
          }
          subMode = 0;
          repaint();
        }
      }
      break;
    case Canvas.KEY_NUM8: 
      // Key 8 shows or hides the help in modes 1 and 2; in mode 2 the help is wrapped for the
      // active curve set. Otherwise it cycles t, u, ư, v and 8.
      if (editField == 0)
      {
        if (mode == 1)
        {
          this.showHelp = (!this.showHelp);
        }
        else if (mode == 2)
        {
          this.showHelp = (!this.showHelp);
          if (this.showHelp) {
            if (!this.altStyle) {
              this.lines = CalendarCanvas.wrapText("- Phím 8: Trở về xem biểu đồ từ cửa sổ này.¶ - Phím 2: Xem biểu đồ về trực giác, thẩm mỹ, tâm linh.¶ - Trái/ phải di chuyển 1 ngày.¶ - (*) tới cực đại tiếp theo gần nhất.¶ - (#) tới cực tiểu tiếp theo gần nhất.¶ - (0) về ngày sinh.¶ - (FIRE/5) về ngày hôm nay.¶ + Các cặp phím:¶ -1.3 (năng lượng -23 ngày).¶ -4.6 (tình cảm - 28 ngày).¶ -7.9 (trí tuệ - 33 ngày) theo chu kỳ tương ứng.¶ ¶  ¶ ", 
                this.font, this.width - 3);
            } else {
              this.lines = CalendarCanvas.wrapText("- Phím 8: Trở về xem biểu đồ từ cửa sổ này.¶ - Phím 2: Xem biểu đồ về năng lượng, tình cảm, trí tuệ.¶ - Trái/ phải di chuyển 1 ngày.¶ - (#) tới cực đại tiếp theo gần nhất.¶ - (*) tới cực tiểu tiếp theo gần nhất.¶ - (0) về ngày sinh.¶ - (FIRE/5) về ngày hôm nay.¶ + Các cặp phím:¶ -1.3 (trực giác -38 ngày).¶ -4.6 (thẩm mỹ - 43 ngày).¶ -7.9 (tâm linh - 53 ngày) theo chu kỳ tương ứng.¶ ¶  ¶ ", 
                this.font, this.width - 3);
            }
          }
        }
        else
        {
          this.keyText = applyCase("t");
          if (subMode <= 5)
          {
            if (lastChar.compareTo(applyCase("t")) == 0) {
              this.keyText = applyCase("u");
            } else if (lastChar.compareTo(applyCase("u")) == 0) {
              this.keyText = applyCase("ư");
            } else if (lastChar.compareTo(applyCase("ư")) == 0) {
              this.keyText = applyCase("v");
            } else if (lastChar.compareTo(applyCase("v")) == 0) {
              this.keyText = "8";
            }
            this.inputText = (head + this.keyText);
          }
          else
          {
            this.inputText += this.keyText;
          }
          subMode = 0;
          repaint();
        }
      }
      break;
    case Canvas.KEY_NUM9: 
      // In mode 2, key 9 steps forward one period of the third curve; otherwise it cycles w, x, y,
      // z and 9.
      if (editField == 0)
      {
        if (mode == 2)
        {
          shiftDay(3, 1);
        }
        else
        {
          this.keyText = applyCase("w");
          if (subMode <= 5)
          {
            if (lastChar.compareTo(applyCase("w")) == 0) {
              this.keyText = applyCase("x");
            } else if (lastChar.compareTo(applyCase("x")) == 0) {
              this.keyText = applyCase("y");
            } else if (lastChar.compareTo(applyCase("y")) == 0) {
              this.keyText = applyCase("z");
            } else if (lastChar.compareTo(applyCase("z")) == 0) {
              this.keyText = "9";
            }
            this.inputText = (head + this.keyText);
            subMode = 0;
            repaint();
          }
          else
          {
            this.inputText += this.keyText;
            subMode = 0;
            repaint();
          }
        }
      }
      break;
    }
    // Game action of the same key, handled after the digit switch.
    int action = getGameAction(keyCode);
    switch (action)
    {
    case Canvas.UP: 
      if (keyCode != Canvas.KEY_NUM2)
      {
        // In mode 3, UP moves the focus up, wrapping from 0 to 3; in every mode it also scrolls
        // back one line, stopping at 0.
        if ((mode == 3) && (--this.editField < 0)) {
          this.editField = 3;
        }
        if ((this.scrollPos -= 1) < 0) {
          this.scrollPos = 0;
        }
        repaint();
        return;
      }
      break;
    case Canvas.LEFT: 
      if (keyCode != Canvas.KEY_NUM4)
      {
        // In mode 1, LEFT shows the previous month, wrapping from 0 to 11, and rebuilds the text.
        if (mode == 1)
        {
          if ((this.monthIdx -= 1) < 0) {
            this.monthIdx = 11;
          }
          refreshDay();
          loadInfoLines();
          return;
        }
        // Goes back one day while dayOffset > 0 and rolls the shown date over month and year, e.g.
        // day 1 of month 3 becomes the last day of month 2 as given by daysInMonth, and month 1
        // becomes month 12 of the year before.
        if ((this.dayOffset > 0) && (mode == 2))
        {
          this.dayOffset -= 1;
          this.lunarDay2 -= 1;
          if (this.lunarDay2 == 0)
          {
            this.lunarMonth -= 1;
            if (this.lunarMonth == 0)
            {
              this.lunarMonth = 12;
              this.lunarYear -= 1;
            }
            this.lunarDay2 = CalendarUtil.daysInMonth(this.lunarMonth, this.lunarYear);
          }
          repaint();
          return;
        }
        // On the memo row, LEFT deletes the last character. On the year, month or day row it moves
        // the date back 365, 30 or 1 days and reloads the fields from LunarCalendar.
        if (mode == 3)
        {
          if (this.editField == 0)
          {
            if (this.inputText.length() > 0) {
              this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
            }
            repaint();
            return;
          }
          if (this.editField == 1) {
            dayNumber -= 365;
          }
          if (this.editField == 2) {
            dayNumber -= 30;
          }
          if (this.editField == 3) {
            dayNumber -= 1;
          }
          LunarCalendar.setDate(dayNumber);
          loadCard(false);
          repaint();
          return;
        }
      }
      break;
    case Canvas.RIGHT: 
      if (keyCode != Canvas.KEY_NUM6)
      {
        // In mode 1, RIGHT shows the next month, wrapping from 11 to 0.
        if (mode == 1)
        {
          if ((this.monthIdx += 1) > 11) {
            this.monthIdx = 0;
          }
          refreshDay();
          loadInfoLines();
          return;
        }
        // Goes forward one day; stepping past daysInMonth moves to day 1 of the next month, and
        // past month 12 to month 1 of the next year.
        if (mode == 2)
        {
          this.dayOffset += 1;
          this.lunarDay2 += 1;
          if (this.lunarDay2 == 
            CalendarUtil.daysInMonth(this.lunarMonth, this.lunarYear) + 1)
          {
            this.lunarMonth += 1;
            if (this.lunarMonth == 13)
            {
              this.lunarMonth = 1;
              this.lunarYear += 1;
            }
            this.lunarDay2 = 1;
          }
          repaint();
          return;
        }
        // Mode 3 first stores all seven fields in the current card. On the memo row it then opens
        // the next card, wrapping from 9 to 0, with defaultText set; on a date row it moves the
        // date forward 365, 30 or 1 days.
        if (mode == 3)
        {
          cards[this.cardIndex][0] = this.inputText;
          cards[this.cardIndex][3] = this.yearText;
          cards[this.cardIndex][2] = this.monthText;
          cards[this.cardIndex][1] = this.dayText;
          cards[this.cardIndex][6] = this.yearCanChi;
          cards[this.cardIndex][5] = this.monthCanChi;
          cards[this.cardIndex][4] = this.dayCanChi;
          if (this.editField == 0)
          {
            this.defaultText = true;
            if ((this.cardIndex += 1) > 9) {
              this.cardIndex = 0;
            }
            this.inputText = cards[this.cardIndex][0];
            loadCard(this.defaultText);
            repaint();
            return;
          }
          if (this.editField == 1) {
            dayNumber += 365;
          }
          if (this.editField == 2) {
            dayNumber += 30;
          }
          if (this.editField == 3) {
            dayNumber += 1;
          }
          LunarCalendar.setDate(dayNumber);
          loadCard(false);
        }
        // Reached in mode 0, and in mode 3 after a date step.
        if ((this.menuPos += 1) > 7) {
          this.menuPos = 7;
        }
        repaint();
        return;
      }
      break;
    case Canvas.DOWN: 
      if (keyCode != Canvas.KEY_NUM8)
      {
        // In mode 3, DOWN moves the focus down with wrap. Scrolling happens only when lines fill
        // the screen, e.g. 20 lines and 15 rows allow scrollPos up to 5.
        if ((mode == 3) && ((this.editField += 1) > 3)) {
          this.editField = 0;
        }
        if (lines.size() >= this.visibleRows)
        {
          if ((this.scrollPos += 1) > lines.size() - this.visibleRows) {
            this.scrollPos = (lines.size() - this.visibleRows);
          }
          repaint();
          return;
        }
      }
      break;
    case Canvas.FIRE: 
      // FIRE returns mode 1 to the current month and mode 2 to today, like the 5 key.
      if (mode == 1)
      {
        this.monthIdx = CalendarCanvas.lunarMonthIdx;
        if ((CalendarCanvas.leapMonth > 0) && (this.monthIdx >= CalendarCanvas.leapMonth)) {
          this.monthIdx -= 1;
        }
        refreshDay();
        return;
      }
      if (mode == 2)
      {
        this.dayOffset = this.baseOffset;
        this.lunarDay2 = CalendarCanvas.day;
        this.lunarMonth = CalendarCanvas.month;
        this.lunarYear = CalendarCanvas.year;
        repaint();
        return;
      }
      break;
    }
  }
  
  /**
   * Moves dayOffset by one period of the chosen curve: cycle 1, 2 or 3 means 23, 28 or 33 days, or
   * 38, 43 or 53 with altStyle, in the given direction. The offset never goes below 0, e.g. 10 -
   * 23 = -13 becomes 0. The date is rebuilt from CalendarCanvas.dayNumber - baseOffset +
   * dayOffset, which equals baseDayNum + dayOffset as long as CalendarCanvas.dayNumber is
   * unchanged.
   */
  private void shiftDay(int cycle, int direction)
  {
    if (!this.altStyle)
    {
      if (cycle == 1) {
        this.dayOffset += direction * 23;
      }
      if (cycle == 2) {
        this.dayOffset += direction * 28;
      }
      if (cycle == 3) {
        this.dayOffset += direction * 33;
      }
    }
    else
    {
      if (cycle == 1) {
        this.dayOffset += direction * 38;
      }
      if (cycle == 2) {
        this.dayOffset += direction * 43;
      }
      if (cycle == 3) {
        this.dayOffset += direction * 53;
      }
    }
    if (this.dayOffset < 0) {
      this.dayOffset = 0;
    }
    int[] date = 
      CalendarUtil.julianToDate(CalendarCanvas.dayNumber - this.baseOffset + 
      this.dayOffset + 1721424);
    this.lunarDay2 = date[0];
    this.lunarMonth = date[1];
    this.lunarYear = date[2];
    repaint();
  }
  
  /**
   * Recomputes everything that depends on monthIdx: dayAdvice from the branch name at the same
   * index, the letters drawn in the month bar, and the score. monthIdx must be 0 to 11 because it
   * indexes both name arrays.
   */
  private void refreshDay()
  {
    String selectedMonth = LunarCalendar.monthNames[this.monthIdx];
    this.dayAdvice = LunarCalendar.compatibility(this.zodiacYear, LunarCalendar.branchNames[this.monthIdx]);
    if (CalendarCanvas.asciiMode == 0) {
      selectedMonth = CalendarCanvas.removeAccents(selectedMonth, 0);
    }
    this.chars = selectedMonth.toCharArray();
    computeScore();
    repaint();
  }
  
  /**
   * Toggles a date field: a non-empty value is cleared. An empty one is filled from card column 1
   * or 4 when defaultText is set, otherwise from the solar or lunar day of the latest setDate.
   */
  private String selectText(String text, boolean first)
  {
    boolean hasText = text.length() > 0;
    if (hasText) {
      return "";
    }
    if (this.defaultText)
    {
      if (first) {
        text = cards[this.cardIndex][1];
      } else {
        text = cards[this.cardIndex][4];
      }
    }
    else if (first) {
      text = "" + LunarCalendar.solarDay;
    } else {
      text = "" + LunarCalendar.lunarDay;
    }
    return text;
  }
  
  /**
   * Fills the edit fields from the stored card, or from the latest LunarCalendar.setDate result.
   * The memo text always comes from the card.
   */
  private void loadCard(boolean loadDefault)
  {
    if (loadDefault)
    {
      this.dayText = cards[this.cardIndex][1];
      this.monthText = cards[this.cardIndex][2];
      this.yearText = cards[this.cardIndex][3];
      this.dayCanChi = cards[this.cardIndex][4];
      this.monthCanChi = cards[this.cardIndex][5];
      this.yearCanChi = cards[this.cardIndex][6];
    }
    else
    {
      // Fields get the decimal text of the last setDate result, e.g. solarYear 2004 gives "2004".
      this.yearText = ("" + LunarCalendar.solarYear);
      this.monthText = ("" + LunarCalendar.solarMonth);
      this.dayText = ("" + LunarCalendar.solarDay);
      this.yearCanChi = LunarCalendar.yearCanChi;
      this.monthCanChi = LunarCalendar.name;
      this.dayCanChi = ("" + LunarCalendar.lunarDay);
    }
    // This step replaces the memo text too, which is why the 1 key stores inputText in the card
    // before it calls loadCard(false).
    this.inputText = cards[this.cardIndex][0];
  }
  
  /**
   * Scores yin and yang from the four stem-branch labels and turns the totals into two sentences.
   * Odd values add to thanSol and even values to thanAm. The month parity and keywords in
   * hourFortune choose each follow-up clause. The result has the form "descSol, noteSol.¶ -
   * descAm", plus ", noteAm" when a note was chosen.
   */
  private String buildFortune(int gender, String yearElement, String monthLabel, String dayLabel, String hourText, String hourFortune)
  {
    int thanSol = 0;int thanAm = 0;
    
    int it = 0;
    String s = "";
    String content = "";
    String[] thanHinh = { yearElement, monthLabel, dayLabel, hourText };
    int thang = 0;
    // thang becomes 1 when the month label contains any of the even month names listed.
    if ((monthLabel.indexOf("Hai") >= 0) || 
      (monthLabel.indexOf("Tư") >= 0) || 
      (monthLabel.indexOf("Sáu") >= 0) || 
      (monthLabel.indexOf("Tám") >= 0) || 
      (monthLabel.indexOf("Mười") >= 0) || 
      (monthLabel.indexOf("Chạp") >= 0)) {
      thang = 1;
    }
    for (int i = 0; i < thanHinh.length; i++)
    {
      s = thanHinh[i];
      it = 0;
      // Stem values. The ifs are independent, so when a label holds several keywords the last
      // matching one wins; a label with none gives 0, which adds nothing.
      if ((s.indexOf("Giáp") >= 0) || (s.indexOf("Nhâm") >= 0)) {
        it = 6;
      }
      if (s.indexOf("Mậu") >= 0) {
        it = 1;
      }
      if (s.indexOf("Bính") >= 0) {
        it = 8;
      }
      if (s.indexOf("Canh") >= 0) {
        it = 3;
      }
      if (s.indexOf("Tân") >= 0) {
        it = 4;
      }
      if (s.indexOf("Kỷ") >= 0) {
        it = 9;
      }
      if (s.indexOf("Đinh") >= 0) {
        it = 7;
      }
      if ((s.indexOf("Ất") >= 0) || (s.indexOf("Quý") >= 0)) {
        it = 2;
      }
      if (it % 2 == 0) {
        thanAm += it;
      } else {
        thanSol += it;
      }
    }
    for (int i = 0; i < thanHinh.length; i++)
    {
      s = thanHinh[i];
      int first = 0;
      it = 0;
      // Each branch keyword gives two values, and each value is added by its own parity, e.g.
      // "Giáp Tý" adds 6 from Giáp and 6 from Tý to thanAm and 1 to thanSol.
      if ((s.indexOf("Hợi") >= 0) || (s.indexOf("Tý") >= 0))
      {
        first = 1;
        it = 6;
      }
      if ((s.indexOf("Tị") >= 0) || (s.indexOf("Tỵ") >= 0) || (s.indexOf("Ngọ") >= 0))
      {
        first = 2;
        it = 7;
      }
      if ((s.indexOf("Dần") >= 0) || (s.indexOf("Mão") >= 0))
      {
        first = 3;
        it = 8;
      }
      if ((s.indexOf("Thân") >= 0) || (s.indexOf("Dậu") >= 0))
      {
        first = 4;
        it = 9;
      }
      if ((s.indexOf("Thìn") >= 0) || (s.indexOf("Tuất") >= 0) || 
        (s.indexOf("Sửu") >= 0) || (s.indexOf("Mùi") >= 0))
      {
        first = 5;
        it = 10;
      }
      if (first % 2 == 0) {
        thanAm += first;
      } else {
        thanSol += first;
      }
      if (it % 2 == 0) {
        thanAm += it;
      } else {
        thanSol += it;
      }
    }
    // Buckets: thanSol up to 24, 25 to 39, or 40 and above; thanAm up to 29, 30 to 49, or 50 and
    // above.
    int thanStatus = 0;
    if (thanSol <= 24) {
      thanStatus = 0;
    } else if ((thanSol > 24) && (thanSol < 40)) {
      thanStatus = 1;
    } else if (thanSol >= 40) {
      thanStatus = 2;
    }
    int thanStatus2 = 0;
    if (thanAm <= 29) {
      thanStatus2 = 0;
    } else if ((thanAm > 29) && (thanAm < 50)) {
      thanStatus2 = 1;
    } else if (thanAm >= 50) {
      thanStatus2 = 2;
    }
    String descSol = "";
    String noteSol = "";
    switch (thanStatus)
    {
    case 0: 
      if (thanSol <= 8)
      {
        descSol = descSol + "Phần dương (" + thanSol + ") quá ít, cuộc đời gian nan, thiếu thời gian khổ";
        if (thang != 0) {
          noteSol = noteSol + "nhưng do sinh vào tháng chẵn nên cũng đỡ hơn";
        } else {
          noteSol = noteSol + "lại còn sinh vào tháng lẻ nên càng lận đận thêm";
        }
      }
      else
      {
        descSol = descSol + "Phần dương (" + thanSol + ") ít, người xưa gọi là bất túc";
        if ((monthLabel.indexOf("Một") >= 0) || (monthLabel.indexOf("Chạp") >= 0)) {
          noteSol = noteSol + "nhưng nhờ sinh vào tháng cuối năm nên cũng còn thuận thời, còn khá";
        } else if ((monthLabel.indexOf("Tư") >= 0) || (monthLabel.indexOf("Giêng") >= 0)) {
          noteSol = noteSol + "lại còn sinh vào tháng này nên càng không thuận thời, có thể khắc cha, phúc mỏng, ít thọ";
        } else if ((hourFortune.indexOf("Tiểu Hàn") >= 0) || 
          (hourFortune.indexOf("Đại Hàn") >= 0) || 
          (hourFortune.indexOf("Lập xuân") >= 0)) {
          noteSol = "nhưng nhờ sinh vào " + hourFortune + " nên cũng thuận thời, tốt dù nhiều hay ít";
        } else {
          noteSol = "không thuận thời, cuộc đời có nhiều khó khăn phải vượt qua";
        }
      }
      break;
    case 1: 
      // Middle yang counts as suited for gender 0; any other gender gets the unsuited text, and
      // the month parity chooses the note.
      if (gender == 0)
      {
        descSol = descSol + "Phần dương (" + thanSol + ") rất tốt, hợp số, hợp thời";
        if (thang != 0) {
          noteSol = noteSol + "nhưng do sinh vào tháng chẵn nên kinh tế gặp khó khăn, khắc mẹ";
        } else {
          noteSol = noteSol + "lại sinh vào tháng lẻ nên sẽ phú quý";
        }
      }
      else
      {
        descSol = descSol + "Vì là phái nữ nên Phần dương (" + thanSol + ") không hợp";
        if (thang != 0) {
          noteSol = noteSol + "lại sinh vào tháng chẵn nên kinh tế càng gặp khó khăn hơn, khắc với mẹ";
        } else {
          noteSol = noteSol + "nhưng sinh vào tháng lẻ nên sẽ phú quý";
        }
      }
      break;
    case 2: 
      descSol = descSol + "Phần dương (" + thanSol + ") quá nhiều, thái quá, tính tình sẽ quá cương";
      if ((hourFortune.indexOf("Cốc Vũ") >= 0) || (hourFortune.indexOf("Lập Hạ") >= 0)) {
        noteSol = noteSol + "nhưng nhờ sinh vào tháng có nhiều yếu tố dương nên cũng còn thuận thời, không có hại gì nhiều";
      } else {
        noteSol = noteSol + "mà còn sinh vào tháng thiếu dương nên không thuận thời lắm";
      }
      break;
    }
    descSol = descSol + ", " + noteSol;
    
    String noteAm = "";
    String descAm = "";
    switch (thanStatus2)
    {
    case 0: 
      descAm = "Phần âm (" + thanAm + ") ít";
      if ((hourFortune.indexOf("Tiểu Thử") >= 0) || 
        (hourFortune.indexOf("Đại Thử") >= 0) || 
        (hourFortune.indexOf("Lập Thu") >= 0)) {
        noteAm = "nhưng nhờ sinh vào " + hourFortune + " nên cũng thuận thời, tốt";
      } else if ((hourFortune.indexOf("Xử Thử") < 0) && 
        (hourFortune.indexOf("Bạch Lộ") < 0) && 
        (hourFortune.indexOf("Thu Phân") < 0)) {
        noteAm = noteAm + "mà còn sinh vào " + hourFortune + " nên càng không hợp thời";
      } else {
        noteAm = noteAm + "mà còn sinh vào " + hourFortune + " nên nhu nhược, khó phát vượng";
      }
      break;
    case 1: 
      // Middle yin counts as suited for gender 1; for any other gender a note is added only for
      // even months.
      if (gender == 1)
      {
        descAm = "Phần âm (" + thanAm + ") rất tốt, hợp số, hợp thời, nhưng chưa hoàn mỹ";
        if (thang != 0) {
          noteAm = "lại sinh vào tháng chẵn nên cuộc đời còn tốt đẹp hơn lên";
        }
        if (noteAm.length() == 0) {
          if ((hourFortune.indexOf("Xử Thử") < 0) && 
            (hourFortune.indexOf("Bạch Lộ") < 0) && 
            (hourFortune.indexOf("Thu Phân") < 0)) {
            noteAm = noteAm + "nhưng sinh vào " + hourFortune + " nên tính hợp thời giảm đi ít nhiều";
          } else {
            noteAm = noteAm + "lại sinh vào " + hourFortune + " nên càng thuận thời, cực tốt";
          }
        }
      }
      else
      {
        descAm = "Do là phái nam nên phần âm (" + thanAm + ") không hợp thời";
        if (thang != 0) {
          noteAm = "nhưng sinh vào tháng chẵn nên cuộc đời vẫn thật tốt đẹp";
        }
      }
      break;
    case 2: 
      descAm = "Phần âm (" + thanAm + ") quá nhiều, thái quá, gặp nhiều khó khăn trong cuộc đời";
      if ((hourFortune.indexOf("Tiểu Tuyết") < 0) && (hourFortune.indexOf("Đại Tuyết") < 0)) {
        noteAm = "mà còn sinh vào " + hourFortune + " nên càng không hợp thời";
      } else {
        noteAm = "nhưng nhờ sinh vào " + hourFortune + " nên cũng không có hại gì nhiều";
      }
      break;
    }
    // The yin clause gets a comma and a note only when a note was chosen.
    if (noteAm.length() > 0) {
      content = descSol + ".¶ - " + descAm + ", " + noteAm;
    } else {
      content = descSol + ".¶ - " + descAm;
    }
    return content;
  }
  
  /**
   * Scans up to 89999 days ahead for the first day whose three table values, summed and multiplied
   * by 5, are above 299 (right) or below -299 (left). Each value is at most 20 in size, so only
   * 300 or -300 qualifies, meaning all three curves must sit at 20, or all at -20, on the same
   * day. If no such day is found dayOffset stays; in both cases the date is rebuilt from
   * baseDayNum + dayOffset.
   */
  private void seekDay(boolean right)
  {
    int newDayOffset = this.dayOffset;
    for (int i = 1; i < 90000; i++)
    {
      int ti;
      if (!this.altStyle) {
        ti = energyTable[((this.dayOffset + i) % 23)] * 5 + emotionTable[((this.dayOffset + i) % 28)] * 5 + wisdomTable[((this.dayOffset + i) % 33)] * 5;
      } else {
        ti = intuitionTable[((this.dayOffset + i) % 38)] * 5 + aestheticTable[((this.dayOffset + i) % 43)] * 5 + spiritTable[((this.dayOffset + i) % 53)] * 5;
      }
      if ((right) && (ti > 299))
      {
        newDayOffset = this.dayOffset + i;
        break;
      }
      if ((!right) && (ti < -299))
      {
        newDayOffset = this.dayOffset + i;
        break;
      }
    }
    this.dayOffset = newDayOffset;
    int[] date = 
      CalendarUtil.julianToDate(this.baseDayNum + this.dayOffset + 1721424);
    this.lunarDay2 = date[0];
    this.lunarMonth = date[1];
    this.lunarYear = date[2];
  }
  
  /**
   * Draws the screen for the current mode. It then adds a pattern overlay unless
   * ChonNgay.showAdvice is set or the mode is 3, and draws the soft-key labels in full screen.
   */
  protected final void paint(Graphics g)
  {
    if (mode <= 1)
    {
      g.setClip(0, 0, this.width, this.height);
      if ((!this.showHelp) && (mode == 1))
      {
        // The width is split into 24 columns, two per month, and spare centres them, e.g. width
        // 176 gives period 7 and spare (176 - 168) / 2 = 4.
        int period = this.width / 24;
        int spare = (this.width - period * 24) / 2;
        int fontHeight = this.font.getHeight();
        int smallHeight = this.smallFont.getHeight();
        // Bar column for monthIdx, e.g. monthIdx 3 at width 240 starts at x = 3 * 20 + 0 + 1 = 61.
        int eventTicks = this.monthIdx % 12;
        g.setFont(this.font);
        g.setColor(0);
        g.setClip(0, 0, this.width, this.height);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(178, 178, 178);
        g.drawLine(spare + period * 6, fontHeight, spare + period * 6, this.height);
        g.drawLine(this.width / 2, fontHeight, this.width / 2, this.height);
        g.drawLine(this.width / 2 + period * 6, fontHeight, this.width / 2 + period * 6, this.height);
        g.drawLine(0, fontHeight, this.width, fontHeight);
        g.drawLine(0, fontHeight + fontHeight, this.width, fontHeight + fontHeight);
        g.setColor(178, 178, 178);
        // Later tests override earlier ones: above 20 is blue, above 5 green, below -1 red, and
        // anything else grey.
        if (this.score > 5) {
          g.setColor(0, 155, 0);
        }
        if (this.score > 20) {
          g.setColor(0, 0, 255);
        }
        if (this.score < -1) {
          g.setColor(255, 0, 0);
        }
        g.fillRect(eventTicks * (period << 1) + spare + 1, fontHeight + fontHeight + 1, (period << 1) - 1, this.height - fontHeight);
        // Clips below the two header rows so the month letters cannot overwrite them.
        g.setClip(0, fontHeight + fontHeight + 1, this.width, this.height - fontHeight);
        this.font.stringWidth("M");
        g.setColor(255, 255, 255);
        for (int i = 0; i < this.chars.length; i++)
        {
          int offsetX = ((period << 1) - 
            this.font.stringWidth("" + this.chars[i])) / 2;
          g.drawString("" + this.chars[i], eventTicks * (period << 1) + spare + offsetX, fontHeight + fontHeight * (i + 1), 20);
        }
        g.setColor(0, 255, 255);
        // A quarter of the height left under the headers; the guides at one and three quarters are
        // the baselines for the viewed year's wave and the person's wave.
        int tmpH = (this.height - (fontHeight << 2)) / 4;
        g.drawLine(0, (fontHeight << 1) + tmpH, this.width, (fontHeight << 1) + tmpH);
        g.drawLine(0, (fontHeight << 1) + tmpH * 3, this.width, (fontHeight << 1) + tmpH * 3);
        g.setClip(0, 0, this.width, this.height);
        g.setFont(this.font);
        g.setColor(0, 255, 255);
        String tmpS = "Suy vượng theo thiên can";
        String[] linksA = { "Xuân", "Hạ", "Thu", "Đông" };
        if (CalendarCanvas.asciiMode == 0) {
          tmpS = "Suy vuong theo thien can";
        }
        g.drawString(tmpS, this.width / 2, 0, 17);
        for (int i = 0; i < 4; i++)
        {
          tmpS = linksA[i];
          if (CalendarCanvas.asciiMode == 0) {
            tmpS = CalendarCanvas.removeAccents(linksA[i], 0);
          }
          g.drawString(tmpS, this.width / 8 + this.width / 4 * i, fontHeight, 17);
        }
        g.setFont(this.smallFont);
        g.setColor(255, 255, 0);
        tmpS = "Năm xem:" + LunarCalendar.yearInfo(CalendarCanvas.yearName);
        if (CalendarCanvas.asciiMode == 0) {
          tmpS = CalendarCanvas.removeAccents(tmpS, 0);
        }
        g.drawString(tmpS, 2, (fontHeight << 1) + tmpH + 5, 20);
        tmpS = LunarCalendar.monthFortune(this.monthIdx, CalendarCanvas.leapMonth, 
          CalendarCanvas.yearStemName, true);
        if (CalendarCanvas.asciiMode == 0) {
          tmpS = CalendarCanvas.removeAccents(tmpS, 0);
        }
        g.drawString(tmpS, 2, (fontHeight << 1) + tmpH + smallHeight + 5, 20);
        
        g.setColor(0, 255, 0);
        tmpS = "Cá nhân:" + LunarCalendar.yearInfo(yearElement);
        if (CalendarCanvas.asciiMode == 0) {
          tmpS = CalendarCanvas.removeAccents(tmpS, 0);
        }
        g.drawString(tmpS, 2, (fontHeight << 1) + tmpH * 3 + 5, 20);
        tmpS = LunarCalendar.monthFortune(this.monthIdx, CalendarCanvas.leapMonth, 
          personalStem, true);
        if (CalendarCanvas.asciiMode == 0) {
          tmpS = CalendarCanvas.removeAccents(tmpS, 0);
        }
        g.drawString(tmpS, 2, (fontHeight << 1) + tmpH * 3 + smallHeight + 5, 20);
        // The hint stays visible until tick reaches width / 4, e.g. 60 ticks at width 240.
        if (this.tick < this.width / 4)
        {
          g.setFont(this.smallFont);
          g.setColor(0, 255, 255);
          tmpS = "Phím 8: Xem kết luận";
          if (CalendarCanvas.asciiMode == 0) {
            tmpS = CalendarCanvas.removeAccents(tmpS, 0);
          }
          g.drawString(tmpS, this.width / 2, this.height - (smallHeight << 1), 17);
        }
        drawWave(g, this.viewedYearPolarity, this.viewedYearPhase, this.viewedYearElement, (fontHeight << 1) + tmpH);
        drawWave(g, this.personalPolarity, this.personalPhase, personalElement, (fontHeight << 1) + tmpH * 3);
      }
      else
      {
        if (CalendarCanvas.offscreen != null) {
          g.drawImage(CalendarCanvas.offscreen, 0, 0, 20);
        } else {
          CalendarCanvas.fillBackground(g, this.width, this.height, CalendarCanvas.bgColor);
        }
        g.setColor(255, 255, 255);
        int type = 0;
        int type2 = 0;
        g.setFont(this.font);
        // Colour carries across rows: a row containing '#' turns itself and the following rows
        // yellow, and '*' turns them magenta, until a row containing '¶' resets the colour after
        // it is drawn, so the '¶' row keeps the colour.
        for (int i = 0; i < this.visibleRows; i++) {
          if ((i + this.scrollPos < this.lines.size()) && (i + this.scrollPos >= 0))
          {
            String content = this.lines.elementAt(i + this.scrollPos).toString();
            if (content.indexOf("#") >= 0) {
              type++;
            }
            if (type > 0) {
              g.setColor(255, 255, 0);
            }
            if (content.indexOf("*") >= 0) {
              type2++;
            }
            if (type2 > 0) {
              g.setColor(255, 0, 255);
            }
            if ((type == 0) && (type2 == 0)) {
              g.setColor(255, 255, 255);
            }
            if (content.indexOf("¶") >= 0)
            {
              type = 0;
              type2 = 0;
            }
            g.drawString(
              content
              .replace('¶', ' ')
              .replace('*', ' ')
              .replace('#', ' ')
              .trim(), 2, this.lineH * i, 20);
          }
        }
        CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, 
          new int[] { 0, 0, 255 }, 
          this.scrollPos, this.lines.size(), this.visibleRows, 
          this.width - 2, 0, this.lineH, this.height, 16);
      }
    }
    if (mode == 2) {
      if (this.altStyle) {
        drawIntuitionScreen(g);
      } else {
        drawMainScreen(g);
      }
    }
    // Rows are 0 title, 1 memo, 2 year, 3 month and 4 day. Anchors 20, 24 and 17 are Graphics
    // TOP|LEFT, TOP|RIGHT and TOP|HCENTER.
    if (mode == 3)
    {
      if (CalendarCanvas.offscreen != null) {
        g.drawImage(CalendarCanvas.offscreen, 0, 0, 20);
      } else {
        CalendarCanvas.fillBackground(g, this.width, this.height, CalendarCanvas.bgColor);
      }
      g.setFont(this.font);
      g.setColor(255, 255, 255);
      String tmpkyniem = "Ngày kỷ niệm: ";
      String tmpnam = "Năm ";
      String tmpthang = "Tháng ";
      String tmpngay = "Ngày ";
      String tmpthem = ">:Kỷ niệm khác; <:Xóa";
      String tmpdoi = "</>: Thay đổi,#1 Nạp ngày hiện tai";
      String tmpxoa = "4/6: Xóa/Nạp ngày DL/ÂL";
      if (CalendarCanvas.asciiMode == 0)
      {
        tmpkyniem = "Ngay ky niem: ";
        tmpnam = "Nam ";
        tmpthang = "Thang ";
        tmpngay = "Ngay ";
        tmpthem = ">:Ky niem khac; <:Xoa";
        tmpdoi = "</>: Thay doi, #1 Nap ngay hien tai";
        tmpxoa = "4/6: Xoa/Nap ngay DL/ÂL";
      }
      g.drawString(tmpkyniem + (this.cardIndex + 1), 2, 0, 20);
      g.drawString(
        CalendarCanvas.removeAccents(this.inputText, 
        CalendarCanvas.asciiMode), 1, 1 * this.lineH, 
        20);
      g.drawString(tmpnam + this.yearText, 1, 2 * this.lineH, 20);
      g.drawString(CalendarCanvas
        .removeAccents(this.yearCanChi, CalendarCanvas.asciiMode), 
        this.width - 2, 2 * this.lineH, 24);
      
      g.drawString(tmpthang + this.monthText, 1, 3 * this.lineH, 20);
      g.drawString(CalendarCanvas
        .removeAccents(this.monthCanChi, CalendarCanvas.asciiMode), 
        this.width - 2, 3 * this.lineH, 24);
      
      g.drawString(tmpngay + this.dayText, 1, 4 * this.lineH, 20);
      g.drawString(this.dayCanChi, this.width - 2, 4 * this.lineH, 24);
      
      g.setColor(0, 255, 255);
      int lLH = this.smallFont.getHeight();
      // The focused row gets a cyan band with black text drawn over the plain text; the cursor
      // after the memo blinks when tick % 5 is 0.
      if (this.editField == 0)
      {
        int cursorX = this.font.stringWidth(this.inputText);
        g.fillRect(0, 1 * this.lineH, this.width, this.lineH);
        g.setColor(0);
        g.drawString(
          CalendarCanvas.removeAccents(this.inputText, 
          CalendarCanvas.asciiMode), 1, 1 * this.lineH, 
          20);
        if (Math.abs(this.tick) % 5 == 0) {
          g.setColor(0, 255, 255);
        } else {
          g.setColor(0);
        }
        g.drawString("|", cursorX + 1, 1 * this.lineH - 1, 20);
        g.setColor(0, 255, 255);
        g.setFont(this.smallFont);
        g.drawString(tmpthem, this.width / 2, this.height - (lLH << 1), 17);
      }
      else
      {
        g.setFont(this.smallFont);
        if (this.editField < 3) {
          g.drawString(tmpdoi, this.width / 2, this.height - (lLH << 1), 17);
        } else {
          g.drawString(tmpxoa, this.width / 2, this.height - (lLH << 1), 17);
        }
      }
      g.setFont(this.font);
      if (this.editField == 1)
      {
        g.fillRect(0, 2 * this.lineH, this.width, this.lineH);
        g.setColor(0);
        g.drawString(tmpnam + this.yearText, 1, 2 * this.lineH, 
          20);
        g.drawString(CalendarCanvas.removeAccents(this.yearCanChi, 
          CalendarCanvas.asciiMode), this.width, 2 * this.lineH, 
          24);
      }
      if (this.editField == 2)
      {
        g.fillRect(0, 3 * this.lineH, this.width, this.lineH);
        g.setColor(0);
        g.drawString(tmpthang + this.monthText, 1, 3 * this.lineH, 
          20);
        g.drawString(CalendarCanvas.removeAccents(this.monthCanChi, 
          CalendarCanvas.asciiMode), this.width, 3 * this.lineH, 
          24);
      }
      if (this.editField == 3)
      {
        g.fillRect(0, 4 * this.lineH, this.width, this.lineH);
        g.setColor(0);
        g.drawString(tmpngay + this.dayText, 1, 4 * this.lineH, 20);
        g.drawString(this.dayCanChi, this.width, 4 * this.lineH, 24);
      }
    }
    if ((!ChonNgay.showAdvice) && (mode != 3)) {
      CalendarCanvas.drawPatternBackground(g);
    }
    if (CalendarCanvas.fullScreen) {
      CalendarCanvas.drawSoftKeys(g, this.backLabel, this.nextLabel, this.height, this.width);
    }
  }
  
  /**
   * Starts from the person's month score (element 2 of monthScore) and adjusts it by the first
   * matching year relation, then by ±15 for dayAdvice keywords, then picks monthAdvice. weekday
   * holds the viewed year's month score. E.g. a personal score of 8, yearElder and a year score of
   * 3 give 8 - 3 - 10 = -5, which selects the hardest advice.
   */
  private void computeScore()
  {
    this.score = 0;
    int[] monthScore = LunarCalendar.monthScore(this.monthIdx, CalendarCanvas.yearStemName);
    int weekday = monthScore[2];
    monthScore = LunarCalendar.monthScore(this.monthIdx, personalStem);
    this.score = monthScore[2];
    this.monthAdvice = "";
    this.ageNote = "";
    if (this.yearElder)
    {
      if (weekday > 0) {
        this.score -= weekday;
      }
      this.score -= 10;
      this.ageNote = "Năm khắc tuổi, bạn phải thận trọng mọi vấn đề trong  cuộc sống";
    }
    else if (this.yearYounger)
    {
      if (weekday < 0) {
        this.score -= weekday;
      }
      this.score += 10;
      this.ageNote = "Tuổi khắc năm, bạn có thể bình tâm, khó có những chuyện xấu ảnh hưởng tới cuộc sống của bạn";
    }
    else if (this.relationB.indexOf("khắc") >= 0)
    {
      if (weekday > 0) {
        this.score -= weekday;
      }
      this.score -= 5;
      this.ageNote = "Năm bàng khắc tuổi, tuy vậy cũng phải đề phòng những bất trắc";
    }
    else if (this.relationA.indexOf("khắc") >= 0)
    {
      if (weekday < 0) {
        this.score -= weekday;
      }
      this.score += 5;
      this.ageNote = "Tuổi bàng khắc năm, cuộc sống dễ chịu";
    }
    else if (this.relationB.indexOf("sinh") >= 0)
    {
      if (weekday > 0) {
        this.score += weekday;
      }
      this.score += 10;
      this.ageNote = "Năm sinh tuổi, cuộc đời thật là tươi đẹp, mọi vấn đề thành đạt như mong đợi nếu luôn cố gắng";
    }
    else if (this.relationA.indexOf("sinh") >= 0)
    {
      if (weekday > 0) {
        this.score -= weekday / 2;
      } else {
        this.score -= 2;
      }
      this.ageNote = "Tuổi sinh năm, làm năng lực có suy giảm, nhưng mọi trở ngại đều vượt qua";
    }
    if (this.dayAdvice.length() > 0)
    {
      if (this.dayAdvice.indexOf("Đại cát") >= 0) {
        this.score += 15;
      }
      if (this.dayAdvice.indexOf("Kỵ với") >= 0) {
        this.score -= 15;
      }
    }
    // Bands: 20 or more, 5 to 19, -4 to 4, and -5 or less.
    if (this.score >= 20) {
      this.monthAdvice = "Tháng này đủ thuận lợi cho bạn tiến hành những công việc quan trọng";
    }
    if ((this.score < 20) && (this.score >= 5)) {
      this.monthAdvice = "Tháng này thuận lợi cho bạn tiến hành những công việc tương đối quan trọng";
    }
    if ((this.score < 5) && (this.score > -5)) {
      this.monthAdvice = "Tháng này không thuận lợi lắm cho bạn tiến hành những công việc quan trọng";
    }
    if (this.score <= -5) {
      this.monthAdvice = "Tháng này rất khó khăn cho bạn tiến hành ngay cả công việc bình thường";
    }
    if (this.dayAdvice.length() > 0) {
      this.monthAdvice = (this.dayAdvice + ", " + this.monthAdvice);
    }
  }
  
  /**
   * Returns {polarity, phase}: yang stems give 1, yin stems -1, and phase is 0 to 3, with two
   * pairs of names sharing a phase. Any other name gives {0, -1}.
   */
  private static int[] stemInfo(String s)
  {
    int polarity = 0;
    int stem = -1;
    if (s.equals("Canh"))
    {
      stem = 0;
      polarity = 1;
    }
    else if ((s.equals("Mậu")) || (s.equals("Bính")))
    {
      stem = 1;
      polarity = 1;
    }
    else if (s.equals("Giáp"))
    {
      stem = 2;
      polarity = 1;
    }
    else if (s.equals("Nhâm"))
    {
      stem = 3;
      polarity = 1;
    }
    else if (s.equals("Tân"))
    {
      stem = 0;
      polarity = -1;
    }
    else if (s.equals("Quý"))
    {
      stem = 1;
      polarity = -1;
    }
    else if (s.equals("Ất"))
    {
      stem = 2;
      polarity = -1;
    }
    else if ((s.equals("Kỷ")) || (s.equals("Đinh")))
    {
      stem = 3;
      polarity = -1;
    }
    return new int[] { polarity, stem };
  }
  
  /**
   * Draws 36 segments of sinTable, each stBeg pixels wide and centred by stPlus, around baseY.
   * Polarity 1 rotates the table left by phase * 9 entries; polarity -1 starts at phase * 9 + 6
   * and runs the table backwards; polarity 0 draws nothing. Colours come from palette[elem] at
   * column (i + tick) mod 5, so the wave shimmers as tick grows.
   */
  private void drawWave(Graphics g, int polarity, int stem, int elem, int baseY)
  {
    int stBeg = this.width / 36;
    int stPlus = (this.width - stBeg * 36) / 2;
    int upper;
    switch (polarity)
    {
    case 1: 
      if (stem == 0)
      {
        for (int i = 0; i < 36; i++)
        {
          g.setColor(this.palette[elem][((i + this.tick) % this.palette.length)]);
          g.drawLine(stPlus + i * stBeg, baseY - this.sinTable[i], stPlus + (i + 1) * stBeg, baseY - this.sinTable[(i + 1)]);
        }
      }
      else
      {
        // E.g. phase 2 gives upper 18: the first 18 segments use entries 18..36, and the last 18
        // wrap to entries 0..18.
        upper = stem * 9;
        for (int i = 0; i < 36 - upper; i++)
        {
          g.setColor(this.palette[elem][((i + this.tick) % this.palette.length)]);
          g.drawLine(stPlus + i * stBeg, baseY - this.sinTable[(i + upper)], stPlus + (i + 1) * stBeg, baseY - this.sinTable[(i + 1 + upper)]);
        }
        for (int i = 0; i < upper; i++)
        {
          g.setColor(this.palette[elem][((i + this.tick) % this.palette.length)]);
          g.drawLine(stPlus + (i + 36 - upper) * stBeg, baseY - 
            this.sinTable[i], stPlus + (i + 36 - upper + 1) * stBeg, baseY - 
            this.sinTable[(i + 1)]);
        }
      }
      break;
    case -1: 
      // The largest upper is 3 * 9 + 6 = 33, so upper - i + 1 reads at most entry 34.
      upper = stem * 9 + 6;
      for (int i = 0; i < upper; i++)
      {
        g.setColor(this.palette[elem][((i + this.tick) % this.palette.length)]);
        g.drawLine(stPlus + i * stBeg, baseY - this.sinTable[(upper - i + 1)], stPlus + (i + 1) * stBeg, baseY - this.sinTable[(upper - i)]);
      }
      for (int i = 36; i > upper; i--)
      {
        g.setColor(this.palette[elem][((i + this.tick) % this.palette.length)]);
        g.drawLine(stPlus + (36 - i + upper) * stBeg, baseY - this.sinTable[i], stPlus + (36 - i + 1 + upper) * stBeg, baseY - this.sinTable[(i - 1)]);
      }
      break;
    }
  }
  
  /**
   * One column per day, width / 23 pixels wide. fromY centres a 50-pixel band under the three
   * legends, e.g. height 320, smallHeight 14 and fontHeight 20 give 42 + 20 + (320 - 166) / 2 =
   * 139; the zero line is at fromY + 25.
   */
  private void drawMainScreen(Graphics g)
  {
    int fontHeight = this.font.getHeight();
    g.setFont(this.font);
    g.setColor(0);
    g.setClip(0, 0, this.width, this.height);
    g.fillRect(0, 0, this.width, this.height);
    int tmpW = this.width / 23;
    int smallHeight = this.smallFont.getHeight();
    g.setFont(this.font);
    g.setColor(0, 255, 255);
    String fortuneTxt = "Chu kỳ sinh học";
    if (this.showHelp) {
      fortuneTxt = "Các phím di chuyền:";
    }
    if (CalendarCanvas.asciiMode == 0) {
      fortuneTxt = CalendarCanvas.removeAccents(fortuneTxt, 0);
    }
    g.drawString(fortuneTxt, this.width / 2, 0, 17);
    int fromY = smallHeight * 3 + fontHeight + (this.height - (
      (smallHeight << 2) + fontHeight * 3 + 50)) / 2;
    if (this.showHelp)
    {
      drawHelp(g);
      return;
    }
    g.setColor(68, 68, 68);
    for (int i = 0; i <= this.width / tmpW / 2; i++) {
      g.drawLine(this.width / 2 + i * tmpW, fromY - 4, this.width / 2 + i * tmpW, fromY + 54);
    }
    for (int i = this.width / tmpW / 2 - 1; i >= -1; i--) {
      g.drawLine(this.width / 2 - i * tmpW, fromY - 4, this.width / 2 - i * tmpW, fromY + 54);
    }
    g.setColor(0, 255, 255);
    // Today marker, shifted by the days between the shown day and today, e.g. a shown day 3 days
    // after today puts it 3 columns left of centre.
    g.drawLine(this.width / 2 - 
      (this.dayOffset - this.baseOffset) * tmpW, fromY - 8, this.width / 2 - 
      (this.dayOffset - this.baseOffset) * tmpW, fromY + 58);
    g.setColor(255, 255, 0);
    g.drawLine(0, fromY + 25, this.width, fromY + 25);
    g.drawLine(this.width / 2, fromY - 4, this.width / 2, fromY + 54);
    g.setFont(this.smallFont);
    g.setColor(255, 0, 0);
    g.drawString(
      CalendarCanvas.removeAccents("- Năng lượng", 
      CalendarCanvas.asciiMode), 1, fontHeight, 20);
    
    drawCurve(g, energyTable, 23, fromY + 25);
    // Current value: the table entry at dayOffset modulo the period, times 5.
    g.drawString(
      "" + energyTable[(this.dayOffset % 23)] * 5, this.width - 5, 
      fontHeight, 24);
    
    g.setColor(0, 255, 0);
    g.drawString(
      CalendarCanvas.removeAccents("- Tình cảm", 
      CalendarCanvas.asciiMode), 1, fontHeight + smallHeight, 20);
    
    drawCurve(g, emotionTable, 28, fromY + 25);
    g.drawString(
      "" + emotionTable[(this.dayOffset % 28)] * 5, 
      this.width - 5, fontHeight + smallHeight, 24);
    g.setColor(255, 255, 255);
    g.drawString(
      CalendarCanvas.removeAccents("- Trí tuệ", 
      CalendarCanvas.asciiMode), 1, (smallHeight << 1) + fontHeight, 20);
    
    drawCurve(g, wisdomTable, 33, fromY + 25);
    g.drawString(
      "" + wisdomTable[(this.dayOffset % 33)] * 5, this.width - 5, 
      fontHeight + (smallHeight << 1), 24);
    
    // Day and month are zero-padded, e.g. 5/3/2001 shows as "05/03/2001".
    String tmdC = "" + this.lunarDay2;
    String tmtC = "" + this.lunarMonth;
    if (this.lunarDay2 < 10) {
      tmdC = "0" + this.lunarDay2;
    }
    if (this.lunarMonth < 10) {
      tmtC = "0" + this.lunarMonth;
    }
    g.setFont(this.font);
    g.drawString(
      CalendarCanvas.removeAccents("Ngày " + tmdC + "/" + tmtC + "/" + 
      this.lunarYear, CalendarCanvas.asciiMode), this.width / 2, fromY + 60, 17);
    if (this.tick < this.width / 4)
    {
      g.setColor(0, 255, 255);
      g.setFont(this.smallFont);
      g.drawString(
        CalendarCanvas.removeAccents("8: Cách dùng phím...", 
        CalendarCanvas.asciiMode), this.width / 2, fromY + 60 + fontHeight, 17);
    }
  }
  
  /**
   * Same layout as drawMainScreen for the altStyle tables, with width / 38 columns so the longer
   * periods fit.
   */
  private void drawIntuitionScreen(Graphics g)
  {
    int fontHeight = this.font.getHeight();
    g.setFont(this.font);
    g.setColor(0);
    g.setClip(0, 0, this.width, this.height);
    g.fillRect(0, 0, this.width, this.height);
    int tmpW = this.width / 38;
    int smallHeight = this.smallFont.getHeight();
    g.setFont(this.font);
    g.setColor(0, 255, 255);
    String fortuneTxt = "Chu kỳ sinh học";
    if (this.showHelp) {
      fortuneTxt = "Các phím di chuyền:";
    }
    if (CalendarCanvas.asciiMode == 0) {
      fortuneTxt = CalendarCanvas.removeAccents(fortuneTxt, 0);
    }
    g.drawString(fortuneTxt, this.width / 2, 0, 17);
    
    int fromY = smallHeight * 3 + fontHeight + (this.height - (
      (smallHeight << 2) + fontHeight * 3 + 50)) / 2;
    if (this.showHelp)
    {
      drawHelp(g);
      return;
    }
    g.setColor(68, 68, 68);
    for (int i = 0; i <= this.width / tmpW / 2; i++) {
      g.drawLine(this.width / 2 + i * tmpW, fromY - 4, this.width / 2 + i * tmpW, fromY + 44 + 10);
    }
    for (int i = this.width / tmpW / 2 - 1; i >= -1; i--) {
      g.drawLine(this.width / 2 - i * tmpW, fromY - 4, this.width / 2 - i * tmpW, fromY + 44 + 10);
    }
    g.setColor(0, 255, 255);
    g.drawLine(this.width / 2 - 
      (this.dayOffset - this.baseOffset) * tmpW, fromY - 4, this.width / 2 - 
      (this.dayOffset - this.baseOffset) * tmpW, fromY + 44 + 10);
    g.setColor(255, 255, 0);
    g.drawLine(0, fromY + 25, this.width, fromY + 25);
    g.drawLine(this.width / 2, fromY - 4, this.width / 2, fromY + 44 + 10);
    g.setFont(this.smallFont);
    g.setColor(255, 0, 0);
    g.drawString(
      CalendarCanvas.removeAccents("- Trực giác", 
      CalendarCanvas.asciiMode), 1, fontHeight, 20);
    
    drawCurve(g, intuitionTable, 38, fromY + 25);
    g.drawString(
      "" + intuitionTable[(this.dayOffset % 38)] * 5, 
      this.width - 5, fontHeight, 24);
    g.setColor(0, 255, 0);
    g.drawString(
      CalendarCanvas.removeAccents("- Thẩm mỹ", 
      CalendarCanvas.asciiMode), 1, fontHeight + smallHeight, 20);
    
    drawCurve(g, aestheticTable, 43, fromY + 25);
    g.drawString(
      "" + aestheticTable[(this.dayOffset % 43)] * 5, 
      this.width - 5, fontHeight + smallHeight, 24);
    g.setColor(255, 255, 255);
    g.drawString(
      CalendarCanvas.removeAccents("- Tâm linh", 
      CalendarCanvas.asciiMode), 1, (smallHeight << 1) + fontHeight, 20);
    
    drawCurve(g, spiritTable, 53, fromY + 25);
    g.drawString(
      "" + spiritTable[(this.dayOffset % 53)] * 5, this.width - 5, 
      fontHeight + (smallHeight << 1), 24);
    
    String tmdC = "" + this.lunarDay2;
    String tmtC = "" + this.lunarMonth;
    if (this.lunarDay2 < 10) {
      tmdC = "0" + this.lunarDay2;
    }
    if (this.lunarMonth < 10) {
      tmtC = "0" + this.lunarMonth;
    }
    g.setFont(this.font);
    g.drawString(
      CalendarCanvas.removeAccents("Ngày " + tmdC + "/" + tmtC + "/" + 
      this.lunarYear, CalendarCanvas.asciiMode), this.width / 2, fromY + 60, 17);
    if (this.tick < this.width / 4)
    {
      g.setColor(0, 255, 255);
      g.setFont(this.smallFont);
      if (CalendarCanvas.asciiMode == 0) {
        g.drawString("8: Cach dung phim...", this.width / 2, fromY + 60 + 
          fontHeight, 17);
      } else {
        g.drawString("8: Cách dùng phím...", this.width / 2, fromY + 60 + 
          fontHeight, 17);
      }
    }
  }
  
  /**
   * Help lines start one row down, under the title, so one row fewer fits, and the scrollbar is
   * offset by lineH.
   */
  private void drawHelp(Graphics g)
  {
    g.setFont(this.font);
    g.setColor(255, 255, 255);
    for (int i = 0; i < this.visibleRows - 1; i++) {
      if ((i + this.scrollPos < this.lines.size()) && (i + this.scrollPos >= 0))
      {
        String content = this.lines.elementAt(i + this.scrollPos).toString();
        content = content.replace(
          '¶', ' ');
        g.drawString(content, 2, this.lineH + this.lineH * i, 20);
      }
    }
    CalendarCanvas.drawScrollbar(g, new int[] { 255, 255, 255 }, new int[] { 0, 0, 255 }, this.scrollPos, this.lines.size(), this.visibleRows - 1, this.width - 2, this.lineH, this.lineH, this.height - this.lineH, 16);
  }
  
  /**
   * Centre column is the shown day, at table index dayOffset % cycle. Every table starts and ends
   * at 0, so the joins at the repeats meet without a jump. All three curves use the same column
   * width, width / 23 or width / 38 with altStyle, so one column is one day. E.g. cycle 23 and
   * dayOffset 30 give index 7: 15 segments to the right and 7 to the left before the repeats.
   */
  private void drawCurve(Graphics g, int[] curve, int cycle, int fromY)
  {
    int tmpW = this.width / 23;
    int rightEnd = 0;
    int step = 0;
    int centerX = this.width / 2;
    if (this.altStyle) {
      tmpW = this.width / 38;
    }
    // from today to the end of the current cycle, then repeat to the right edge
    for (int tmp = this.dayOffset % cycle; tmp <= curve.length - 2; tmp++)
    {
      g.drawLine(centerX + step * tmpW, fromY - curve[tmp], 
        centerX + (step + 1) * tmpW, 
        fromY - curve[(tmp + 1)]);
      rightEnd = (step + 1) * tmpW;
      step++;
    }
    for (int tmp = 0; (tmp <= curve.length - 2) && (centerX + rightEnd + tmp * tmpW <= this.width); tmp++) {
      g.drawLine(centerX + rightEnd + tmp * tmpW, fromY - 
        curve[tmp], centerX + rightEnd + 
        (tmp + 1) * tmpW, fromY - 
        curve[(tmp + 1)]);
    }
    // from today back to the start of the cycle, then repeat to the left edge
    int leftEnd = 0;
    step = 0;
    for (int tmp = this.dayOffset % cycle; tmp > 0; tmp--)
    {
      g.drawLine(centerX - step * tmpW, fromY - curve[tmp], 
        centerX - (step + 1) * tmpW, 
        fromY - curve[(tmp - 1)]);
      leftEnd = -(step + 1) * tmpW;
      step++;
    }
    int tmp = curve.length - 1;
    for (int col = 0; (tmp > 0) && (centerX + leftEnd - col * tmpW >= 0); col++, tmp--) {
      g.drawLine(leftEnd + centerX - col * tmpW, fromY - 
        curve[tmp], leftEnd + centerX - 
        (col + 1) * tmpW, fromY - 
        curve[(tmp - 1)]);
    }
  }
  
  /**
   * Builds lines for modes 0 and 1 with '¶' paragraph marks, '+' headings and '-' items, wrapped
   * to width - 3. An age of 0 or less gives a fixed message and removes the next command. Mode 1
   * needs computeScore to run first.
   */
  private void loadInfoLines()
  {
    if (age <= 0)
    {
      this.lines = CalendarCanvas.wrapText("Lúc này Bạn chưa sinh ra!¶ Bạn chỉ chiêm nghiệm những gì đã và sẽ xảy ra ra về bản thân thôi!", this.font, this.width - 3);
      removeCommand(this.nextCmd);
    }
    else if (mode == 0)
    {
      String genderTxt = "Nam";
      if (this.gender != 0) {
        genderTxt = "Nữ";
      }
      String tmp1 = "+ Sinh ngày " + birthDay + "/" + birthMonth + "/" + 
        birthYear + ".¶ " + 
        "- Ứng với âm lịch là " + "năm " + yearElement + ".¶ - Mệnh: " + 
        genderTxt + "-" + fate + ".¶ - " + 
        this.elementInfo + ".¶ - Tháng " + monthLabel + ".¶ - Ngày " + 
        lunarDay + ", " + dayLabel + ".¶ " + 
        "- Vào giờ " + this.hourText + ".¶ - " + this.hours[1] + ".¶ " + 
        "+ Tới ngày " + CalendarCanvas.day + "/" + CalendarCanvas.month + 
        "/" + CalendarCanvas.year + ", Tuổi (ÂL) là: " + age + " tuổi.¶ + Dự đoán số mệnh:¶ - " + 
        this.fortune + ".¶  ";
      
      String line = "";
      // Gender 0 uses the male reading; any other value uses the female reading, both keyed by age
      // and the cycle index published to ChonNgay.
      if (this.gender == 0) {
        line = LunarCalendar.maleReading(age, ChonNgay.cycleIndex);
      } else {
        line = LunarCalendar.femaleReading(age, ChonNgay.cycleIndex);
      }
      this.lines = CalendarCanvas.wrapText(tmp1 + line + " ", this.font, this.width - 3);
    }
    else if (mode == 1)
    {
      String tmp1 = "";
      if (this.ageNote.length() > 0) {
        tmp1 = "+ " + this.ageNote + ".¶ ";
      } else {
        tmp1 = "+ Năm và tuổi bình thường.¶ ";
      }
      String line3 = "+ Tháng này của năm là " + 
        LunarCalendar.monthFortune(this.monthIdx, CalendarCanvas.leapMonth, 
        CalendarCanvas.yearStemName, false);
      
      String line1 = ", của cá nhân Bạn là " + 
        LunarCalendar.monthFortune(this.monthIdx, CalendarCanvas.leapMonth, 
        personalStem, false);
      
      String line2 = "+ " + this.monthAdvice;
      // The year note is appended to the first paragraph only when compatibility returned text.
      if (this.yearNote.length() > 0) {
        tmp1 = tmp1 + "+ Năm này " + this.yearNote;
      }
      this.lines = CalendarCanvas.wrapText(tmp1 + line3 + " " + line1 + ".¶ " + line2 + ". ", this.font, this.width - 3);
    }
  }
  
  // Accessors used by the timer task.
  static int incrementTick(FortuneCanvas2 canvas)
  {
    // Pre-increment, so the returned value is the new tick.
    return ++canvas.tick;
  }
  
  static int getCanvasWidth(FortuneCanvas2 canvas)
  {
    return canvas.width;
  }
  
  static int resetTick(FortuneCanvas2 canvas, int value)
  {
    canvas.tick = value;
    return value;
  }
}
