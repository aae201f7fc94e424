/**
 * Almanac rule engine.
 *
 * Builds day-by-day auspiciousness tables and selects
 * favorable days based on the 12 duty stars, six stars, nine stars,
 * stems/branches, constellations and other folk rules.
 */
public final class AlmanacRules {

    // 12 duty stars: name, good activities, bad activities
    private static String[][] dutyTable = {
        {"Kiến ~ Hung nhật","xuất hành, giá thú","động thổ"},
        {"Trừ ~ Cát nhật","trừ cũ đón mới","mọi việc"},
        {"Mãn ~ Hung nhật","tế tự, cầu tài, cầu phúc","giá thú, xây dựng, xuất hành, khai trương"},
        {"Bình ~ Cát nhật","mọi việc",""},
        {"Định ~ Cát nhật","bàn bạc, hội họp, cầu tài, ký kết, yến tiệc","tố tụng, tranh chấp, chữa bệnh"},
        {"Chấp ~ Cát nhật ","củng cố, tu sửa, động thổ xây dựng","xuất hành, di chuyển, khai trương"},
        {"Phá ~ Hung Nhật","chữa bệnh, dỡ nhà cũ, phá bỏ đồ cũ","mọi việc"},
        {"Nguy ~ Hung nhật","","mọi việc"},
        {"Thành ~ Đại cát","xuất hành, giá thú, khai trương","kiện cáo, tranh chấp"},
        {"Thu ~ Cát nhật","thu họach","động thổ, xuất hành, an táng"},
        {"Khai ~ Cát nhật","kinh doanh, khai trương","động thổ, an táng"},
        {"Bế ~ Hung nhật","đắp đê, lấp hố, rãnh","mọi việc"}
    };

    // 6 stars of the day and their auspiciousness
    private static String[] sixStarTable = {
        "*Đại An ~ Cát thần ~ Tốt nhất, mọi việc an tòan",
        "#Lưu Liên ~ Hung nhật~ mọi việc khó khăn",
        "*Tốc Hỷ ~ Cát ~ làm nhanh thì tốt, chậm thì xấu",
        "#Xích khẩu ~ Xấu vừa ~ mất của, cãi nhau",
        "*Tiểu cát ~ Cát thần ~ mọi việc tốt đẹp",
        "#Không vong ~ Hung nhật, dễ gặp tai nạn"
    };

    // 9 elemental stars and their auspiciousness
    private static String[] nineStarTable = {
        "*Cửu tử ~ Hỏa tinh ~ Cát ~ quẻ Ly",
        "*Bát Bạch ~ Thổ tinh ~ Cát ~ quẻ Cấn",
        "#Thất Xích ~ Kim tinh ~ Hung ~ quẻ Đòai",
        "*Lục Bạch ~ Kim tinh ~ Cát ~ quẻ Càn",
        "#Ngũ Hoàng ~ Thổ tinh ~ Hung ~ quẻ Trung cung",
        "#Tứ Lục ~ Mộc tinh ~ Hung ~ quẻ Tốn",
        "#Tam Bích ~ Mộc tinh ~ Hung ~ quẻ Chấn",
        "#Nhị Hắc ~ Thổ tinh ~ Hung ~ quẻ Khôn",
        "*Nhất Bạch ~ Thủy tinh ~ Cát ~ quẻ Khảm"
    };

    // ========================================================================
    // 9 ELEMENTAL STAR FUNCTIONS
    // ========================================================================

    /**
     * Return the elemental star of the year.
     *
     * @param y solar year
     * @return elemental star
     */
    private static String starOfYear(int y) {
        // Maps a solar year onto one of the nine entries of nineStarTable. The year count is first
        // taken as y or y - 1, depending on how the last digit of y compares with
        // CalendarCanvas.yearStem; that count is then shifted back by two and reduced modulo 9.
        String result = "";
        int i = 0;

        // Adjust the solar year index depending on the mod10 value of the year
        if (y % 10 > (CalendarCanvas.yearStem + 8) % 10)
            i = y - 1;
        else
            i = y;
        // Example: i = 2024 gives (2024 - 2) % 9 = 2022 % 9 = 6, which selects the Tam Bích entry;
        // each following year steps one entry further and wraps after index 8.
        i = (i - 2) % 9;
        result = nineStarTable[i];
        return result;
    }

    /**
     * Return the elemental star of the month.
     *
     * @param m month number
     * @return elemental star
     */
    private static String starOfMonth(int m) {
        // Gives the nine-star entry for a month number m by counting forward from a start slot
        // fixed by CalendarCanvas.yearBranch. buildDayEntries and buildSingleDayEntry pass their
        // month minus one here.
        String result = "";
        int i = 0;
        int stem;

        // Get index of the beginning month
        stem = CalendarCanvas.yearBranch;
        // Pick the nine-star slot the month count starts from: 1, 4 or 7 by the year branch mod 3. The
        // branches are disjoint, so at most one of them applies.
        if (stem % 3 == 0) i = 1;
        if (stem == 2 || stem == 5 || stem == 8 || stem == 11) i = 4;
        if (stem == 1 || stem == 4 || stem == 7 || stem == 10) i = 7;

        // Adding 9 before the modulo keeps the index non-negative for m from 0 upward. Example:
        // start slot 1 and m = 1 give (0 + 9 - 1) % 9 = 8, the Nhất Bạch entry; m = 2 then wraps
        // to entry 0.
        i = (m - 1 + 9 - i) % 9;
        result = nineStarTable[i];

        return result;
    }

    /**
     * Return the elemental star of the day.
     *
     * @param d day number
     * @return elemental star
     */
    private static String starOfDay(int d) {
        // Cycles through the nine stars once every nine day numbers, so consecutive day numbers
        // take consecutive table entries.
        String result = "";
        int i = 0;

        // Get index of the beginning date
        i = ((d - 2) % 9 + 9) % 9;
        // The double modulo above keeps i in 0..8 even when d is below 2: d = 2 gives entry 0, and
        // d = 1 gives (-1 % 9 + 9) % 9 = 8.
        result = nineStarTable[i];
        return result;
    }

    /**
     * Return the harmony note for a day stem and branch.
     *
     * @param cb day stem index
     * @param cc day branch index
     * @return formatted harmony note prefixed with '*'
     */
    private static String harmonyOfBranches(int cb, int cc) {
        // Harmony notes arise only on branches 0 and 1, with the stem choosing the kind: an even
        // stem pairs with branch 0 and the following odd stem with branch 1. The tests are
        // disjoint, so at most one name is set. With none, the result is the bare "*", one
        // character long, which callers skip through their length tests.
        String result = "";

        if (cb == 6 && cc == 0 || cb == 7 && cc == 1)
            result = "Thiên địa hợp";
        if (cb == 8 && cc == 0 || cb == 9 && cc == 1)
            result = "Nhật nguyệt hợp";
        if (cb == 0 && cc == 0 || cb == 1 && cc == 1)
            result = "Nhân dân hợp";
        if (cb == 2 && cc == 0 || cb == 3 && cc == 1)
            result = "Kim thạch hợp";
        if (cb == 4 && cc == 0 || cb == 5 && cc == 1)
            result = "Giang hà hợp";
        result = "*" + result;
        return result;
    }

    /**
     * Return the separation note for a day stem and branch,
     * prefixed with '#'.
     */
    private static String clashOfBranches(int cb, int cc) {
        // Mirrors harmonyOfBranches on branches 6 and 7, with stem pairs 2/3, 6/7, 8/9, 0/1 and
        // 4/5 giving the five separation names. Example: cb = 7, cc = 7 yields "#Thiên địa ly",
        // while an unmatched pair yields just "#".
        String result = "";
        if (cb == 2 && cc == 6 || cb == 3 && cc == 7)
            result = "Kim thạch ly";
        if (cb == 6 && cc == 6 || cb == 7 && cc == 7)
            result = "Thiên địa ly";
        if (cb == 8 && cc == 6 || cb == 9 && cc == 7)
            result = "Nhật nguyệt ly";
        if (cb == 0 && cc == 6 || cb == 1 && cc == 7)
            result = "Nhân dân ly";
        if (cb == 4 && cc == 6 || cb == 5 && cc == 7)
            result = "Giang hà ly";
        result = "#" + result;
        return result;
    }

