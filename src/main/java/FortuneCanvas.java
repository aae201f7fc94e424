/*
 * Runs a four-page divination screen on an MIDP canvas: an intro page, an animated eight-cell
 * board, and two pages of reading text. The stage field drives the flow. Pressing the randomly
 * chosen digit key on page 0 computes the selected cell and a three-way result from the lunar date
 * and hour held in CalendarCanvas, then shows the board. After that, each non-BACK command, or the
 * right soft key when its label reads "Xem tiep", calls buildPage, which advances the stage and
 * rewraps the text into lines. paint draws either the scrolled text or the board, and the board
 * animation rests on effectTimer, highlightIndex and highlightX/Y. The static accessors at the end
 * expose that state outside the class, and the constructor schedules a LogicTickTask holding this
 * canvas every 200 ms.
 */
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

/**
 * Holds both the wrapped text pages and the board geometry as instance state, so the constructor
 * must finish the layout before paint or computeSelection read cellBounds, cellWidth or rowHeight.
 */
public final class FortuneCanvas extends Canvas implements CommandListener {

  /**
   * Shared by all instances and used only once per construction, to pick the trigger digit.
   */
  private static Random random = new Random();
  /**
   * Drawn as the left soft key in full screen mode and compared, accent-stripped, against "Tro ve"
   * in handleSoftKey.
   */
  private String backLabel = "Trở về";
  /**
   * Right soft key label in full screen mode. It starts empty, is set from outside through
   * setInputText and is cleared again when '*' switches the month mode; handleSoftKey advances the
   * page only when it reads "Xem tiep" without accents.
   */
  private String inputText = "";
  private Timer timer;
  /**
   * Set once the trigger key has been accepted; readable from outside through isStarted.
   */
  private boolean hasStarted = false;
  /**
   * Chooses which month-to-cell table computeSelection uses and which table buildPage uses for
   * page 2; '*' or FIRE on the board flips it.
   */
  private boolean firstMonthOnly = true;
  
  private int width, height; 
  /**
   * Read and changed only through the static accessors at the end of the class; nothing inside the
   * class draws with them.
   */
  private int cursorX = 2, cursorY = 2;
  /**
   * Countdown for the board animation. computeSelection seeds it, keyPressed ignores most keys
   * while it is above 0, and drawBoard shows the final cell only when it equals 0.
   */
  private int effectTimer = 0;
  /**
   * Index of the first wrapped line shown; buildPage resets it to 0 for each new page.
   */
  private int scrollOffset = 0; 
  /**
   * Top-left corner of the highlight frame. computeSelection sets it to the chosen cell, and
   * drawBoard draws the final frame there.
   */
  private int highlightX = 0, highlightY = 0;
  private Font font, smallFont, gridFont; 
  /**
   * Top-left corner (x, y) of each of the eight ring cells, filled clockwise from the top-middle
   * cell in the constructor.
   */
  private int[][] cellBounds = new int[8][2]; 
  /**
   * Number of text lines that fit under the title, recomputed in the constructor from the screen
   * and font heights.
   */
  private int visibleLines = 6;
  
  /**
   * Replaced in keyPressed by the palace and result text, and used as the opening line of page 3.
   */
  private String questionText = " quẻ Mệnh, ";
  private String title = "";
  /**
   * Starting brightness for drawBoard; computeSelection sets it so that shade plus 5 times
   * effectTimer equals 255 at the start.
   */
  private int shade = 0xFF; 

  private Command backCommand, nextCommand; 

  /**
   * Page number 0..3: 0 intro, 1 board, 2 reading for the selected cell, 3 second reading table.
   * buildPage wraps 3 back to 0.
   */
  private int stage;
  /**
   * Key code of the digit that starts the reading. It holds 0..9 briefly in the constructor and
   * then the matching character code.
   */
  private int triggerKey; 
  /**
   * Three label rows, each with one entry per ring cell. Row 1 supplies the page 2 title and the
   * red mark drawn during the animation.
   */
  private String[][] gridLabels; 
  /**
   * One number per cell, printed in parentheses on page 2 in the firstMonthOnly reading.
   */
  private int[] numbers; 
  /**
   * Cell chosen by computeSelection, 0..7. It indexes cellColors, the gridLabels columns and both
   * page 2 tables.
   */
  private int selectedIndex; 
  /**
   * Colour for each cell index, used for the final selected cell and its frame.
   */
  private int[] cellColors = {0x3EFFB0, 0xAAFFAA, 0x00FF00, 0xFF09FF, 0xFF0000, 0xFF9797, 0xFFFFFF, 0xFDED95};
  /**
   * Cell whose middle label is drawn red during the animation. It starts one cell before the month
   * cell and is advanced or reset from outside through the accessors.
   */
  private int highlightIndex; 
  /**
   * Result 0..2 of the trigger computation; page 3 reads column 3 - resultIndex of each row.
   */
  private int resultIndex; 
  /**
   * Wrapped lines of the current page. A '¶' inside them marks a paragraph and is drawn as a
   * space.
   */
  private Vector lines = new Vector(); 

  /**
   * Cell size in pixels: cellWidth is even and cellHeight spans three label rows.
   */
  private int cellWidth, cellHeight, rowHeight;

