/*
 * Date-entry screen where the user types or steps a birth time, date and gender, then picks one of
 * four services that each open another canvas. Stage 0 edits the fields; "Xem" turns the date into
 * a day number, runs loadDate to fill lunar data from LunarCalendar, copies it into ChonNgay's
 * static fields and moves to stage 1. Commands, or raw soft-key codes in full screen, route
 * through goBack and performAction, while keyPressed edits fields and paint draws whichever stage
 * is current. A Timer fires a SlideTask every 100 ms, and the static helpers at the end expose the
 * horizontal offset, direction and overflow limit that paint uses for the highlighted row. Most
 * entry values are static, so a new instance reopens with the last time, gender, service and day
 * number.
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

public final class DateCanvas extends Canvas implements CommandListener {
  /**
   * Width and height are read once in the constructor, after the full-screen mode is applied, and
   * nothing here updates them later.
   */
  private int screenWidth;
  private int screenHeight;
  private Timer timer; // Timer để cuộn màn hình
  private int scrollOffset = 0; // Độ dịch chuyển khi cuộn
  private int scrollDirection = 1; // Hướng cuộn
  private String slideText = ""; // Dòng đang chọn, SlideTask đo độ rộng để cuộn

  private int day;
  private int month;
  private int year;

  /**
   * Set by loadDate from the gap between CalendarCanvas.year and the birth year; service 2 opens
   * its screen only while this is above 0.
   */
  private static int availableCount;
  private static int birthSolarYear = 0;
  private int scrollSteps = 0; // Đếm số lần bấm phải (tối đa 7)
  private int selectedField = 0; // Chỉ mục trường được chọn (0: giờ, 1: phút, 2: giây, 3: ngày, 4: tháng, 5: năm, 6: giới tính)
  /**
   * Counts "Xem" presses in stage 0 while CalendarCanvas.registration is below 400000; being
   * static, the count carries across instances and also gates digit entry and stepping.
   */
  public static int viewCount = 0;

  private static int yearStemIndex = 0;
  private static int yearBranchIndex = 0;

  /**
   * Time fields start at 08:30:00 and, being static, keep the last entered values for the next
   * instance.
   */
  public static int hour = 8;
  public static int minute = 30;
  public static int second = 0;
  /**
   * Day number on the same scale as CalendarCanvas.birthDayNumber; 0 means nothing entered yet,
   * and the constructor then takes birthDayNumber.
   */
  public static int julianDay = 0;
  private String yearStem;
  public static int birthDay, birthMonth, birthYear;
  public static int entryMode;

  /**
   * 0 or 1, flipped by up/down on field 6; paint picks the "Nam" or "Nữ" wording from it for
   * service 0.
   */
  public static int genderFlag = 0;

  private String yearCanChi = "";
  private String dayCanChi = "";
  private String monthCanChi = "";
  /**
   * Service 0..3, cycled by left/right only while the service row is highlighted (selectionIndex
   * -1).
   */
  public static int serviceIndex = 0;
  /**
   * Level choice from -1 to 2, used as subIndex + 1 to index the four levelNames.
   */
  public static int subIndex = -1;
  public static int selectionIndex = 0; // Mục được chọn trong danh sách chọn ngày (-1: dòng dịch vụ)

  private static String yearStemName = "";
  private String hourName = "";
  private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  private int lineHeight;
  /**
   * Rows of normalFont on screen; in full screen one row fewer is kept for the soft-key labels,
   * for example 320 / 20 = 16 becomes 15.
   */
  private int visibleLines;

  private Command backCommand; // Lệnh quay lại
  private Command viewCommand; // Lệnh xem
  /**
   * In full screen these labels are drawn over the soft keys instead of adding commands, and
   * viewLabel is what the right soft key passes to performAction.
   */
  private String backLabel;
  private String viewLabel;

  private int stage = 0; // Trạng thái hiện tại (0: nhập ngày, 1: chọn dịch vụ)

  public static Displayable activeCanvas = null; // Canvas đang hoạt động
  /**
   * Holds the service canvas most recently opened by performAction.
   */
  private static Displayable nextScreen = null;

  private Vector descriptionLines; // Dòng mô tả
  private String[] levelNames;

  public DateCanvas() {
    // Khởi tạo các thành phần giao diện
    backCommand = AppUtils.makeCommand("Trở về", false);
    viewCommand = AppUtils.makeCommand("Xem", true);
    backLabel = "Trở về";
    viewLabel = "Xem";
    descriptionLines = new Vector();
    levelNames =
        new String[]{
          "thấp", "bình thường", "tốt vừa", "tốt nhất"
        };
    // Published before the try block, so activeCanvas points here even if a later setup step
    // throws.
    activeCanvas = this;
    try {
      timer = new Timer();
      // The task runs from the start with no delay, every 100 ms, for the life of the timer.
      timer.schedule(new SlideTask(this), 0, 100);

      // Fonts are replaced by the main screen's fonts so line heights and text widths match the
      // rest of the program.
      normalFont = CalendarCanvas.mainFont;
      smallFont = CalendarCanvas.secondaryFont;
      largeFont = CalendarCanvas.largeFont;
      // The mode is set before getWidth and getHeight because a canvas may report a different size
      // in full screen.
      setFullScreenMode(CalendarCanvas.fullScreen);
      screenWidth = getWidth();
      screenHeight = getHeight();
      lineHeight = normalFont.getHeight();
      visibleLines = (screenHeight / lineHeight) - 1;

      // Commands are added only outside full screen; in full screen keyPressed reads the soft keys
      // by key code.
      if (!CalendarCanvas.fullScreen) {
        addCommand(viewCommand);
        addCommand(backCommand);
        visibleLines = screenHeight / lineHeight;
        setCommandListener(this);
      }

      // Gọi hàm chuyển ngày dương lịch sang âm lịch
      if (julianDay == 0) {
        julianDay = CalendarCanvas.birthDayNumber;
      }
      // LunarCalendar's solar fields are read only after loadDate has called LunarCalendar.setDate
      // with this day number, so the form opens on that day.
      loadDate(julianDay);
      day = LunarCalendar.solarDay;
      month = LunarCalendar.solarMonth;
      year = LunarCalendar.solarYear;
      ChonNgay.birthYear = birthSolarYear;
      ChonNgay.dayNumber = julianDay;
      // Needs screenWidth and normalFont already set, because the description is wrapped to the
      // screen width.
      refreshDescription(); // Tải nội dung mô tả ban đầu

    } catch (Exception e) {

      e.printStackTrace();
    }
  }

  // Xử lý sự kiện quay lại
  private void goBack() {
    // In stage 0 Back leaves for CalendarCanvas.currentScreen and clears activeCanvas and
    // ChonNgay.cursorIndex.
    if (stage == 0) {
      activeCanvas = null;
      ChonNgay.cursorIndex = 0;
      CalendarCanvas.renderBackground(false);
      Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
    }
    // This also runs after leaving from stage 0; the clamp keeps stage at 0 there and sends stage
    // 1 back to date entry.
    if (--stage < 0) {
      stage = 0;
    }
    // The view command is removed first and added back only in stage 0, so it is never added
    // twice.
    removeCommand(viewCommand);
    if (stage == 0) {
      if (!CalendarCanvas.fullScreen) {
        addCommand(viewCommand);
      } else {
        viewLabel = "Xem";
      }
    }
    repaint();
  }

  // Thực hiện hành động tương ứng với lệnh
  private void performAction(String actionLabel) {
    // Only the plain "Xem" label acts; any other label falls through to the repaint.
    if (actionLabel.equals("Xem")) {
      if (stage == 0) {
        // While registration is below 400000 each press counts; the fourth counted press
        // (viewCount 4) goes back to the calendar instead of computing a date.
        if (CalendarCanvas.registration < 400000) {
          viewCount++;
        }
        if (viewCount > 3) {
          activeCanvas = null;
          ChonNgay.cursorIndex = 0;
          CalendarCanvas.renderBackground(false);
          Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
          return;
        }
        // The value passed on is the Julian day number minus 1721424. The same day-number scale is
        // used by CalendarCanvas.birthDayNumber and loadDate.
        julianDay = CalendarUtil.toJulianDay(day, month, year) - 1721424;
        loadDate(julianDay);
        ChonNgay.birthYear = birthSolarYear;
        ChonNgay.dayNumber = julianDay;
        stage = 1; // Chuyển sang trạng thái chọn dịch vụ
        // Highlights the service row first, so left/right change the service until up/down pick a
        // row.
        selectionIndex = -1;
        repaint();
        return;
      } else if (stage == 1) {
        // For service 2 a row 0..4 must be chosen; pressing "Xem" on the service row does nothing.
        if (serviceIndex == 2 && selectionIndex == -1) {
          return;
        }
        if (serviceIndex == 2) {
          // availableCount comes from loadDate and is -1 when the birth year is not before
          // CalendarCanvas.year. Then nothing opens.
          if (availableCount > 0) {
            // LunarCalendar is set to CalendarCanvas.dayNumber rather than the entered julianDay
            // before the chosen row's screen is built.
            LunarCalendar.setDate(CalendarCanvas.dayNumber);
            try {
              // Any exception while building or showing a service screen is swallowed, leaving
              // this canvas on screen.
              nextScreen = new LuckyHourCanvas(selectionIndex);
              Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
            } catch (Exception e) {
            }
            ;
          }

        } else if (serviceIndex == 0) {
          try {
            nextScreen = new HouseSiteCanvas();
            Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
          } catch (Exception e) {
          }
          ;
        } else if (serviceIndex == 1) {
          try {
            nextScreen = new AgeMatchCanvas();
            Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
          } catch (Exception e) {
          }
          ;
        } else if (serviceIndex == 3) {
          try {
            nextScreen = new FortuneCanvas2(0);
            Display.getDisplay(ChonNgay.instance).setCurrent(nextScreen);
          } catch (Exception e) {
          }
          ;
        }
      }
    }
    repaint();
  }

  // Xử lý lệnh
  public final void commandAction(Command c, Displayable canvas) {
    int commandType = c.getCommandType();
    String commandLabel = c.getLabel();
    // A BACK-type command goes to goBack whatever its label; every other command is matched by
    // label in performAction.
    if (commandType == Command.BACK) {
      // Xử lý sự kiện quay lại
      goBack();
    } else {
      performAction(commandLabel);
    }
  }

  // Cập nhật nội dung mô tả theo dịch vụ
  private void refreshDescription() {
    // Service 2 gets no text here because paint draws its own menu for it and returns before the
    // description.
    if (serviceIndex == 0) {
      descriptionLines =
          CalendarCanvas.wrapText(
              "Xem hướng nhà tốt xấu hay bình thường cho tuổi người xem xét. ",
              normalFont,
              screenWidth);
    }
    if (serviceIndex == 1) {
      descriptionLines =
          CalendarCanvas.wrapText(
              "Xem tuổi hôn phối tốt xấu hay bình thường cho tuổi người xem xét. ",
              normalFont,
              screenWidth);
    }
    if (serviceIndex == 3) {
      descriptionLines =
          CalendarCanvas.wrapText(
              "Xem thông tin tổng hợp về sao mạng, suy vượng, tuần hoàn sinh học của người đang"
                  + " xem xét. ",
              normalFont,
              screenWidth);
    }
  }

  private void inputDigit(int digit) {
    // While registration is below 400000, digits are ignored once viewCount passes 2.
    if (CalendarCanvas.registration < 400000 && viewCount > 2) {
      return;
    }
    // Cập nhật giờ, phút, giây, ngày, tháng, năm dựa trên trường đang chọn
    switch (selectedField) {
      case 0: // Giờ
        if (hour * 10 < 24) {
          hour = hour * 10 + digit;
        } else {
          hour = digit;
        }
        break;
      case 1: // Phút
        if (minute * 10 < 60) {
          minute = minute * 10 + digit;
        } else {
          minute = digit;
        }
        break;
      case 2: // Giây
        if (second * 10 < 60) {
          second = second * 10 + digit;
        } else {
          second = digit;
        }
        break;
      case 3: // Ngày
        // Day 3 then 5 gives 35, which the check below cuts to CalendarUtil.daysInMonth for the
        // current month and year.
        if (day * 10 <= 31) {
          day = day * 10 + digit;
        } else {
          day = digit;
        }
        if (day > CalendarUtil.daysInMonth(month, year)) {
          day = CalendarUtil.daysInMonth(month, year);
          break;
        }
        break;
      case 4: // Tháng
        // Only a month of 0 or 1 takes a second digit, so 1 then 2 gives 12 while 2 then 4
        // restarts at 4.
        if (month * 10 + 1 < 12) {
          month = month * 10 + digit;
        } else {
          month = digit;
        }
        if (day > CalendarUtil.daysInMonth(month, year)) {
          day = CalendarUtil.daysInMonth(month, year);
          break;
        }
        break;
      case 5: // Năm
        if (year * 10 <= 9999) {
          year = year * 10 + digit;
        } else {
          year = digit;
        }
        break;
    }
  }

  // Xử lý phím nhấn
  protected final void keyPressed(int keyCode) {
    int action;
    if (CalendarCanvas.fullScreen) {
      // In full screen the soft keys are read as raw key codes. leftSoftKey is handled as Back,
      // and rightSoftKey triggers the right-hand label's action.
      if (keyCode == CalendarCanvas.leftSoftKey || keyCode == CalendarCanvas.rightSoftKey) {
        if (keyCode == CalendarCanvas.leftSoftKey) {
          // Xử lý sự kiện quay lại
          goBack();
          return;
        }
        // The label is passed through removeAccents so it can match the plain "Xem" that
        // performAction compares.
        performAction(CalendarCanvas.removeAccents(viewLabel, 0));
        return;
      }
    }

    // Digit keys edit fields only in stage 0; in stage 1 they reach only the game-action switch
    // below.
    if (stage == 0) {
      switch (keyCode) {
        case Canvas.KEY_NUM0:
          inputDigit(0);
          break;
        case Canvas.KEY_NUM1:
          inputDigit(1);
          break;
        case Canvas.KEY_NUM2:
          inputDigit(2);
          break;
        case Canvas.KEY_NUM3:
          inputDigit(3);
          break;
        case Canvas.KEY_NUM4:
          inputDigit(4);
          break;
        case Canvas.KEY_NUM5:
          inputDigit(5);
          break;
        case Canvas.KEY_NUM6:
          inputDigit(6);
          break;
        case Canvas.KEY_NUM7:
          inputDigit(7);
          break;
        case Canvas.KEY_NUM8:
          inputDigit(8);
          break;
        case Canvas.KEY_NUM9:
          inputDigit(9);
          break;
      }
    }
    action = getGameAction(keyCode);
    switch (action) {
      case Canvas.UP: // Xử lý nút lên
        // getGameAction can map number keys to directions as well, so keys 2, 4, 6 and 8 are
        // skipped here to keep a typed digit from also stepping.
        if (keyCode == Canvas.KEY_NUM2) {
          break;
        }
        // Stepping is allowed while registration is at least 400000, or while viewCount is below
        // 2.
        if (((CalendarCanvas.registration >= 400000) || (viewCount < 2)) && stage == 0) {
          if (selectedField == 0) {
            hour++;
            if (hour > 23) {
              hour = 0;
            }
          }
          if (selectedField == 1) {
            minute++;
            if (minute > 59) {
              minute = 0;
              // A minute step past 59 carries into the hour; at 23:59 this gives hour 24, which
              // the normalisation after the switch turns to 0.
              hour++;
            }
          }
          if (selectedField == 2) {
            second++;
            if (second > 59) {
              second = 0;
              // A second step past 59 carries into the minute, and the normalisation after the
              // switch then carries a minute of 60 into the hour.
              minute++;
            }
          }
          if (selectedField == 3) {
            day++;
            if (day > CalendarUtil.daysInMonth(month, year)) {
              day = 1;
            }
          }
          if (selectedField == 4) {
            month++;
            if (month > 12) {
              month = 1;
            }
          }
          if (selectedField == 5) {
            year++;
            if (year > 9999) {
              year = 1;
            }
          }
          if (selectedField == 6) { //giới tính
            if (genderFlag == 1) {
              genderFlag = 0;
            } else genderFlag = 1;
          }
          // Any stage 0 step copies the gender into ChonNgay, even when another field was changed.
          ChonNgay.gender = genderFlag;
        }
        // Up moves through the service 2 menu from row 4 toward the service row at -1, wrapping
        // from -1 back to 4.
        if (stage == 1 && serviceIndex == 2) {
          selectionIndex--;
          if (selectionIndex < -1) {
            selectionIndex = 4;
          }
        }
        // Every vertical move resets the slide to offset 1 and direction -1, so the newly
        // highlighted row starts its slide again.
        scrollOffset = 1;
        scrollDirection = -1;
        repaint();
        break;

      case Canvas.DOWN: // Xử lý nút xuống
        if (keyCode == Canvas.KEY_NUM8) {
          break;
        }
        if (((CalendarCanvas.registration >= 400000) || (viewCount < 2)) && stage == 0) {
          if (selectedField == 0) {
            hour--;
            if (hour < 0) {
              hour = 23;
            }
          }
          if (selectedField == 1) {
            minute--;
            if (minute < 0) {
              minute = 59;
              hour--;
            }
          }
          if (selectedField == 2) {
            second--;
            if (second < 0) {
              second = 59;
              minute--;
            }
          }
          if (selectedField == 3) {
            day--;
            if (day <= 0) {
              day = CalendarUtil.daysInMonth(month, year);
            }
          }
          if (selectedField == 4) {
            month--;
            if (month <= 0) {
              month = 12;
            }
          }
          if (selectedField == 5) {
            year--;
            if (year <= 0) {
              year = 9999;
            }
          }
          if (selectedField == 6) {
            if (genderFlag == 1) {
              genderFlag = 0;
            } else genderFlag = 1;
          }
          ChonNgay.gender = genderFlag;
        }

        // Down moves from the service row -1 through rows 0..4, then wraps back to -1.
        if (stage == 1 && serviceIndex == 2) {
          selectionIndex++;
          if (selectionIndex > 4) {
            selectionIndex = -1;
          }
        }
        scrollOffset = 1;
        scrollDirection = -1;
        repaint();
        break;

      case Canvas.LEFT: // Xử lý nút trái
        if (keyCode == Canvas.KEY_NUM4) {
          break;
        }
        // Left cycles the stage 0 field backward over 0..6 (time, date, gender).
        if (stage == 0) {
          selectedField--;
          if (selectedField < 0) {
            selectedField = 6;
          }
        }

        // The service row and a menu row are never both selected, so left changes either the
        // service or the level of the chosen row.
        if (stage == 1 && selectionIndex == -1) {
          serviceIndex--;
          if (serviceIndex < 0) {
            serviceIndex = 3;
          }
          refreshDescription(); // cập nhật mô tả trang khi đổi dịch vụ
        }

        if (stage == 1 && selectionIndex >= 0) {
          subIndex--;
          if (subIndex < -1) {
            subIndex = 2;
          }
        }
        repaint();
        break;

      case Canvas.RIGHT: // Xử lý nút phải
        if (keyCode == Canvas.KEY_NUM6) {
          break;
        }
        if (stage == 0) {
          selectedField++;
          if (selectedField > 6) {
            selectedField = 0;
          }
        }

        if (stage == 1 && selectionIndex == -1) {
          serviceIndex++;
          if (serviceIndex > 3) {
            serviceIndex = 0;
          }
          refreshDescription(); // cập nhật mô tả trang khi đổi dịch vụ
        }

        if (stage == 1 && selectionIndex >= 0) {
          subIndex++;
          if (subIndex > 2) {
            subIndex = -1;
          }
        }

        scrollSteps++;
        if (scrollSteps > 7) {
          scrollSteps = 7;
        }
    }

    // After each key in stage 0 the fields are brought back into range, covering carries from
    // stepping and out-of-range typed values.
    if (stage == 0) {
      if (selectedField <= 2) {
        if (minute < 0) {
          minute = 59;
          hour--;
        }
        if (hour < 0) {
          hour = 23;
        }
        if (minute > 59) {
          minute = 0;
          hour++;
        }
        if (hour > 23) {
          hour = 0;
        }
      }

      if (selectedField > 2 && selectedField < 6) {
        if (month > 12) {
          month = 1;
        }
        if (month == 0) {
          month = 12;
        }
        // A year typed as a first digit 0 becomes 1.
        if (year == 0) {
          year = 1;
        }
        if (day <= 0) {
          day = CalendarUtil.daysInMonth(month, year);
        }
        // A day past the month's end wraps to 1 instead of clamping: day 31 with month 1 stepped
        // up to 2 gives day 1.
        if (day > CalendarUtil.daysInMonth(month, year)) {
          day = 1;
        }
      }
    }
    // Vẽ lại màn hình
    repaint();
  }

  // Vẽ nội dung lên màn hình
  protected final void paint(Graphics g) {
    g.setFont(normalFont);
    g.setClip(0, 0, screenWidth, screenHeight);
    // The background is the shared offscreen image when CalendarCanvas has one, otherwise a plain
    // fill in CalendarCanvas.bgColor.
    if (CalendarCanvas.offscreen != null) {
      // Vẽ hình ảnh nền
      g.drawImage(CalendarCanvas.offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
    } else {
      // Tô màu nền nếu không có offscreen
      CalendarCanvas.fillBackground(g, screenWidth, screenHeight, CalendarCanvas.bgColor);
    }

    g.setColor(0, 255, 255);
    String serviceText = "";
    // Stage 0 hands all form drawing to CalendarRenderer and returns early, after the soft-key
    // labels in full screen.
    if (stage == 0) {
      CalendarRenderer.drawDateEntry(
          g,
          screenWidth,
          screenHeight,
          genderFlag,
          selectedField,
          day,
          month,
          year,
          hour,
          minute,
          second,
          false,
          normalFont,
          largeFont);
      if (CalendarCanvas.fullScreen) {
        CalendarCanvas.drawSoftKeys(g, backLabel, viewLabel, screenHeight, screenWidth);
      }
      return;
    } else if (stage == 1) {
      g.setFont(normalFont);
      if (serviceIndex == 0) {
        if (genderFlag == 0) {
          serviceText = "Hướng nhà mạng Nam";
        } else {
          serviceText = "Hướng nhà mạng Nữ";
        }
      }
      if (serviceIndex == 1) {
        if (genderFlag == 0) {
          serviceText = "Xem về tuổi vợ";
        } else {
          serviceText = "Xem về tuổi chồng";
        }
      }
      if (serviceIndex == 2) {
        serviceText = "Xem ngày tốt \u25BC";
      }
      if (serviceIndex == 3) {
        serviceText = "Xem tổng hợp";
      }
      g.setColor(255, 255, 255);
      // An asciiMode of 1 gets the accented title; any other value gets the title and service text
      // without accents.
      if (CalendarCanvas.asciiMode == 1) {
        g.drawString("Chọn dịch vụ xem", screenWidth / 2, 0 * lineHeight, Graphics.HCENTER | Graphics.TOP);
      } else {
        g.drawString("Chon dich vu xem", screenWidth / 2, 0 * lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

      if (CalendarCanvas.asciiMode == 0) {
        serviceText = CalendarCanvas.removeAccents(serviceText, 0);
      }
      g.drawString(serviceText, screenWidth / 2, 1 * lineHeight, Graphics.HCENTER | Graphics.TOP);

      // A highlighted service row is drawn again as black text on a cyan bar over the white text
      // drawn above.
      if (selectionIndex == -1) {
        g.setColor(0, 255, 255);
        g.fillRect(0, 1 * lineHeight, screenWidth, lineHeight);
        g.setColor(0);
        g.drawString(serviceText, screenWidth / 2, 1 * lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

      if (serviceIndex == 2) {
        if (selectionIndex == 0) {
          serviceText = "Chọn ngày thủ công";
        }
        if (selectionIndex == 1) {
          // subIndex -1..2 maps to levelNames 0..3, so the default -1 reads "thấp".
          serviceText = "Chọn ngày hôn nhân mức " + levelNames[subIndex + 1];
        }
        if (selectionIndex == 2) {
          serviceText = "Chọn ngày  động thổ mức " + levelNames[subIndex + 1];
        }
        if (selectionIndex == 3) {
          serviceText = "Chọn ngày xuất hành mức " + levelNames[subIndex + 1];
        }
        if (selectionIndex == 4) {
          serviceText = "Chọn ngày tang, tế mức " + levelNames[subIndex + 1];
        }

        if (CalendarCanvas.asciiMode == 0) {
          serviceText = CalendarCanvas.removeAccents(serviceText, 0);
        }

        g.setColor(255, 255, 255);
        if (CalendarCanvas.asciiMode == 0) {
          g.drawString("Chon ngay tot lanh", 2, 2 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString("Chon ngay hon nhan", 2, 3 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString("Chon ngay dongng tho", 2, 4 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString("Chon ngay xuat hanh", 2, 5 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString("Chon ngay tang te", 2, 6 * lineHeight, Graphics.LEFT | Graphics.TOP);
        } else {
          g.drawString("Chọn ngày tốt lành", 2, 2 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString("Chọn ngày hôn nhân", 2, 3 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString(
              "Chọn ngày  động thổ", 2, 4 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString("Chọn ngày xuất hành", 2, 5 * lineHeight, Graphics.LEFT | Graphics.TOP);
          g.drawString("Chọn ngày tang tế", 2, 6 * lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        // The hint sits one row above the bottom, or two in full screen so it clears the soft-key
        // labels.
        int line = 1;
        if (CalendarCanvas.fullScreen) {
          line = 2;
        }

        g.setFont(smallFont);
        g.setColor(0, 255, 255);
        // The level hint appears only for rows 1..4, because row 0 has no level in its text.
        if (selectionIndex > 0 && serviceIndex == 2) {
          if (CalendarCanvas.asciiMode == 0) {
            g.drawString(">/< Muc do tot tu dong", screenWidth / 2, screenHeight - lineHeight * line, Graphics.HCENTER | Graphics.TOP);
          } else {
            g.drawString(">/<:Mức độ tốt tự động", screenWidth / 2, screenHeight - lineHeight * line, Graphics.HCENTER | Graphics.TOP);
          }
        }

        if (selectionIndex >= 0) {
          g.setFont(normalFont);
          // slideText is stored here so getSlideLimit measures the row currently shown.
          slideText = serviceText;
          // The bar uses the cyan still set for the hint, and the text is shifted by scrollOffset
          // from the centre.
          g.fillRect(0, (2 + selectionIndex) * lineHeight, screenWidth, lineHeight);
          g.setColor(0);
          g.drawString(
              serviceText,
              screenWidth / 2 + scrollOffset,
              (2 + selectionIndex) * lineHeight,
              Graphics.HCENTER | Graphics.TOP);
        }
        if (CalendarCanvas.fullScreen) {
          CalendarCanvas.drawSoftKeys(g, backLabel, viewLabel, screenHeight, screenWidth);
        }
        return;
      }

      g.setColor(255, 255, 255);
      // Up to visibleLines - 1 wrapped description lines are drawn, starting on row 2 under the
      // title and service rows.
      for (int i = 0; i < (visibleLines - 1); i++) {
        if (i < descriptionLines.size()) {
          g.drawString(descriptionLines.elementAt(i).toString(), 2, lineHeight * (i + 2), Graphics.LEFT | Graphics.TOP);
        }
      }
    }
    if (CalendarCanvas.fullScreen) {
      CalendarCanvas.drawSoftKeys(g, backLabel, viewLabel, screenHeight, screenWidth);
    }
  }

  // Tải thông tin ngày theo số ngày đã tính
  private void loadDate(int jd) {
    yearCanChi = "";
    // Every value below is read from LunarCalendar's static fields after setDate, so setDate must
    // come first.
    LunarCalendar.setDate(jd);
    yearCanChi = LunarCalendar.yearCanChi;
    dayCanChi = LunarCalendar.dayCanChi;
    hourName = LunarCalendar.hourName;
    monthCanChi = LunarCalendar.monthCanChi;

    birthSolarYear = LunarCalendar.solarYear;

    yearStem = LunarCalendar.yearStem;
    yearStemName = LunarCalendar.yearStem;
    yearStemIndex = LunarCalendar.yearStemIndex;
    yearBranchIndex = LunarCalendar.yearBranchIndex;

    ChonNgay.ownerLabel = yearCanChi;
    ChonNgay.birthYear = birthSolarYear;
    ChonNgay.birthYearStem = yearStemIndex;
    ChonNgay.birthYearBranch = yearBranchIndex;
    ChonNgay.gender = genderFlag;
    ChonNgay.birthYear = birthSolarYear;
    ChonNgay.yearStemName = yearStemName;
    ChonNgay.cycleIndex = LunarCalendar.canChiIndex(yearStemIndex, yearBranchIndex);

    // So sánh với năm hiện tại để tính giá trị cho màn hình xem ngày tốt
    int i = CalendarCanvas.year - ChonNgay.birthYear;
    if (i > 0) {
      int tens = i / 10;
      int offset = CalendarCanvas.yearStem - ChonNgay.birthYearStem + 1;
      if (offset <= 0) {
        offset = CalendarCanvas.yearStem + 10 - ChonNgay.birthYearStem + 1;
      }
      availableCount = tens * 10 + offset;
    } else {
      availableCount = -1;
    }
    repaint();
  }

  /**
   * The highlighted row slides only in stage 1 with a row (0..4) selected.
   */
  static boolean isSliding(DateCanvas canvas) { return canvas.stage == 1 && selectionIndex >= 0; }
  /**
   * These static accessors take the instance so code outside the class can read and change the
   * slide state between repaints.
   */
  static int getScrollOffset(DateCanvas canvas) { return canvas.scrollOffset; }
  static int setScrollOffset(DateCanvas canvas, int value) { return canvas.scrollOffset = value; }
  static int getScrollDirection(DateCanvas canvas) { return canvas.scrollDirection; }
  static int setScrollDirection(DateCanvas canvas, int value) { return canvas.scrollDirection = value; }
  // Nửa phần chữ tràn ra ngoài màn hình (0 nếu dòng vừa màn hình)
  static int getSlideLimit(DateCanvas canvas) {
    // A 300 px row on a 240 px screen overflows by 60, so the slide limit is 30; rows that fit
    // give 0.
    int overflow = canvas.normalFont.stringWidth(canvas.slideText) - canvas.screenWidth;
    return overflow > 0 ? overflow / 2 : 0;
  }
}