    /**
     * Returns the seasonal auspicious note of the day.
     *
     * @param lastCan stem-branch string (Can Chi) of the day
     * @param cb day stem index
     * @param cc day branch index
     * @return formatted note prefixed with '*'
     */
    private static String seasonalGoodness(String lastCan, int cb, int cc) {
        // Reads the season from the shared LunarCalendar.season and tests only the block whose
        // season string matches exactly. Within a block, later tests overwrite earlier ones. When
        // several hold on one day, Thiên phước wins over Thiên quý, which wins over Phước hậu,
        // which wins over Thiên xá.
        String result = "";

        // Thien Xa, Phuoc Hau, ...
        if (LunarCalendar.season.compareTo("Mùa Xuân") == 0) {
            if (lastCan.compareTo("Mậu Dần") == 0) result = "Thiên xá";
            if (cc == 0) result = "Phước hậu";
            if (cb == 6 || cb == 7) result = "Thiên quý";
            if (cb == 0 || cb == 1) result = "Thiên phước";
        }
        if (LunarCalendar.season.compareTo("Mùa Hạ") == 0) {
            if (lastCan.compareTo("Giáp Ngọ") == 0) result = "Thiên xá";
            if (cc == 3) result = "Phước hậu";
            if (cb == 8 || cb == 9) result = "Thiên quý";
            if (cb == 2 || cb == 3 || cb == 4 || cb == 5) result = "Thiên phước";
        }
        if (LunarCalendar.season.compareTo("Mùa Thu") == 0) {
            if (lastCan.compareTo("Mậu Thân") == 0) result = "Thiên xá";
            if (cc == 6) result = "Phước hậu";
            if (cb == 2 || cb == 3) result = "Thiên quý";
            if (cb == 6 || cb == 7) result = "Thiên phước";
        }
        if (LunarCalendar.season.compareTo("Mùa Đông") == 0) {
            if (lastCan.compareTo("Giáp Tý") == 0) result = "Thiên xá";
            if (cc == 9) result = "Phước hậu";
            if (cb == 4 || cb == 5) result = "Thiên quý";
            if (cb == 8 || cb == 9) result = "Thiên phước";
        }

        // Auspicious note
        result = "*" + result;
        // When no season or rule matches, the note is just "*", which the callers' length() > 5
        // tests treat as no note.
        return result;
    }

    /**
     * Return the seasonal omen text for a stem-branch string (Can Chi).
     */
    private static String quarterOmen(String lastCan) {
        // Matches only the full stem-branch string lastCan against the names listed for the
        // current LunarCalendar.season. A later match in a block overwrites an earlier one; with
        // no match the result is the bare "#" prefix, too short for callers to count.
        String result = "";

        // Tu ky, Tu cung, Tu hao, Tu phe...
        if (LunarCalendar.season.compareTo("Mùa Xuân") == 0) {
            if (lastCan.compareTo("Mậu Dần") == 0 || lastCan.compareTo("Giáp Tý") == 0)
                result = "Tứ kỵ";
            if (lastCan.compareTo("Ất Hợi") == 0)
                result = "Tứ cùng";
            if (lastCan.compareTo("Nhâm Tý") == 0)
                result = "Tứ hao";
            if (lastCan.compareTo("Tân Dậu") == 0 || lastCan.compareTo("Canh Thân") == 0)
                result = "Tứ phế";
        }
        if (LunarCalendar.season.compareTo("Mùa Hạ") == 0) {
            if (lastCan.compareTo("Bính Tý") == 0)
                result = "Tứ kỵ";
            if (lastCan.compareTo("Đinh Hợi") == 0)
                result = "Tứ cùng";
            if (lastCan.compareTo("Ất Mão") == 0)
                result = "Tứ hao";
            if (lastCan.compareTo("Quý Hợi") == 0 || lastCan.compareTo("Nhâm Tý") == 0)
                result = "Tứ phế";
        }
        if (LunarCalendar.season.compareTo("Mùa Thu") == 0) {
            if (lastCan.compareTo("Canh Tý") == 0)
                result = "Tứ kỵ";
            if (lastCan.compareTo("Tân Hợi") == 0)
                result = "Tứ cùng";
            if (lastCan.compareTo("Mậu Ngọ") == 0)
                result = "Tứ hao";
            if (lastCan.compareTo("Ất Mão") == 0 || lastCan.compareTo("Giáp Dần") == 0)
                result = "Tứ phế";
        }
        if (LunarCalendar.season.compareTo("Mùa Đông") == 0) {
            if (lastCan.compareTo("Nhâm Tý") == 0)
                result = "Tứ kỵ";
            if (lastCan.compareTo("Quý Hợi") == 0)
                result = "Tứ cùng";
            if (lastCan.compareTo("Tân Dậu") == 0)
                result = "Tứ hao";
            if (lastCan.compareTo("Đinh Tỵ") == 0 || lastCan.compareTo("Bính Ngọ") == 0)
                result = "Tứ phế";
        }

        // Inauspicious note
        result = "#" + result;
        return result;
    }

    /**
     * Determines whether a given lunar month/day is a Duong cong ky day.
     */
    private static boolean isHarmfulDay(int month, int day) {
        // Lists one fixed lunar day per month. The day falls by two each month, from 13 in month 1
        // to 3 in month 6; month 7 has two days, 8 and 29; months 8 to 12 run from 27 down to 19.
        // Any month outside 1..12 gives false, and callers pass the month with any leap month
        // already folded back.
        boolean result = false;
        if (month == 1 && day == 13 || month == 2 && day == 11 || month == 3 && day == 9 ||
            month == 4 && day == 7 || month == 5 && day == 5 || month == 6 && day == 3 ||
            month == 7 && (day == 8 || day == 29) ||
            month == 8 && day == 27 || month == 9 && day == 25 || month == 10 && day == 23 ||
            month == 11 && day == 21 || month == 12 && day == 19)
            result = true;
        return result;
    }

    /**
     * Determines if a lunar month/branch is a Hong sa sat day.
     */
    private static boolean isSuspiciousDay(int month, int cc) {
        // Splits months into three groups by their place in each three-month run (1, 4, 7, 10 / 2,
        // 5, 8, 11 / 3, 6, 9, 12). It checks the day's branch name against Dậu, Tý or Sửu
        // respectively. cc indexes LunarCalendar.branchNames, so it must be 0..11, as the callers'
        // wrapped branch values are.
        boolean result = false;
        if ((month == 1 || month == 4 || month == 7 || month == 10) && LunarCalendar.branchNames[cc].compareTo("Dậu") == 0 ||
            (month == 2 || month == 5 || month == 8 || month == 11) && LunarCalendar.branchNames[cc].compareTo("Tý") == 0 ||
            (month == 3 || month == 6 || month == 9 || month == 12) && LunarCalendar.branchNames[cc].compareTo("Sửu") == 0)
            result = true;
        return result;
    }

    /**
     * Get age-clash info
     *
     * @param cb stem of the person's age
     * @param cc branch of the person's age
     * @param dc day stem
     * @param db day branch
     * @return "#Ngày kỵ tuổi" or ""
     */
    private static String describeAgeClash(int cb, int cc, int dc, int db) {
        // Compares a person's birth stem and branch with the day's stem and branch. The day counts
        // against the age when its stem is the same or opposed and its branch is the same or
        // opposed, in all four combinations.
        String result = "";
        boolean stemOpposed = false;
        boolean branchOpposed = false;

        // Opposed stem and opposed branch
        stemOpposed = ((dc + 10 - cb) % 10 == 6);
        // Opposition means the day is six steps ahead on its cycle; adding 10 or 12 first keeps
        // the remainder non-negative. Example: birth stem 4 and day stem 0 give (0 + 10 - 4) % 10
        // = 6, so they are opposed, but birth stem 0 and day stem 4 give 4, so they are not. For
        // branches, six is half the cycle, so that test holds in both directions.
        branchOpposed = ((db + 12 - cc) % 12 == 6);

        // So ngay khac tuoi
        boolean sameStemSameBranch = (cb == dc && cc == db);
        boolean sameStemOpposedBranch = (cb == dc && branchOpposed == true);
        boolean opposedStemSameBranch = (stemOpposed == true && cc == db);
        boolean opposedStemOpposedBranch = (stemOpposed == true && branchOpposed == true);

        // Returns an empty string rather than a bare prefix when there is no clash, so callers
        // test length() for emptiness.
        if (sameStemSameBranch || sameStemOpposedBranch || opposedStemSameBranch || opposedStemOpposedBranch)
            result = "#Ngày kỵ tuổi";
        return result;
    }

    /**
     * Map lunar month number to the starting index in sixStarTable.
     *
     * @param month lunar month number
     * @return index (0..5)
     */
    private static int monthToDutyIndex(int month) {
        // Months six apart share a start slot into sixStarTable; for example, months 1 and 7 both
        // start at 2. The tests are disjoint, and a month outside 1..12 keeps 0. Callers then add
        // lunarDay - 1 modulo 6, so month 1, day 1 gives Tốc Hỷ and day 2 gives Xích khẩu.
        int index = 0;
        if (month == 5 || month == 11) index = 0;
        if (month == 2 || month == 8) index = 1;
        if (month == 1 || month == 7) index = 2;
        if (month == 6 || month == 12) index = 3;
        if (month == 3 || month == 9) index = 4;
        if (month == 4 || month == 10) index = 5;
        return index;
    }

