/**
 * Vietnamese lunar calendar engine and almanac rules. All members are static: setDate(n) fills the
 * shared state for day number n (0001-01-01 = 1); the last call wins.
 */
public final class LunarCalendar {

    // ---- engine: tables, state, setDate, conversion, computations, licence ----

    /** Stems, Mậu first: day n has stem n % 10 (C4), lunar year Y has stem (Y + 2) % 10 (C5). */
    public static final String[] stemNames = { "Mậu", "Kỷ", "Canh", "Tân", "Nhâm", "Quý", "Giáp", "Ất", "Bính", "Đinh" };
    /** Branches, Dần first: day n has branch n % 12, lunar year Y has branch (Y + 6) % 12; month index i has branch i. */
    public static final String[] branchNames = { "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi", "Tý", "Sửu" };
    /** Stems, Giáp first (hours, months). */
    public static final String[] stems = { "Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân", "Nhâm", "Quý" };
    /** Branches, Tý first (hours). */
    public static final String[] earthlyAbbrev = { "Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi" };
    /** Weekday words, Monday first; callers put "Thứ " or "Chủ " in front. */
    public static final String[] weekdayNames = { "Hai", "Ba", "Tư", "Năm", "Sáu", "Bảy", "Nhật" };
    /** Lunar month words, Giêng first; the 11th month is "Một". */
    public static final String[] monthNames = { "Giêng", "Hai", "Ba", "Tư", "Năm", "Sáu", "Bảy", "Tám", "Chín", "Mười", "Một", "Chạp" };
    /** The twelve gods of the day and hour; 0, 1, 4, 5, 7 and 10 are Hoàng đạo. */
    public static final String[] palaceNames = { "Thanh Long", "Minh Đường", "Thiên Hình", "Chu Tước", "Kim Quỹ", "Kim Đường",
            "Bạch Hổ", "Ngọc Đường", "Thiên Lao", "Huyền Vũ", "Tư Mệnh", "Câu Trận" };
    /** Element of each god in palaceNames, shown in brackets after an hour's god. */
    public static final String[] elementNames = { "Mộc", "Thổ", "Hỏa", "Hỏa", "Kim", "Thổ", "Kim", "Thổ", "Thổ", "Thủy", "Hỏa", "Thổ" };
    /** Nạp âm element (0 Kim, 1 Mộc, 2 Thủy, 3 Hỏa, 4 Thổ) of each cycle index 0..59 (0 = Giáp Tý). */
    public static final int[] elements = new int[60];
    /** Nạp âm names, index cycle / 2. */
    static final String[] napAmNames = { "Hải Trung Kim", "Lư Trung Hỏa", "Đại Lâm Mộc", "Lộ Bàng Thổ", "Kiếm Phong Kim",
            "Sơn Đầu Hỏa", "Giản Hạ Thủy", "Thành Đầu Thổ", "Bạch Lạp Kim", "Dương Liễu Mộc", "Tuyền Trung Thủy", "Ốc Thượng Thổ",
            "Tích Lịch Hỏa", "Tùng Bách Mộc", "Trường Lưu Thủy", "Sa Trung Kim", "Sơn Hạ Hỏa", "Bình Địa Mộc", "Bích Thượng Thổ",
            "Kim Bạch Kim", "Phú Đăng Hỏa", "Thiên Hà Thủy", "Đại Trạch Thổ", "Thoa Xuyến Kim", "Tang Đố Mộc", "Đại Khê Thủy",
            "Sa Trung Thổ", "Thiên Thượng Hỏa", "Thạch Lựu Mộc", "Đại Hải Thủy" };
    /** The 24 solar terms; term i starts at solar longitude 315° + 15°·i. */
    static final String[] termNames = { "Lập xuân", "Vũ Thuỷ", "Kinh Trập", "Xuân Phân", "Thanh Minh", "Cốc Vũ", "Lập Hạ",
            "Tiểu Mãn", "Mang chủng", "Hạ chí", "Tiểu Thử", "Đại Thử", "Lập Thu", "Xử Thử", "Bạch Lộ", "Thu Phân", "Hàn Lộ",
            "Sương Giáng", "Lập Đông", "Tiểu Tuyết", "Đại Tuyết", "Đông Chí", "Tiểu Hàn", "Đại Hàn" };
    private static final String[] seasonNames = { "Mùa Xuân", "Mùa Hạ", "Mùa Thu", "Mùa Đông" };
    /** Element of each real month in the order Mộc, Hỏa, Thổ, Kim, Thủy; the last month of each season is Thổ. */
    private static final int[] monthPhase = { 0, 0, 2, 1, 1, 2, 3, 3, 2, 4, 4, 2 };
    /** The five states, by (stem element - month element) mod 5 in that order (each element generates the next). */
    private static final String[] stateWords = { "Vượng", "Tướng", "Tử", "Tù", "Hưu" };
    /**
     * monthPhase and monthState count elements as Mộc, Hỏa, Thổ, Kim, Thủy, unlike the Kim, Mộc,
     * Thủy, Hỏa, Thổ order of elements and phaseNames; the two orders must not be mixed.
     */
    private static final int[] stateScores = { 10, 5, -10, -5, 0 };
    private static final String[] stateNotes = { "thịnh nhất, mọi việc hanh thông", "được sinh, khá tốt", "bị khắc, xấu",
            "bị kìm hãm, kém", "nghỉ ngơi, bình thường" };

    static {
        // One entry per pair of cycle indices: Giáp Tý and Ất Sửu (0 and 1) share Hải Trung Kim,
        // element 0.
        int[] napAm = { 0, 3, 1, 4, 0, 3, 2, 4, 0, 1, 2, 4, 3, 1, 2, 0, 3, 1, 4, 0, 3, 2, 4, 0, 1, 2, 4, 3, 1, 2 };
        for (int i = 0; i < 60; i++)
            elements[i] = napAm[i / 2];
    }

