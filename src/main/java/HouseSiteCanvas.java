/*
 * Shows house-siting results for one person on a MIDP canvas: good and bad facing directions for
 * their birth year and gender, a roof-beam text, and a Lỗ Ban ruler that can be viewed as coloured
 * bands or as a list of measurement ranges. The constructor takes a day and gender from the
 * calendar or from DateCanvas and feeds the day to LunarCalendar. It writes the year data into
 * ChonNgay's static fields and builds the first text page through directionsFor and
 * CalendarCanvas.wrapText. Soft keys or commands call openPage, which steps through four pages,
 * and goBack walks the page counter down until it hands the display back. On the Lỗ Ban page,
 * keyPressed edits the shared state position, rulerRow, rulerType and rulerPage. paint then either
 * draws four ruler bands through segmentAt or renders the lines that buildRulerText produced and
 * markLines tagged with colours.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HouseSiteCanvas extends Canvas implements CommandListener {
  /**
   * selectedRange holds the text before the first ':' of the list line under the cursor, such as
   * "*+84,01-89,25cm", markers included, and the '#' key parses it back into a ruler position.
   * houseGroup is rewritten by directionsFor and must be set before a page's text is assembled.
   */
  private String title = "", selectedRange = "+99999999,99cm:", houseGroup = "";
  /**
   * Wrapped display lines of the current page; markLines strips markers from them in place, and
   * lineColors is kept parallel to it by index.
   */
  private Vector lines = new Vector();
  /**
   * Direction lines from directionsFor, each prefixed with '+'; both text builders read indexes 0
   * to 3.
   */
  private String[] directions = {"", "", "", ""};
  /**
   * step is row 0's coarse move in cm, with 0 meaning single-tick moves; tickWidth is pixels per
   * tick, one tick being a tenth of a cm; rulerRow (0 to 4) picks what the arrows move; cursorLine
   * is the 1-based screen row of the list cursor and selectedIndex its index into lines; maxOffset
   * bounds cursorOffset.
   */
  private int step = 0, tickWidth = 4, rulerRow = 0, cursorLine = 1, selectedIndex = 0, bandHalf = 16, maxOffset = 60;
  /**
   * position is the cm value at the left edge of the ruler, clamped at 0 by moveRuler; rulerStart
   * is set to position plus rulerBase after each move; digit is the tenth shown beside the ruler
   * cursor and wraps 0 to 9; page is the open page, -1 until openPage first runs.
   */
  private int initialDigit = 0, gender = 0, page = -1, position = 0, rulerStart, rulerBase = 2, digit = 0, pixelRemainder = 0;
  /**
   * Twelve labels for the 1,935 M ruler segments, indexed by buildRulerText and by segmentAt's
   * type 3 result; the constructor swaps in an unaccented set when asciiMode is 0.
   */
  private String[] dayNames = {"Kiến, Nguyên cát (chiều dài nhà phải lấy)", "Trừ, Bỏ đi (chiều dài nhà phải lấy)", "Mãn, Đầy đủ (tránh chiều rộng nhà)", "Bình, Phải chăng (tránh chiều rộng nhà)", "Định, Không thay đổi (chiều dài nhà phải lấy)",
                               "Chấp, Bắt lấy (chiều dài nhà phải lấy)", "Phá, Xung sát", "Nguy, Không yên ổn", "Thành, Thành đạt", "Thu, Thu họach lấy (tránh chiều rộng nhà)", "Khai, Sinh khí (chiều dài nhà phải lấy)",
                               "Bế, Tai họa (tránh chiều rộng nhà)"};
  /**
   * Eight segment labels shared by the 40 cm and 42 cm rulers, indexed by segment 0 to 7.
   */
  private String[] palaceNames = {"Tài: Lợi lộc", "Bệnh: Bệnh tật", "Tai: Tai nạn", "Nghĩa: Nhân nghĩa", "Quan: Quan lộc, tiến thân",
                                  "Kiếp: Kiếp sát, khó khăn", "Hại: Tai hại, thoái tài", "Bản: Cung gốc, phục vị"};
  /**
   * Eight segment labels for the 51 cm ruler, indexed by segment 0 to 7.
   */
  private String[] elementNames = {"Quý Nhân: Hành Mộc ~ Tốt", "Hiểm Hoạ: Hành Thổ ~ Xấu", "Thiên Tai: Hành Thổ ~ Xấu", "Thiên Tài: Hành Thủy ~ Tốt",
                                   "Nhân Lộc: Hành Kim ~ Tốt", "Cô Độc: Hành Hoả ~ Xấu", "Thiên Tặc: Hành Hoả ~ Xấu", "Tể Tướng: Hành Thổ ~ Tốt"};
  /**
   * One tag per line: "G" inside a good entry, "B" inside a bad one, "" for neither; paint picks
   * the text colour from it.
   */
  private Vector lineColors = new Vector();
  private String roofBeamText = "";
  private Command backCommand, nextCommand;
  private Font font, smallFont;
  /**
   * cursorOffset is the ruler cursor's distance from screen centre in ticks; rulerType (0 to 3)
   * and rulerPage choose which ranges buildRulerText lists.
   */
  private int rowHeight = 16, cursorOffset = 0, rulerType = 0, rulerPage = 0;
  private int screenWidth = getWidth();
  private int screenHeight = getHeight();
  private int scrollTop;
  /**
   * Rows of list text under the title, recomputed from the font height in the constructor and in
   * openPage.
   */
  private int visibleLines = screenHeight / rowHeight - 1;
  private String genderSuffix = " (Nam)";
  private boolean loBanMode = false;
  /**
   * Static, so the value survives between canvases: reopening the Lỗ Ban page shows whichever view
   * '#' last selected.
   */
  public static boolean showList = true;
  /**
   * Soft-key labels for full-screen mode, where setSoftKeys stores them instead of adding
   * commands; keyPressed opens the page named by rightLabel.
   */
  private String leftLabel = "Trở về", rightLabel = "Xấu";

  /**
   * Any exception during setup is printed and swallowed, leaving fields with whatever values they
   * had reached.
   */
  public HouseSiteCanvas() {
    try {
      this.scrollTop = 0;
      this.font = CalendarCanvas.mainFont;
      this.smallFont = CalendarCanvas.secondaryFont;
      this.setFullScreenMode(CalendarCanvas.fullScreen);
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      // Eight rows per screen; each ruler band is one rowHeight tall because bandHalf is half of
      // it.
      this.rowHeight = this.screenHeight / 8;
      // Half the ticks that fit across the screen: 240 px holds 60 ticks of 4 px, so the cursor
      // moves at most 30 ticks to either side of centre.
      this.maxOffset = this.screenWidth / this.tickWidth / 2;
      // Whole cm between the left edge and the centre: 240 px gives 240/4/20 = 3, and 176 px gives
      // 2.
      this.rulerBase = this.screenWidth / this.tickWidth / 20;
      this.rulerStart = this.rulerBase;
      this.bandHalf = this.rowHeight / 2;
      // Tenths past the rulerStart-th cm at screen centre. For 176 px: (88 - 2*10*4)/4 = 2, with
      // pixelRemainder 8 % 4 = 0; for 240 px both come out 0.
      this.initialDigit = (this.screenWidth / 2 - (this.rulerStart * 10 * this.tickWidth)) / this.tickWidth;
      this.digit = this.initialDigit;
      this.pixelRemainder = (this.screenWidth / 2 - (this.rulerBase * 10 * this.tickWidth)) % this.tickWidth;
      this.visibleLines = (this.screenHeight / this.font.getHeight()) - 1;
      this.setSoftKeys("Trở về", "Xấu");
      int dayNumber;
      // cursorIndex 0 uses the owner's stored birth day and gender; any other value takes
      // DateCanvas's day with ChonNgay's gender.
      if (ChonNgay.cursorIndex == 0) {
        dayNumber = CalendarCanvas.birthDayNumber;
        this.gender = CalendarCanvas.ownerGender;
      }
      else {
        dayNumber = DateCanvas.julianDay;
        this.gender = ChonNgay.gender;
      }
      // setDate has to come first: the lines below read the year stem, branch and solar year it
      // computes.
      LunarCalendar.setDate(dayNumber);
      // These static fields are read later by openPage for its titles and by directionsFor, whose
      // age lookup uses cycleIndex.
      ChonNgay.ownerLabel = LunarCalendar.yearCanChi;
      ChonNgay.birthYear = LunarCalendar.solarYear;
      ChonNgay.cycleIndex = LunarCalendar.canChiIndex(LunarCalendar.yearStemIndex, LunarCalendar.yearBranchIndex);
      if (this.gender == 1) this.genderSuffix = " (Nữ)";

      this.title = "Hướng tốt " + ChonNgay.ownerLabel + this.genderSuffix + ":";
      // Falls back to an abbreviated prefix when the full title is wider than the screen.
      if (this.font.stringWidth(title) > this.screenWidth) this.title = "H.tốt " + ChonNgay.ownerLabel + this.genderSuffix + ":";

      this.roofBeamText = LunarCalendar.roofBeamText(LunarCalendar.yearStemIndex, LunarCalendar.yearBranchIndex);
      // directionsFor also sets houseGroup, so it has to run before tmp is assembled below; sex 0
      // asks for the good directions.
      this.directions = directionsFor(ChonNgay.birthYear, 0);

      // The '¶' after the group line ends that entry, so markLines resets its colour counters
      // there and paint blanks it out.
      String tmp = "Bát Trạch cung " + houseGroup + ".\u00B6 " + this.directions[0] + " " + this.directions[1] + " " + this.directions[2] + " " + this.directions[3] + " ";
      // asciiMode 0 replaces the title and all three label tables with unaccented text; tmp is
      // left as built.
      if (CalendarCanvas.asciiMode == 0) {
        this.title = CalendarCanvas.removeAccents(this.title, CalendarCanvas.asciiMode);
        this.dayNames = new String[] {"Kien, Nguyen cat (chieu dai nha nen lam)", "Tru, Bo di (chieu dai nha nen lam)",
                                      "Man, Day du (tranh be rong nha)", "Binh, Phai chang (tranh be rong nha)", "Dinh, Khong thay doi (chieu dai nha nen lam)",
                                      "Chap, Bat lay (chieu dai nha nen lam)", "Pha, Xung sat", "Nguy, Khong yen on", "Thanh, Thanh dat",
                                      "Thu, Thu hoach lay (tranh be rong nha)", "Khai, Sinh khi (chieu dai nha nen lam)",
                                      "Be, Tai hoa (tranh be rong nha)"};
        this.palaceNames = new String[] {"Tai: Loi loc", "Benh: Benh tat", "Tai: Tai nan", "Nghia: Nhan nghia", "Quan: Quan loc, tien than",
                                         "Kiep: Kiep sat, kho khan", "Hai: Tai hai, thoai tai", "Bon: Cung goc, phuc vi"};
        this.elementNames = new String[] {"Quy Nhan: Hanh Moc ~ Tot", "Hiem Hoa: Hanh Tho ~ Xau", "Thien tai: Hanh Tho ~ Xau", "Thien Tai: Hanh Thuy ~ Tot",
                                          "Nhan Loc: Hanh Kim ~ Tot", "Co Doc: Hanh Hoa ~ Xau", "Thien Tac: Hanh Hoa ~ Xau", "Te Tuong: Hanh Tho ~ Tot"};
      }
      // Wrapped to the screen width less a 3-pixel margin, the width every rewrap in this class
      // uses.
      this.lines = CalendarCanvas.wrapText(tmp, this.font, this.screenWidth - 3);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Strips the '*' (good) and '#' (bad) markers and records a colour tag per line.
  private void markLines() {
    // good and bad are not reset per line, so continuation lines of one wrapped entry keep the tag
    // of its first line until a line holding '¶' closes the entry.
    int good = 0, bad = 0;
    // Keeps the selection inside the list; the list needs at least one line for elementAt below.
    if (this.selectedIndex > lines.size() - 1) this.selectedIndex = lines.size() - 1;
    String first = lines.elementAt(this.selectedIndex).toString();
    int colon = first.indexOf(":");
    // selectedRange is read before the loop strips markers, so it may still begin with '*' or '#';
    // the '#' key handler removes them.
    if (colon > 0) this.selectedRange = first.substring(0, colon);
    this.lineColors = new Vector();
    for (int i = 0; i < lines.size(); i++) {
      String s = lines.elementAt(i).toString();
      // Tests run on the unmodified s, so a marker is counted here even though the stored line is
      // replaced.
      if (s.indexOf("*") >= 0) {
        good++;
        this.lines.setElementAt(s.replace('*', ' ').trim(), i);
      }
      if (s.indexOf("#") >= 0) {
        bad++;
        this.lines.setElementAt(s.replace('#', ' ').trim(), i);
      }
      // A line gets "G" once a good marker has been seen in the current entry, "B" once a bad one
      // has, and "" when neither has.
      if (good > 0) this.lineColors.addElement("G");
      if (bad > 0) this.lineColors.addElement("B");
      if ( (good + bad) == 0) this.lineColors.addElement("");
      // The reset comes after tagging, so the line that ends an entry still carries its entry's
      // tag.
      if (s.indexOf("\u00B6") >= 0) {
        good = 0;
        bad = 0;
      }
    }
  }

  /**
   * keyPressed passes +1 for LEFT and -1 for RIGHT; a positive direction moves position forward
   * or, in tick mode, moves the cursor one tick left.
   */
  private void moveRuler(int direction) {
    switch (this.rulerRow) {
      case 0:
        // With a step set, row 0 shifts the scale by step cm: step 100 from position 84 with
        // direction -1 gives -16, clamped to 0.
        if (step > 0) {
          position += (step * direction);
          if (position < 0) position = 0;
          this.rulerStart = position + rulerBase;
        }
        else {
          // Step 0 leaves the scale still and moves the cursor one tick, wrapping the tenth digit
          // so that one tick left of 0 shows 9. cursorOffset stays within -maxOffset to
          // maxOffset-1.
          if (direction > 0 && this.cursorOffset > -this.maxOffset) {
            this.cursorOffset--;
            this.digit--;
            if (digit < 0) digit = 9;
          }
          if (direction < 0 && this.cursorOffset < this.maxOffset - 1) {
            this.cursorOffset++;
            digit++;
            if (digit > 9) digit = 0;
          }
        }
        break;
      case 1:
        // Rows 1 to 4 move the scale by one unit of their band's ruler: 5, 42 and 51 cm, then 193
        // cm for the 1,935 M ruler.
        this.position += (direction * 5);
        if (position < 0) this.position = 0;
        this.rulerStart = this.position + rulerBase;
        break;
      case 2:
        this.position += (direction * 42);
        if (position < 0) this.position = 0;
        this.rulerStart = this.position + rulerBase;
        break;
      case 3:
        this.position += (direction * 51);
        if (position < 0) this.position = 0;
        this.rulerStart = this.position + rulerBase;
        break;
      case 4:
        // Integer division truncates toward zero, so both directions move 193 cm: 1935/10 = 193
        // and -1935/10 = -193.
        this.position += (direction * 1935 / 10);
        if (position < 0) this.position = 0;
        this.rulerStart = this.position + rulerBase;
        break;
    }
  }

  /**
   * Releases need no handling; each key acts on press.
   */
  @Override
  protected final void keyReleased(int keyCode) {

  }

  @Override
  protected final void keyPressed(int keyCode) {
    // checkTrial runs before any key is handled, as it does in commandAction.
    CalendarCanvas.checkTrial();
    // The send key hands the current page to an SMS form instead of acting on the view: the title,
    // then each line with '¶' turned into a space.
    if (keyCode == CalendarCanvas.sendKey) {
      String s = "";
      if (lines.size() > 0) {
        s = this.title + "\n";
        for (int i = 0; i < lines.size(); i++) {
          String c = lines.elementAt(i).toString();
          c = c.replace('¶', ' ');
          if (c.length() > 0) {
            // Lines opening with '+' start an entry, since markLines has already trimmed off any
            // '*' or '#'; each entry begins a new line of the message while wrapped continuations
            // are joined with a space.
            if (c.charAt(0) == '-' || c.charAt(0) == '+') c = "\n" + c;
            else
                c = " " + c;
          }
          s = s + c;
        }
      }
      ChonNgay.showSmsForm(s, this);
      return;
    }
    // In full-screen mode there are no commands, so the soft keys stand in for them: left goes
    // back and right opens the page its label names.
    if (CalendarCanvas.fullScreen && (keyCode == CalendarCanvas.leftSoftKey || keyCode == CalendarCanvas.rightSoftKey)) {
      if (keyCode == CalendarCanvas.leftSoftKey) {
        goBack();
        return;
      }
      // rightLabel is stored accented, e.g. "Xấu", so accents are removed to get the name openPage
      // compares, "Xau".
      this.openPage(CalendarCanvas.removeAccents(this.rightLabel, 0));
      return;
    }
    switch (keyCode) {
      case 35: // '#': switches between the ruler and the list
        // '#' acts only on the Lỗ Ban page; elsewhere it just repaints.
        if (this.loBanMode) {
          System.gc();
          Runtime.getRuntime().gc();
          showList = !showList;
          if (showList) {
            // Going to the list, the ruler row picks the list type and position picks the page,
            // each page one ruler length: position 100 on row 2 gives page 100/42 = 2, whose first
            // range starts at 84,01 cm. A row 4 page spans 12 × 1,935 M = 2322 cm.
            if (rulerRow <= 1) {
              rulerPage = position / 40;
              rulerType = 0;
            }
            if (rulerRow == 2) {
              rulerPage = position / 42;
              rulerType = 1;
            }
            if (rulerRow == 3) {
              rulerPage = position / 51;
              rulerType = 2;
            }
            if (rulerRow == 4) {
              rulerPage = position / 2322;
              rulerType = 3;
            }
            lines = CalendarCanvas.wrapText(this.buildRulerText(rulerType, rulerPage), this.font, this.screenWidth - 3);
            markLines();
            cursorLine = 2;
            scrollTop = 0;
            scrollUp();
          }
          else {
            // Going to the ruler, the start of the selected range becomes the position:
            // "*+84,01-89,25cm" becomes "84,01-89,25cm", the part before '-' is "84,01" and the
            // whole cm before ',' give 84.
            selectedRange = selectedRange.replace('+', ' ').replace('*', ' ').replace('#', ' ').trim();
            int dash = selectedRange.indexOf("-");
            String s = "";
            int fallback = 0;
            if (dash >= 0) {
              String from = selectedRange.substring(0, dash);
              int comma = from.indexOf(",");
              if (comma >= 0) {
                s = from.substring(0, comma);
                String fraction = from.substring(comma + 1, from.length());
                // The 1,935 M list reads metres with three decimals, so its first two decimals are
                // appended to reach cm: "1,936" yields "193".
                if (rulerType == 3) {
                  s = s + fraction.substring(0, 2);
                  fraction.substring(2);
                }
              }
            }
            // The list type also picks the ruler row to return to and a fallback position at the
            // start of the current page, in cm.
            if (rulerType == 0) {
              fallback = rulerPage * 40;
              this.rulerRow = 1;
            }
            if (rulerType == 1) {
              fallback = rulerPage * 42;
              this.rulerRow = 2;
            }
            if (rulerType == 2) {
              fallback = rulerPage * 51;
              this.rulerRow = 3;
            }
            if (rulerType == 3) {
              fallback = rulerPage * 2322;
              this.rulerRow = 4;
            }

            // When s is empty because no '-' or ',' was found, parseInt throws and the page start
            // is used.
            try {
              this.position = Integer.parseInt(s);
            }
            catch (Exception e) {
              this.position = fallback;
            }

            this.rulerStart = position + rulerBase;
          }
        }
        this.repaint();
        return;
      case 42: // '*': changes the step on the ruler or the ruler type in the list
        if (this.loBanMode) {
          if (!showList) {
            // On the ruler the step cycles 0, 1, 10, 100, 1000, 5000, 10000 cm and back to 0; any
            // other value also goes back to 0.
            if (this.step == 0) step = 1;
            else if (step == 1) step = 10;
            else if (step == 10) step = 100;
            else if (step == 100) step = 1000;
            else if (step == 1000) step = 5000;
            else if (step == 5000) step = 10000;
            else step = 0;
          } else {
            // In the list '*' moves to the next of the four ruler types with rulerPage unchanged,
            // then puts the cursor back on the first entry.
            scrollTop = 0;
            this.rulerType++;
            if (this.rulerType > 3) this.rulerType = 0;
            lines = CalendarCanvas.wrapText(this.buildRulerText(rulerType, rulerPage), this.font, this.screenWidth - 3);
            markLines();
            cursorLine = 2;
            scrollTop = 0;
            scrollUp();
          }
        }
        this.repaint();
        return;

      case 53: // '5': back to zero
        // On the ruler '5' clears position, cursor offset, page and digit; in the list it shows
        // page 0 and leaves cursorLine as it was.
        if (!showList) {
          position = 0;
          this.rulerStart = position + rulerBase;
          this.cursorOffset = 0;
          rulerPage = 0;
          digit = initialDigit;
          this.repaint();
        }
        else if (this.loBanMode) {
          rulerPage = 0;
          lines = CalendarCanvas.wrapText(this.buildRulerText(rulerType, rulerPage), this.font, this.screenWidth - 3);
          markLines();
          this.repaint();
        }
        break;
    }
    // Keys handled above without returning, such as '5', also reach this switch through their game
    // action.
    int act = getGameAction(keyCode);
    switch (act) {
      case Canvas.UP:
        if (loBanMode && showList) {
          scrollUp();
          break;
        }
        // Outside the list, UP scrolls the text one line and, on the ruler, moves the row marker
        // up, wrapping from 0 to 4.
        scrollTop--;
        if (scrollTop < 0) scrollTop = 0;
        if (loBanMode && !showList) {
          this.rulerRow--;
          if (this.rulerRow < 0) rulerRow = 4;
        }
        break;
      case Canvas.LEFT:
        // key '4' is left to the number keys
        if (keyCode != 52 && loBanMode) {
          // On the ruler LEFT moves through moveRuler(1); in the list it shows the previous page,
          // stopping at page 0.
          if (!showList) {
            moveRuler(1);
            break;
          }
          rulerPage--;
          if (rulerPage < 0) rulerPage = 0;
          lines = CalendarCanvas.wrapText(this.buildRulerText(rulerType, rulerPage), this.font, this.screenWidth - 3);
          markLines();
        }
        break;
      case Canvas.RIGHT:
        // key '6' is left to the number keys
        if (keyCode != 54 && loBanMode) {
          if (!showList) {
            moveRuler( -1);
            break;
          }
          // rulerPage has no upper bound, so RIGHT keeps producing higher ranges.
          rulerPage++;
          lines = CalendarCanvas.wrapText(this.buildRulerText(rulerType, rulerPage), this.font, this.screenWidth - 3);
          markLines();
        }
        break;
      case Canvas.DOWN:
        if (loBanMode && showList) {
          scrollDown();
          break;
        }
        // Scrolling stops once the last line reaches the bottom row: scrollTop is held at most
        // lines.size() - visibleLines.
        if (lines.size() > visibleLines) {
          scrollTop++;
          if (scrollTop > lines.size() - visibleLines) scrollTop = lines.size() - visibleLines;
        }
        if (loBanMode && !showList) {
          this.rulerRow++;
          if (this.rulerRow > 4) rulerRow = 0;
        }
        break;
      case Canvas.FIRE:
        // On devices where '5' maps to FIRE this returns without the final repaint; the '5' branch
        // above has already repainted wherever it changed state.
        if (keyCode == 53) return;
        break;
    }
    if (loBanMode && !showList && this.rulerStart < 3) {
      this.rulerStart = rulerBase;
    }
    this.repaint();
  }

  // Moves the cursor up to the previous line starting a range ('+').
  private void scrollUp() {
    // Nothing to do when the cursor already sits on the first line of the list.
    if (cursorLine + scrollTop <= 1) return;
    String s = "";
    do {
      // cursorLine is the 1-based screen row; stepping above row 1 scrolls the view up one line
      // instead.
      this.cursorLine--;
      if (cursorLine <= 0) {
        cursorLine = 1;
        scrollTop--;
      }
      // Maps the screen row back to a list index: scrollTop 3 and cursorLine 2 give index 4. The
      // loop ends on the first line containing '+', the start of an entry, or at index 0.
      selectedIndex = scrollTop + cursorLine - 1;
      if (selectedIndex < 0) {
        selectedIndex = 0;
        break;
      }
      s = lines.elementAt(selectedIndex).toString();
    } while (s.indexOf("+") < 0);
    // The range text before the first ':' is what paint's underline measures and what '#' parses.
    int colon = s.indexOf(":");
    if (colon > 0) this.selectedRange = s.substring(0, colon);
  }

  // Moves the cursor down to the next line starting a range ('+').
  private void scrollDown() {
    // Nothing to do when the cursor is on or next to the last line.
    if (cursorLine + scrollTop > lines.size() - 2) return;
    String s = "";
    do {
      this.cursorLine++;
      // The cursor's row stays at most visibleLines - 1; past it the view scrolls down one line
      // instead.
      if (cursorLine > visibleLines - 1) {
        cursorLine--;
        scrollTop++;
      }
      selectedIndex = scrollTop + cursorLine - 1;
      // Stops on the next line with '+' or clamps to the last line, keeping s from the previous
      // step.
      if (selectedIndex > lines.size() - 1) {
        selectedIndex = lines.size() - 1;
        break;
      }
      s = lines.elementAt(selectedIndex).toString();
    } while (s.indexOf("+") < 0);
    int colon = s.indexOf(":");
    if (colon > 0) this.selectedRange = s.substring(0, colon);
  }

  // MIDP ignores removeCommand(null), which setSoftKeys relies on before any command exists;
  // MicroEmulator throws on it, so the null is dropped here.
  public void removeCommand(Command cmd) {
    if (cmd != null) super.removeCommand(cmd);
  }

  /**
   * Without full screen, old commands are removed and one is added per non-empty label, with this
   * canvas as listener; in full screen the labels are only stored for drawSoftKeys and keyPressed.
   */
  private void setSoftKeys(String back, String next) {
    this.removeCommand(nextCommand);
    this.removeCommand(backCommand);
    if (!CalendarCanvas.fullScreen) {
      if (next.length() > 0) {
        nextCommand = AppUtils.makeCommand(next, true);
        this.addCommand(nextCommand);
      }
      if (back.length() > 0) {
        backCommand = AppUtils.makeCommand(back, false);
        this.addCommand(backCommand);
      }
      this.setCommandListener(this);
      return;
    }
    rightLabel = next;
    leftLabel = back;
  }

  /**
   * Shows the page named by label: "Tot" (page 0), "Xau" (1), "Don tay" (2) or "Lo Ban" (3). Each
   * sets the right soft key to the next page's name, so right cycles Tốt, Xấu, Đòn tay, Lỗ Ban and
   * back to Tốt. Accents are stripped so both command labels and stored soft-key labels match.
   */
  private void openPage(String label) {
    this.scrollTop = 0;
    // Each page starts scrolled to the top and outside Lỗ Ban mode; only the Lỗ Ban branch
    // switches that mode on.
    this.visibleLines = (this.screenHeight / this.font.getHeight()) - 1;
    String c = CalendarCanvas.removeAccents(label, 0);
    this.loBanMode = false;
    if (c.equals("Tot")) {
      page = 0;
      this.title = "Hướng tốt " + ChonNgay.ownerLabel + genderSuffix + ":";
      if (this.font.stringWidth(title) > this.screenWidth) this.title = "H.tốt " + ChonNgay.ownerLabel + genderSuffix + ":";
      directions = directionsFor(ChonNgay.birthYear, 0);
      setSoftKeys("Trở về", "Xấu");
    }
    if (c.equals("Xau")) {
      page = 1;
      this.title = "Hướng xấu " + ChonNgay.ownerLabel + genderSuffix + ":";
      if (this.font.stringWidth(title) > this.screenWidth) this.title = "H.xấu " + ChonNgay.ownerLabel + genderSuffix + ":";
      // Sex 3 makes directionsFor keep the other four meanings instead of the first four.
      directions = directionsFor(ChonNgay.birthYear, 3);
      setSoftKeys("Trở về", "Đòn tay");
    }
    if (c.equals("Don tay")) {
      page = 2;
      this.title = "Chọn số đòn tay mái nhà:";
      if (this.font.stringWidth(title) > this.screenWidth) this.title = "Đòn tay mái nhà:";
      if (CalendarCanvas.asciiMode == 0) this.title = CalendarCanvas.removeAccents(this.title, 0);
      // The roof-beam text was computed once in the constructor; this page only rewraps it.
      this.lines = CalendarCanvas.wrapText(this.roofBeamText + ". ", this.font, this.screenWidth - 3);
      this.markLines();
      setSoftKeys("Trở về", "Lỗ Ban");
      this.repaint();
      return;
    }
    if (c.equals("Lo Ban")) {
      page = 3;
      // One more row is held back on this page for the footer of key hints that paint draws.
      this.visibleLines = (this.screenHeight / this.font.getHeight() - 2);
      this.title = "Chọn kích thước Lỗ Ban cho nhà:";
      if (this.font.stringWidth(title) > this.screenWidth) this.title = "Kích thước Lỗ Ban nhà:";
      if (CalendarCanvas.asciiMode == 0) this.title = CalendarCanvas.removeAccents(this.title, 0);
      this.loBanMode = true;
      if (this.loBanMode) {
        // If the ruler view was last shown, lines keep the previous page's text until '#' switches
        // to the list.
        if (showList) {
          lines = CalendarCanvas.wrapText(this.buildRulerText(rulerType, rulerPage), this.font, this.screenWidth - 3);
        }
        markLines();
        cursorLine = 2;
        scrollTop = 0;
        scrollUp();
      }
      setSoftKeys("Trở về", "Tốt");
      this.repaint();
      return;
    }
    // Only the Tốt and Xấu pages reach here; they share this layout, built after directionsFor has
    // refreshed houseGroup.
    String tmp = "Bát Trạch cung " + houseGroup + ".\u00B6 " + this.directions[0] + " " + this.directions[1] + " " + this.directions[2] + " " + this.directions[3] + " ";
    if (CalendarCanvas.asciiMode == 0) {
      this.title = CalendarCanvas.removeAccents(this.title, 0);
    }
    this.lines = CalendarCanvas.wrapText(tmp, this.font, this.screenWidth - 3);
    markLines();
    this.repaint();
  }

  /**
   * Steps page back by one and reopens the page before it. The constructor leaves page at -1, so
   * going back from the first view, or from page 0, leaves this canvas.
   */
  private void goBack() {
    this.page--;
    if (this.page >= 0) {
      if (this.page == 0) {
        openPage("Tot");
        return;
      }
      if (this.page == 1) {
        openPage("Xau");
        return;
      }
      if (this.page == 2) {
        openPage("Don tay");
        return;
      }
    }
    // The label tables are dropped when control leaves this canvas.
    elementNames = null;
    palaceNames = null;
    dayNames = null;

    // When cursorIndex is 1 the display returns to DateCanvas's active canvas; otherwise the
    // calendar background is redrawn before the calendar's current screen is shown.
    if (ChonNgay.cursorIndex == 1) {
      Display.getDisplay(ChonNgay.instance).setCurrent(DateCanvas.activeCanvas);
      return;
    }
    CalendarCanvas.renderBackground(false);
    Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
  }

  /**
   * BACK-type commands walk the pages back; any other command opens the page its label names, the
   * same path the full-screen right soft key takes.
   */
  public final void commandAction(Command c, Displayable d) {
    CalendarCanvas.checkTrial();
    if (c.getCommandType() == Command.BACK) {
      goBack();
    }
    else {
      String label = c.getLabel();
      openPage(label);
    }
  }

  /**
   * Builds one page of a ruler as a single string of entries shaped "marker start-end unit:
   * label.¶ ". Types 0 to 2 count in hundredths of a cm, eight segments of 5, 5.25 and 6.38 cm;
   * type 3 counts in mm, twelve segments of 1935 mm. The marker is '*+' for a good segment, '#+'
   * for a bad one and '+' otherwise, and markLines turns it into a colour tag.
   */
  private String buildRulerText(int type, int page) {
    String a = "";
    String cs, ck;
    String sM;
    switch (type) {
      case 0:
        // A page of the 40 cm ruler spans 4000 hundredths; page 0, i = 1 gives start 501 and end
        // 1000, written "#+5,01-10,00cm".
        long D = page * 4000;
        for (int i = 0; i < 8; i++) {
          sM = "#+";
          if (i == 0 || i == 3 || i == 4 || i == 7) sM = "*+";
          cs = "" + (i * 500 + D + 1L);
          ck = "" + ( (i + 1) * 500 + D);
          // Padding keeps at least three digits before the comma goes in: start 1 becomes "001",
          // then "*+0,01"; with only "1" the comma would cut into the marker.
          if (cs.length() <= 2) cs = "00" + cs;
          cs = sM + cs;
          cs = cs.substring(0, cs.length() - 2) + "," + cs.substring(cs.length() - 2, cs.length());
          // End values here are at least 500, so they need no padding.
          ck = ck.substring(0, ck.length() - 2) + "," + ck.substring(ck.length() - 2, ck.length());
          a += cs + "-" + ck + "cm: Cung " + palaceNames[i] + ".\u00B6 ";
        }
        break;
      case 1:
        D = page * 4200;
        for (int i = 0; i < 8; i++) {
          sM = "#+";
          if (i == 0 || i == 3 || i == 4 || i == 7) sM = "*+";
          cs = "" + (i * 525 + D + 1L);
          ck = "" + ( (i + 1) * 525 + D);
          if (cs.length() <= 2) cs = "00" + cs;
          cs = sM + cs;
          cs = cs.substring(0, cs.length() - 2) + "," + cs.substring(cs.length() - 2, cs.length());
          ck = ck.substring(0, ck.length() - 2) + "," + ck.substring(ck.length() - 2, ck.length());
          a += cs + "-" + ck + "cm: Cung " + palaceNames[i] + ".\u00B6 ";
        }
        break;
      case 2:
        // The 51 cm ruler labels its segments from elementNames instead of palaceNames.
        D = page * 5100;
        for (int i = 0; i < 8; i++) {
          sM = "#+";
          if (i == 0 || i == 3 || i == 4 || i == 7) sM = "*+";
          cs = "" + (i * 638 + D + 1L);
          ck = "" + ( (i + 1) * 638 + D);
          if (cs.length() <= 2) cs = "00" + cs;
          cs = sM + cs;
          cs = cs.substring(0, cs.length() - 2) + "," + cs.substring(cs.length() - 2, cs.length());
          ck = ck.substring(0, ck.length() - 2) + "," + ck.substring(ck.length() - 2, ck.length());
          a += cs + "-" + ck + "cm: Cung " + elementNames[i] + ".\u00B6 ";
        }
        break;
      case 3:
        // A page of the 1,935 M ruler spans 23220 mm; values get three decimals, so page 0, i = 0
        // reads "*+0,001-1,935M".
        D = page * 23220;
        String prefix = "Trực ";
        if (CalendarCanvas.asciiMode == 0) prefix = "Truc ";
        for (int i = 0; i < 12; i++) {
          sM = "+";
          // Segments 6, 7 and 8 keep a bare '+' and so get no colour tag.
          if (i == 0 || i == 1 || i == 4 || i == 5 || i == 10) sM = "*+";
          if (i == 2 || i == 3 || i == 9 || i == 11) sM = "#+";
          cs = "" + (i * 1935 + D + 1L);
          ck = "" + ( (i + 1) * 1935 + D);
          // Four-digit minimum for the three-decimal format: start 1 becomes "0001".
          if (cs.length() <= 3) cs = "000" + cs;
          cs = sM + cs;
          cs = cs.substring(0, cs.length() - 3) + "," + cs.substring(cs.length() - 3, cs.length());
          ck = ck.substring(0, ck.length() - 3) + "," + ck.substring(ck.length() - 3, ck.length());
          a += cs + "-" + ck + "M: " + prefix + dayNames[i] + ".\u00B6 ";
        }
        break;
    }
    return a;
  }

  // Returns the segment index of a ruler type for a position in cm plus tenths.
  private static int segmentAt(int type, int value, int tenth) {
    // c starts at -1, returned for a type outside 0 to 3; inside the loops each miss sets the last
    // segment index, so a value past every tested boundary falls into the final segment.
    int c = -1;
    int X, Y;
    // Type 0 works in whole cm within its 40 cm cycle and ignores tenth: 37 cm gives 37 % 40 = 37,
    // past 35, so segment 7.
    int mo = value % 40;

    if (type == 0) {
      for (int i = 0; i <= 6; i++) {
        X = i * 5;
        Y = 5 * (i + 1);
        if (mo >= X && mo < Y) {
          c = i;
          break;
        }
        else
            c = 7;
      }
    }
    else if (type == 1) {
      // Types 1 and 2 work in tenths within the cycle: cm 11 with tenth 3 gives 113, and the 42 cm
      // boundaries 0, 52, 105, 157, 210, 262, 315 put it in segment 2.
      value = value % 42 * 10 + tenth;

      for (int i = 0; i <= 6; i++) {
        X = i * 525 / 10;
        Y = 525 * (i + 1) / 10;
        if (value >= X && value < Y) {
          c = i;
          break;
        }
        else
            c = 7;
      }
    }
    else if (type == 2) {
      // After integer division the 51 cm boundaries are 0, 63, 127, 191, 255, 319 and 382.
      value = value % 51 * 10 + tenth;

      for (int i = 0; i <= 6; i++) {
        X = i * 638 / 10;
        Y = 638 * (i + 1) / 10;
        if (value >= X && value < Y) {
          c = i;
          break;
        }
        else
            c = 7;
      }
    }
    else if (type == 3) {
      // Type 3 uses a 2322 cm cycle counted in tenths, split into eleven 1935-tenth segments and a
      // last one from 21285 up.
      value = value * 10 % 23220 + tenth;

      for (int i = 0; i <= 10; i++) {
        X = i * 1935;
        Y = 1935 * (i + 1);
        if (value >= X && value < Y) {
          c = i;
          break;
        }
        else
            c = 11;
      }
    }
    return c;
  }

  /**
   * Draws either the ruler bands or the text page over the shared background; the ruler branch
   * returns early after drawing its own header and soft keys.
   */
  protected final void paint(Graphics g) {
    String footer = "";
    int fh = this.font.getHeight();
    // Anchor 20 is TOP|LEFT, 17 TOP|HCENTER and 24 TOP|RIGHT in the MIDP Graphics constants used
    // throughout.
    if (CalendarCanvas.offscreen != null) g.drawImage(CalendarCanvas.offscreen, 0, 0, 20);
    else
        CalendarCanvas.fillBackground(g, this.screenWidth, this.screenHeight, CalendarCanvas.bgColor);

    if (this.loBanMode) {
      if (!showList) {
        int label = 0;
        // top of the first ruler band
        int top = (screenHeight - rowHeight * 5 - fh * 3) / 2 + (fh << 1) + rowHeight;
        // Ten extra ticks on each side let bands and labels run past both screen edges. Tick i
        // stands for cm rulerStart - rulerBase + i/10 at tenth (i+10)%10; with rulerStart at
        // position + rulerBase, i = 23 is cm position+2, tenth 3.
        for (int i = -10; i <= this.screenWidth / this.tickWidth + 10; i++) {
          int cm = this.rulerStart - this.rulerBase + i / 10;
          int tenth = (i + 10) % 10;
          switch (segmentAt(0, cm, tenth)) {
            case 0:
              g.setColor(255, 0, 0);
              break;
            case 1:
              g.setColor(255, 255, 0);
              break;
            case 2:
              g.setColor(255, 128, 0);
              break;
            case 3:
              g.setColor(255, 0, 255);
              break;
            case 4:
              g.setColor(255, 0, 128);
              break;
            case 5:
              g.setColor(192, 192, 192);
              break;
            case 6:
              g.setColor(255, 255, 255);
              break;
            case 7:
              g.setColor(255, 128, 128);
              break;
          }
          // Bands stack top to bottom for the 40 cm, 42 cm, 51 cm and 1,935 M rulers, each
          // rowHeight tall with a 2-pixel gap.
          g.fillRect(i * this.tickWidth, top, this.tickWidth, this.bandHalf << 1);
          switch (segmentAt(1, cm, tenth)) {
            case 0:
              g.setColor(255, 0, 0);
              break;
            case 1:
              g.setColor(255, 255, 0);
              break;
            case 2:
              g.setColor(255, 128, 0);
              break;
            case 3:
              g.setColor(255, 0, 255);
              break;
            case 4:
              g.setColor(255, 0, 128);
              break;
            case 5:
              g.setColor(192, 192, 192);
              break;
            case 6:
              g.setColor(255, 255, 255);
              break;
            case 7:
              g.setColor(255, 128, 128);
              break;
          }
          g.fillRect(i * this.tickWidth, top + (this.bandHalf << 1) + 2, this.tickWidth, this.bandHalf << 1);
          switch (segmentAt(2, cm, tenth)) {
            case 0:
              g.setColor(255, 0, 0);
              break;
            case 1:
              g.setColor(255, 255, 0);
              break;
            case 2:
              g.setColor(255, 128, 0);
              break;
            case 3:
              g.setColor(255, 0, 255);
              break;
            case 4:
              g.setColor(255, 0, 128);
              break;
            case 5:
              g.setColor(192, 192, 192);
              break;
            case 6:
              g.setColor(255, 255, 255);
              break;
            case 7:
              g.setColor(255, 128, 128);
              break;
          }
          g.fillRect(i * this.tickWidth, top + (this.bandHalf << 2) + 4, this.tickWidth, this.bandHalf << 1);
          // The 1,935 M band has twelve segments and its own palette.
          switch (segmentAt(3, cm, tenth)) {
            case 0:
              g.setColor(255, 0, 0);
              break;
            case 1:
              g.setColor(255, 0, 255);
              break;
            case 2:
              g.setColor(0, 255, 255);
              break;
            case 3:
              g.setColor(128, 128, 255);
              break;
            case 4:
              g.setColor(128, 255, 128);
              break;
            case 5:
              g.setColor(178, 178, 255);
              break;
            case 6:
              g.setColor(255, 255, 128);
              break;
            case 7:
              g.setColor(255, 255, 255);
              break;
            case 8:
              g.setColor(169, 83, 255);
              break;
            case 9:
              g.setColor(128, 255, 255);
              break;
            case 10:
              g.setColor(255, 0, 128);
              break;
            case 11:
              g.setColor(255, 255, 255);
              break;
          }
          g.fillRect(i * this.tickWidth, top + this.bandHalf * 6 + 6, this.tickWidth, this.bandHalf << 1);
        }

        // A second pass draws the scale over the bands: short ticks every tenth, longer ones at
        // each half cm and a labelled full-height line at each whole cm.
        for (int i = -10; i <= this.screenWidth / this.tickWidth + 10; i++) {
          if (i % 10 != 0) {
            int j;
            if (i % 5 == 0) {
              j = 2;
              g.setColor(178, 178, 178);
            }
            else {
              j = 1;
              g.setColor(128, 128, 128);
            }
            g.drawLine(i * this.tickWidth, top - j * 6, i * this.tickWidth, top);
          }
          else {
            g.setColor(255, 255, 255);
            // label counts whole-cm marks from the first at i = -10, and its text is drawn ten
            // ticks to the right, so value position + label lands on the mark whose cm equals it:
            // with position 84, "84" appears at x = 0.
            int value = this.position + label;
            String header = "" + value;
            if (position + label < 10) header = "0" + header;
            String grouped;
            // Groups digits in threes with dots: "12345" gives k = 2, "12" then ".345"; when the
            // length is a multiple of 3, k is 0 and the leading dot is cut off, so "123456" reads
            // "123.456".
            if (header.length() <= 3) {
              grouped = header;
            }
            else {
              int k = header.length() % 3;
              grouped = header.substring(0, k);
              for (int j = 0; j < header.length() / 3; j++) {
                grouped += "." + header.substring(k + j * 3, k + (j + 1) * 3);
              }
              if (grouped.charAt(0) == '.') grouped = grouped.substring(1, grouped.length());
            }
            // Odd values go above the bands and even ones below, so neighbouring labels don't
            // collide.
            if ( (value % 2) == 1) g.drawString(grouped, (i + 10) * this.tickWidth, top - rowHeight - 6, 17);
            else
                g.drawString(grouped, (i + 10) * this.tickWidth, top + (bandHalf << 3) + 6, 17);
            label++;
            g.setColor(255, 255, 255);
            g.drawLine(i * this.tickWidth, top - 18, i * this.tickWidth, top + (bandHalf << 3) + 6);
          }
        }
        g.setFont(font);
        g.setColor(0, 0, 0);
        // Band-0 names: j is the segment at the left edge, and four names sit 50 ticks (5 cm)
        // apart, centred in their segments and shifted left by position % 5 cm; k wraps past
        // segment 7.
        int j = (position % 40) / 5;
        for (int i = 0; i < 4; i++) {
          int k = j + i;
          if (k > 7) k = k - 8;
          int H = -(position % 5) * this.tickWidth * 10 + i * 50 * this.tickWidth + 25 * this.tickWidth;
          g.drawString("Cung " + palaceNames[k], H, top + ( ( (bandHalf << 1) - fh) / 2), 17);
        }
        j = segmentAt(1, position, 0);
        for (int i = 0; i < 3; i++) {
          int k = j + i;
          if (k > 7) k = k - 8;
          // 210 px equals 52.5 ticks of 4 px, one 42 cm-ruler segment, so the three names follow
          // the scroll within a segment; 255 px plays the same part for the 51 cm band below.
          int H = -(position * 10 * this.tickWidth) % 210 + i * 210 + 105;
          g.drawString("Cung " + palaceNames[k], H, top + ( ( (bandHalf << 1) - fh) / 2) + 1 * (2 + (bandHalf << 1)), 17);
        }
        j = segmentAt(2, position, 0);
        for (int i = 0; i < 3; i++) {
          int k = j + i;
          if (k > 7) k = k - 8;
          int H = -(position * 10 * this.tickWidth) % 255 + i * 255 + 127;
          g.drawString("Cung " + elementNames[k], H, top + ( ( (bandHalf << 1) - fh) / 2) + 2 * (2 + (bandHalf << 1)), 17);
        }
        j = segmentAt(3, position, 0);
        String cs = "Trực ";
        if (CalendarCanvas.asciiMode == 0) cs = "Truc ";
        for (int i = 0; i < 2; i++) {
          int k = j + i;
          if (k > 11) k = 0;
          int W = this.font.stringWidth(cs + dayNames[k]) + 40;
          // 7740 px equals 1935 ticks of 4 px, one 1,935 M segment; each name repeats every W
          // pixels across its segment and is drawn only where it can show on screen.
          int H = -(position * 10 * this.tickWidth) % 7740 + i * 7740;
          for (int s = 0; s < 7740 / W; s++) {
            if (H + s * W < this.screenWidth && H + s * W > -(W - 40)) g.drawString(cs + dayNames[k], H + s * W, top + ( ( (bandHalf << 1) - fh) / 2) + 3 * (2 + (bandHalf << 1)), 20);
          }
        }
        g.setColor(255, 255, 255);
        cs = "Lỗ Ban";
        if (CalendarCanvas.asciiMode == 0) cs = "Lo Ban";
        g.drawString(cs, 1, 0, 20);
        g.setColor(178, 178, 178);
        g.drawLine(0, this.font.getHeight(), this.screenWidth, this.font.getHeight());
        g.setColor(0, 255, 0);
        // Green bar marking the cursor through all bands, offset from the centre by cursorOffset
        // ticks.
        g.drawRect(screenWidth / 2 - this.pixelRemainder + this.cursorOffset * this.tickWidth - 2, top - rowHeight, 4, 4 * (2 + (bandHalf << 1)) + rowHeight + bandHalf);

        // cursor marker on the selected ruler row
        int pixx = screenWidth / 2 - pixelRemainder + cursorOffset * tickWidth;
        // Row 0 puts the marker half a band above the bands, among the ticks; rows 1 to 4 put it
        // near the middle of the four bands in order.
        int pixy = top + ( (bandHalf << 1) + 2) * rulerRow - bandHalf;
        g.setColor(0, 255, 0);
        g.drawLine(pixx - 4, pixy - 3, pixx + 4, pixy - 3);
        g.drawLine(pixx - 4, pixy + 3, pixx + 4, pixy + 3);
        g.drawLine(pixx - 4, pixy - 6, pixx - 4, pixy + 6);
        g.drawLine(pixx + 4, pixy - 6, pixx + 4, pixy + 6);

        g.drawLine(pixx + 4, pixy - 6, pixx + 4 + 4, pixy);
        g.drawLine(pixx + 4, pixy + 6, pixx + 4 + 4, pixy);
        g.drawLine(pixx - 4, pixy - 6, pixx - 4 - 4, pixy);
        g.drawLine(pixx - 4, pixy + 6, pixx - 4 - 4, pixy);

        g.setColor(255, 255, 255);
        String help1 = "#:Liệt kê, *: bước, 5:về 0";
        cs = "Bước(mm): ";
        // Row 0 shows its step in cm, switching to whole metres from 100 cm (5000 shows as 50), or
        // 0,1 cm when the step is 0 and the cursor moves by ticks; rows 1 to 4 show their ruler's
        // fixed step.
        if (rulerRow == 0) {
          String unit = "Bước(cm): ";
          int i = this.step;
          if (i >= 100) {
            i = i / 100;
            unit = "Bước(M):";
          }
          if (i > 0) cs = unit + "" + i;
          else
              cs = unit + "0,1";
        }
        if (rulerRow == 1) {
          cs = "Bước(cm): 5";
          help1 = "Xích, thốn chuẩn 40cm";
        }
        if (rulerRow == 2) {
          cs = "Bước(cm): 42";
          help1 = "Lọai 42cm Đồng Nai";
        }
        if (rulerRow == 3) {
          cs = "Bước(cm): 51";
          help1 = "Lọai 51cm thông dụng";
        }
        if (rulerRow == 4) {
          cs = "Bước(M):1,935";
          help1 = "Lọai đơn vị bộ (1,935M)";
        }

        if (CalendarCanvas.asciiMode == 0) {
          help1 = CalendarCanvas.removeAccents(help1, 0);
          cs = CalendarCanvas.removeAccents(cs, 0);
        }
        g.setColor(0, 255, 255);
        g.setFont(smallFont);
        g.drawString(cs, screenWidth - 1, 0, 24);
        g.drawString(help1, 0, font.getHeight() + 1, 20);

        g.setFont(smallFont);
        g.setColor(0, 255, 0);
        // The tenth digit under the cursor comes from the digit field kept by moveRuler, not from
        // position.
        g.drawString("~," + digit + "cm", screenWidth / 2 + cursorOffset * tickWidth, top - rowHeight - rowHeight / 2 - 4, 17);

        if (CalendarCanvas.fullScreen) CalendarCanvas.drawSoftKeys(g, this.leftLabel, this.rightLabel, this.screenHeight, this.screenWidth);
        return;
      }

      // List view: the title names the current ruler type and the footer lists the keys, both set
      // again on each paint; the footer shortens when too wide.
      if (this.rulerType == 0) this.title = "Thước xích thốn 40cm";
      if (this.rulerType == 1) this.title = "Thước 42cm Đồng Nai";
      if (this.rulerType == 2) this.title = "Thước 51cm thông dụng";
      if (this.rulerType == 3) this.title = "Thước đơn vị bộ 1,935M";
      footer = "*: Kiểu thước, #:So sánh, ><:Kích thước";
      if (this.font.stringWidth(footer) > this.screenWidth) footer = "*:Kiểu,#:So,><:K.thước";
      if (CalendarCanvas.asciiMode == 0) this.title = CalendarCanvas.removeAccents(this.title, 0);
    }
    g.setFont(font);
    g.setColor(0, 255, 255);
    // A title wider than the screen falls back to the small font.
    if (this.font.stringWidth(this.title) > this.screenWidth) g.setFont(this.smallFont);

    g.drawString(this.title, 1, 0, 20);
    g.setColor(128, 128, 128);
    g.drawLine(0, g.getFont().getHeight(), this.screenWidth, g.getFont().getHeight());
    g.setColor(255, 255, 255);

    g.setFont(font);
    // Text rows start one font height down, below the title and its rule.
    for (int i = 0; i < visibleLines; i++) {
      if (i + scrollTop < lines.size()) {
        String line = lines.elementAt(i + scrollTop).toString();
        // Colour follows the line's tag: "G" magenta, "B" yellow, empty white; a line beyond
        // lineColors keeps the colour of the line before.
        if (i + scrollTop < lineColors.size()) {
          String color = lineColors.elementAt(i + scrollTop).toString();
          if (color.indexOf("G") >= 0) g.setColor(255, 0, 255);
          else if (color.toString().indexOf("B") >= 0) g.setColor(255, 255, 0);
          else
              if (color.toString().length() == 0) g.setColor(255, 255, 255);
        }
        // '¶' only terminates entries for markLines and is not shown.
        line = line.replace('\u00B6', ' ');
        line = line.trim();
        g.drawString(line, 2, fh * (i + 1), 20);
      }
    }
    // The cursor is an underline beneath row cursorLine, as wide as the selected range text.
    if (this.loBanMode && showList) {
      g.setColor(0, 255, 0);
      g.drawLine(1, (this.cursorLine + 1) * fh, font.stringWidth(selectedRange), (this.cursorLine + 1) * fh);
    }
    g.setFont(smallFont);
    g.setColor(0, 255, 255);
    if (CalendarCanvas.asciiMode == 0) footer = CalendarCanvas.removeAccents(footer, 0);
    g.drawString(footer, this.screenWidth / 2, this.screenHeight - fh, 17);

    if (!ChonNgay.showAdvice) CalendarCanvas.drawPatternBackground(g);
    // The scrollbar compares scrollTop and visibleLines against the whole list length.
    CalendarCanvas.drawScrollbar(g, new int[] {255, 255, 255}, new int[] {0, 0, 255}, scrollTop, lines.size(), visibleLines,
                         screenWidth - 2, fh, fh, screenHeight - fh, 16);
    if (CalendarCanvas.fullScreen) CalendarCanvas.drawSoftKeys(g, leftLabel, rightLabel, screenHeight, screenWidth);

  }

  /**
   * Returns the four direction lines for the person's house trigram: sex 0 keeps meanings 0 to 3
   * and sex 3 keeps meanings 4 to 7. The parameter selects the page, while the person's gender is
   * read from the gender field; houseGroup is rewritten on each call.
   */
  private String[] directionsFor(int yearSolar, int sex) {
    // trigrams[i] and compass[i] pair by index, e.g. Khảm with Bắc.
    final String[] trigrams = new String[] {
        "Tốn", "Chấn", "Khôn", "Khảm", "Ly", "Cấn", "Đoài", "Càn"};
    final String[] compass = new String[] {
        "Đông Nam", "Đông", "Tây Nam", "Bắc", "Nam", "Đông Bắc", "Tây", "Tây Bắc"};

    // Look-up from kFinal (0 to 8) to the house trigram index F, one table per gender.
    final int[] maleIndex = new int[] {
        0, 1, 2, 3, 4, 5, 6, 7, 2};
    final int[] femaleIndex = new int[] {
        2, 1, 0, 5, 7, 6, 5, 4, 3};
    final String[] meanings = new String[] {
        "Sinh khí (Tốt nhất).\u00B6", "Thiên y (Mệnh vợ làm chủ tiền tài).\u00B6", "Phúc đức (Tốt, nhưng có xung khắc).\u00B6",
        "Phục vị (Khắc khẩu, con cái thành đạt trung bình).\u00B6", "Tuyệt mệnh (Chồng chết sớm hoặc vợ bệnh nặng lúc hộ sản).\u00B6", "Ngũ quỷ (Dễ sinh ly tử biệt).\u00B6",
        "Lục sát (Chăn nuôi không đạt).\u00B6", "Hoạ hại (Khắc khẩu, bất hoà).\u00B6"};
    // Scratch arrays; at most eight slots are ever filled.
    final String[] foundMeanings = new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", ""};
    final String[] foundTrigrams = new String[] {
        "", "", "", "", "", "", "", ""};
    final String[] directionLines = new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", ""};
    // nullcount is the index of the last filled slot, -1 while none is.
    int nullcount = -1;
    // Taken mod 9 to index the nine-entry tables: kFinal 8 gives F = 2 (Khôn) for a man and F = 3
    // (Khảm) for a woman.
    int kFinal = (yearSolar - LunarCalendar.lunarAge(yearSolar, ChonNgay.cycleIndex, true) + 1 + 2) % 9;
    int F = maleIndex[kFinal];

    // gender 1, the one labelled " (Nữ)", uses the second table.
    if (this.gender == 1) F = femaleIndex[kFinal];

    String group = "Tây tứ trạch";
    // F 0, 1, 3 and 4 (Tốn, Chấn, Khảm, Ly) form the first group, the rest the second; for F = 2
    // houseGroup reads "Khôn, thuộc nhóm Tây tứ trạch".
    if (F == 0 || F == 1 || F == 3 || F == 4) {
      group = "Đông tứ trạch";
    }
    houseGroup = trigrams[F] + ", thuộc nhóm " + group;

    // Each of the eight F branches maps the trigrams to eight distinct meaning indexes, so exactly
    // four pass the j <= 3 test and four pass j > 3. In each branch the house's own trigram maps
    // to meaning 3.
    if (F == 7) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 7) j = 3;
        if (i == 3) j = 6;
        if (i == 5) j = 1;
        if (i == 1) j = 5;
        if (i == 0) j = 7;
        if (i == 4) j = 4;
        if (i == 2) j = 2;
        if (i == 6) j = 0;

        // Sex 0 to 2 keeps j 0 to 3, sex 3 keeps j 4 to 7, and a larger value keeps nothing,
        // giving an empty result.
        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }
    if (F == 3) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 3) j = 3;
        if (i == 7) j = 6;
        if (i == 5) j = 5;
        if (i == 1) j = 1;
        if (i == 0) j = 0;
        if (i == 4) j = 2;
        if (i == 2) j = 4;
        if (i == 6) j = 7;

        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }
    if (F == 5) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 5) j = 3;
        if (i == 7) j = 1;
        if (i == 3) j = 5;
        if (i == 1) j = 6;
        if (i == 0) j = 4;
        if (i == 4) j = 7;
        if (i == 2) j = 0;
        if (i == 6) j = 2;
        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }
    if (F == 1) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 1) j = 3;
        if (i == 7) j = 5;
        if (i == 3) j = 1;
        if (i == 5) j = 6;
        if (i == 0) j = 2;
        if (i == 4) j = 0;
        if (i == 2) j = 7;
        if (i == 6) j = 4;

        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }
    if (F == 0) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 0) j = 3;
        if (i == 7) j = 7;
        if (i == 3) j = 0;
        if (i == 5) j = 4;
        if (i == 1) j = 2;
        if (i == 4) j = 1;
        if (i == 2) j = 5;
        if (i == 6) j = 6;

        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }
    if (F == 4) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 4) j = 3;
        if (i == 7) j = 4;
        if (i == 3) j = 2;
        if (i == 5) j = 7;
        if (i == 1) j = 0;
        if (i == 0) j = 1;
        if (i == 2) j = 6;
        if (i == 6) j = 5;
        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }
    if (F == 2) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 2) j = 3;
        if (i == 7) j = 2;
        if (i == 3) j = 4;
        if (i == 5) j = 0;
        if (i == 1) j = 7;
        if (i == 0) j = 5;
        if (i == 4) j = 6;
        if (i == 6) j = 1;

        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }
    if (F == 6) {
      for (int i = 0; i <= 7; i++) {
        int j = 7;
        if (i == 6) j = 3;
        if (i == 7) j = 0;
        if (i == 3) j = 7;
        if (i == 5) j = 2;
        if (i == 1) j = 4;
        if (i == 0) j = 6;
        if (i == 4) j = 5;
        if (i == 2) j = 1;
        if (sex < 3 && j <= 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
        if (sex == 3 && j > 3) {
          nullcount++;
          foundMeanings[nullcount] = meanings[j];
          foundTrigrams[nullcount] = trigrams[i];
        }
      }
    }

    // This re-orders the found entries by trigram index so that each trigram's compass name is
    // paired with its meaning. lastFilled can reach at most 7, well inside the 30-slot directionLines.
    int lastFilled = -1;
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j <= nullcount; j++) {
        if (trigrams[i].compareTo(foundTrigrams[j]) == 0) {
          lastFilled++;
          directionLines[lastFilled] = compass[i] + ": " + foundMeanings[j];
        }
      }
    }

    // dem so phan tu
    int count = 0;
    // Slots left as "" are dropped by the length test, which keeps result free of empty lines. The
    // constructor and openPage read directions[0..3], so they rely on exactly four entries being
    // found.
    for (int i = 0; i < directionLines.length; i++) if (directionLines[i].length() > 2) count++;
    final String[] result = new String[count];
    // The '+' prefix marks each line as an entry start for scrollUp, scrollDown and the SMS
    // formatting in keyPressed.
    for (int i = 0; i < result.length; i++) result[i] = "+" + directionLines[i];
    return result;
  }
}