    /**
     * Get number of days in a lunar month.
     *
     * @param month month length code
     * @return 30 for codes 0 and 3, otherwise 29
     */
    public static int daysInMonth(int month) {
        // Only codes 0 and 3 give a 30-day month. Codes -1 and 2, and every other code, give 29,
        // so an unknown code yields a 29-row table in buildDayEntries.
        int n = 29;
        if (month == -1 || month == 2) n = 29;  // Thang nho
        if (month == 0 || month == 3) n = 30;     // Thang dai
        return n;
    }

    /**
     * Maps a solar term name and day branch to the duty star index.
     */
    private static int solarTermIndex(String term, int cc) {
        // Finds which two-term pair the term name belongs to by case-sensitive substring search,
        // so either single term of a pair matches, for example "Xuân Phân". Later tests overwrite
        // earlier ones. The pair number 0..11 is then subtracted from the day branch modulo 12 to
        // pick a dutyTable row.
        int index = 0;

        if ("Lập xuân, Vũ Thuỷ".indexOf(term) >= 0) index = 0;
        if ("Kinh Trập, Xuân Phân".indexOf(term) >= 0) index = 1;
        if ("Thanh Minh, Cốc Vũ".indexOf(term) >= 0) index = 2;
        if ("Lập Hạ, Tiểu Mãn".indexOf(term) >= 0) index = 3;
        if ("Mang chủng, Hạ chí".indexOf(term) >= 0) index = 4;
        if ("Tiểu Thử, Đại Thử".indexOf(term) >= 0) index = 5;
        if ("Lập Thu, Xử Thử".indexOf(term) >= 0) index = 6;
        if ("Bạch Lộ, Thu Phân".indexOf(term) >= 0) index = 7;
        if ("Hàn Lộ, Sương Giáng".indexOf(term) >= 0) index = 8;
        if ("Lập Đông, Tiểu Tuyết".indexOf(term) >= 0) index = 9;
        if ("Đại Tuyết, Đông Chí".indexOf(term) >= 0) index = 10;
        if ("Tiểu Hàn, Đại Hàn".indexOf(term) >= 0) index = 11;

        // Example: term "Kinh Trập" gives index 1, and day branch 3 then gives (3 - 1 + 12) % 12 =
        // 2, the Mãn row. Branch 0 in the last pair gives (0 - 11 + 12) % 12 = 1, the Trừ row. The
        // +12 keeps the result in 0..11 for cc in 0..11.
        index = (cc - index + 12) % 12;
        return index;
    }

    /**
     * Evaluates whether text refers to an auspicious event.
     *
     * @param text the text to test
     * @param t purpose index (1..4)
     * @return +5 if favorable, -5 if unfavorable, else 0
     */
    private static int evaluateAuspiciousness(String text, int t) {
        // Scores text for one purpose. After the decrement, t selects a row of st: 1 for the row
        // starting "giá thú", 2 for "xây cất", 3 for "xuất hành" and 4 for "an táng". t must
        // therefore be 1..4 whenever the text holds "Tốt" or "Xấu". Purpose words are searched
        // anywhere in the text, not only after the label.
        int mark = 0;
        t--;

        String[][] st =
        {{"giá thú", "cưới hỏi", "hôn nhân"},
         {"xây cất", "động thổ", "khởi công"},
         {"xuất hành", "đi xa", "di chuyển"},
         {"an táng", "tế tự", "cầu tài"}};

        if (text.indexOf("Tốt") >= 0)
            for (int i = 0; i <= 2; i++)
                if (text.indexOf(st[t][i]) >= 0) {
                    mark = +5;
                    break;
                }

        // A text holding both labels ends at -5, because the "Xấu" test runs second and overwrites
        // the mark; buildDayEntries passes each duty list under one label only. Example: t = 3
        // with "Xấu: giá thú, xây dựng, xuất hành, khai trương" finds "xuất hành" and returns -5.
        if (text.indexOf("Xấu") >= 0)
            for (int i = 0; i <= 2; i++)
                if (text.indexOf(st[t][i]) >= 0) {
                    mark = -5;
                    break;
                }

        return mark;
    }

    /**
     * Is the day inauspicious?
     *
     * @param text the auspicious, inauspicious text computed earlier
     * @param t purpose index (1..4)
     * @return true if inauspicious (do not choose)
     */
    private static boolean isInauspiciousDay(String text, int t) {
        // Rejects a day when the detail text names any of the hard omens tested below, when the
        // duty star marks "mọi việc" as bad, or, for purpose 3, when "Triệt lộ" appears. These
        // tests run for any t; only after them is the purpose row used.
        boolean result = false;
        int row = t - 1;
        if (text.indexOf("Sát chủ") >= 0)
            return true;
        if (text.indexOf("Dương công nhật kỵ") >= 0)
            return true;
        if (text.indexOf("Hồng sa sát") >= 0)
            return true;
        if (text.indexOf("Đại bại") >= 0)
            return true;
        if (text.indexOf("Xấu: mọi việc") >= 0)
            return true;


        // buildDayEntries writes "#Tam nương" on lunar days 3, 7, 13, 18, 22 and 27, so those days
        // are dropped by every filtering mode.
        if (text.indexOf("Tam nương") >= 0)
            return true;
        if (t == 3 && text.indexOf("Triệt lộ") >= 0)
            return true;

        String[][] st =
        {{"giá thú", "cưới hỏi", "hôn nhân"},
         {"xây cất", "động thổ", "khởi công"},
         {"xuất hành", "đi xa", "di chuyển"},
         {"an táng", "tế tự", "cầu tài"}};

        // When the text carries "Kỵ" or "Xấu" together with a purpose activity, the day is
        // rejected. The activity is looked for from the first "Xấu" on, so one the duty star lists
        // as good before it does not count. row = t - 1, so t must be 1..4 to reach this lookup.
        if (text.indexOf("Kỵ") >= 0 || text.indexOf("Xấu") >= 0)
            for (int i = 0; i <= 2; i++)
                if (text.indexOf(st[row][i], text.indexOf("Xấu")) >= 0)
                    return true;
        return result;
    }

    /**
     * Select and collect favorable days.
     *
     * @param s day entries [title, detail]
     * @param hc day scores [general, purpose]
     * @param t purpose index
     * @return array of favorable day entries
     */
    private static String[][] selectFavorableEntries(String[][] s, int[][] hc, int t) {
        // Counts matching days in a first pass so the result can be sized exactly, then fills it
        // in a second pass with the same test. The two tests must stay identical, or the fill runs
        // past the array or leaves null rows.
        String[][] result;
        int j, k;
        boolean scn;

        k = 0;
        for (j = 0; j < s.length; j++) {
            scn = AlmanacRules.isInauspiciousDay(s[j][1], t);
            // When DateCanvas.subIndex is 0 or above, a day needs a general score of at least
            // twice subIndex, a positive purpose score and no rejecting omen; subIndex 2, for
            // example, requires hc[j][0] >= 4. A negative subIndex drops the score tests and keeps
            // every day isInauspiciousDay lets through. The two tests exclude each other, so each
            // day counts once.
            if ((DateCanvas.subIndex >= 0) && hc[j][0] >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!scn))
                k++;
            if (DateCanvas.subIndex < 0 && (!scn))
                k++;
        }

        // With no match, a single placeholder row is returned instead of an empty array, so
        // callers always receive at least one row.
        if (k <= 0) {
            result = new String[1][2];
            result[0][0] = "Không tìm thấy!";
            result[0][1] = "";
            return result;
        }
        result = new String[k][2];
        // k restarts at -1 because it is incremented before each write, which makes the first
        // stored row 0.
        k = -1;
        for (j = 0; j < s.length; j++) {
            scn = AlmanacRules.isInauspiciousDay(s[j][1], t);

            if (DateCanvas.subIndex >= 0 && hc[j][0] >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!scn)) {
                k++;
                result[k][0] = s[j][0];
                result[k][1] = s[j][1] + " ";
            }