    // State filled by setDate(n); the last call wins.
    public static int solarDay, solarMonth, solarYear;
    public static int dayStemIndex, dayBranchIndex;
    public static String dayCanChi = "";
    /** 1..30, 0 for a day without lunar data. */
    public static int lunarDay;
    /** Real month 0..11 (the leap month takes the index of the month it repeats). */
    public static int lunarMonthIndex;
    /** Month ordinal 0..12 counting the leap month. */
    public static int currentIndex;
    public static int leapMonth;
    /** Month row: [0..11] lengths of months 1..12, [12] leap month length, [13] leap month number. */
    public static final int[] jdays = new int[14];
    /** Months of the year in sequence: {month number, length code 0 = 30 days, -1 = 29 days}. */
    public static final int[][] dayTable = new int[13][2];
    /** {day of Tết, days in the lunar year, year stem index, year branch index}. */
    public static final int[] dayCounts = new int[4];
    public static String name = "";
    public static String leapMonthName = "";
    public static boolean showLunarMonth;
    /** Can-chi, stem and branch of the lunar year. */
    public static String yearCanChi = "", yearStem = "", yearBranchName = "";
    public static int yearStemIndex, yearBranchIndex;
    /** Can-chi of the lunar month. */
    public static String monthCanChi = "";
    public static String destiny = "";
    public static String season = "";
    /** Set by heavenlyMark: 16714239 Hoàng đạo, 16777215 Hắc đạo. */
    public static int dayMarkColor;
    public static int mansionIndex;
    /** Cycle index of the day. */
    public static int dayIndex;
    /** Term in force at noon, Lập xuân = 0. */
    public static int solarTermIndex;
    /** Can-chi of the day's Tý hour. */
    public static String hourName = "";
    /** Scratch row of CalendarCanvas.zodiacInfo. */
    public static final String[] tempHour = new String[12];

    static {
        for (int i = 0; i < 12; i++)
            tempHour[i] = earthlyAbbrev[i];
    }

    /** First day with lunar data (1910-01-01) and first day read from the CalendarCanvas2 rows (Tết 2031). */
    private static final int firstDay = 697248;
    private static final int tableDay = 741465;
    private static final double timeZone = 7.0;

    /** Two computed lunar years: {Y, leap month L, month count, start of month 0, ..., start of month count}. */
    private static int[] cacheA, cacheB;

    /** Fills the state for day number n (0001-01-01 = 1). Never throws. */
    public static void setDate(int n) {
        int[] d = toDate(n);
        solarDay = d[0];
        solarMonth = d[1];
        solarYear = d[2];
        // mod, not %, so days at or before day 0 still give indices 0..9 and 0..11. Example:
        // 2024-02-10 is n 738926, stem 6 Giáp, branch 2 Thìn, mansion 2 Đê.
        dayStemIndex = mod(n, 10);
        dayBranchIndex = mod(n, 12);
        dayCanChi = stemNames[dayStemIndex] + " " + branchNames[dayBranchIndex];
        // 28 is a multiple of 7, so each mansion always falls on the same weekday;
        // constellationNote picks the planet by i % 7 on that basis.
        mansionIndex = mod(n - 4, 28);
        dayIndex = canChiIndex(dayStemIndex, dayBranchIndex);
        // n + 1721425 is the Julian day number of day n, that is noon UT; minus 7/24 moves it to
        // noon at UTC+7.
        solarTermIndex = termAt(n + 1721425.0 - timeZone / 24);

        // Everything is reset first, so a day outside the data returns with lunarDay 0, empty
        // names and showLunarMonth false.
        lunarDay = 0;
        lunarMonthIndex = 0;
        currentIndex = 0;
        leapMonth = 0;
        for (int i = 0; i < 14; i++)
            jdays[i] = 0;
        for (int i = 0; i < 13; i++) {
            dayTable[i][0] = 0;
            dayTable[i][1] = 0;
        }
        for (int i = 0; i < 4; i++)
            dayCounts[i] = 0;
        name = "";
        leapMonthName = "";
        showLunarMonth = false;
        yearCanChi = "";
        yearStem = "";
        yearBranchName = "";
        yearStemIndex = 0;
        yearBranchIndex = 0;
        monthCanChi = "";
        destiny = "";
        season = "";
        hourName = "";

        int[] yr = null;
        try {
            // Days from Tết 2031 on come from the loaded rows, days back to 1910 are computed,
            // earlier days get no lunar data.
            if (n >= tableDay)
                yr = tableYear(n);
            else if (n >= firstDay) {
                yr = lunarYear(solarYear);
                // A January or February day before Tết belongs to the previous lunar year; the
                // other branch covers a day at or after the next Tết.
                if (n < yr[3])
                    yr = lunarYear(solarYear - 1);
                else if (n >= yr[3 + yr[2]])
                    yr = lunarYear(solarYear + 1);
            }
        } catch (Throwable e) {
            // Any throwable from the rows or the computation counts as a day without lunar data.
            yr = null;
        }
        // yr[3] is Tết and yr[3 + count] the next Tết; n must lie between them.
        if (yr == null || n < yr[3] || n >= yr[3 + yr[2]])
            return;

        int y = yr[0];
        int leap = yr[1];
        int count = yr[2];
        int i = 0;
        // i ends on the last month whose start is at or before n.
        while (i < count - 1 && n >= yr[4 + i])
            i++;
        for (int k = 0; k < count; k++) {
            int len = yr[4 + k] - yr[3 + k];
            // With leap month L the sequence runs 1..L, leap L, L+1..12. Example L 4: k 0..3 are
            // months 1..4, k 4 is the leap 4th month, k 5..12 are months 5..12.
            int month = (leap > 0 && k > leap) ? k : k + 1;
            if (leap > 0 && k == leap) {
                jdays[12] = len;
                month = leap;
                leapMonthName = monthName(leap - 1, len, true);
            } else
                jdays[month - 1] = len;
            dayTable[k][0] = month;
            dayTable[k][1] = (len == 30) ? 0 : -1;
        }
        jdays[13] = leap;
        leapMonth = leap;
        currentIndex = i;
        // The month's start day is day 1.
        lunarDay = n - yr[3 + i] + 1;
        // The leap month and every month after it sit one index past their month number - 1, hence
        // i - 1.
        lunarMonthIndex = (leap > 0 && i >= leap) ? i - 1 : i;
        name = monthName(lunarMonthIndex, yr[4 + i] - yr[3 + i], leap > 0 && i == leap);
        showLunarMonth = true;
        // Example 2024: stem 2026 % 10 = 6 Giáp, branch 2030 % 12 = 2 Thìn, so Giáp Thìn.
        yearStemIndex = mod(y + 2, 10);
        yearBranchIndex = mod(y + 6, 12);
        dayCounts[0] = yr[3];
        dayCounts[1] = yr[3 + count] - yr[3];
        dayCounts[2] = yearStemIndex;
        dayCounts[3] = yearBranchIndex;
        yearStem = stemNames[yearStemIndex];
        yearBranchName = branchNames[yearBranchIndex];
        yearCanChi = yearStem + " " + yearBranchName;
        // (y + 6) % 10 is the year stem Giáp-first; month 1 of a Giáp year starts at stem 2, Bính,
        // so Giêng 2024 is Bính Dần. A leap month takes the can-chi of the month it repeats.
        monthCanChi = stems[(2 * mod(y + 6, 10) + 2 + lunarMonthIndex) % 10] + " " + branchNames[lunarMonthIndex];
        // (y - 4) mod 60 is the year's cycle index, 0 for 1984 Giáp Tý; 2024 gives 40, nạp âm 20,
        // Phú Đăng Hỏa.
        destiny = napAmNames[mod(y - 4, 60) / 2];
        season = seasonNames[lunarMonthIndex / 3];
        // Second 0 falls in Tý, so this is the day's first hour.
        int[] h = hourCanChi(dayStemIndex, 0);
        hourName = stems[h[0]] + " " + earthlyAbbrev[h[1]];
    }

