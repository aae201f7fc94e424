import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen for "Bói quẻ": casts a hexagram by the Mai Hoa time method from the lunar year, month,
 * day and hour that CalendarCanvas holds when the screen opens, and shows it on one text page.
 */
public final class DivinationCanvas extends Canvas implements CommandListener {

  // Trigram numbers 1..8 of the time method: 1 Càn, 2 Đoài, 3 Ly, 4 Chấn, 5 Tốn, 6 Khảm, 7 Cấn, 8 Khôn.
  static final String[] TRIGRAMS = {"Càn", "Đoài", "Ly", "Chấn", "Tốn", "Khảm", "Cấn", "Khôn"};
  // Lines of each trigram, bit 0 = bottom line, a set bit = yang line. Càn 111, Đoài 011 (top yin), ...
  static final int[] TRIGRAM_LINES = {7, 3, 5, 1, 6, 2, 4, 0};

  // Row = upper trigram, column = lower trigram, both numbered as TRIGRAMS.
  static final String[][] HEXAGRAMS = {
      {"Thuần Càn", "Thiên Trạch Lý", "Thiên Hỏa Đồng Nhân", "Thiên Lôi Vô Vọng", "Thiên Phong Cấu", "Thiên Thủy Tụng", "Thiên Sơn Độn", "Thiên Địa Bĩ"},
      {"Trạch Thiên Quải", "Thuần Đoài", "Trạch Hỏa Cách", "Trạch Lôi Tùy", "Trạch Phong Đại Quá", "Trạch Thủy Khốn", "Trạch Sơn Hàm", "Trạch Địa Tụy"},
      {"Hỏa Thiên Đại Hữu", "Hỏa Trạch Khuê", "Thuần Ly", "Hỏa Lôi Phệ Hạp", "Hỏa Phong Đỉnh", "Hỏa Thủy Vị Tế", "Hỏa Sơn Lữ", "Hỏa Địa Tấn"},
      {"Lôi Thiên Đại Tráng", "Lôi Trạch Quy Muội", "Lôi Hỏa Phong", "Thuần Chấn", "Lôi Phong Hằng", "Lôi Thủy Giải", "Lôi Sơn Tiểu Quá", "Lôi Địa Dự"},
      {"Phong Thiên Tiểu Súc", "Phong Trạch Trung Phu", "Phong Hỏa Gia Nhân", "Phong Lôi Ích", "Thuần Tốn", "Phong Thủy Hoán", "Phong Sơn Tiệm", "Phong Địa Quan"},
      {"Thủy Thiên Nhu", "Thủy Trạch Tiết", "Thủy Hỏa Ký Tế", "Thủy Lôi Truân", "Thủy Phong Tỉnh", "Thuần Khảm", "Thủy Sơn Kiển", "Thủy Địa Tỷ"},
      {"Sơn Thiên Đại Súc", "Sơn Trạch Tổn", "Sơn Hỏa Bí", "Sơn Lôi Di", "Sơn Phong Cổ", "Sơn Thủy Mông", "Thuần Cấn", "Sơn Địa Bác"},
      {"Địa Thiên Thái", "Địa Trạch Lâm", "Địa Hỏa Minh Di", "Địa Lôi Phục", "Địa Phong Thăng", "Địa Thủy Sư", "Địa Sơn Khiêm", "Thuần Khôn"}
  };

  // Verdict of each hexagram, laid out as HEXAGRAMS.
  static final String[][] VERDICTS = {
      {"Cát", "Bình", "Cát", "Bình", "Hung", "Hung", "Hung", "Hung"},
      {"Bình", "Cát", "Bình", "Cát", "Hung", "Hung", "Cát", "Cát"},
      {"Cát", "Hung", "Cát", "Bình", "Cát", "Bình", "Bình", "Cát"},
      {"Cát", "Hung", "Cát", "Bình", "Cát", "Cát", "Bình", "Cát"},
      {"Bình", "Cát", "Cát", "Cát", "Bình", "Bình", "Cát", "Bình"},
      {"Bình", "Bình", "Cát", "Hung", "Bình", "Hung", "Hung", "Cát"},
      {"Cát", "Bình", "Bình", "Bình", "Hung", "Hung", "Bình", "Hung"},
      {"Cát", "Cát", "Hung", "Cát", "Cát", "Bình", "Cát", "Cát"}
  };