  /**
   * Builds the commands and labels, starts the 200 ms timer, then derives all layout from the
   * screen size. Any exception here is only printed, which leaves the later fields at their
   * defaults.
   */
  public FortuneCanvas() {
    backCommand = AppUtils.makeCommand(backLabel, false);
    nextCommand = AppUtils.makeCommand("Xem tiếp", true);
    
    // Column i of every row is drawn in cell i, following the cellBounds order.
    gridLabels = new String[][]{
        {"Bắc",   "Đ-Bắc", "Đông", "Đ-Nam", "Nam",   "T-Nam", "Tây",  "T-Bắc"},
        {"HƯU",   "SINH",  "THƯỢNG","ĐỔ",   "CẢNH", "TỬ",    "KINH",  "KHAI"},
        {"Khảm",  "Cấn",   "Chấn",  "Tốn",  "Ly",   "Khôn",  "Đoài",  "Càn"}
    };
    // selectedIndex and resultIndex stay -1 until the trigger key is accepted.
    stage = 0; 
    triggerKey = 0; 
    selectedIndex = -1; 
    resultIndex = -1;
    numbers = new int[]{1, 8, 3, 4, 9, 2, 7, 10};

    try {
      // If mainFont is null, the font.getHeight call below throws and the catch skips the rest of
      // the layout.
      font = CalendarCanvas.mainFont;
      smallFont = CalendarCanvas.secondaryFont;
      
      timer = new Timer();
      // Starts the repeating tick at once with a 200 ms period; the task gets this canvas.
      timer.schedule(new LogicTickTask(this), 0L, 200L);
      // Full screen mode is set before width and height are read, because the usable area depends
      // on it.
      setFullScreenMode(CalendarCanvas.fullScreen);
      width = getWidth();
      height = getHeight();
      
      int fontH = font.getHeight();
      
      // The back command and the listener are installed only outside full screen mode; in full
      // screen, keyPressed handles the soft keys and paint draws their labels.
      if (!CalendarCanvas.fullScreen) {
        addCommand(backCommand);
        setCommandListener(this);
      }

      // Full screen keeps one more line free, for the soft key labels. For example, height 208 and
      // fontH 16 give 11 lines, or 12 with commands.
      if (CalendarCanvas.fullScreen) visibleLines = height / fontH - 2; 
      else visibleLines = height / fontH - 1;

      // Tạo khóa ngẫu nhiên
      triggerKey = Math.abs(random.nextInt() % 10);
      // nextInt % 10 lies in -9..9, so abs gives 0..9. keyIdx keeps the digit for the intro text,
      // while triggerKey becomes the character code, which is how MIDP reports number keys.
      int keyIdx = 0;
      
      // Ánh xạ sang mã phím số
      if (triggerKey == 0) { triggerKey = '0'; keyIdx = 0; }
      if (triggerKey == 1) { triggerKey = '1'; keyIdx = 1; }
      if (triggerKey == 2) { triggerKey = '2'; keyIdx = 2; }
      if (triggerKey == 3) { triggerKey = '3'; keyIdx = 3; }
      if (triggerKey == 4) { triggerKey = '4'; keyIdx = 4; }
      if (triggerKey == 5) { triggerKey = '5'; keyIdx = 5; }
      if (triggerKey == 6) { triggerKey = '6'; keyIdx = 6; }
      if (triggerKey == 7) { triggerKey = '7'; keyIdx = 7; }
      if (triggerKey == 8) { triggerKey = '8'; keyIdx = 8; }
      if (triggerKey == 9) { triggerKey = '9'; keyIdx = 9; }

      // keyIdx is inserted into the intro so the digit it names matches triggerKey.
      String intro = " Đây là phương pháp đoán việc do Gia Cát Lượng, tự Khổng Minh, một trí giả kiêm nhà quân sự nổi tiếng thời Tam Quốc làm ra…¶";
      intro += " Có hai cách khởi tháng từ cửa SINH (chỉ tháng Giêng hay tháng Giêng + tháng Chạp), mặc định là chỉ tháng Giêng. Sau khi nhập quẻ Bạn có thể thay đổi bằng cách nhấn phím (*).¶";
      intro += " Để biết hướng hành động về một vấn đề mà Bạn mới nghĩ tới tức thì, hãy nhấn phím #" + keyIdx + " để xem công việc có thuận lợi hay không…!!¶  ";
      
      // Wrapped 3 pixels narrower than the screen; these lines form page 0.
      if (intro.length() > 0) this.lines = CalendarCanvas.wrapText(intro, font, width - 3);

      // Bố cục lưới
      int borderW = 4;
      // Leaves a 4 pixel border and splits the rest into three columns.
      int availableW = width - borderW; 
      
      cellWidth = (availableW / 3);
      // Rounds the cell width down to an even number so cellWidth / 2 centres labels exactly;
      // width 176 gives 172 / 3 = 57, then 56.
      int tightCell = (cellWidth / 2) << 1;
      cellWidth = tightCell;

      int boxW = cellWidth * 3;
      // Centres the three-cell box: with width 176, boxW is 168 and startX is 4.
      int startX = (width - boxW) / 2; 
      
      gridFont = font; 
      
      // Tính rowHeight theo số dòng
      int numLines = 3;
      // Full screen divides the height into 12 label rows and windowed mode into 11, so the grid's
      // 9 rows leave room for the header and the mode hint. For example, height 192 gives
      // rowHeight 16 or 17.
      if (CalendarCanvas.fullScreen) rowHeight = height / (numLines * 4);
      else rowHeight = height / (numLines * 3 + 2);

      cellHeight = rowHeight * 3;
      
      // Falls back to the small font when a label row is shorter than the main font.
      if (rowHeight < font.getHeight()) { 
          gridFont = smallFont; 
      }
      
      // Switches the third row-1 label to its mixed-case form when the upper-case form is wider
      // than a cell.
      if (gridFont.stringWidth(gridLabels[1][2]) > cellWidth) gridLabels[1][2] = "Thượng";

      // The grid starts just below the header line drawn at y 0.
      int startY = fontH + 2;
      int groupYStart = startY; 

      // Cells run clockwise around an empty centre: 0 top-middle, 1 top-right, 2 right-middle, 3
      // bottom-right, 4 bottom-middle, 5 bottom-left, 6 left-middle, 7 top-left.
      cellBounds[0][0] = startX + cellWidth;   cellBounds[0][1] = groupYStart; 
      cellBounds[1][0] = startX + (cellWidth << 1); cellBounds[1][1] = groupYStart; 
      cellBounds[2][0] = startX + (cellWidth << 1); cellBounds[2][1] = groupYStart + cellHeight; 
      cellBounds[3][0] = startX + (cellWidth << 1); cellBounds[3][1] = groupYStart + (cellHeight << 1); 
      cellBounds[4][0] = startX + cellWidth;   cellBounds[4][1] = groupYStart + (cellHeight << 1); 
      cellBounds[5][0] = startX;               cellBounds[5][1] = groupYStart + (cellHeight << 1); 
      cellBounds[6][0] = startX;               cellBounds[6][1] = groupYStart + cellHeight; 
      cellBounds[7][0] = startX;               cellBounds[7][1] = groupYStart;
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Advances stage, wrapping 3 to 0, resets scrolling and builds the text for the new stage. Stage
   * 1 builds no text, so lines keep the previous page while paint shows the board instead.
   * commandAction and handleSoftKey call it.
   */
  private void buildPage() {
    String text = "";
    scrollOffset = 0; 

    stage++;
    if (stage > 3) stage = 0;

    if (stage == 0) {
      // Reaching stage 0 again after page 3 shows a closing note in place of the intro.
      text = "Quẻ bói chỉ có linh nghiệm một lần duy nhất, bạn hãy xem kỹ nội dung ở những trang trước để quyết định hành động tiếp theo của mình vào thời gian sẽ xảy ra điều ứng nghiệm... ";
    }

    if (stage == 3) {
      // Dữ liệu theo Độn Quỷ Cốc
      int clanIdx = resultIndex; 
      // Each row holds a topic label, then the answers for resultIndex 2, 1 and 0, in that order.
      String[][] theoclan = {
          {"An ninh:", "êm đẹp mọi bề", "khánh hỷ đề huề, mừng vui", "duyên hẩm vận xui, Hại người hại của lửa thui trộm luồn"},
          {"Bán buôn:", "mua một bán hai, Buôn may bán đắt tiền lời vạn thiên", "bán lẻ bon chen, Bạn hàng lắm chuyện cho nên bực lòng", "đi lại về không, Bán buôn khốn khó, đừng mong lợi quyền"},
          {"Bán hàng:", "không gặp khách qua mua hàng", "gặp ách giữa đàng, Chúng toan gây lộn sẵn sàng đánh nhau", "hàng đắt bán mau, Lại may gặp khách ta hầu lo chi"},
          {"Bán mua:", "lỗ hụt luôn luôn, Liệu chiều thu xếp kẻo buồn lòng nhau", "mua chậm bán lâu, Nhà nghề giữ nhịp có đâu lãi nhiều", "tốt đẹp mọi điều, Mua may bán đắt lợi nhiều gọn taỵ"},
          {"Bùng quay:", "nằm ngửa tênh hênh", "nghiêng dựa đứng thành ép biên", "úp sấp đồng tiền, Ấy phép phúc đoán ta liền kể ra"},
          {"Cao thấp:", "vật cất trên cao mấy là", "vật thấp tà tà", "để lửng đoán ra cho tường"},
          {"Cầu quan:", "hẳn gặp quan cao, Song le ngang trở bởi hào vợ con", "giáp mặt cao nhân, Ban quyền phong chức hân hoan trong đời, Khảo thí chiếm được khoa khôi, Vũ môn ba bậc đến nơi hóa rồng", "xin chớ có hòng, Treo người tốn của mất công tức mình"},
          {"Chiêm bao:", "hung dữ đến ngay, Tai ương hoạn nạn ta nay coi chừng", "có sự vui mừng", "vô sự xin đừng hãi kinh"},
          {"Cố tri:", "ngồi ở tại nhà thung dung", "đi khỏi ta không gặp người", "kháchh rủ đi chơi, Dẫu đến không gặp ta thời dạo quanh"},
          {"Cửa quan:", "tội vạ bởi mình", "bè bạn bất bình gây nên", "mình mắc oan khiên, Rồi sau nhờ được ngọn đèn cao minh"},
          {"Đào sinh:", "ta biết bình an.", "bán lộ nhị hoàn, Trốn đi không khỏi người còn thấy ta", "đã sắp đến nhà, Lùng quanh tìm bắt liệu ta tếch vời"},
          {"Để gậy:", "chiếc gậy ắt thì để cao", "ai để làm sao? Hẳn là nơi thấp ta vào thử coi", "gậy để chơi vơi, Nghiêng nghiêng chếch chếch có sai chút nào"},
          {"Đêm hôm:", "mọi sự thông hanh", "chủ khách trở thành tương thân", "đạo tặc bất nhân, Đêm hôm gìn giữ ân cần chớ sai"},
          {"Đi chơi:", "ta gặp liền mừng", "đi đến lưng chừng gặp nhau", "đi khỏi đã lâu, Dẫu ta có đến, ta âu trở về"},
          {"Đi thuyền:", "sóng gió tức thời", "bão táp nhưng rồi lại yên", "sóng gió êm đềm, Trời quang mây tạnh sóng yên bốn bề"},
          {"Đi tìm:", "cùng ứng  với Trọng một hào, Phương Dần, phương Tuất ta vào thấy ngaỵ", "cùng ứng  với Mệnh một hào, Phương Dần, phương Tuất ta vào thấy ngaỵ", "phụ nữ rón tay, Đem đi dấu kín ai hay sự tình, Kíp nên dọ hỏi đón rình, Có cơ còn thấy của mình vẫn nguyên"},
          {"Đồ vật:", "tay mặt nắm vô có rồi", "ở tay trái", "có ở hai tay"},
          {"Động tâm:", "sơn thủy hữu tình, Đông con nhiều cháu hiển vinh sang giàu", "lắm sự lo âu, Vì chưng đoản mạch ngang đầu chân long", "thần hợp với vong, Khí dư chỉ phát có trong một đời"},
          {"Gần xa:", "bản vị y nguyên", "xa tránh dặm nghìn còn đâu", "lẩn trước luồn sau, Chim trời cá nước biết đâu là nhà"},
          {"Gặp bạn:", "chủ khách hoan phùng, Gượng vui ngoài mặt nhưng lòng chẳng ưa", "chào hỏi mời thưa, Rượu trà khoản đãi say sưa thân tình", "chủ khách xem khinh, Ngoài mặt vồn vã trong hình lãn nhan"},
          {"Gặp người:", "quan, lại, nho, tăng", "gian khách cho rằng thường nhân", "đạo tặc cơ bần, Hay người quán Sở lầu Tần đong đưa"},
          {"Gặp quan:", "là đấng anh hùng, Lòng người khăn khắn lạnh lùng hiềm ta", "xử sự ôn hòa", "mừng rỡ một nhà vui chung"},
          {"Giặc hung:", "giặc đi đã chầy", "quân giặc khi nay ở lỳ", "giặc đến tức thì, Liệu cơ mà tránh kẻo khi oan đời"},
          {"Hành nhân:", "người chẳng đi đâu", "bán lộ đã hầu hồi gia", "ngay thẳng hiền hòa, Không ngầm ẩn ý lọ là phải coi"},
          {"Hay dở:", "yêu nết tin người, Cùng nhau trao đổi một lời tâm giao", "cách trở xiết bao, Giao tình cách trở làm sao ta bàn", "hiểm độc gian ngoan, Lừa thầy phản bạn những toan hại mình"},
          {"Lạc đường:", "tay trái đường ngay", "đường giưã nẽo này hẳn thông", "tay mặt ta dông, Đường theo nẻo dưới mới mong an toàn"},
          {"Mất tài:", "của mất đi xa", "tìm thấy nhưng mà chậm lâu", "của mất đi đâu, Tự nhiên tin đến ta mau tìm tòi"},
          {"Màu sắc:", "tay mặt xanh rì, Cùng màu trăng trắng ta thì mở xem", "tay trái màu đen, Cùng màu đo đỏ cũng xen lẫn vào", "hai tay tía đào, Cùng màu vàng thẩm đóan vào đúng ngaỵ"},
          {"Máy mắt:", "tai họa thất kinh bất thần", "sẽ gặp người thân", "mưu vọng người cần gặp ta"},
          {"Mưa gió:", "gió cả mây dày", "gió lớn, chớp dây, mưa rào", "cơn kéo ào ào, Rồi sau quang đãng trăng sao sáng liền"},
          {"Mượn tiền:", "ta hỏi dứt lời, Người liền cho mượn tin nơi lòng mình", "khéo nói mới thành, Của cho mình tạm phải sanh tiền lời", "nói chỉ phí lời, Đi không thì lại về rồi lai giai"},
          {"Nắng mưa:", "ròng rã mưa trường", "nắng ráo bằng nhường tạnh râm", "mây gió ầm ầm, Rồi trời quang đãng độn cầm không mưa"},
          {"Ngục tù:", "còn ở lung lao", "minh xét giấy vào tha ra", "dẫu tốn tiền ta, Nhưng còn giam hãm chưa tha cho nào"},
          {"Người nào:", "già cả cao niên", "với tuổi người trên có tài", "phụ nữ không sai, Có khi niên thiếu cả hai đồng đều"},
          {"Người về:", "còn chửa hồi trình, Ở đâu vẫn đấy như hình vắng tin", "hai chữ bình yên, Giữa đường đang trở lại miền quê hương", "đang mãi dặm trường, Nay mai sẽ đến bằng đường sớm hơn"},
          {"Nhân duyên:", "ngoài mặt nói năng, Trong lòng thương nhớ khăng khăng chẳng dời", "thấy mặt vui chơi, Nguồn ân bể ái đầy vơi sự tình", "đen bạc với mình, Có trăng nên đã phụ tình với sao"},
          {"Nóng mặt:", "điềm báo nạn tai", "ưu khứ hỷ lai cấp thời", "có khách lại chơi, Bỏ khi mong nhớ mấy lời hàn huyên"},
          {"Qua sông:", "cách trở hẹn hò", "sóng cả gió to khó lòng", "đi lại lọt thông, Mưu toan cũng được mặc lòng sang qua"},
          {"Quái xà:", "có sự chẳng lành", "rắn đói nó rình mồi ăn", "nội thuộc tông thân, Bà cô Ông mãnh đã lần đòi khao"},
          {"Sinh tử:", "bịnh nặng đau hoài", "bịnh nhẹ hết vài bữa sau", "lề bái kêu cầu, Cơm ăn thuốc uống mới hầu thành công"},
          {"Tạnh mưa:", "mưa gió khác thường", "quang đãng, bốn phương êm đềm", "mưa gió suốt đêm, Rạng ngày tạnh ráo lại thêm mát trời"},
          {"Thai sinh:", "thai sản sinh trai", "thai sản nữ hài cát nhân", "sinh đẻ khó khăn, Gặp cơn sản nạn có phần ưu tư"},
          {"Thấy tin:", "nói dối là không", "sự thực có trong nội tình", "tin thực phân minh, Ngày hai ắt thấy, lòng mình sẽ yên"},
          {"Theo người:", "theo kịp tức thời", "ta sẽ gặp nơi giữa đường", "lạc lõng đây cương, Không theo kịp hút, biết phương nào tìm"},
          {"Thù xưa:", "thù oán vẫn còn", "ác khẩu nhưng còn hiền tâm", "gian giảo thâm trầm, Khăng khăng một mực những trăm phiền hà"},
          {"Tìm người:", "vì nổi bất bình, Dẫu tìm chẳng thấy công trình bỏ đi", "bán lộ hồ nghi, Lòng đang nghĩ ngợi người thì gặp ta", "lời nói thực thà, Không tìm thì cũng về nhà chẳng sao"},
          {"Tìm thuyền:", "còn đậu bên sông", "thuyền đã thay vùng đổi nơi", "buồm thuận gió xuôi, Theo không có kip ta hồi quê hương"},
          {"Tìm tiền:", "tài chẳng có chi", "tài vượng, hiềm vì đợi lâu", "tài đến rất mau, Phương Đông tài vượng ta thâu bội phần"},
          {"Tỉnh mê:", "người vẫn còn ngồi", "nằm nghĩ mé ngoài lơ mơ", "thức ngủ mù mờ, Bốn bề vắng lặng như tờ say sưa"},
          {"Trà rượu", "không sẵn mình qua ích gì", "đã có sẵn y, Nếu mà ta đến tức thì ngồi vô", "chủ khách hàm hồ, tiếp đãi lạnh nhạt tựa hồ không thân"},
          {"Trao đổi:", "thoả đáng một phần", "chủ khách cùng cần cả hai", "chênh lệch khôn nài, Đôi bên thương lượng chẳng ai chịu nhời"},
          {"Trời Phật:", "hiển ứng tự nhiên, Nơi thờ chính vị dân yên thái hòạ", "tọa ngự trên tòa, Ngàn năm hương lửa âu ca phụng thờ", "đền, miếu tiêu sơ, Đèn hương bỏ phế, nơi thờ âm u"},
          {"Trộm vào:", "kẻ trộm là nam", "bè bạn anh em trong nhà", "phụ nữ gian tà, Người trong lấy trộm mang ra êm đềm"},
          {"Ù tai:", "điềm tốt phân minh, Sẽ có tin đến gia đình chẳng lâu", "khách đến khẩn cầu", "hoạn nạn ta mau giữ nhà"},
          {"Với người:", "mọi sự bỏ đi", "mưu vọng có khi dễ thành", "tráo trở loanh quanh, Trăm phương ngàn kế nội tình mới an"},
          {"Xuất hành:", "đại cát tốt lành gặp may", "họa hại không hay", "thành sự ta nay biết tình"},
          {"Yêu ghét:", "người chẳng nể vì", "vui vẻ người thì thương ta", "nhớ hận xưa qua, Dở yêu dở ghét thì ta liệu liền"}
      };
      String str = questionText + ".¶ ";
      for (int i = 0; i < theoclan.length; i++) {
        // Each row becomes one "- topic answer." paragraph after the question line.
        str += "- " + theoclan[i][0] + " " + theoclan[i][2 - clanIdx + 1] + ".¶ ";
      }
      text = str;
    } else if (stage == 2) { 
      // Sets a shared CalendarCanvas counter to 1 each time page 2 is built.
      CalendarCanvas.eightGatesCount = 1;
      // The firstMonthOnly table has one row per cell with six fields, while the other table has
      // one row per field with eight cells, so the two are indexed in opposite order.
      if (firstMonthOnly) {
        int idx = selectedIndex;
        String[][] filling = {
          {"mưa, trăng, sương mù, nước", "người nay đây mai đó, nam trung con thứ, lái tàu thủy, lái đó, người không trung thực, kẻ gian, bọn trộm cướp", "hiểm hóc, ngoài mềm trong cứng, cầu lợi, chìm nổi bất định", "Phương và hướng Bắc .¶ - Nơi sông hồ, khe suối, giếng khơi, mương rãnh, ao đầm… có nước hay ẩm ướt", "tháng Một (11), mùa Đông.¶ - Ngày, tháng, năm: Tý  và tháng Giêng, Sáu.¶ - Ngày 6, 16, 26", "Hưu môn kiến quý tối vi lương (gặp cửa hưu nếu gặp quý nhân thì rất tốt)"},
          {"mây, núi, sương mù, nơi thung lũng", "người trai trẻ, người không có việc, người nơi rừng núi hay trung du, người giúp việc nhỏ tuổi nam giới", "trầm lặng, do dự, khó khăn, lá mặt lá trái, phản chủ, phản lại khó thấy", "Phương và hướng Bắc.¶ - Nơi đường đất miền rừng núi gần tụ điểm dân cư, dãy gò mả, cửa không cánh", "Tháng giữa Đông sang Xuân, Chạp.¶ - Giờ, ngày, tháng năm: Sửu, Dần và tháng ngày 5, 7, 10.¶ - Các giờ, ngày, tháng, năm có địa chi tính thổ (Tuất, Thìn, Sửu, Mùi)", "Dục cầu tài lợi vãng Sinh phương (muốn cầu tài, cầu lợi thì cửa này là trúng rồi)"},
          {"có sấm, giông", "trưởng nam", "hay khơi động, kích lệ, nóng giận, hoảng sợ vu vơ, động nhiều, tĩnh ít, hay gào thét", "Phương Đông.¶ - Nơi có cây gỗ, khu chợ ồn ào, đường lớn, rừng tre, cây cối rậm rạp", "tháng Hai, mùa Xuân.¶  - Giờ, ngày, tháng năm: Mão .¶ - Và các ngày, tháng 3, 4, 8", "Sách hội tự phòng Thương thượng khởi (phòng sự nhiễu sách, tan ra khi gặp cửa Thương)"},
          {"có gió", "là trưởng nữ, nhà tu hành, quả phụ, người tu luyện từ rừng sâu núi thẳm", "nhu hòa, bất định, hay cỗ vũ người khác, buôn bán sinh lợi, lừng chừng, tiến thoái không quả quyết", "đất phương Nam.¶  - Nơi ở có cây rậm rạp, vườn rau quả", "giao thời giữa mùa Xuân và Hạ.¶  - Ngày tháng năm: 2, 3, 5, 8 .¶  - Và ngày, tháng, giờ: Thìn, Tị", "Đỗ mô vô sự diệu đào tàng (không có sự gì tốt để nương tựa ở cửa này)"},
          {"ban ngày, điện, cầu vồng, ráng mây ngũ sắc", "người nữ trung niên, con thứ, văn nhân, tri thức, có đội mũ", "có văn hóa, tài học, thông minh, giao tiếp khiêm tốn; nhà nghiên cứu, cán bộ khoa học, dáng vẻ đẹp sang trọng", "Phương Nam.¶  - Nơi có gò cao, chỗ đất khô hiểm hang hầm, mặt đất khô ráo", "tháng Năm, mùa Hạ.¶  - Giờ,  ngày, tháng, năm: Ngọ.¶  - Và  các ngày 3, 2, 7", "Tư lương ẩm tửu Cảnh môn cao (uống rượu cũng phải đắn đo - hết sức thận trọng)"},
          {"mây đen, mù mịt, sương mù", "mẹ già, mẹ kế, nông phu, người nhà quê, người bình thường, bà già, người bụng to", "biển lận, nhu thuận, nhu nhược, hẹp hòi", "Phương Tây Nam.¶  - Nơi bình địa, điền giã", "buổi sớm ở nông thôn, tháng Ba, Sáu, Chín, Một (11) .¶  - Giờ, ngày, tháng, năm: Mùi, Thân.¶  - Và ngày 5, 8, 10", "Tăng hiệp tu chi Tử lộ cường (chôn cất, đi săn bắn trúng cửa này thì cường thịnh)"},
          {"trời có mưa, sao, trăng non", "thiếu nữ, vợ thứ, người tình, kỹ nữ, diễn viên, phiên dịch, thày bói, giúp việc gái trẻ", "vui vẻ, miệng lưỡi, đãi bôi, thích ăn uống, nói xấu sau lưng", "Phương Tây.¶  - Nơi ao đầm, ao nhỏ, mép nước, giếng hoang, núi sạt lở, chỗ đất sỏi", "tháng Tám, mùa Thu.¶  - Giờ, ngày, tháng, năm: Dậu.¶  - Và ngày tháng 2, 9, 4", "Kinh môn vô bắt hoạch (đuổi giặc theo cửa này thì bắt được)"},
          {"bầu trời, nước đá, băng tuyết", "lãnh đạo cấp cao, người chính trực, người con trưởng, bậc trưởng giả, quan chức, danh nhân, cán bộ", "mạnh mẽ, cứng cáp, vũ dũng, quả quyết, năng động, hoạt động mạnh, liều lĩnh", "Phương Tây Bắc.¶  - Nơi đô thị, địa hình hiểm yếu, danh lam thắng cảnh, vùng cao, khô", "lúc giao thừa, mùa Thu, giữa tháng 9 và 10", "Chinh chiến viễn hành Khai môn cát (đi chiến đấu hay đi xa gặp cửa Khai thì tốt)"}
        };
        String str = "";
        if (!firstMonthOnly) str = "+ Kiểu khởi: Tháng Giêng, Chạp khởi tại cửa SINH, quẻ Cấn.¶ ";
        else str = "+ Kiểu khởi: Chỉ có tháng Giêng khởi tại cửa SINH, quẻ Cấn.¶ ";
        // The date parts are read from CalendarCanvas when the page is built, so they describe
        // whatever date it holds at that moment.
        str += "+ Dự đoán lập vào giờ " + CalendarCanvas.hourName + ", ngày " + CalendarCanvas.lunarDay + ", tháng " + CalendarCanvas.monthName + ", năm " + CalendarCanvas.yearLabel + ":¶ ";
        // Builds the paragraphs from filling[idx][0..5] and numbers[idx], with '¶' separating
        // them.
        str += "+ Khí tượng thủy văn: " + filling[idx][0] + ".¶ + Về người:¶ - (" + numbers[idx] + ") " + filling[idx][1] + ".¶ - Có tính " + filling[idx][2] + ".¶ + Địa lý:¶ - " + filling[idx][3] + ".¶ + Thời gian xảy ra:¶ - Vào " + filling[idx][4] + ".¶ + Vận với câu trong sách cổ Bát môn chấp sự ca: " + filling[idx][5] + ". ";
        text = str;
      } else {
        int idx = selectedIndex;
        String[][] filling = {
          {"vị thành (chưa)", "trực thành", "bất thành", "thành danh", "thiếu đắc", "bất thành", "trá thành", "công thành danh toại"},
          {"hỏi tiền hay hoa quả", "hỏi thuốc hay hỏi ý kiến", "cầu hoa quả hay việc cúng tế", "cầu điền thổ hay sự mua bán", "cầu văn thư hay châu bửu", "cầu ưu sự hay vấn tật", "cầu hôn nhân hay công sự", "cầu du hí hay hỉ sự"},
          {"hư tin (tin không thực) ", "tin thật", "tin không thực", "nửa hư nửa thực", "gái thì thực, trai thì dối trá", "giấy tờ thì  tin thật, lời nói thì hư tin", "tin dối", "tin thiệt"},
          {"bất lợi (cầu tài bất kiến tài)", "đắc tài lợi", "đắc tài nhưng có khẩu thiệt", "đắc tài (trì danh lợi nẻ phản hài)", "đắc tài bán đồ (giữa đường) phùng đại lợi", "bất lợi, hung (phùng hớn xứ khủng bi tai)", "hành bất kiết (cấp khúc sàng nhi chỉ phúc)", "nghi kiết (nên đi, tốt) hân hoan lợi tấn tài"},
          {"sinh nam trì trì", "sinh nam thì lẹ, cát", "sinh nam có âu lo", "sinh nữ, chậm", "sinh nữ, cát", "sinh nữ có sản nạn", "sinh nữ chậm, có âu lo", "sinh nam thì cát, nữ thì hung"}
        };
        String str = "";
        if (!firstMonthOnly) str = "+ Kiểu khởi: Tháng Giêng, Chạp khởi tại cửa SINH, quẻ Cấn.¶ ";
        else str = "+ Kiểu khởi: Chỉ có tháng Giêng khởi tại cửa SINH, quẻ Cấn.¶ ";
        // Takes column idx from each of the five rows.
        str += "+ Dự đoán lập vào giờ " + CalendarCanvas.hourName + ", ngày " + CalendarCanvas.lunarDay + ", tháng " + CalendarCanvas.monthName + ", năm " + CalendarCanvas.yearLabel + ":¶ - Công danh: " + filling[0][idx] + ".¶ - Khách đến: " + filling[1][idx] + ".¶ - Tin tức: " + filling[2][idx] + ".¶ - Buôn bán: " + filling[3][idx] + ".¶ - Sinh đẻ: " + filling[4][idx] + ". ";
        text = str;
      }
    }
    // Empty text leaves lines unchanged, which is what happens on entering stage 1.
    if (text.length() > 0) this.lines = CalendarCanvas.wrapText(text, font, width - 3);
  }

  /**
   * The left soft key returns to the calendar when the back label matches. Any other key passed in
   * advances the page only when the right label, set through setInputText, reads "Xem tiep".
   */
  private void handleSoftKey(int keyCode) {
    if (keyCode == CalendarCanvas.leftSoftKey) {
      String s = CalendarCanvas.removeAccents(backLabel, 0);
      if (s.equals("Tro ve")) {
        // Calls renderBackground(false) and then shows CalendarCanvas.currentScreen, the same
        // sequence as the BACK command.
        CalendarCanvas.renderBackground(false);
        Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
      }
      return;
    }
    String s = CalendarCanvas.removeAccents(inputText, 0);
    if (s.equals("Xem tiep")) buildPage();
  }

  /**
   * BACK returns to the calendar screen; every other command runs the trial check and then
   * advances the page with buildPage.
   */
  public final void commandAction(Command c, Displayable d) {
    int cType = c.getCommandType();
    String cLabel = c.getLabel();
    
    if (cType == Command.BACK) { 
      CalendarCanvas.renderBackground(false);
      Display.getDisplay(ChonNgay.instance).setCurrent(CalendarCanvas.currentScreen);
      return;
    }
    CalendarCanvas.checkTrial(); 
    buildPage();
  }

  protected final void keyReleased(int keyCode) {}

  /**
   * The order matters. Send and soft keys are handled first and return, the trigger digit can
   * start the board from page 0, and after that further input is dropped while the animation
   * countdown runs.
   */
  protected final void keyPressed(int keyCode) {
    CalendarCanvas.checkTrial(); 

    // Joins the current page into one SMS text: the title, then the wrapped lines. Lines starting
    // with '-' or '+' begin a new line and others follow a space; title T with lines "+ A:", "-
    // b", "c" gives "T:\n+ A:\n- b c".
    if (keyCode == CalendarCanvas.sendKey && lines.size() > 0) {
      String str = title + ":\n" + lines.elementAt(0).toString().replace('¶', ' ').trim();
      for (int i = 1; i < lines.size(); i++) {
        String line = lines.elementAt(i).toString().replace('¶', ' ').trim();
        if (line.length() > 0) {
          if (line.charAt(0) == '-' || line.charAt(0) == '+') line = "\n" + line;
          else line = " " + line;
        }
        str += line;
      }
      if (str.length() > 0) ChonNgay.showSmsForm(str, this);
      return; 
    } 

    // Soft keys reach handleSoftKey only in full screen mode, where the back command is not
    // installed.
    if (CalendarCanvas.fullScreen && (keyCode == CalendarCanvas.leftSoftKey || keyCode == CalendarCanvas.rightSoftKey)) {
      handleSoftKey(keyCode);
      return;
    }

    // Only the trigger digit on page 0 starts the reading; it fixes selectedIndex, resultIndex and
    // questionText for the pages that follow.
    if (keyCode == triggerKey && stage == 0) {
      stage = 1; hasStarted = true; 
      selectedIndex = computeSelection();
      
      // dep is an offset for each month. Months 0..11 each get one, and any other value keeps -1.
      int dep = -1; 
      int monthSet = CalendarCanvas.lunarMonthIdx;
      // Months at or after a leap month are shifted down one so monthSet stays 0..11; with
      // leapMonth 4, index 5 becomes 4.
      if (CalendarCanvas.leapMonth > 0 && monthSet >= CalendarCanvas.leapMonth) monthSet--;
      
      if (monthSet == 1 || monthSet == 7) dep = 0;
      if (monthSet == 0 || monthSet == 8) dep = 1;
      if (monthSet == 9 || monthSet == 11) dep = 2;
      if (monthSet == 10) dep = 3;
      if (monthSet == 4) dep = 9;
      if (monthSet == 3 || monthSet == 5) dep = 10;
      if (monthSet == 2 || monthSet == 6) dep = 11;
      
      int day = CalendarCanvas.lunarDay;
      // Worked example: monthSet 0 (dep 1), lunarDay 5 and hourBranch 3 give ii = 0 + 1 + 5 -
      // 1 = 5 and stem = 8.
      int ii = monthSet + dep + day - 1;
      int stem = CalendarCanvas.hourBranch; 
      stem = ii + stem;
      // Continuing the example, stem 8 gives curByte 19, curByte2 7 and curByte1 1, so resultIndex
      // is 1 with the second quys entry and branchNames[7]. Adding 12 keeps the value non-negative
      // when stem % 12 is 0: stem 12 gives curByte2 11.
      int curByte = (stem % 12) - 1 + 12;
      int curByte2 = curByte % 12;
      int curByte1 = curByte2 % 3;
      
      String[] quys = {"Quý", "Trọng", "Mệnh"};
      String thienc = "Thiên cung lâm cung " + LunarCalendar.branchNames[curByte2];
      String quyang = ", quẻ " + quys[curByte1];
      
      // resultIndex later chooses page 3's answer column.
      resultIndex = curByte1; 
      questionText = thienc + quyang;
    }

    // While the countdown seeded by computeSelection is above 0, '*', scrolling and FIRE are
    // ignored.
    if (effectTimer > 0) return; 

    // '*' switches the month mode, clears the right soft key label, removes the next command and
    // reruns computeSelection, which reseeds effectTimer and the highlight position.
    if (keyCode == '*' && stage == 1) {
      firstMonthOnly = !firstMonthOnly; 
      inputText = ""; 
      removeCommand(nextCommand); 
      selectedIndex = computeSelection();
    }

    // Each case skips the digit key that maps to its direction, so only the navigation keys
    // scroll.
    int action = getGameAction(keyCode);
    switch (action) {
      case UP:
        if (keyCode == '2') break;
        scrollOffset--;
        if (scrollOffset < 0) scrollOffset = 0;
        repaint(); break;
      case LEFT:
        // Left and right move by visibleLines - 1 so one line of the previous view stays on
        // screen; 11 visible lines move 10. Both are off on the board page.
        if (keyCode == '4' || stage == 1) break;
        if (lines.size() > visibleLines) {
          scrollOffset -= (visibleLines - 1); 
          if (scrollOffset < 0) scrollOffset = 0;
        }
        repaint(); break;
      case RIGHT:
        if (keyCode == '6' || stage == 1) break;
        if (lines.size() > visibleLines) {
          scrollOffset += (visibleLines - 1);
          // Clamps at the last full screen: with 30 lines and 11 visible, the offset stops at 19.
          if (scrollOffset > lines.size() - visibleLines) scrollOffset = lines.size() - visibleLines;
        }
        repaint(); break;
      case DOWN:
        if (keyCode == '8') break;
        // Moves down only when the page is longer than the screen, so short pages never get a
        // positive offset from this key.
        if (lines.size() > visibleLines) {
          scrollOffset++;
          if (scrollOffset > lines.size() - visibleLines) scrollOffset = lines.size() - visibleLines;
        }
        repaint(); break;
      case FIRE:
        // FIRE on the board toggles the month mode like '*' but leaves the soft key label
        // unchanged.
        if (stage == 1) { firstMonthOnly = !firstMonthOnly; removeCommand(nextCommand); selectedIndex = computeSelection(); } 
        repaint(); break;
    }
  }

  /**
   * Maps the lunar month to a start cell with one of two tables, steps on by day and hour, and
   * returns the target cell 0..7. It also seeds effectTimer, shade, highlightX/Y and
   * highlightIndex for the animation, so it needs cellBounds filled by the constructor.
   */
  private int computeSelection() {
    int targetI = -1;
    int curI = CalendarCanvas.lunarMonthIdx; 
    if (CalendarCanvas.leapMonth > 0 && curI >= CalendarCanvas.leapMonth) curI--;
    
    if (firstMonthOnly) {
      // With firstMonthOnly, month 0 alone lands on cell 1 (SINH) and months 10 and 11 share cell 0.
      // Otherwise months 11 and 0 share cell 1. Any month outside 0..11 leaves targetI at -1.
      if (curI == 10 || curI == 11) targetI = 0; 
      if (curI == 0)                targetI = 1; 
      if (curI == 1  || curI == 2)  targetI = 2; 
      if (curI == 3)                targetI = 3; 
      if (curI == 4  || curI == 5)  targetI = 4; 
      if (curI == 6)                targetI = 5; 
      if (curI == 7  || curI == 8)  targetI = 6; 
      if (curI == 9)                targetI = 7; 
    } else {
      if (curI == 10)               targetI = 0; 
      if (curI == 0  || curI == 11) targetI = 1; 
      if (curI == 1)                targetI = 2; 
      if (curI == 2  || curI == 3)  targetI = 3; 
      if (curI == 4)                targetI = 4; 
      if (curI == 5  || curI == 6)  targetI = 5; 
      if (curI == 7)                targetI = 6; 
      if (curI == 8  || curI == 9)  targetI = 7; 
    }
    
    int hourBranch = CalendarCanvas.hourBranch; 
    // An hour branch of 0 (Tý) counts as 4, so time is at least 4 when lunarDay is 1 or more.
    if (hourBranch == 0) hourBranch = 4; 
    
    // Day 1 contributes 0, so time = (lunarDay - 1) + hourBranch.
    int lunar = CalendarCanvas.lunarDay; 
    lunar--; 
    
    int time = lunar + hourBranch;
    // time also serves as the raw animation length before the shift by 8 below.
    effectTimer = time;
    
    int filter = time + targetI;
    // The cell steps time + targetI places on from the month cell. The +8 keeps a filter of -8..-1
    // non-negative. Example: lunarDay 5, hourBranch 3, targetI 1 give time 7 and idx (7 + 1 + 8) %
    // 8 = 0.
    int idx = (filter + 8) % 8;
    
    // Shifts the countdown by 8 toward 15..24: time 7 gives 15, time 10 gives 18 and time 30 gives
    // 22. Values far outside stay outside, such as 40 giving 32.
    if (effectTimer < 0xf) effectTimer = time + 8;
    else if (effectTimer > 0x18) effectTimer = time - 8;
    
    // Makes shade + 5 * effectTimer equal 255, so drawBoard starts at full brightness and dims by
    // 5 for each unit the countdown drops; effectTimer 15 gives shade 180.
    shade = 0xff - effectTimer * 5; 
    
    // Places the final highlight frame on the chosen cell.
    highlightX = cellBounds[idx][0]; 
    highlightY = cellBounds[idx][1]; 
    
    // The red mark starts one cell before the month cell, and indexes -1 and -2 wrap to 7.
    highlightIndex = targetI - 1; 
    if (highlightIndex < 0) highlightIndex = 7; 
    
    return idx;
  }

  /**
   * Paints the board page. During the countdown it draws the eight cell frames and labels in a
   * fading brightness plus the red mark; once the countdown reaches 0 it adds the coloured result
   * cell and the mode hint.
   */
  private void drawBoard(Graphics g) {
    g.setFont(font);
    g.setClip(0, 0, width, height);

    // Reuses the CalendarCanvas offscreen image as background when one exists.
    if (CalendarCanvas.offscreen != null) {
      g.drawImage(CalendarCanvas.offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    } else {
      CalendarCanvas.fillBackground(g, width, height, CalendarCanvas.bgColor);
    }

    // Header Text
    String header = "Bát Môn Độn Pháp";
    // removeAccents with asciiMode decides whether text keeps its accents; every label on the
    // board goes through it.
    header = CalendarCanvas.removeAccents(header, CalendarCanvas.asciiMode);
    g.setColor(255, 255, 255);
    g.drawString(header, width / 2, 0, Graphics.TOP | Graphics.HCENTER);

    int effectColor = 128; 
    // effectColor is 255 minus 5 for each unit the countdown has dropped: started at 15 and now at
    // 5 gives 205. A negative countdown uses 128, and the result is kept within 10..255.
    if (effectTimer >= 0) effectColor = shade + (effectTimer * 5);
    if (effectColor < 10) effectColor = 10; if (effectColor > 255) effectColor = 255;
    
    g.setColor(effectColor, 0, 0);
    for (int i = 0; i < 8; i++) {
      g.drawRect(cellBounds[i][0], cellBounds[i][1], cellWidth, cellHeight);
    }
    g.setColor(effectColor, effectColor, effectColor); 
    g.setFont(gridFont); 

    // Since cellHeight equals 3 * rowHeight, the centring term is 0 and the rows sit at 1,
    // rowHeight + 1 and 2 * rowHeight + 1 below the cell top; rowHeight 16 gives 1, 17 and 33.
    for (int i = 0; i < 8; i++) {
      for (int r = 0; r < 3; r++) {
        String s = gridLabels[r][i];
        s = CalendarCanvas.removeAccents(s, CalendarCanvas.asciiMode);
        
        // Căn giữa hàng dọc theo rowHeight
        int y = cellBounds[i][1] + (cellHeight - (3 * rowHeight)) / 2 + (r * rowHeight) + 1;
        
        g.drawString(s, cellBounds[i][0] + cellWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
      }
    }
    g.setColor(255, 0, 0); 
    // During the countdown only row 1 of cell highlightIndex is overdrawn in red, so the mark
    // follows highlightIndex as it changes from outside.
    if (effectTimer > 0) {
        String s = gridLabels[1][highlightIndex];
        s = CalendarCanvas.removeAccents(s, CalendarCanvas.asciiMode);
        int y = cellBounds[highlightIndex][1] + (cellHeight - (3 * rowHeight)) / 2 + (1 * rowHeight) + 1;
        g.drawString(s, cellBounds[highlightIndex][0] + cellWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
    }
    // Final frame: the selected cell's labels are redrawn in its own colour at highlightX/Y and
    // framed in the colour of highlightIndex % 8.
    if (effectTimer == 0) {
      g.setColor(cellColors[selectedIndex]);
      for (int r = 0; r < 3; r++) {
          String s = gridLabels[r][selectedIndex];
          s = CalendarCanvas.removeAccents(s, CalendarCanvas.asciiMode);
          int y = highlightY + (cellHeight - (3 * rowHeight)) / 2 + (r * rowHeight) + 1; 
          g.drawString(s, highlightX + cellWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
      }
      g.setColor(cellColors[highlightIndex % 8]); 
      g.drawRect(highlightX, highlightY, cellWidth, cellHeight); 
      g.setColor(cellColors[0]); 
      g.setFont(smallFont); 
      String ckxs = firstMonthOnly ? "(*) Chỉ th.Giêng khởi tại cửa SINH" : "(*) Th.Giêng, Chạp khởi tại cửa SINH";
      ckxs = CalendarCanvas.removeAccents(ckxs, CalendarCanvas.asciiMode);
      // The mode hint sits 4 pixels below the bottom row of cells.
      g.drawString(ckxs, 1, cellBounds[4][1] + cellHeight + 4, Graphics.TOP | Graphics.LEFT); 
    }
  }

  /**
   * Clears to blue, then draws the text page for stages 0, 2 and 3 or the board for stage 1, and
   * finally the soft key labels in full screen mode.
   */
  protected final void paint(Graphics g) {
    Font f = font;
    g.setFont(f);
    g.setColor(255, 255, 255);
    g.setColor(0, 0, 255); 
    g.setClip(0, 0, width, height);
    g.fillRect(0, 0, width, height);

    if (stage % 2 == 0 || stage == 3) {
      int fontHeight = f.getHeight();
      
      g.setFont(f);
      // The title is kept in a field because the send key puts it at the head of the SMS.
      if(stage==0)  title = CalendarCanvas.removeAccents("Nhập quẻ", CalendarCanvas.asciiMode);
      if(stage==2)  title = CalendarCanvas.removeAccents("Giải đoán cửa " + gridLabels[1][selectedIndex], CalendarCanvas.asciiMode);
      if(stage==3)  title = CalendarCanvas.removeAccents("Theo Độn Quỷ Cốc", CalendarCanvas.asciiMode);
       
      g.setColor(255, 255, 255);
      // Page 0 uses a blue background with white text and a cyan title; pages 2 and 3 use white
      // with a blue title and black text.
      if (stage == 0) g.setColor(0, 0, 255); 
      g.setClip(0, 0, width, height);
      g.fillRect(0, 0, width, height);

      g.setColor(0, 255, 255);
      if (stage == 2 || stage == 3) g.setColor(0, 0, 255);
      g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
      g.setColor(128, 128, 128);
      // Separator under the title row, one pixel above the first text line.
      g.drawLine(0, g.getFont().getHeight() - 1, width, g.getFont().getHeight() - 1);
      
      g.setColor(0);
      if (stage == 0) g.setColor(255, 255, 255); 

      // View line i is drawn at y = fontHeight * (i + 1), leaving row 0 for the title, and lines
      // past the end are skipped.
      for (int i = 0; i < visibleLines; i++) {
        if (i + scrollOffset < lines.size()) {
          Object o = lines.elementAt(i + scrollOffset);
          g.drawString(o.toString().replace('¶', ' '), 2, fontHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
        }
      }
      CalendarCanvas.drawScrollbar(g, new int[]{255, 255, 255}, new int[]{0, 0, 255}, scrollOffset, lines.size(), visibleLines, width - 2, fontHeight, fontHeight, height, 16);

      if(stage == 2 || stage == 3) {
        // drawPatternBackground is called after the text only when ChonNgay.showAdvice is false.
        if (!ChonNgay.showAdvice) 
            CalendarCanvas.drawPatternBackground(g);
      }
      
    } else if (stage == 1) {
      drawBoard(g);
    }

    if (CalendarCanvas.fullScreen) {
       // inputText is the right label here, the same value handleSoftKey compares with "Xem tiep".
       CalendarCanvas.drawSoftKeys(g, backLabel, inputText, height, width);
    }
  }
  
  /**
   * These static accessors give code outside the class, such as the tick task built with this
   * canvas, access to the private animation and cursor state. This one pre-increments and returns
   * the new index.
   */
  static int nextHighlightIndex(FortuneCanvas canvas) { return ++canvas.highlightIndex; }
  /**
   * Sets the index to value. The timer task passes 0.
   */
  static int resetHighlightIndex(FortuneCanvas canvas, int value) { return canvas.highlightIndex = value; }
  static boolean isStarted(FortuneCanvas canvas) { return canvas.hasStarted; }
  static int getEffectTimer(FortuneCanvas canvas) { return canvas.effectTimer; }
  /**
   * Post-decrement: returns the value from before the drop by 1.
   */
  static int decrementEffectTimer(FortuneCanvas canvas) { return canvas.effectTimer--; }
  static int getHighlightX(FortuneCanvas canvas) { return canvas.highlightX; }
  static int[][] getCellBounds(FortuneCanvas canvas) { return canvas.cellBounds; }
  // Dịch step điểm ảnh; LogicTickTask luôn truyền 2
  static int moveHighlightXForward(FortuneCanvas canvas, int step) { return canvas.highlightX += step; }
  static int moveHighlightXBack(FortuneCanvas canvas, int step) { return canvas.highlightX -= step; }
  static int getHighlightY(FortuneCanvas canvas) { return canvas.highlightY; }
  static int moveHighlightYForward(FortuneCanvas canvas, int step) { return canvas.highlightY += step; }
  static int moveHighlightYBack(FortuneCanvas canvas, int step) { return canvas.highlightY -= step; }
  /**
   * Setting effectTimer to 0 makes drawBoard show the final cell and lets keyPressed accept input
   * again.
   */
  static int setEffectTimer(FortuneCanvas canvas, int value) { return canvas.effectTimer = value; }
  static Command getNextCommand(FortuneCanvas canvas) { return canvas.nextCommand; }
  /**
   * Sets the right soft key label; "Xem tiep" without accents lets that key advance the page.
   */
  static String setInputText(FortuneCanvas canvas, String value) { return canvas.inputText = value; }
  static int addCursorX(FortuneCanvas canvas, int delta) { return canvas.cursorX += delta; }
  static int getCursorY(FortuneCanvas canvas) { return canvas.cursorY; }
  static int getCursorX(FortuneCanvas canvas) { return canvas.cursorX; }
  static int getCanvasWidth(FortuneCanvas canvas) { return canvas.width; }
  static int setCursorY(FortuneCanvas canvas, int value) { return canvas.cursorY = value; }
}