    /** Month name: "<word> (T)" for 29 days, "(Đ)" for 30; a leap month "(NT)" / "(NĐ)". */
    private static String monthName(int real, int len, boolean leap) {
        // Example: a 29-day Giêng is "Giêng (T)", a 30-day leap 4th month "Tư (NĐ)".
        return monthNames[real] + (leap ? " (N" : " (") + (len == 29 ? "T)" : "Đ)");
    }

    /** The lunar year from the rows built in CalendarCanvas2 (row k = year 2030 + k, k >= 1), or null. */
    private static int[] tableYear(int n) {
        int[][] years = CalendarCanvas2.loadTable("bang_nam_them", 4, -1);
        int[][] months = CalendarCanvas2.loadTable("bang_thang_them", 14, -1);
        for (int k = 1; k < years.length && k < months.length; k++) {
            // A leap number outside 0..12 counts as no leap month.
            int leap = months[k][13];
            if (leap < 0 || leap > 12)
                leap = 0;
            int count = (leap > 0) ? 13 : 12;
            int[] yr = new int[4 + count];
            yr[0] = 2030 + k;
            yr[1] = leap;
            yr[2] = count;
            yr[3] = years[k][0];
            // Months are laid out as in setDate: the leap month follows the month it repeats and
            // takes its length from column 12.
            for (int i = 0; i < count; i++) {
                int len;
                if (leap > 0 && i == leap)
                    len = months[k][12];
                else
                    len = months[k][(leap > 0 && i > leap) ? i - 1 : i];
                yr[4 + i] = yr[3 + i] + len;
            }
            // Rows are searched in order; the first year that holds n is returned.
            if (n >= yr[3] && n < yr[3 + count])
                return yr;
        }
        return null;
    }

    /** The lunar year y computed astronomically, from the cache when it holds it. */
    private static int[] lunarYear(int y) {
        // Two slots, because setDate may ask for the year before or after solarYear, so both lunar
        // years around a Tết stay cached. A hit in B swaps the slots so A holds the year used
        // last. The arrays are handed out as they are; setDate only reads them.
        if (cacheA != null && cacheA[0] == y)
            return cacheA;
        if (cacheB != null && cacheB[0] == y) {
            int[] t = cacheB;
            cacheB = cacheA;
            cacheA = t;
            return t;
        }
        int[] yr = computeYear(y);
        cacheB = cacheA;
        cacheA = yr;
        return yr;
    }

    /**
     * Lunar year y from the new moons and major terms at UTC+7: month 11 holds the winter solstice;
     * in a span of 13 months between two months 11 the first month without a major term is leap.
     */
    private static int[] computeYear(int y) {
        int[] start = new int[28];
        int[] label = new int[28]; // month number, negative for the leap month
        int count = 0;
        // The year is read between months 11, so three solstice months cover y - 1 to y + 1 and
        // both spans hold a month 1.
        int a11 = month11(y - 1);
        int b11 = month11(y);
        int c11 = month11(y + 1);
        for (int part = 0; part < 2; part++) {
            int from = (part == 0) ? a11 : b11;
            int to = (part == 0) ? b11 : c11;
            // k is the index of the new moon that starts `from`, counted from the new moon of
            // 1900-01-01; 29.530588853 is the mean lunation in days.
            int k = (int) Math.floor((from - 2415021.076998695) / 29.530588853 + 0.5);
            // 12 or 13 lunations lie between two months 11; only a 13-month span gets a leap
            // month.
            int months = (int) Math.floor((to - from) / 29.530588853 + 0.5);
            int leap = (months == 13) ? leapOffset(k) : -1;
            for (int i = 0; i < months; i++) {
                start[count] = newMoonDay(k + i) - 1721425;
                // Labels from offset 0 run 11, 12, 1, 2, ...; from the leap offset on each repeats
                // the number before. Example leap 5: offsets 4, 5, 6 get 3, -3, 4.
                if (leap >= 0 && i >= leap)
                    label[count] = (i - 1 + 10) % 12 + 1;
                else
                    label[count] = (i + 10) % 12 + 1;
                if (i == leap)
                    label[count] = -label[count];
                count++;
            }
        }
        // End marker: the start of the month after the last, so each month's length is the next
        // start minus its own.
        start[count] = c11 - 1721425;
        // Month 1 lies once in each span; a leap month 1 carries label -1 and is passed over, so
        // the year runs from regular month 1 to the next.
        int first = 0;
        while (label[first] != 1)
            first++;
        int next = first + 1;
        while (label[next] != 1)
            next++;
        int[] yr = new int[4 + next - first];
        yr[0] = y;
        yr[2] = next - first;
        for (int i = first; i <= next; i++) {
            yr[3 + i - first] = start[i];
            // yr[1] stays 0 when no leap month lies in the year; index next is only the end
            // marker, the next Tết.
            if (i < next && label[i] < 0)
                yr[1] = -label[i];
        }
        return yr;
    }

    /** Julian day number of the first day of the lunar month that holds the winter solstice of year y. */
    private static int month11(int y) {
        // Julian day number of 31 December minus the 1900-01-01 new-moon day, so k is the lunation
        // near the year's end.
        double off = toDayNumber(31, 12, y) + 1721425 - 2415021;
        int k = (int) Math.floor(off / 29.530588853);
        int nm = newMoonDay(k);
        // Sector 9 begins at 270°, the winter solstice. A month starting at or past it has the
        // solstice before it, so month 11 is the one before.
        if (majorTerm(nm) >= 9)
            nm = newMoonDay(k - 1);
        return nm;
    }

    /** Offset (from month 11 = new moon k) of the first month whose start and end lie in the same major term. */
    private static int leapOffset(int k) {
        int i = 1;
        // Compares the major term at the starts of consecutive months from offset 1; the first
        // equal pair means that month holds no term start. The i < 14 bound ends the loop even
        // when no pair matches.
        int arc = majorTerm(newMoonDay(k + i));
        int last;
        do {
            last = arc;
            i++;
            arc = majorTerm(newMoonDay(k + i));
        } while (arc != last && i < 14);
        return i - 1;
    }

    /** Major term 0..11 (30° sectors of solar longitude) at the local start of Julian day number jdn. */
    private static int majorTerm(int jdn) {
        // jdn - 0.5 is local midnight; minus 7/24 converts it to UT.
        return (int) Math.floor(sunLongitude(jdn - 0.5 - timeZone / 24) / 30);
    }