  private String backLabel = "Trở về";
  private String title = "Bói quẻ";

  private int width, height;
  private int scrollOffset = 0;
  private int visibleLines = 6;
  private Font font;
  private Vector lines = new Vector();

  private Command backCommand;

  public DivinationCanvas() {
    backCommand = AppUtils.makeCommand(backLabel, false);
    title = CalendarCanvas.removeAccents(title, CalendarCanvas.asciiMode);

    try {
      font = CalendarCanvas.mainFont;
      setFullScreenMode(CalendarCanvas.fullScreen);
      width = getWidth();
      height = getHeight();

      if (!CalendarCanvas.fullScreen) {
        addCommand(backCommand);
        setCommandListener(this);
      }

      // One font line goes to the title. Full screen gives up another for the soft key labels.
      if (CalendarCanvas.fullScreen) visibleLines = height / font.getHeight() - 2;
      else visibleLines = height / font.getHeight() - 1;

      // yearBranch is the lunar year's branch index counted from Dần, so +2 counts it from Tý.
      int y = (CalendarCanvas.yearBranch + 2) % 12 + 1;
      // The lunar month is kept 0-based and the cast wants 1..12; the lunar day is used as it is,
      // 0 for a day without lunar data.
      int m = CalendarCanvas.lunarMonth + 1;
      int d = CalendarCanvas.lunarDay;
      int h = CalendarCanvas.hourBranch + 1;
      // wrapText strips the accents itself when asciiMode is 0.
      lines = CalendarCanvas.wrapText(buildText(y, m, d, h), font, width - 3);
    } catch (Exception e) {
      // A failure leaves lines as the empty Vector it started as.
      e.printStackTrace();
    }
  }

  /**
   * Casts from year-branch number y (Tý = 1), lunar month m, lunar day d and hour-branch number h
   * (Tý = 1). Returns {upper, lower, moving line, changed upper, changed lower}, trigrams numbered
   * 1..8 as TRIGRAMS, moving line 1..6 counted from the bottom.
   */
  static int[] cast(int y, int m, int d, int h) {
    int upper = (y + m + d) % 8;
    if (upper == 0) upper = 8;
    int lower = (y + m + d + h) % 8;
    if (lower == 0) lower = 8;
    int moving = (y + m + d + h) % 6;
    if (moving == 0) moving = 6;

    int upperLines = TRIGRAM_LINES[upper - 1];
    int lowerLines = TRIGRAM_LINES[lower - 1];
    // Lines 1-3 belong to the lower trigram, 4-6 to the upper one.
    if (moving <= 3) lowerLines ^= 1 << (moving - 1);
    else upperLines ^= 1 << (moving - 4);

    // TRIGRAM_LINES holds all eight 3-bit values, so both searches always match and neither result
    // stays 0.
    int changedUpper = 0, changedLower = 0;
    for (int i = 0; i < 8; i++) {
      if (TRIGRAM_LINES[i] == upperLines) changedUpper = i + 1;
      if (TRIGRAM_LINES[i] == lowerLines) changedLower = i + 1;
    }
    return new int[]{upper, lower, moving, changedUpper, changedLower};
  }

  /**
   * Page text (with accents) for the cast of cast(y, m, d, h), or a one-line notice when d is 0
   * (a day without lunar data).
   */
  static String buildText(int y, int m, int d, int h) {
    // Checked before cast, which would otherwise cast from day 0.
    if (d == 0) return "Ngày này không có dữ liệu âm lịch, không lập được quẻ. ";
    int[] q = cast(y, m, d, h);
    // ¶ ends an item; paint and the SMS text turn it into a space.
    String str = "+ Thượng quái: " + TRIGRAMS[q[0] - 1] + ".¶ ";
    str += "+ Hạ quái: " + TRIGRAMS[q[1] - 1] + ".¶ ";
    str += "+ Quẻ chủ: " + HEXAGRAMS[q[0] - 1][q[1] - 1] + ".¶ ";
    str += "+ Hào động: hào " + q[2] + ".¶ ";
    str += "+ Quẻ biến: " + HEXAGRAMS[q[3] - 1][q[4] - 1] + ".¶ ";
    // The verdict is that of the main hexagram, not of the changed one.
    str += "+ Lời đoán: " + VERDICTS[q[0] - 1][q[1] - 1] + ". ";
    return str;
  }