            if (DateCanvas.subIndex < 0 && (!scn)) {
                k++;
                result[k][0] = s[j][0];
                result[k][1] = s[j][1] + " ";
            }
        }
        return result;
    }

    /**
     * Select and collect favorable days.
     *
     * @param s day entries [title, detail]
     * @param hc day scores [general, purpose]
     * @param t purpose index
     * @return array of favorable day entries
     */
    private static String[][] selectFavorableEntriesByLevel(String[][] s, int[][] hc, int t) {
        // Applies the same two-pass filter as selectFavorableEntries; buildDayEntries routes
        // purpose 4 here.
        String[][] result;
        int j, k;
        boolean scn;

        k = 0;
        for (j = 0; j < s.length; j++) {
            scn = AlmanacRules.isInauspiciousDay(s[j][1], t);
            if ((DateCanvas.subIndex >= 0) && hc[j][0] >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!scn))
                k++;
            if (DateCanvas.subIndex < 0 && (!scn))
                k++;
        }

        if (k <= 0) {
            result = new String[1][2];
            result[0][0] = "Không tìm thấy!";
            result[0][1] = "";
            return result;
        }

        result = new String[k][2];
        k = -1;
        for (j = 0; j < s.length; j++) {
            scn = AlmanacRules.isInauspiciousDay(s[j][1], t);

            if (DateCanvas.subIndex >= 0 && hc[j][0] >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!scn)) {
                k++;
                result[k][0] = s[j][0];
                result[k][1] = s[j][1] + " ";
            }

            if (DateCanvas.subIndex < 0 && (!scn)) {
                k++;
                result[k][0] = s[j][0];
                result[k][1] = s[j][1] + " ";
            }
        }
        return result;
    }

    /**
     * Select and collect favorable days.
     *
     * @param s day entries [title, detail]
     * @param hc day scores [general, purpose]
     * @param t purpose index
     * @return array of favorable day entries
     */
    private static String[][] selectFavorableEntriesByGroup(String[][] s, int[][] hc, int t) {
        // Applies the same two-pass filter as selectFavorableEntries; buildDayEntries routes
        // purpose 3 here.
        String[][] result;
        int j, k;
        boolean scn;

        k = 0;
        for (j = 0; j < s.length; j++) {
            scn = AlmanacRules.isInauspiciousDay(s[j][1], t);
            if ((DateCanvas.subIndex >= 0) && hc[j][0] >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!scn))
                k++;
            if (DateCanvas.subIndex < 0 && (!scn))
                k++;
        }

        if (k <= 0) {
            result = new String[1][2];
            result[0][0] = "Không tìm thấy!";
            result[0][1] = "";
            return result;
        }

        result = new String[k][2];
        k = -1;
        for (j = 0; j < s.length; j++) {
            scn = AlmanacRules.isInauspiciousDay(s[j][1], t);
            if (DateCanvas.subIndex >= 0 && hc[j][0] >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!scn)) {
                k++;
                result[k][0] = s[j][0];
                result[k][1] = s[j][1] + " ";
            }

            if (DateCanvas.subIndex < 0 && (!scn)) {
                k++;
                result[k][0] = s[j][0];
                result[k][1] = s[j][1] + " ";
            }
        }
        return result;
    }

    /**
     * Select good days for a wedding, by the palace of each day.
     *
     * @param j unused
     * @param s day entries [title, detail]
     * @param hc day scores [general, purpose]
     * @param t purpose index
     * @return array of day entries
     */
    private static String[][] buildChoiceEntries(int j, String[][] s, int[][] hc, int t) {
        // Filters days by an eight-palace cycle over each day's position in the month, counting
        // first and then filling as the other selectors do. The score gate uses the total parsed
        // from the title, both columns summed, instead of hc[j][0]. For a gender other than 0 or
        // 1, this initial array is returned with both cells null.
        String[][] result = new String[1][2];
        String name, hc1;
        int i, k, m;
        boolean b1;

        // gender chooses the palace cycle: 0 for Nạp tế, 1 for Xuất giá.
        if (ChonNgay.gender == 0) {

            // Nap te cung
            String[] st =
            {"Phu", "Hộ", "Trù", "Táo", "Môn", "Ông", "Đê", "Cô"};
            String[] sq =
            {"Hộ", "Phu", "Cô", "Đệ", "Ông", "Môn", "Táo", "Trù"};

            k = 0;
            boolean b2;
            for (j = 0; j < s.length; j++) {
                // Get the score in parentheses
                name = s[j][0];
                hc1 = "0";
                if (name.length() > 5) {
                    // The score is parsed back from the title suffix " (n)" added by
                    // buildDayEntries, sign included: "(5)" -> "5", "(-12)" -> "-12". Shorter
                    // titles count as 0.
                    hc1 = name.substring(name.lastIndexOf('(') + 1, name.length() - 1);
                }
                m = Integer.parseInt(hc1);
                b1 = AlmanacRules.isInauspiciousDay(s[j][1], t);
                // The palace is (position + 1) mod 8, so the first day of the month (j = 0) is
                // palace 1 and the eighth (j = 7) wraps to palace 0. Only palaces 2, 3 and 4 pass,
                // named Trù, Táo and Môn in st, which means days 2 to 4 and 10 to 12 of the month,
                // subject to their scores.
                i = (j + 1) % 8;
                b2 = (i == 2) || (i == 3) || (i == 4);
                // The gate compares the title total m with twice DateCanvas.subIndex. A negative
                // subIndex keeps every day in a passing palace that has no rejecting omen.
                if ((DateCanvas.subIndex >= 0) && b2 == true && m >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!b1))
                    k++;
                if (DateCanvas.subIndex < 0 && b2 == true && (!b1))
                    k++;
            }

            if (k <= 0) {
                result = new String[1][2];
                result[0][0] = "Không tìm thấy!!";
                result[0][1] = " ";
                return result;
            }

            result = new String[k][2];
            k = -1;
            for (j = 0; j < s.length; j++) {
                name = s[j][0];
                hc1 = "0";
                if (name.length() > 5) {
                    hc1 = name.substring(name.lastIndexOf('(') + 1, name.length() - 1);
                }
                m = Integer.parseInt(hc1);
                b1 = AlmanacRules.isInauspiciousDay(s[j][1], t);

                i = (j + 1) % 8;
                b2 = (i == 2) || (i == 3) || (i == 4);
                if (DateCanvas.subIndex >= 0 && b2 == true && m >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!b1)) {
                    k++;
                    result[k][0] = s[j][0];
                    // Each kept row is prefixed with the palace name from st at that day's palace
                    // index, followed by the original detail.
                    result[k][1] = "+ Nạp tế cung " + st[i] + "¶ " + s[j][1];
                }

                if (DateCanvas.subIndex < 0 && b2 == true && (!b1)) {
                    k++;
                    result[k][0] = s[j][0];
                    result[k][1] = "+ Nạp tế cung " + st[i] + "¶ " + s[j][1];
                }
            }
            return result;
        }

        if (ChonNgay.gender == 1) {
            // Xuat gia cung
            k = -1;
            String[] st =
            {"Trù", "Phụ", "Táo", "Đệ", "Ông", "Đường", "Cô", "Phu"};
            String[] sq =
            {"Trù", "Phu", "Cô", "Đường", "Ông", "Đệ", "Táo", "Phụ"};
            k = 0;
            boolean b2;
            for (j = 0; j < s.length; j++) {
                b1 = AlmanacRules.isInauspiciousDay(s[j][1], t);

                // Get the score in parentheses
                name = s[j][0];
                hc1 = "0";
                if (name.length() > 5)
                    hc1 = name.substring(name.lastIndexOf('(') + 1, name.length() - 1);

                m = Integer.parseInt(hc1);
                // 0, 1, 2, 3, 4, 5, 6, 7
                // Trù, Phụ, Táo, Đệ, Ông, Đường, Cô, Phu
                i = (j + 1) % 8;
                // For this cycle, palaces 2, 4, 5 and 7 pass, which st names Táo, Ông, Đường and
                // Phu. These are days 2, 4, 5 and 7 of the month, then 10, 12, 13 and 15.
                b2 = (i == 2) || (i == 4) || (i == 5) || (i == 7);
                if ((DateCanvas.subIndex >= 0) && b2 == true && m >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!b1))
                    k++;
                if (DateCanvas.subIndex < 0 && b2 == true && (!b1))
                    k++;
            }

            if (k <= 0) {
                result = new String[1][2];
                result[0][0] = "Không tìm thấy!!";
                result[0][1] = "";
                return result;
            }

            result = new String[k][2];
            k = -1;
            for (j = 0; j < s.length; j++) {
                b1 = AlmanacRules.isInauspiciousDay(s[j][1], t);

                // Get the score in parentheses
                name = s[j][0];
                hc1 = "0";
                if (name.length() > 5)
                    hc1 = name.substring(name.lastIndexOf('(') + 1, name.length() - 1);
                m = Integer.parseInt(hc1);

                // 0, 1, 2, 3, 4, 5, 6, 7
                // Trù, Phụ, Táo, Đệ, Ông, Đường, Cô, Phu
                i = (j + 1) % 8;
                b2 = (i == 2) || (i == 4) || (i == 5) || (i == 7);
                if (DateCanvas.subIndex >= 0 && b2 == true && m >= DateCanvas.subIndex * 2 && hc[j][1] > 0 && (!b1)) {
                    k++;
                    result[k][0] = s[j][0];
                    result[k][1] = "+ Xuất giá cung " + st[i] + "¶ " + s[j][1];
                }

                if (DateCanvas.subIndex < 0 && b2 == true && (!b1)) {
                    k++;
                    result[k][0] = s[j][0];
                    result[k][1] = "+ Xuất giá cung " + st[i] + "¶ " + s[j][1];
                }
            }
            return result;
        }

        return result;
    }

    /**
     * Build day entries for the entire lunar month and filter them for the given purpose.
     *
     * @param month lunar month number, counting a leap month
     * @param k day number before the first day of the month
     * @param monthLengthCode month length code
     * @param t purpose mode (0 = all days)
     * @return array of [title, detail] entries
     */
    public static String[][] buildDayEntries(int month, int k, int monthLengthCode, int t) {
        // Builds one [title, detail] row per day of the lunar month, with two running scores per
        // day. hc[i][0] collects general omens and hc[i][1] purpose-specific ones, mostly only
        // when t > 0. After all days are scored, each title receives its total and a mark, and t
        // picks which filter, if any, produces the returned rows.
        String[][] s;
        int[][] hc;
        String[][] result;

        // jdays[13] holds the leap month position, with 0 or below meaning none. Months after
        // the leap are shifted down by one, so rule tables see the real month number.
        int leapMonth = LunarCalendar.jdays[13];
        int real_month;

        if (leapMonth > 0) {
            real_month = month;
            // Example: with jdays[13] = 4, months 5 and 6 are read as 4 and 5, while months 1 to 4
            // keep their number.
            if (month > leapMonth) real_month--;
        }
        else
            real_month = month;

        // Start slot into sixStarTable for this month; lunarDay is added to it further down to get
        // each day's six-star entry.
        int sixStarStart = monthToDutyIndex(real_month);

        int days = daysInMonth(monthLengthCode);

        s = new String[days][2];
        hc = new int[days][2];
        // Every cell starts as an empty string and a zero score, so a day whose computation throws
        // still has a usable row.
        for (int i = 0; i < days; i++)
            for (int j = 0; j < 2; j++) {
                s[i][j] = "";
                hc[i][j] = 0;
            }

        String mansion = "", c = "";
        for (int i = 0; i < days; i++)
        try {
            String a, b;
            String lastCan;
            String b1, b2, b3, b4, b5, b6, b7, b8, b9;
            String stemConflict, redSand, ageClash, elementClash, adjacent, duty, detail;
            String[] date;
            int i_ngay, dayOfWeek, cb, cc, m, s9;
            int hourIndex;

            // i_ngay is the day number of the i-th day of the month
            i_ngay = k + i + 1;
            b = "";
            b1 = "";
            // All cycle positions derive from the running day number: the weekday, stem 0..9,
            // branch 0..11 and constellation 0..27, with the last three wrapped to stay
            // non-negative. Example: day number 25 gives stem 5, branch 1 and constellation 21.
            dayOfWeek = (i_ngay - 1) % 7;
            cb = (i_ngay % 10 + 10) % 10;
            cc = (i_ngay % 12 + 12) % 12;
            s9 = ((i_ngay - 4) % 28 + 28) % 28;
            // A minute count for 06:15 on this day: each day adds 24 * 60 = 1440 minutes, and 6 *
            // 60 + 15 = 375 sets the time, so day number 2 gives 1815. resolveTime uses it to find
            // the solar term of the day.
            hourIndex = (i_ngay - 1) * 24 * 60 + 6 * 60 + 15;

            // setDate runs before resolveTime and before every read below of LunarCalendar's
            // static day fields, such as lunarDay, solarDay, solarYear and dayMarkColor.
            LunarCalendar.setDate(i_ngay);

            // Get solar term of the day
            date = LunarCalendar.resolveTime(LunarCalendar.solarYear, hourIndex);

            // Heavenly mark of the day
            a = LunarCalendar.heavenlyMark(CalendarCanvas.savedYearName, LunarCalendar.branchNames[cc]);
            // The heavenly mark weighs most among the general omens. A "*" adds 5; otherwise a "#"
            // subtracts 5, with "*" checked first.
            if (a.indexOf("*") >= 0)
                hc[i][0] = hc[i][0] + 5;
            else
            if (a.indexOf("#") >= 0)
                hc[i][0] = hc[i][0] - 5;

            // Duty star index from the solar term
            m = AlmanacRules.solarTermIndex(date[0], cc);
            // The day's stem-branch name, for example stemNames[cb] + " " + branchNames[cc], is
            // the key that the seasonal rules and elementClash compare against.
            lastCan = LunarCalendar.stemNames[cb] + " " + LunarCalendar.branchNames[cc];

            // The day omen moves only the general score, by one, and only when it carries a "*" or
            // "#" mark.
            b2 = LunarCalendar.dayOmen(cb, cc);
            if (b2.indexOf("*") >= 0)
                hc[i][0]++;
            else
            if ((b2.indexOf("#")) >= 0)
                hc[i][0]--;

            stemConflict = LunarCalendar.conflictInfo(real_month, cb, cc);
            // A conflict text longer than five characters counts as present and adds one.
            // monthConflict below counts instead against both scores, the purpose score only when
            // t > 0.
            if (stemConflict.length() > 5)
                hc[i][0]++;

            b3 = LunarCalendar.monthConflict(real_month, cc);
            if (b3.length() > 5) {
                hc[i][0]--;
                if (t > 0)
                    hc[i][1]--;
            }
            // A harmony weighs five times more for purpose 1 than for other purposes. The purpose
            // score changes here even when t is 0.
            b4 = AlmanacRules.harmonyOfBranches(cb, cc);
            if (b4.length() > 5) {   // Harmony
                if (t == 1)
                    hc[i][1] += 5;
                else
                    hc[i][1]++;
                hc[i][0]++;
            }
            // A separation mirrors the harmony weights: minus 5 purpose points for purpose 1,
            // otherwise minus 1, and always one general point.
            b5 = AlmanacRules.clashOfBranches(cb, cc);
            if (b5.length() > 5) {   // Disharmony
                if (t == 1)
                    hc[i][1] -= 5;
                else
                    hc[i][1]--;
                hc[i][0]--;
            }

            // Seasonal notes
            b7 = AlmanacRules.seasonalGoodness(lastCan, cb, cc);
            b8 = AlmanacRules.quarterOmen(lastCan);
            // Each seasonal note moves the general score by one. The bare "*" or "#" returned on
            // no match is too short to count.
            if (b7.length() > 5)
                hc[i][0]++;
            if (b8.length() > 5)
                hc[i][0]--;

            // These lunar days add "#Tam nương" to b1 and cost one general point, plus one purpose
            // point when t > 0. isInauspiciousDay later rejects any detail holding that name.
            if (LunarCalendar.lunarDay == 3 || LunarCalendar.lunarDay == 7 || LunarCalendar.lunarDay == 13 ||
                LunarCalendar.lunarDay == 18 || LunarCalendar.lunarDay == 22 || LunarCalendar.lunarDay == 27) // Ngay tam nuong
            {
                if (b1.length() > 0)
                    b1 = b1 + "¶ -#Tam nương";
                else
                    b1 = "#Tam nương";
                if (t > 0)
                    hc[i][1]--;
                hc[i][0]--;
            }

            // The Nguyệt kỵ days 5, 14 and 23 never coincide with the Tam nương days, so b1 holds
            // at most one of the two names here.
            if (LunarCalendar.lunarDay == 5 || LunarCalendar.lunarDay == 14 || LunarCalendar.lunarDay == 23)  // Nguyet ky
            {
                if (b1.length() > 0)
                    b1 = b1 + "¶ -#Nguyệt kỵ";
                else
                    b1 = "#Nguyệt kỵ";
                hc[i][0]--;
            }

            // The mansion name's "*" mark decides the score: a marked mansion adds 2 general
            // points, and any other, including a name with no mark, takes 2.
            if (s9 >= 0)   // 28 sao
            {
                mansion = LunarCalendar.constellationName(s9);
                c = LunarCalendar.constellationNote(s9);
                if (mansion.indexOf("*") >= 0)
                    hc[i][0] += 2;
                else
                    hc[i][0] -= 2;
            }

            b6 = "";
            // Only the purpose score drops here, by 10 when t > 0. The general penalty of 2 is
            // applied later, when the note is appended.
            if (AlmanacRules.isHarmfulDay(real_month, LunarCalendar.lunarDay))   // Ngay duong cong
            {
                b6 = "#Dương công nhật kỵ";
                if (t > 0)
                    hc[i][1] -= 10;
            }

            redSand = "";
            // Hồng sa sát costs 3 on each score here, on the purpose score only when t > 0. It
            // costs another 2 general points when its note is appended, 5 general points in all.
            if (AlmanacRules.isSuspiciousDay(real_month, cc))   // Ngay Hong sa sat
            {
                redSand = "#Hồng sa sát";
                if (t > 0)
                    hc[i][1] -= 3;
                hc[i][0] -= 3;
            }

            // Ngay khac tuoi
            ageClash = AlmanacRules.describeAgeClash(ChonNgay.birthYearStem, ChonNgay.birthYearBranch, cb, cc);
            // b9 holds the age line. It starts with a neutral text and is replaced by an element
            // relation or, on a clash, by the clash note.
            b9 = "Ngày và tuổi bình thường";
            // Without a clash, the element relation between the canChiIndex of the day and
            // ChonNgay.cycleIndex is checked in both directions. The tests are independent, so
            // several can adjust the score and the last one that holds sets the text. A day where
            // overcomes(cycleIndex, opposite) holds and b11 contains "khắc" gains 2 and then 1.
            if (ageClash.length() <= 0) {
                int opposite = LunarCalendar.canChiIndex(cb, cc);
                String b10 = LunarCalendar.elementRelation(opposite, ChonNgay.cycleIndex);
                String b11 = LunarCalendar.elementRelation(ChonNgay.cycleIndex, opposite);
                boolean b13 = LunarCalendar.overcomes(opposite, ChonNgay.cycleIndex);
                boolean b14 = LunarCalendar.overcomes(ChonNgay.cycleIndex, opposite);
                if (b14 == true) {
                    b9 = "Tuổi khắc ngày - không tốt lắm";
                    hc[i][0] = hc[i][0] + 2;
                }
                if (b13 == true) {
                    b9 = "Ngày khắc tuổi - rất xấu";
                    hc[i][0] = hc[i][0] - 3;
                }
                if (b10.indexOf("sinh") >= 0) {
                    b9 = "Ngày sinh tuổi - tốt";
                    hc[i][0] = hc[i][0] + 3;
                }
                if (b10.indexOf("khắc") >= 0) {
                    b9 = "Ngày khắc tuổi - xấu";
                    hc[i][0] = hc[i][0] - 2;
                }
                if (b11.indexOf("sinh") >= 0) {
                    b9 = "Tuổi sinh ngày- không xấu lắm";
                    hc[i][0]--;
                }
                if (b11.indexOf("khắc") >= 0) {
                    b9 = "Tuổi khắc ngày- không tốt lắm";
                    hc[i][0]++;
                }
            } else {
                // A clash costs 4 general points and replaces the relation text with "#Ngày kỵ
                // tuổi".
                hc[i][0] = hc[i][0] - 4;
                b9 = ageClash;
            }

            // Ngu hanh tuong sinh, tuong khac
            elementClash = LunarCalendar.elementClash(lastCan, real_month);

            // Only one of the heavenly mark and the age line opens the text: the mark when it is
            // longer than five characters, otherwise the age line.
            if (a.length() > 5)
                b = b + "-" + a;
            else if (b9.length() > 5)
                b = b + "-" + b9;

            // The omen follows the text built so far, as in buildSingleDayEntry.
            if (b2.length() > 1)
                if (b.length() > 5)
                    b = b + "¶ " + b2;
                else
                    b = b2;
            // From here, notes are appended in a fixed order, each after "¶ -". The length() > 1
            // tests skip the bare one-character prefixes returned when a rule found nothing.
            if (stemConflict.length() > 1)
                b = b + "¶ -" + stemConflict;
            if (b4.length() > 1)
                b = b + "¶ -" + b4;
            if (b7.length() > 1)
                b = b + "¶ -" + b7;
            if (b8.length() > 1)
                b = b + "¶ -" + b8;
            if (b3.length() > 1)
                b = b + "¶ -" + b3;
            if (b1.length() > 1)
                b = b + "¶ -" + b1;
            if (b5.length() > 1)
                b = b + "¶ -" + b5;
            // Appending this note takes 2 more general points, on top of any penalty applied when
            // the day was detected.
            if (b6.length() > 1) {
                hc[i][0] = hc[i][0] - 2;
                b = b + "¶ -" + b6;
            }
            if (redSand.length() > 1) {
                hc[i][0] = hc[i][0] - 2;
                b = b + "¶ -" + redSand;
            }
            // elementClash has no earlier penalty. Here it costs 2 general points, plus 1 purpose
            // point when t > 0.
            if (elementClash.length() > 1) {
                hc[i][0] = hc[i][0] - 2;
                b = b + "¶ -" + elementClash;
                if (t > 0)
                    hc[i][1] = hc[i][1] - 1;
            }

            // adjacentInfo receives the month minus one and the lunar day. Its text is appended
            // after "+" and, for purpose 3, costs 2 purpose points below.
            adjacent = LunarCalendar.adjacentInfo(real_month - 1, LunarCalendar.lunarDay);
            if (adjacent.length() > 1)
                b = b + "¶ +" + adjacent;

            // Trực 
            duty = "- Trực " + AlmanacRules.dutyTable[m][0] + "¶ -*Tốt: " +
                AlmanacRules.dutyTable[m][1] + "¶ -#Xấu: " +
                AlmanacRules.dutyTable[m][2];
            // Activities listed as good or bad under the day's duty star feed the score of purposes
            // 1..4, each list read under its own label.
            if (t > 0) {
                // Example: t = 1 on the Thành row finds "giá thú" in the good list for +5, and t =
                // 3 on the Mãn row finds "xuất hành" in the bad list for -5.
                hc[i][1] = hc[i][1] + AlmanacRules.evaluateAuspiciousness("Tốt: " + AlmanacRules.dutyTable[m][1], t);
                hc[i][1] = hc[i][1] + AlmanacRules.evaluateAuspiciousness("Xấu: " + AlmanacRules.dutyTable[m][2], t);
            }
            if (t == 3 && adjacent.length() > 1)
                hc[i][1] = hc[i][1] - 2;
            // A duty row listing "mọi việc" as bad costs 2 purpose points for every t, including
            // the unfiltered mode 0.
            if (t >= 0 && AlmanacRules.dutyTable[m][2].indexOf("mọi việc") >= 0)
                hc[i][1] = hc[i][1] - 2;
            // Rows with an empty good list (Nguy) or an empty bad list (Bình) show only the other
            // list.
            if (AlmanacRules.dutyTable[m][1].length() == 0)
                duty = "- Trực " + AlmanacRules.dutyTable[m][0] + "¶ -#Xấu: " +
                    AlmanacRules.dutyTable[m][2];

            if (AlmanacRules.dutyTable[m][2].length() == 0)
                duty = "- Trực " + AlmanacRules.dutyTable[m][0] + "¶ -*Tốt: " +
                    AlmanacRules.dutyTable[m][1];

            // Day branches 0, 2, 6, 7 and 11 each cost one general point.
            if (cc == 0 || cc == 2 || cc == 6 || cc == 7 || cc == 11)
                hc[i][0]--;

            detail = b + "¶ + 12 chỉ trực:¶ " + duty;

            // Lục diệu
            m = (sixStarStart + LunarCalendar.lunarDay - 1) % 6;
            detail += "¶ + Lục diệu:¶ -" + AlmanacRules.sixStarTable[m];

            // The even entries of sixStarTable are the ones marked "*", so an even index adds a
            // general point. Example: start slot 2 and lunar day 1 give index 2, Tốc Hỷ, for +1.
            if ((m % 2) == 0)
                hc[i][0] += 1;

            // Cửu tinh
            b2 = AlmanacRules.starOfDay(i_ngay);
            // m now holds the six-star index and b2 the nine-star texts for day, month and year.
            // These texts add to the detail but not to the scores.
            detail += "¶ + Cửu tinh:¶ - Ngày:" + b2;
            // starOfMonth receives the unadjusted month minus one, not real_month.
            b2 = AlmanacRules.starOfMonth(month - 1);
            detail += "¶ - Tháng:" + b2;
            b2 = AlmanacRules.starOfYear(LunarCalendar.solarYear);
            detail += "¶ - Năm:" + b2;

            // dayOfWeek 6 takes the " Chủ " prefix; every other day takes " Thứ " before its
            // weekdayNames entry.
            a = " Thứ ";
            if (dayOfWeek == 6)
                a = " Chủ ";

            if (detail.length() > 5) {
                // The title uses the day's position in the month (i + 1), not
                // LunarCalendar.lunarDay; buildSingleDayEntry uses lunarDay instead.
                s[i][0] = "Ngày " + (i + 1) + ", " + lastCan;
                s[i][1] = "+ Tức " + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" +
                         LunarCalendar.solarYear + " (DL)," + a + LunarCalendar.weekdayNames[dayOfWeek] + ".¶ " +
                         "+ Sinh khắc ngũ hành:¶ -" +
                         LunarCalendar.elementInfo(lastCan, real_month - 1, LunarCalendar.branchNames[cc], true) +
                         "¶ " + "- Hành " + LunarCalendar.elementName(cb, cc) + ".¶ " + detail +
                         "¶ + Nhị thập bát tú:¶ -" + mansion + " - " + c + ".¶ ";
            } else {
                s[i][0] = "Ngày " + (i + 1) + ", " + lastCan;
                s[i][1] = "+ Tức " + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" +
                         LunarCalendar.solarYear + " (DL)," + a + LunarCalendar.weekdayNames[dayOfWeek] + ".¶ " +
                         "+ Sinh khắc ngũ hành:¶ -" +
                         LunarCalendar.elementInfo(lastCan, real_month - 1, LunarCalendar.branchNames[cc], true) +
                         "¶ " + "- Hành " + LunarCalendar.elementName(cb, cc) + ".¶ " +
                         "¶ + Nhị thập bát tú:¶ -" + mansion + " - " + c + ".¶ ";
            }

            // This exact dayMarkColor value adds one general point. Any other value costs 2
            // general points, plus 2 purpose points when t > 0.
            if (LunarCalendar.dayMarkColor == 16714239)
                hc[i][0]++;
            else {
                hc[i][0] -= 2;
                if (t > 0)
                    hc[i][1] -= 2;
            }
        } catch (Exception e) {e.printStackTrace(); }

        // Each title is prefixed with "*" when the sum of both scores is positive, "#" when it is
        // negative and nothing when it is zero, and it ends with the sum in parentheses, which
        // buildChoiceEntries parses back. Example: scores 6 and -2 give a title like "*Ngày 3, ...
        // (4)".
        result = new String[days][2];
        // hc5 has five columns, but only the first two are filled from hc; the others stay zero.
        int[][] hc5 = new int[days][5];
        for (int j = 0; j < days; j++) {
            int i = hc[j][0] + hc[j][1];
            String mark = "";
            if (i > 0)
                mark = "*";
            if (i < 0)
                mark = "#";
            result[j][0] = mark + s[j][0] + " (" + i + ")";
            result[j][1] = s[j][1] + " ";
            hc5[j][0] = hc[j][0];
            hc5[j][1] = hc[j][1];
        }
        s = result;
        hc = hc5;

        // t chooses the output: 0 returns every day, 1 the palace filter and 2 to 4 the score
        // filters. Any other value returns every day unfiltered.
        if (t == 0)
            return s;
        if (t == 1)
            return AlmanacRules.buildChoiceEntries(1, s, hc, t);
        if (t == 2)
            return AlmanacRules.selectFavorableEntries(s, hc, t);
        if (t == 3)
            return AlmanacRules.selectFavorableEntriesByGroup(s, hc, t);
        if (t == 4)
            return AlmanacRules.selectFavorableEntriesByLevel(s, hc, t);
        return s;
    }

    /**
     * Build a single-day entry.
     *
     * @param month lunar month, counting a leap month
     * @param k day number to compute
     * @param hoursign solar term data of the day: [0] term name, [1] passed to buildNote
     * @param t purpose mode (unused)
     * @return single entry array containing [title, detail]
     */
    public static String[][] buildSingleDayEntry(int month, int k, String[] hoursign, int t) {
        // Builds the same kind of [title, detail] row as buildDayEntries, for one day number k,
        // with its own weights. The purpose score moves only for Dương công days and duty rows
        // listing "mọi việc" as bad, the constellation is scored from a fixed index list, and the
        // age relation uses a first-match chain. The solar term comes from hoursign rather than
        // resolveTime, and the row is returned unfiltered.
        String[][] result;

        int leapMonth = LunarCalendar.jdays[13];
        int real_month;

        if (leapMonth > 0) {
            real_month = month;
            if (month > leapMonth) real_month--;
        }
        else
            real_month = month;

        int sixStarStart = monthToDutyIndex(real_month);

        // k is the day number
        String[][] s = new String[1][2];
        int[][] hc = new int[1][2];
        // A single-row table, initialised as in buildDayEntries, so a failed computation still
        // leaves empty strings and zero scores.
        for (int i = 0; i <= 0; i++)
            for (int j = 0; j < 2; j++) {
                s[i][j] = "";
                hc[i][j] = 0;
            }

        // Tinh lich
        LunarCalendar.setDate(k);

        String mansion = "", c = "";
        int dayOfWeek, cb, cc, s9;

        // The same cycle derivations as buildDayEntries, taken directly from k. setDate(k) has
        // already run, so the LunarCalendar day fields refer to k.
        dayOfWeek = (k - 1) % 7;
        cb = (k % 10 + 10) % 10;
        cc = (k % 12 + 12) % 12;
        s9 = ((k - 4) % 28 + 28) % 28;

        // Unlike buildDayEntries, the setDate call lies outside the try, so an exception it throws
        // leaves the method instead of being printed.
        try {
            String a, b;
            String lastCan;
            String b1, b2, b3, b4, b5, b6, b7, b8, b9;
            String stemConflict, note, redSand, ageClash, elementClash, adjacent, duty, detail;
            int m;

            b = "";
            b1 = "";

            // Heavenly mark of the day
            a = LunarCalendar.heavenlyMark(CalendarCanvas.savedYearName, LunarCalendar.branchNames[cc]);
            if (a.indexOf("*") >= 0)
                hc[0][0] = hc[0][0] + 5;
            else
            if (a.indexOf("#") >= 0)
                hc[0][0] = hc[0][0] - 5;

            // Duty star index from the solar term
            m = AlmanacRules.solarTermIndex(hoursign[0], cc);
            lastCan = LunarCalendar.stemNames[cb] + " " + LunarCalendar.branchNames[cc];

            b2 = LunarCalendar.dayOmen(cb, cc);
            // Any omen without "*" costs a point here, including one with no mark at all. The
            // month builder leaves unmarked omens unscored.
            if (b2.indexOf("*") >= 0)
                hc[0][0]++;
            else
                hc[0][0]--;
            stemConflict = LunarCalendar.conflictInfo(real_month, cb, cc);
            if (stemConflict.length() > 5)
                hc[0][0]++;
            b3 = LunarCalendar.monthConflict(real_month, cc);
            // Month conflict and the pair rules below move only the general score in this method.
            if (b3.length() > 5)
                hc[0][0]--;
            b4 = AlmanacRules.harmonyOfBranches(cb, cc);
            if (b4.length() > 5)   // Harmony
                hc[0][0]++;
            b5 = AlmanacRules.clashOfBranches(cb, cc);
            if (b5.length() > 5)   // Disharmony
                hc[0][0]--;

            // Seasonal notes
            b7 = AlmanacRules.seasonalGoodness(lastCan, cb, cc);
            b8 = AlmanacRules.quarterOmen(lastCan);
            if (b7.length() > 5)
                hc[0][0]++;
            if (b8.length() > 5)
                hc[0][0]--;

            // Other notes
            note = LunarCalendar.buildNote(month, hoursign[1], LunarCalendar.branchNames[cc]);
            // The extra note from buildNote is built from the unadjusted month and hoursign[1]. It
            // is kept only when longer than five characters, and it enters b1 ahead of the Tam
            // nương and Nguyệt kỵ names.
            if (note.length() > 5)
                if (b1.length() > 5)
                    b1 = b1 + "¶ -" + note;
                else
                    b1 = note;

            if (LunarCalendar.lunarDay == 3 || LunarCalendar.lunarDay == 7 || LunarCalendar.lunarDay == 13 ||
                LunarCalendar.lunarDay == 18 || LunarCalendar.lunarDay == 22 || LunarCalendar.lunarDay == 27) // Ngay tam nuong
            {
                if (b1.length() > 0)
                    b1 = b1 + "¶ -#Tam nương";
                else
                    b1 = "#Tam nương";
                hc[0][0]--;
            }

            if (LunarCalendar.lunarDay == 5 || LunarCalendar.lunarDay == 14 || LunarCalendar.lunarDay == 23)  // Nguyet ky
            {
                if (b1.length() > 0)
                    b1 = b1 + "¶ -#Nguyệt kỵ";
                else
                    b1 = "#Nguyệt kỵ";
                hc[0][0]--;
            }

            // The mansion name and note are fetched here, but the score comes from the fixed list
            // of indices that follows, one point either way, not from the name's mark.
            if (s9 >= 0)   // 28 sao
            {
                mansion = LunarCalendar.constellationName(s9);
                c = LunarCalendar.constellationNote(s9);
            }

            // Good constellations
            if (s9 == 1 || s9 == 2 || s9 == 9 || s9 == 10 ||
                s9 == 12 || s9 == 13 || s9 == 14 || s9 == 15 ||
                s9 == 17 || s9 == 18 || s9 == 19 || s9 == 20 ||
                s9 == 23 || s9 == 25 || s9 == 26)
                hc[0][0]++;
            else
                hc[0][0]--;

            b6 = "";
            // A Dương công day costs 4 purpose points and 1 general point here, plus 2 general
            // points when its note is appended.
            if (AlmanacRules.isHarmfulDay(real_month, LunarCalendar.lunarDay))   // Ngay duong cong
            {
                b6 = "#Dương công nhật kỵ";
                hc[0][1] -= 4;
                hc[0][0]--;
            }

            redSand = "";
            // Hồng sa sát costs 1 general point here and 2 more when its note is appended.
            if (AlmanacRules.isSuspiciousDay(real_month, cc))   // Ngay Hong sa sat
            {
                redSand = "#Hồng sa sát";
                hc[0][0]--;
            }

            // Ngay khac tuoi
            ageClash = AlmanacRules.describeAgeClash(ChonNgay.birthYearStem, ChonNgay.birthYearBranch, cb, cc);
            b9 = "";
            // ageClash is either empty or the clash note, which is longer than five characters, so
            // this branch runs exactly when there is no clash. The chain stops at the first
            // relation that holds, giving one score change and one text; when
            // overcomes(cycleIndex, opposite) holds, the day gets +2 whatever the other relations
            // are.
            if (ageClash.length() < 5) {
                int opposite = LunarCalendar.canChiIndex(cb, cc);
                String b10 = LunarCalendar.elementRelation(opposite, ChonNgay.cycleIndex);
                String b11 = LunarCalendar.elementRelation(ChonNgay.cycleIndex, opposite);
                boolean b13 = LunarCalendar.overcomes(opposite, ChonNgay.cycleIndex);
                boolean b14 = LunarCalendar.overcomes(ChonNgay.cycleIndex, opposite);
                if (b14 == true) {
                    b9 = " Tuổi khắc ngày - không tốt lắm";
                    hc[0][0] += 2;
                } else if (b13 == true) {
                        b9 = "#Ngày khắc tuổi - rất xấu";
                        hc[0][0] -= 3;
                    } else if (b10.indexOf("sinh") >= 0) {
                            b9 = "*Ngày sinh tuổi - tốt";
                            hc[0][0] += 3;
                        } else if (b10.indexOf("khắc") >= 0) {
                                b9 = "#Ngày bàng khắc tuổi - xấu vừa";
                                hc[0][0] -= 2;
                            } else if (b11.indexOf("sinh") >= 0) {
                                    b9 = " Tuổi sinh ngày- không xấu lắm";
                                    hc[0][0]--;
                                } else if (b11.indexOf("khắc") >= 0) {
                                        b9 = " Tuổi bàng khắc ngày- không tốt lắm";
                                        hc[0][0]++;
                                        } else
                                            b9 = " Ngày và tuổi bình thường";
            }

            // Ngay khac tuoi
            if (ageClash.length() > 0) {
                // A clash costs 4 general points and puts the clash note in the age line.
                hc[0][0] = hc[0][0] - 4;
                b9 = ageClash;
            }

            // Ngu hanh tuong sinh, tuong khac
            elementClash = LunarCalendar.elementClash(lastCan, real_month);

            // As in the month builder, the age line appears only when the heavenly mark text is
            // five characters or shorter.
            if (a.length() > 5)
                b = b + "-" + a;
            else
            if (b9.length() > 5)
                b = b + "-" + b9;

            // Here notes are appended only when longer than five characters, so short texts that
            // the month builder would show are left out.
            if (b2.length() > 5)
                if (b.length() > 5)
                    b = b + "¶ " + b2;
                else
                    b = b2;
            if (stemConflict.length() > 5)
                b = b + "¶ -" + stemConflict;
            if (b4.length() > 5)
                b = b + "¶ -" + b4;
            if (b7.length() > 5)
                b = b + "¶ -" + b7;
            if (b8.length() > 5)
                b = b + "¶ -" + b8;
            if (b3.length() > 5)
                b = b + "¶ -" + b3;
            if (b1.length() > 5)
                b = b + "¶ -" + b1;
            if (b5.length() > 5)
                b = b + "¶ -" + b5;
            if (b6.length() > 5) {
                hc[0][0] = hc[0][0] - 2;
                b = b + "¶ -" + b6;
            }
            if (redSand.length() > 5) {
                hc[0][0] = hc[0][0] - 2;
                b = b + "¶ -" + redSand;
            }
            if (elementClash.length() > 5) {
                hc[0][0] = hc[0][0] - 2;
                b = b + "¶ -" + elementClash;
            }

            // Any non-empty adjacent text is appended, with no effect on the scores in this
            // method.
            adjacent = LunarCalendar.adjacentInfo(real_month - 1, LunarCalendar.lunarDay);
            if (adjacent.length() > 0)
                b = b + "¶ +" + adjacent;

            // Trực 
            duty = "- Trực " + AlmanacRules.dutyTable[m][0] + "¶ -*Tốt: " +
                AlmanacRules.dutyTable[m][1] + "¶ -#Xấu: " +
                AlmanacRules.dutyTable[m][2];
            // These calls pass purpose 0 and the unlabelled duty lists. None of those lists
            // contains "Tốt" or "Xấu", so each call returns 0 and its row lookup is never reached.
            hc[0][1] = hc[0][1] + AlmanacRules.evaluateAuspiciousness(AlmanacRules.dutyTable[m][1], 0);
            hc[0][1] = hc[0][1] + AlmanacRules.evaluateAuspiciousness(AlmanacRules.dutyTable[m][2], 0);
            // Only a duty row listing "mọi việc" as bad changes the purpose score here, by -2.
            if (AlmanacRules.dutyTable[m][2].indexOf("mọi việc") >= 0)
                hc[0][1] = hc[0][1] - 2;
            if (AlmanacRules.dutyTable[m][1].length() == 0)
                duty = "- Trực " + AlmanacRules.dutyTable[m][0] + "¶ -#Xấu: " +
                    AlmanacRules.dutyTable[m][2];

            if (AlmanacRules.dutyTable[m][2].length() == 0)
                duty = "- Trực " + AlmanacRules.dutyTable[m][0] + "¶ -*Tốt: " +
                    AlmanacRules.dutyTable[m][1];

            if (cc == 0 || cc == 2 || cc == 6 || cc == 7 || cc == 11)
                hc[0][0]--;

            detail = b + "¶ + 12 chỉ trực:¶ " + duty;

            // Lục diệu
            m = (sixStarStart + LunarCalendar.lunarDay - 1) % 6;
            detail += "¶ + Lục diệu:¶ -" + AlmanacRules.sixStarTable[m];
            // The even six-star entries carry "*" and add a general point, as in buildDayEntries.
            if ((m % 2) == 0)
                hc[0][0] += 1;

            // Cửu tinh
            b2 = AlmanacRules.starOfDay(k);
            detail += "¶ + Cửu tinh:¶ - Ngày:" + b2;
            // The nine stars use k directly for the day and the unadjusted month minus one for the
            // month.
            b2 = AlmanacRules.starOfMonth(month - 1);
            detail += "¶ - Tháng:" + b2;
            b2 = AlmanacRules.starOfYear(LunarCalendar.solarYear);
            detail += "¶ - Năm:" + b2;

            a = " Thứ ";
            if (dayOfWeek == 6)
                a = " Chủ ";

            if (detail.length() > 5) {
                // The title shows LunarCalendar.lunarDay, and elementInfo receives
                // LunarCalendar.lunarMonthIndex rather than real_month - 1.
                s[0][0] = "Ngày " + LunarCalendar.lunarDay + ", " + lastCan;
                s[0][1] = "+ Tức " + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" +
                         LunarCalendar.solarYear + " (DL)," + a + LunarCalendar.weekdayNames[dayOfWeek] + ".¶ " +
                         "+ Sinh khắc ngũ hành:¶ - " +
                         LunarCalendar.elementInfo(LunarCalendar.stemNames[cb] + " " + LunarCalendar.branchNames[cc],
                                                   LunarCalendar.lunarMonthIndex, LunarCalendar.branchNames[cc], true) +
                         "¶ " + "- Hành " + LunarCalendar.elementName(cb, cc) + ".¶ " + detail +
                         "¶ + Nhị thập bát tú:¶ -" + mansion + " - " + c + ".¶ ";
            } else {
                s[0][0] = "Ngày " + LunarCalendar.lunarDay + ", " + lastCan;
                s[0][1] = "+ Tức " + LunarCalendar.solarDay + "/" + LunarCalendar.solarMonth + "/" +
                         LunarCalendar.solarYear + " (DL)," + a + LunarCalendar.weekdayNames[dayOfWeek] + ".¶ " +
                         "+ Sinh khắc ngũ hành:¶ - " +
                         LunarCalendar.elementInfo(LunarCalendar.stemNames[cb] + " " + LunarCalendar.branchNames[cc],
                                                   LunarCalendar.lunarMonthIndex, LunarCalendar.branchNames[cc], true) +
                         "¶ " + "- Hành " + LunarCalendar.elementName(cb, cc) + ".¶ " +
                         "¶ + Nhị thập bát tú:¶ - " + mansion + " - " + c + ".¶ ";
            }

            // This dayMarkColor value adds one general point; any other value takes one away.
            if (LunarCalendar.dayMarkColor == 16714239)
                hc[0][0]++;
            else
                hc[0][0]--;
        } catch (Exception e) {e.printStackTrace(); }

        // The single row receives the same mark and total suffix as in buildDayEntries; hc5 is
        // filled, but only s is returned.
        result = new String[1][2];
        int[][] hc5 = new int[1][5];
        for (int j = 0; j <= 0; j++) {
            int i = hc[j][0] + hc[j][1];
            String mark = "";
            if (i > 0)
                mark = "*";
            if (i < 0)
                mark = "#";
            result[0][0] = mark + s[j][0] + " (" + i + ")";
            result[0][1] = s[j][1] + " ";
            hc5[0][0] = hc[j][0];
            hc5[0][1] = hc[j][1];
        }
        s = result;
        hc = hc5;
        return s;
    }

}