    /** Local Julian day number of new moon k (k = 0 is the new moon of 1900-01-01). */
    private static int newMoonDay(int k) {
        // +0.5 turns a Julian day, which starts at noon, into a day number, and +7/24 moves it to
        // UTC+7.
        return (int) Math.floor(newMoon(k) + 0.5 + timeZone / 24);
    }

    /** Julian day (UT) of new moon k. */
    private static double newMoon(int k) {
        // t is Julian centuries from 1900; a century holds 1236.85 lunations.
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double dr = Math.PI / 180;
        double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3;
        jd1 = jd1 + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
        double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
        double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
        double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
        double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m);
        c1 = c1 - 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr);
        c1 = c1 - 0.0004 * Math.sin(dr * 3 * mpr);
        c1 = c1 + 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr));
        c1 = c1 - 0.0074 * Math.sin(dr * (m - mpr)) + 0.0004 * Math.sin(dr * (2 * f + m));
        c1 = c1 - 0.0004 * Math.sin(dr * (2 * f - m)) - 0.0006 * Math.sin(dr * (2 * f + mpr));
        c1 = c1 + 0.0010 * Math.sin(dr * (2 * f - mpr)) + 0.0005 * Math.sin(dr * (2 * mpr + m));
        double deltaT;
        // ΔT in days; the first series covers t < -11, before about the year 800.
        if (t < -11)
            deltaT = 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3;
        else
            deltaT = -0.000278 + 0.000265 * t + 0.000262 * t2;
        return jd1 + c1 - deltaT;
    }

    /** Solar longitude in degrees 0..360 at Julian day jd (UT). */
    private static double sunLongitude(double jd) {
        // t is Julian centuries from J2000.0, JD 2451545.
        double t = (jd - 2451545.0) / 36525;
        double t2 = t * t;
        double dr = Math.PI / 180;
        double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
        double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
        double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m);
        dl = dl + (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
        double l = l0 + dl;
        // Brings the longitude into 0..360, also for a negative sum.
        l = l - 360 * Math.floor(l / 360);
        return l;
    }

    /** Index into termNames of the term in force at Julian day jd (UT). */
    private static int termAt(double jd) {
        // +3 because term 0, Lập xuân, starts at 315°, sector 21: 315° gives (21 + 3) % 24 = 0,
        // and 0° gives 3, Xuân Phân.
        return ((int) Math.floor(sunLongitude(jd) / 15) + 3) % 24;
    }

    /** {day, month, year} of day number n, proleptic Gregorian (year 0 = 1 BCE). */
    private static int[] toDate(int n) {
        // 305 makes day 1 (0001-01-01) day 306 of a count from 0000-03-01, so years start in March
        // and the leap day comes last. Example: n 1 gives doe 306, mp 10, day 1, month 1, year 1.
        long z = (long) n + 305;
        // Floor division for negative z, so days before year 1 land in the right 400-year era.
        long era = (z >= 0 ? z : z - 146096) / 146097;
        long doe = z - era * 146097;
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        int d = (int) (doy - (153 * mp + 2) / 5 + 1);
        int m = (int) (mp < 10 ? mp + 3 : mp - 9);
        int y = (int) (yoe + era * 400 + (m <= 2 ? 1 : 0));
        return new int[] { d, m, y };
    }

    /** Day number of a proleptic Gregorian date. */
    private static int toDayNumber(int d, int m, int y) {
        long yy = (m <= 2) ? y - 1 : y;
        // Floor division again, so years before 0 land in the right era.
        long era = (yy >= 0 ? yy : yy - 399) / 400;
        long yoe = yy - era * 400;
        long doy = (153 * (m > 2 ? m - 3 : m + 9) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return (int) (era * 146097 + doe - 305);
    }

    private static int mod(int a, int b) {
        // The result is 0..b-1 even for negative a, unlike %.
        return ((a % b) + b) % b;
    }

    /** Cycle index 0..59 (0 = Giáp Tý) of a Mậu-first stem index and a Dần-first branch index. */
    public static int canChiIndex(int s, int b) {
        int stem = mod(s + 4, 10);
        int branch = mod(b + 2, 12);
        // Stem and branch are made Giáp-first and Tý-first; 6s - 5b is the cycle index when s and
        // b share parity, as every real can-chi does. Example Giáp Thìn: 6·0 - 5·4 = -20, mod 60
        // gives 40.
        return mod(6 * stem - 5 * branch, 60);
    }

    /** {hour stem index into stems, hour branch index into earthlyAbbrev}; Giáp and Kỷ days start at Giáp Tý. */
    public static int[] hourCanChi(int dayStem, int secondOfDay) {
        // Tý spans 23:00 to 00:59: hour 23 gives (23 + 1) / 2 = 12, which wraps to 0 on the same
        // day's stems; hour 1 gives 1, Sửu.
        int h = mod((secondOfDay / 3600 + 1) / 2, 12);
        // Tý's stem is twice the Giáp-first day stem, so Giáp (0) and Kỷ (5) both give Giáp.
        int stem = mod(2 * mod(dayStem + 4, 10) + h, 10);
        return new int[] { stem, h };
    }

    /**
     * {name of the term in force at the local minute stamp ((n - 1) * 1440 + minute of the day),
     * "Tiết <name>, từ <d/m>" with the day the term began}. The year is not needed.
     */
    public static String[] resolveTime(int year, int minuteStamp) {
        // minuteStamp / 1440 + 1721425.5 is the Julian day at that local minute; minus 7/24 gives
        // UT.
        int idx = termAt(minuteStamp / 1440.0 + 1721425.5 - timeZone / 24);
        // Floor division plus 1 gives day number n back from the stamp, negative stamps included.
        long day = (minuteStamp >= 0 ? minuteStamp / 1440 : -((1439L - minuteStamp) / 1440)) + 1;
        int k = (int) day;
        // Steps back while local midnight of day k is already in the term, so k stops on the day
        // the term began. Terms last about 15 days, so 20 steps suffice.
        for (int guard = 0; guard < 20 && termAt(k + 1721424.5 - timeZone / 24) == idx; guard++)
            k--;
        int[] d = toDate(k);
        return new String[] { termNames[idx], "Tiết " + termNames[idx] + ", từ " + d[0] + "/" + d[1] };
    }

    /**
     * Age counted in lunar years of someone born in the lunar year with this cycle index near solar
     * year `year`: up to `year` when self is true, else up to the lunar year on show in CalendarCanvas.
     */
    public static int lunarAge(int year, int cycle, boolean self) {
        // The last year up to `year` with this cycle index: year 2024 and cycle 0 give 2024 - 40 =
        // 1984, a self age of 41.
        int born = year - mod(year - 4 - cycle, 60);
        int ref = year;
        if (!self) {
            ref = CalendarCanvas.year;
            // When CalendarCanvas.yearStem is not the Mậu-first stem of CalendarCanvas.year, the
            // age is counted to the year before.
            if (CalendarCanvas.yearStem != mod(CalendarCanvas.year + 2, 10))
                ref = CalendarCanvas.year - 1;
        }
        return ref - born + 1;
    }

    /** Palace 0..8 (Khảm, Khôn, Chấn, Tốn, Trung, Càn, Đoài, Cấn, Ly) of lunar year L; gender 0 male. */
    public static int palaceOf(int year, int gender, boolean batTrach) {
        // Example 2024: r 8, male (10 - 8) % 9 = 2 Chấn, female (8 + 3) % 9 = 2 Chấn. batTrach
        // does not change the result.
        int r = mod(year, 9);
        if (gender == 0)
            return (10 - r) % 9;
        return (r + 3) % 9;
    }

    /** Hoàng đạo / Hắc đạo god of a day branch in the month of the last setDate; sets dayMarkColor. */
    public static String heavenlyMark(String unused, String dayBranchName) {
        // The gods move two branches per month and repeat every six months: index 0 puts Thanh
        // Long on Tý, index 1 on Dần. An unknown branch name returns "" and leaves dayMarkColor as
        // it was.
        int p = lunarMonthIndex % 6;
        for (int i = 0; i < 12; i++) {
            if (earthlyAbbrev[(i + 2 * p) % 12].equals(dayBranchName)) {
                if (i == 0 || i == 1 || i == 4 || i == 5 || i == 7 || i == 10) {
                    dayMarkColor = 16714239;
                    return "*" + palaceNames[i] + ", Hoàng đạo";
                }
                dayMarkColor = 16777215;
                return "#" + palaceNames[i] + ", Hắc đạo";
            }
        }
        return "";
    }

    /** Nạp âm name of a Mậu-first stem and Dần-first branch. */
    public static String elementName(int cb, int cc) {
        return napAmNames[canChiIndex(cb, cc) / 2];
    }

    /** Nạp âm name of a "Stem Branch" text, "" if it does not parse. */
    public static String elementOf(String canChi) {
        int c = canChi == null ? -1 : cycleOfCanChi(canChi);
        return c < 0 ? "" : napAmNames[c / 2];
    }

    /** Index of a stem name in stemNames, -1 if absent. */
    public static int parseDay(String stem) {
        return indexOfWord(stemNames, stem);
    }

    /** Index of a branch name in branchNames, -1 if absent. */
    public static int parseTime(String branch) {
        return indexOfWord(branchNames, branch);
    }

    /** Index into stateWords of a stem (Giáp first name) in real month month0, -1 for an unknown stem. */
    private static int monthState(int month0, String stemName) {
        int g = indexOfWord(stems, stemName);
        if (g < 0)
            return -1;
        // g / 2 maps the Giáp-first stem to Mộc, Hỏa, Thổ, Kim, Thủy. Example: Canh (3, Kim) in
        // Giêng (Mộc, 0) gives 3, Tù.
        return mod(g / 2 - monthPhase[mod(month0, 12)], 5);
    }

    /**
     * {month element, stem element (order Mộc, Hỏa, Thổ, Kim, Thủy), strength}: strength +10 Vượng,
     * +5 Tướng, 0 Hưu, -5 Tù, -10 Tử; {0, 0, 0} for an unknown stem.
     */
    public static int[] monthScore(int month0, String stemName) {
        int state = monthState(month0, stemName);
        if (state < 0)
            return new int[3];
        return new int[] { monthPhase[mod(month0, 12)], indexOfWord(stems, stemName) / 2, stateScores[state] };
    }

    /** The five-state word of a stem in a month: a short chart line, or a phrase. The leap month is not needed. */
    public static String monthFortune(int month0, int leapMonth, String stemName, boolean chart) {
        int state = monthState(month0, stemName);
        if (state < 0)
            return "";
        if (chart)
            return "Tháng " + monthNames[mod(month0, 12)] + ": " + stateWords[state];
        return stateWords[state] + " (" + stateNotes[state] + ")";
    }

    // Licence tiers: below personalLevel unregistered, from registrationLevel on full.
    static final int personalLevel = 100000;
    static final int registrationLevel = 400000;

    /** A number 0..999999 derived from the first-run date and the device id with the term choice. */
    static int registrationCode(int day, int month, int year, int id) {
        long v = ((long) year * 13 + month) * 32 + day;
        v = v * 1103515245L + 12345L + (long) id * 2654435761L;
        v = v ^ (v >>> 17);
        // Overflow in the steps above wraps and stays deterministic; the mask makes v
        // non-negative, so the result is 0..999999.
        v = (v & 0x7FFFFFFFL) * 69069L + 1;
        return (int) (v % 1000000L);
    }

    // ---- almanac rules ----

    // Five phases, element index C14: 0 Kim, 1 Mộc, 2 Thủy, 3 Hỏa, 4 Thổ.
    private static final String[] phaseNames = {"Kim", "Mộc", "Thủy", "Hỏa", "Thổ"};
    // Phase of each stem, Giáp-first: Giáp Ất Mộc, Bính Đinh Hỏa, Mậu Kỷ Thổ, Canh Tân Kim, Nhâm Quý Thủy.
    private static final int[] stemPhase = {1, 1, 3, 3, 4, 4, 0, 0, 2, 2};
    // Phase of each branch, Tý-first: Tý Hợi Thủy, Dần Mão Mộc, Tỵ Ngọ Hỏa, Thân Dậu Kim, Thìn Tuất Sửu Mùi Thổ.
    private static final int[] branchPhase = {2, 4, 1, 1, 4, 3, 3, 4, 0, 0, 4, 2};
    // Tương sinh: Kim → Thủy → Mộc → Hỏa → Thổ → Kim (phaseGenerates[e] is the phase e generates).
    private static final int[] phaseGenerates = {2, 3, 1, 4, 0};
    // Tương khắc: Kim → Mộc → Thổ → Thủy → Hỏa → Kim (phaseOvercomes[e] is the phase e overcomes).
    private static final int[] phaseOvercomes = {1, 4, 3, 0, 2};

    // Thập ác đại bại: the branch (Tý-first) that makes each stem (Giáp-first) a day of the ten:
    // Giáp Thìn, Ất Tỵ, Bính Thân, Đinh Hợi, Mậu Tuất, Kỷ Sửu, Canh Thìn, Tân Tỵ, Nhâm Thân, Quý Hợi.
    private static final int[] tenEvilBranch = {4, 5, 8, 11, 10, 1, 4, 5, 8, 11};
    // Thiên đức of lunar months 1..12 (a stem or a branch).
    private static final String[] heavenVirtue = {"Đinh", "Thân", "Nhâm", "Tân", "Hợi", "Giáp", "Quý", "Dần", "Bính", "Ất", "Tỵ", "Canh"};
    // Nguyệt đức: months Dần Ngọ Tuất Bính, Mão Mùi Hợi Giáp, Thìn Thân Tý Nhâm, Tỵ Dậu Sửu Canh.
    private static final String[] monthVirtue = {"Bính", "Giáp", "Nhâm", "Canh"};
    // Sát chủ day branch (Tý-first) of lunar months 1..12: Tỵ, Tý, Mùi, Mão, Thân, Tuất, Hợi, Sửu, Ngọ, Dậu, Dần, Thìn.
    private static final int[] masterKillerBranch = {5, 0, 7, 3, 8, 10, 11, 1, 6, 9, 2, 4};
    // Lục diệu of the 1st day of lunar months 1..12, as AlmanacRules.monthToDutyIndex (0 Đại An ... 5 Không vong).
    private static final int[] sixStarStart = {2, 1, 4, 5, 0, 3, 2, 1, 4, 5, 0, 3};

    // The 28 mansions; index 0 (Giác) falls on the days n ≡ 4 (mod 28), all Thursdays.
    private static final String[] mansionNames = {"Giác", "Cang", "Đê", "Phòng", "Tâm", "Vĩ", "Cơ", "Đẩu", "Ngưu", "Nữ",
        "Hư", "Nguy", "Thất", "Bích", "Khuê", "Lâu", "Vị", "Mão", "Tất", "Chủy", "Sâm", "Tỉnh", "Quỷ", "Liễu", "Tinh",
        "Trương", "Dực", "Chẩn"};
    // Animal of each mansion; with the planet of its weekday it gives the full name (Giác Mộc Giao ... Chẩn Thủy Dẫn).
    private static final String[] mansionAnimals = {"Giao", "Long", "Lạc", "Thố", "Hồ", "Hổ", "Báo", "Giải", "Ngưu", "Bức",
        "Thử", "Yến", "Trư", "Du", "Lang", "Cẩu", "Trĩ", "Kê", "Ô", "Hầu", "Viên", "Hãn", "Dương", "Chướng", "Mã",
        "Lộc", "Xà", "Dẫn"};
    // Planets in weekday order from Thursday (Giác's day).
    private static final String[] mansionPlanets = {"Mộc", "Kim", "Thổ", "Nhật", "Nguyệt", "Hỏa", "Thủy"};
    // The mansions AlmanacRules scores as good (buildSingleDayEntry's list).
    private static final int[] goodMansions = {1, 2, 9, 10, 12, 13, 14, 15, 17, 18, 19, 20, 23, 25, 26};

    // Cửu diệu, the yearly star by lunar age; the male order starts at age 10 with La Hầu.
    private static final String[] yearStars = {"La Hầu", "Thổ Tú", "Thủy Diệu", "Thái Bạch", "Thái Dương", "Vân Hớn",
        "Kế Đô", "Thái Âm", "Mộc Đức"};
    private static final String[] yearStarWords = {"xấu", "trung bình", "trung bình", "xấu", "tốt", "trung bình", "xấu",
        "tốt", "tốt"};
    // The female order from age 10: Kế Đô, Vân Hớn, Mộc Đức, Thái Âm, Thổ Tú, La Hầu, Thái Dương, Thái Bạch, Thủy Diệu.
    private static final int[] femaleStars = {6, 5, 8, 7, 1, 0, 4, 3, 2};

    // Sinh, Lão, Bệnh, Tử counted from 1, indexed by count % 4.
    private static final String[] beamWords = {"Tử", "Sinh", "Lão", "Bệnh"};

    // Index of a word in a name table, or -1.
    private static int indexOfWord(String[] table, String word) {
        for (int i = 0; i < table.length; i++)
            if (table[i].equals(word))
                return i;
        return -1;
    }

    // Cycle index (C6) of a "Stem Branch" text, or -1 when it does not parse.
    private static int cycleOfCanChi(String canChi) {
        int space = canChi.indexOf(' ');
        if (space <= 0)
            return -1;
        int s = indexOfWord(stemNames, canChi.substring(0, space));
        int b = indexOfWord(branchNames, canChi.substring(space + 1).trim());
        if (s < 0 || b < 0)
            return -1;
        return canChiIndex(s, b);
    }

    // Relation of phase e (stem) to phase f (branch): 0 same, 1 e generates f, 2 f generates e,
    // 3 e overcomes f, 4 f overcomes e.
    private static int phaseRelation(int e, int f) {
        if (e == f) return 0;
        if (phaseGenerates[e] == f) return 1;
        if (phaseGenerates[f] == e) return 2;
        if (phaseOvercomes[e] == f) return 3;
        // Two distinct phases relate in exactly one of four ways, so what is left is f overcoming
        // e.
        return 4;
    }

    /**
     * Day omen by the phases of the day's stem and branch: Chuyên nhật (same phase), Bảo nhật (stem
     * generates branch), Nghĩa nhật (branch generates stem) are good; Chế nhật (stem overcomes branch)
     * and Phạt nhật (branch overcomes stem) are bad. The ten Thập ác đại bại days carry "Đại bại".
     *
     * @param cb day stem index (Mậu-first)
     * @param cc day branch index (Dần-first)
     */
    public static String dayOmen(int cb, int cc) {
        // Converted to Giáp-first and Tý-first. Example Giáp Tý (cb 6, cc 10): s 0 Mộc, b 0 Thủy,
        // Thủy generates Mộc, so Nghĩa nhật.
        int s = mod(cb + 4, 10);
        int b = mod(cc + 2, 12);
        // Checked first: a Thập ác day gets no phase reading.
        if (tenEvilBranch[s] == b)
            return "-#Thập ác Đại bại nhật";
        switch (phaseRelation(stemPhase[s], branchPhase[b])) {
            case 0: return "-*Chuyên nhật: can chi cùng hành, cát";
            case 1: return "-*Bảo nhật: can sinh chi, cát";
            case 2: return "-*Nghĩa nhật: chi sinh can, cát";
            case 3: return "-#Chế nhật: can khắc chi, hung";
            default: return "-#Phạt nhật: chi khắc can, hung";
        }
    }

    /**
     * Good stars of the month on the day: Thiên đức (a stem or branch by month) and Nguyệt đức (a
     * stem by the month's tam hợp group). "" when neither falls on the day.
     */
    public static String conflictInfo(int month, int cb, int cc) {
        // month is 1..12 here (0 wraps to 12), unlike the 0..11 of adjacentInfo. Example Giêng:
        // Thiên đức Đinh, Nguyệt đức Bính.
        int m = mod(month - 1, 12);
        String stem = stemNames[mod(cb, 10)];
        String branch = branchNames[mod(cc, 12)];
        String result = "";
        if (heavenVirtue[m].equals(stem) || heavenVirtue[m].equals(branch))
            result = "Thiên đức";
        // m % 4 groups each tam hợp: months 1, 5 and 9 (Dần, Ngọ, Tuất) all give Bính.
        if (monthVirtue[m % 4].equals(stem))
            result = (result.length() > 0 ? result + ", " : "") + "Nguyệt đức";
        if (result.length() > 0)
            result = "*" + result;
        return result;
    }

    /**
     * Bad stars of the month on the day: Nguyệt phá (the day branch opposes the month branch) and
     * Sát chủ (a branch by month). "" when neither falls on the day.
     */
    public static String monthConflict(int month, int cc) {
        int m = mod(month - 1, 12);
        int b = mod(cc + 2, 12);
        String result = "";
        // Month 1's branch is Dần, 2 Tý-first; its opposite is 6 further, hence m + 8. Giêng's
        // Nguyệt phá falls on Thân days.
        if (b == (m + 8) % 12)
            result = "Nguyệt phá";
        if (b == masterKillerBranch[m])
            result = (result.length() > 0 ? result + ", " : "") + "Sát chủ";
        if (result.length() > 0)
            result = "#" + result;
        return result;
    }

    /**
     * The month's phase (that of its branch) overcoming the day's nạp âm phase. "" otherwise.
     */
    public static String elementClash(String dayCanChi, int month) {
        int c = cycleOfCanChi(dayCanChi);
        if (c < 0)
            return "";
        // month + 1 is the Tý-first branch of month 1..12: Giêng is Dần, Mộc, which overcomes a
        // day of Thổ nạp âm.
        int monthPhase = branchPhase[mod(month + 1, 12)];
        int dayPhase = elements[c];
        if (phaseOvercomes[monthPhase] != dayPhase)
            return "";
        return "#Tháng " + phaseNames[monthPhase] + " khắc ngày " + phaseNames[dayPhase];
    }

    /**
     * Travel reading of the day's Lục diệu (lunar month and day, the cycle AlmanacRules shows):
     * Lưu liên and Xích khẩu slow or spoil a journey, Không vong is Triệt lộ không vong. "" on the
     * good days and on days without lunar data.
     *
     * @param month lunar month 0..11
     * @param lunarDay lunar day 1..30
     */
    public static String adjacentInfo(int month, int lunarDay) {
        if (lunarDay < 1)
            return "";
        // Example Giêng (start 2): day 1 gives 2 and no text, day 2 gives 3, Xích khẩu.
        int i = (sixStarStart[mod(month, 12)] + lunarDay - 1) % 6;
        if (i == 1)
            return "#Lưu liên: đi đường trì trệ";
        if (i == 3)
            return "#Xích khẩu: đi đường dễ cãi vã, mất của";
        if (i == 5)
            return "#Triệt lộ không vong: đường đi bế tắc";
        return "";
    }

    /**
     * One line: the day's stem and branch with their phases and how they relate. The month and the
     * flag do not change it.
     */
    public static String elementInfo(String dayCanChi, int month, String dayBranchName, boolean day) {
        int space = dayCanChi.indexOf(' ');
        // The stem comes from dayCanChi and the branch from dayBranchName, both looked up in the
        // Mậu-first and Dần-first tables.
        int s = space > 0 ? indexOfWord(stemNames, dayCanChi.substring(0, space)) : -1;
        int b = indexOfWord(branchNames, dayBranchName);
        if (s < 0 || b < 0)
            return "";
        int e = stemPhase[(s + 4) % 10];
        int f = branchPhase[(b + 2) % 12];
        String[] relation = {"can chi cùng hành", "can sinh chi", "chi sinh can", "can khắc chi", "chi khắc can"};
        return " " + stemNames[s] + " " + phaseNames[e] + ", " + branchNames[b] + " " + phaseNames[f] + ": " +
               relation[phaseRelation(e, f)] + ".";
    }

    /**
     * Tứ ly (the day before Xuân Phân, Hạ chí, Thu Phân, Đông Chí) and Tứ tuyệt (the day before Lập
     * xuân, Lập Hạ, Lập Thu, Lập Đông) for the day of the last setDate: the term in force at the end
     * of the next day is a quarter term that is not yet in force at the end of this day. The
     * arguments are not needed.
     */
    public static String buildNote(int month, String termLine, String dayBranchName) {
        // The same day number as setDate's n for that date.
        int n = CalendarUtil.toJulianDay(solarDay, solarMonth, solarYear) - 1721424;
        // Terms in force at the last minute of this day and of the next; a difference means a term
        // begins during the next day.
        String today = resolveTime(solarYear, (n - 1) * 1440 + 1439)[0];
        String next = resolveTime(solarYear, n * 1440 + 1439)[0];
        int t = indexOfWord(termNames, next);
        if (t < 0 || next.equals(today))
            return "";
        // t % 6 == 3 is Xuân Phân, Hạ chí, Thu Phân or Đông Chí; t % 6 == 0 is Lập xuân, Lập Hạ,
        // Lập Thu or Lập Đông.
        if (t % 6 == 3)
            return "#Tứ ly: trước tiết " + next;
        if (t % 6 == 0)
            return "#Tứ tuyệt: trước tiết " + next;
        return "";
    }

    /** Mansion name, "*" for the good mansions of AlmanacRules, "#" for the others. */
    public static String constellationName(int i) {
        // mod brings any index, negative too, into 0..27.
        i = mod(i, 28);
        for (int j = 0; j < goodMansions.length; j++)
            if (goodMansions[j] == i)
                return "*" + mansionNames[i];
        return "#" + mansionNames[i];
    }

    /** The mansion's planet and animal (e.g. "Mộc Giao" for Giác). */
    public static String constellationNote(int i) {
        i = mod(i, 28);
        // Planets start at Thursday and each mansion keeps its weekday, so i % 7 counts the
        // weekday from Thursday: Giác gives Mộc Giao.
        return mansionPlanets[i % 7] + " " + mansionAnimals[i];
    }

    /**
     * Branch relation of another branch (month or year) to the person's: tam hợp and lục hợp are
     * "Đại cát", lục xung is "Kỵ với". "" otherwise.
     */
    public static String compatibility(String personBranch, String otherBranch) {
        int a = indexOfWord(earthlyAbbrev, personBranch);
        int b = indexOfWord(earthlyAbbrev, otherBranch);
        if (a < 0 || b < 0 || a == b)
            return "";
        // Tý-first indices. Tam hợp groups share the index mod 4 (Thân Tý Thìn: 8, 0, 4); lục hợp
        // pairs sum to 1 mod 12 (Tý Sửu, Dần Hợi); lục xung is six apart. No pair passes two
        // tests.
        if (a % 4 == b % 4)
            return "Đại cát với tuổi " + personBranch + " (tam hợp)";
        if ((a + b) % 12 == 1)
            return "Đại cát với tuổi " + personBranch + " (lục hợp)";
        if ((a + 6) % 12 == b)
            return "Kỵ với tuổi " + personBranch + " (lục xung)";
        return "";
    }

    /**
     * Relation of cycle a to cycle b: "sinh" when a's nạp âm phase generates b's; "khắc" (bàng
     * khắc) when a's stem phase overcomes b's while the nạp âm phases do not. "" otherwise.
     */
    public static String elementRelation(int a, int b) {
        // a and b are cycle indices with Giáp Tý = 0, so a % 10 is the Giáp-first stem that
        // stemPhase and stems use.
        if (a < 0 || a > 59 || b < 0 || b > 59)
            return "";
        int x = elements[a];
        int y = elements[b];
        // Sinh is tested first. Example a 0 (Kim), b 20 (Thủy): mệnh Kim sinh mệnh Thủy.
        if (phaseGenerates[x] == y)
            return "mệnh " + phaseNames[x] + " sinh mệnh " + phaseNames[y];
        if (phaseOvercomes[stemPhase[a % 10]] == stemPhase[b % 10] && phaseOvercomes[x] != y)
            return "can " + stems[a % 10] + " khắc can " + stems[b % 10];
        return "";
    }

    /** The nạp âm phase of cycle a overcomes that of cycle b. */
    public static boolean overcomes(int a, int b) {
        if (a < 0 || a > 59 || b < 0 || b > 59)
            return false;
        return phaseOvercomes[elements[a]] == elements[b];
    }

    /** Stem and branch of a cycle index with their phases. */
    public static String canChiInfo(int cycle) {
        if (cycle < 0 || cycle > 59)
            return "";
        // Giáp-first stem and Tý-first branch from the cycle, not the Mậu-first and Dần-first
        // indices of setDate.
        int s = cycle % 10;
        int b = cycle % 12;
        return "Can " + stems[s] + " hành " + phaseNames[stemPhase[s]] + ", chi " + earthlyAbbrev[b] + " hành " +
               phaseNames[branchPhase[b]];
    }

    /** The year's can-chi and its nạp âm phase. */
    public static String yearInfo(String yearCanChi) {
        int c = cycleOfCanChi(yearCanChi);
        // Text that does not parse comes back without a phase.
        if (c < 0)
            return " " + yearCanChi;
        return " " + yearCanChi + " (" + phaseNames[elements[c]] + ")";
    }

    /** Cửu diệu star of a man at this lunar age (the cycle does not change it). */
    public static String maleReading(int lunarAge, int cycle) {
        // Counting starts at 10 and repeats every 9 years, below 10 as well: age 1 gives La Hầu.
        // Example age 41: 31 mod 9 = 4, Thái Dương.
        return starReading(lunarAge, mod(lunarAge - 10, 9));
    }

    /** Cửu diệu star of a woman at this lunar age (the cycle does not change it). */
    public static String femaleReading(int lunarAge, int cycle) {
        // Example age 41: femaleStars[4] = 1, Thổ Tú.
        return starReading(lunarAge, femaleStars[mod(lunarAge - 10, 9)]);
    }

    private static String starReading(int lunarAge, int star) {
        return "- Sao chiếu mệnh năm " + lunarAge + " tuổi: " + yearStars[star] + ", " + yearStarWords[star] + ".";
    }

    /**
     * Good hours of a day: its six Hoàng đạo hours (the palace rotation of CalendarCanvas.zodiacInfo
     * by day branch), leaving out the hours in lục xung with the person's year branch. A title ends
     * with "." when the hour is also tam hợp or lục hợp with the person.
     *
     * @param dayStem day stem index (Mậu-first)
     * @param dayBranch day branch index (Dần-first)
     * @param personCycle cycle index of the person's birth year
     * @param mode purpose (not used)
     * @return rows {title, detail}; empty for -1 inputs
     */
    public static String[][] findHours(int dayStem, int dayBranch, int personCycle, int mode) {
        if (dayStem < 0 || dayBranch < 0 || personCycle < 0)
            return new String[0][2];
        // dayBranch is Dần-first: a Dần or Thân day puts Thanh Long on Tý, a Tý or Ngọ day (10 % 6
        // = 4) on Thân.
        int rotation = 2 * (dayBranch % 6);
        // The person's Tý-first year branch, from the cycle index.
        int person = personCycle % 12;
        int firstStem = 2 * ((dayStem + 4) % 10);
        String[][] found = new String[12][2];
        int k = 0;
        for (int h = 0; h < 12; h++) {
            // +24 keeps the difference positive before the mod.
            int palace = (h - rotation + 24) % 12;
            if (palace != 0 && palace != 1 && palace != 4 && palace != 5 && palace != 7 && palace != 10)
                continue;
            // (h + 6) % 12 is the branch opposite the hour.
            if ((h + 6) % 12 == person)
                continue;
            // Hour h spans 2h - 1 to 2h + 1 o'clock, mod 24: Tý 23h-1h, Ngọ 11h-13h.
            String title = "Giờ " + stems[(firstStem + h) % 10] + " " + earthlyAbbrev[h] + " (" + ((2 * h + 23) % 24) +
                           "h-" + (2 * h + 1) + "h)";
            String detail = "*" + palaceNames[palace] + ", Hoàng đạo";
            if (h != person && h % 4 == person % 4) {
                title += ".";
                detail += ".¶ *Tam hợp với tuổi " + earthlyAbbrev[person];
            } else if ((h + person) % 12 == 1) {
                title += ".";
                detail += ".¶ *Lục hợp với tuổi " + earthlyAbbrev[person];
            }
            found[k][0] = title;
            found[k][1] = detail;
            k++;
        }
        // At most six rows, one per Hoàng đạo god; the copy drops the unused ones.
        String[][] result = new String[k][2];
        for (int i = 0; i < k; i++)
            result[i] = found[i];
        return result;
    }

    /**
     * Purlin counts for one side of a roof by the Sinh, Lão, Bệnh, Tử count: a count ending on Sinh
     * (n % 4 == 1) is good. The count does not depend on the year.
     */
    public static String roofBeamText(int yearStem, int yearBranch) {
        String text = "";
        for (int n = 3; n <= 21; n++) {
            if (text.length() > 0)
                text += ".¶ ";
            // Counts ending on Sinh are 5, 9, 13, 17 and 21. Items are joined by ".¶ ", with
            // nothing after the last.
            text += (n % 4 == 1 ? "*+" : "#+") + n + " đòn tay: " + beamWords[n % 4];
        }
        return text;
    }

}