  private void goBack() {
    CalendarCanvas.renderBackground(false);
    Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
  }

  public final void commandAction(Command c, Displayable d) {
    // BACK leaves the screen without calling checkTrial.
    if (c.getCommandType() == Command.BACK) {
      goBack();
      return;
    }
    CalendarCanvas.checkTrial();
  }

  protected final void keyReleased(int keyCode) {}

  protected final void keyPressed(int keyCode) {
    // Every key, the soft keys included, goes through checkTrial before it is handled.
    CalendarCanvas.checkTrial();

    // The size check keeps elementAt(0) from throwing on an empty page.
    if (keyCode == CalendarCanvas.sendKey && lines.size() > 0) {
      // Lines starting with '+' begin a new line, and others rejoin the previous line with a
      // space. This undoes the wrapping.
      String str = title + ":\n" + lines.elementAt(0).toString().replace('¶', ' ').trim();
      for (int i = 1; i < lines.size(); i++) {
        String line = lines.elementAt(i).toString().replace('¶', ' ').trim();
        if (line.length() > 0) {
          if (line.charAt(0) == '+') line = "\n" + line;
          else line = " " + line;
        }
        str += line;
      }
      ChonNgay.showSmsForm(str, this);
      return;
    }

    // In full screen there are no Commands, so the soft keys arrive here as raw key codes. The
    // left one carries the back label; the right one has no label here.
    if (CalendarCanvas.fullScreen && (keyCode == CalendarCanvas.leftSoftKey || keyCode == CalendarCanvas.rightSoftKey)) {
      if (keyCode == CalendarCanvas.leftSoftKey) goBack();
      return;
    }

    // The soft keys have already returned above; getGameAction throws IllegalArgumentException for
    // a code that is not a valid key.
    switch (getGameAction(keyCode)) {
      case UP:
        scrollOffset--;
        if (scrollOffset < 0) scrollOffset = 0;
        repaint(); break;
      case DOWN:
        // Only a page longer than the screen scrolls, so the limit lines.size() - visibleLines is
        // never negative.
        if (lines.size() > visibleLines) {
          scrollOffset++;
          if (scrollOffset > lines.size() - visibleLines) scrollOffset = lines.size() - visibleLines;
        }
        repaint(); break;
    }
  }

  protected final void paint(Graphics g) {
    int fontHeight = font.getHeight();
    g.setFont(font);
    // setClip replaces any clip the repaint came with, so the white fill covers the whole screen.
    g.setClip(0, 0, width, height);
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, width, height);

    g.setColor(0, 0, 255);
    g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    g.setColor(128, 128, 128);
    // The grey rule sits on the last pixel row of the title line.
    g.drawLine(0, fontHeight - 1, width, fontHeight - 1);

    // Text rows start one font line down, below the title and its rule line.
    g.setColor(0);
    // Rows past the end of lines stay blank when the page is shorter than visibleLines.
    for (int i = 0; i < visibleLines; i++) {
      if (i + scrollOffset < lines.size()) {
        Object o = lines.elementAt(i + scrollOffset);
        g.drawString(o.toString().replace('¶', ' '), 2, fontHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
      }
    }
    CalendarCanvas.drawScrollbar(g, new int[]{255, 255, 255}, new int[]{0, 0, 255}, scrollOffset, lines.size(), visibleLines, width - 2, fontHeight, fontHeight, height, 16);

    if (!ChonNgay.showAdvice) CalendarCanvas.drawPatternBackground(g);

    if (CalendarCanvas.fullScreen) {
      CalendarCanvas.drawSoftKeys(g, backLabel, "", height, width);
    }
  }
}
