/*
 * Paints a lunisolar calendar screen on a MIDP Graphics. It reads static state reached through
 * CalendarCanvas: solar and lunar dates, names, fonts, colours, screen width and height, and
 * asciiMode. The upper half shows the solar day as large vector digits, with month and year labels
 * in the corners; the lower half shows the lunar month, day name, weekday, week number, lunar day
 * digits and a note, and its right column also holds the hour name and a clock. Animated wedges
 * can frame one of these rows, and a separate routine paints a full-screen form for typing a date,
 * optionally with a time and gender. Digits and icons are polylines in a 64-unit design square
 * that scaleValue shrinks by integer division and drawPolyline centres on a given point.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CalendarRenderer extends CalendarCanvas {
    /**
     * Lays out both halves of the screen: the upper half for the solar date and the lower half for
     * the lunar one. scaleDenominator sizes the solar digits, and the lunar digits use twice that
     * denominator, so they come out half as large. smallHeight is reassigned whenever the font
     * changes, and each later y position uses its latest value.
     */
    public static void drawDetails(Graphics g, int scaleDenominator) {
        
        // iconSize and digitGap are the on-screen glyph width and gap after the same integer
        // scaling that drawGlyph applies: 48 and 6 at denominator 1, 24 and 3 at 2.
        int iconSize = scaleValue(48, scaleDenominator);
        int digitGap = scaleValue(6, scaleDenominator);
        int smallHeight = mainFont.getHeight();
        // The day is split into decimal digits, e.g. 27 gives 2 and 7, and 5 gives 0 and 5; each
        // digit selects a glyph in drawGlyph.
        int daytens = day / 10;
        int daydigit = day % 10;
        int middleX = width / 2;
        String month = "THÁNG";
        // Half the width of "THÁNG" is the x centre of the month number, so the number sits
        // centred under the label that starts 2 pixels from the left edge.
        int monthTailWidth = mainFont.stringWidth(month) / 2;
        int tailW;
        // tailW is the wider of the year text and "NAM", so the year and the "NĂM" label above it
        // share one centre that keeps both on screen with a 2-pixel right margin.
        if ( (tailW = mainFont.stringWidth(""+year)) < mainFont.stringWidth("NAM")) tailW = mainFont.stringWidth("NAM");            
        g.setFont(mainFont);
        // When the month label would take more than half the width minus 10 pixels, the labels
        // switch to currentSmallFont and smallHeight follows, which moves the year and month
        // numbers and the digit row; tailW and monthTailWidth keep their mainFont measurements.
        if (mainFont.stringWidth(month) > width / 2 - 10) {
            g.setFont(currentSmallFont);
            smallHeight = currentSmallFont.getHeight();
        }
        // The plain spelling replaces the label only after it was measured, so the width test and
        // font choice above follow the accented text.
        if (asciiMode == 0) month = "THANG";            
        g.setColor(255, 255, 255);
        g.drawString("" +year, width - tailW / 2 - 2, smallHeight, Graphics.TOP | Graphics.HCENTER);
        // CalendarCanvas.month is qualified because the local String named month hides the
        // inherited field of the same name.
        g.drawString("" +CalendarCanvas.month , monthTailWidth, smallHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString(month, 2, 0, Graphics.TOP | Graphics.LEFT);
        String N = "NĂM";
        if (asciiMode == 0) N = "NAM";                                            
        g.drawString(N, width - 2 - tailW / 2, 0, Graphics.TOP | Graphics.HCENTER);
        // digitTop is the vertical centre that drawGlyph receives, not a top edge, because
        // drawPolyline subtracts half the scaled glyph height. With height 320 and smallHeight 20
        // it is (160 − 40)/2 + 2·6 = 72, so a full-size 64-pixel glyph covers y 40 to 104.
        int digitTop = (height / 2 - 2 * smallHeight) / 2 + 2 * (smallHeight / 3);
        g.setColor(weekdayColors[weekday]);
        // Two digits sit symmetrically around middleX. At width 240 and denominator 1 their
        // centres are 120 − 24 − 6 = 90 and 150; each glyph box is 48 wide, so they span 66–114
        // and 126–174 with a 12-pixel gap. For a negative day the remainder is negative and
        // neither branch draws anything.
        if (daytens > 0 && daydigit >= 0) {
            drawGlyph(g, 48, 64, middleX - iconSize / 2 - digitGap, digitTop, 1, scaleDenominator, daytens);
            drawGlyph(g, 48, 64, middleX + iconSize / 2 + digitGap, digitTop, 1, scaleDenominator, daydigit);
        }
        // A one-digit day is centred on middleX instead of being padded with a leading zero.
        if (daytens == 0 && daydigit >= 0) {
            drawGlyph(g, 48, 64, middleX, digitTop, 1, scaleDenominator, daydigit);
        }

        // Doubling the denominator halves every lunar measurement below. A denominator of 0 stays
        // 0 after the shift, and scaleValue then returns values unscaled, so in that case both
        // digit rows are full size.
        scaleDenominator = scaleDenominator << 1;
        int largeIcon = scaleValue(48, scaleDenominator);
        int largeGap = scaleValue(8, scaleDenominator);

        largeFont.getHeight();
        int dayrtens = lunarDay / 10;
        int dayrdigit = lunarDay % 10;
        // Items in the left part of the lower half are centred on the first quarter of the width;
        // the right column is centred on tailMiddleX.
        int dateX = width / 4;
        g.setFont(mainFont);
        String header = "Tháng " + monthName;
        // The month header falls back to the "Th." abbreviation when it is wider than half the
        // screen, and if even that is too wide the secondary font is used.
        if (mainFont.stringWidth(header) > width / 2)  header = "Th." + monthName;
        int tailMiddleX;
        if (mainFont.stringWidth(header) > width / 2) {
            g.setFont(secondaryFont);
            smallHeight = secondaryFont.getHeight();
            // tailMiddleX centres the right column on the width of the sample "Nham than" in the
            // chosen font, with a 4-pixel margin; width 240 and a 70-pixel sample give 240 − 35 −
            // 4 = 201. drawMenuList computes the same column in the same way.
            tailMiddleX = width - secondaryFont.stringWidth("Nham than") / 2 - 2 - 2;
        } else {
            g.setFont(mainFont);
            tailMiddleX = width - mainFont.stringWidth("Nham than") / 2 - 2 - 2;
            smallHeight = mainFont.getHeight();
        }
        // The first lower-half line ends at mid-screen; the day name and week number go one line
        // below it.
        int topSmallY = height / 2 - smallHeight;
        // Accents are removed only after measuring, so the widths tested above are those of the
        // accented text.
        if (asciiMode == 0) header = removeAccents(header, 0); 
        
        g.setColor(255, 255, 255);
        g.drawString(header, width / 4, topSmallY, Graphics.TOP | Graphics.HCENTER);
        header = "Năm " + yearLabel;
        if (asciiMode == 0) header = removeAccents(header, 0); 
        // The year label is centred across the full width on the last text line, the row that
        // drawNumberStrip frames in mode 0.
        g.drawString(header.trim(), width / 2, height - smallHeight, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 255, 255);
        header = dayName;
        if (asciiMode == 0) header = removeAccents(header, 0); 
        g.drawString("(" + header + ")", width / 4, topSmallY + smallHeight, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 255, 255);
        // In ASCII mode the week label uses a hard-coded plain spelling instead of going through
        // removeAccents.
        if (asciiMode == 0) g.drawString("(Tuan " + weekOfYear + ")",tailMiddleX, topSmallY + smallHeight, Graphics.TOP | Graphics.HCENTER); 
            else g.drawString("(Tuần " + weekOfYear + ")", tailMiddleX, topSmallY + smallHeight, Graphics.TOP | Graphics.HCENTER);
        // Index 6 gets the "Chủ " prefix and 0–5 get "Thứ ", so weekdayNames needs seven entries
        // and weekday must be 0–6; weekdayColors is indexed the same way.
        if (weekday < 6) {
            header = "Thứ " + LunarCalendar.weekdayNames[weekday];                
        } 
        else header = "Chủ " + LunarCalendar.weekdayNames[weekday];               
        // The abbreviation test measures with mainFont, whichever font is currently set on g.
        if ((mainFont.stringWidth(header) > width / 2)) {
            if (weekday < 6) header = "Th." + LunarCalendar.weekdayNames[weekday]; 
                else header = "C." + LunarCalendar.weekdayNames[weekday]; 
        }
        if (asciiMode == 0) header = removeAccents(header, 0);
        g.setColor(weekdayColors[weekday]);
        g.drawString(header, tailMiddleX, topSmallY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(dayColor);
        // glyphHeight is the on-screen height of a lunar digit, 32 at a solar denominator of 1; it
        // sets how far below the digits the note starts.
        int glyphHeight = scaleValue(64, scaleDenominator);
        int block2Top = height / 2 + smallHeight;
        // The lunar digits are centred vertically in the space left below three text lines of the
        // lower half: with height 320 and smallHeight 20, block2Top is 180 and lunarLineY is 180 +
        // (160 − 60)/2 = 230.
        int lunarLineY = block2Top + (height / 2 - 3 * smallHeight) / 2;
        if ((dayrtens > 0 && dayrdigit >= 0)) {
            // At width 240 and solar denominator 1, largeIcon is 24, largeGap 4 and dateX 60,
            // giving centres 44 and 76 and 24-pixel boxes at 32–56 and 64–88.
            drawGlyph(g, 48, 64, dateX - largeIcon / 2 - largeGap, lunarLineY, 1, scaleDenominator, dayrtens);
            drawGlyph(g, 48, 64, dateX + largeIcon / 2 + largeGap, lunarLineY, 1, scaleDenominator, dayrdigit);
        }
        if (dayrtens == 0 && dayrdigit >= 0) {
            drawGlyph(g, 48, 64, dateX, lunarLineY, 1, scaleDenominator, dayrdigit);
        }

        header = note;
        if (asciiMode == 0) header = removeAccents(header, 0);               
        // The note starts below the digits' bottom edge (centre plus half the glyph height) plus a
        // quarter line; in the example that is 230 + 16 + 5 = 251. drawMenuList places the hour
        // name at a y from the same formula.
        g.drawString(header, width / 4, lunarLineY + glyphHeight / 2 + smallHeight / 4, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws an animated pair of wedges that mark the ends of a strip. focusItem selects the placement: 0
     * is the bottom (year) row, 1 and 4 are the middle row, and 2 and 3 are the lunar digit row.
     * Modes 1 and 2 start at x = 0 and end at mid-screen.
     */
    public static void drawNumberStrip(Graphics g, int focusItem, int h, int w, int[] colors, int colorShift, int yearStep) {
        // l is a sixth of h and sets the wedge size: the loop runs l/2 + 3 times and its last line
        // reaches 3·(l/2 + 2) pixels above and below anchorY, so h = 320 gives l = 53, 29 steps
        // and a wedge 168 pixels tall.
        int l = h / 6;
        int hg = mainFont.getHeight();
        mainFont.stringWidth("00:00:00");
        int name = mainFont.stringWidth("Nham Than");
        int rail = mainFont.stringWidth("Năm " + yearLabel.trim()) + 16;
        // Screens 128 pixels high or less take hg, name and rail from currentSmallFont instead of
        // mainFont.
        if (height > 128) {
            g.setFont(mainFont);
        } else {
            hg = currentSmallFont.getHeight();
            name = currentSmallFont.stringWidth("Nham Than");
            currentSmallFont.stringWidth("00:00:00");
            rail = currentSmallFont.stringWidth("Năm " + yearLabel.trim()) + 16;
            g.setFont(currentSmallFont);
        }

        // horizontal span and vertical anchor of the strip for each drawing mode
        int endX  = 0;
        int anchorY=  0;
        // A focusItem outside 0–4 matches no branch below, so startX, endX and anchorY stay 0 and
        // both wedges are drawn at the top-left corner.
        int startX = 0;

        if (focusItem == 0) {// BOTTOM
            // Mode 0 centres a span rail wide on w/2; rail is the width of the year label plus 16,
            // 8 pixels per side. anchorY is half a line above the bottom, the centre of the last
            // text line.
            startX = (w - rail) / 2;                  
            endX = w / 2 + rail / 2;  
            anchorY = height - hg / 2;
        }
        if (focusItem ==1) {
            endX = w/2 ;                                            
            anchorY = height/2;
        }
        if (focusItem ==2) {
            endX = w / 2;    
            // This y repeats drawDetails' lunarLineY formula with hg in place of smallHeight: a
            // 320-pixel screen with a 20-pixel font gives 160 + 20 + 50 = 230.
            anchorY = height / 2  + hg + (height / 2 - 3 * hg) / 2;
        }
        if (focusItem ==3) {
            endX = w;                                            
            // Modes 3 and 4 span from the right edge back past the "Nham Than" sample width plus
            // half of l, which covers the right column that drawDetails and drawMenuList centre on
            // tailMiddleX.
            startX = w - name - l /2;
            anchorY = height / 2  + hg + (height / 2 - 3 * hg) / 2;
        }

        if (focusItem ==4) {
            endX = w;                                            
            startX = w - name - l /2;
            anchorY = height / 2 ;
        }
        for (int i = 0; i <= l / 2 + 2; ++i) { 
            // The colour walks through colors from offset colorShift, so each new colorShift shifts
            // the colours and gives the animation. colors must not be empty, or the modulo divides by
            // zero.
            g.setColor(colors[(i + colorShift) % colors.length]); 
            g.drawLine(startX + i - 1, anchorY - i*3, startX + i - 1, anchorY + i*3);
            g.drawLine(endX  - i    , anchorY + i*3, endX - i    , anchorY - i*3);
        }
        // Only the bottom strip shows yearStep, drawn white on a black box just to the left of the
        // strip.
        if (focusItem==0) {
            g.setColor(0);                                     
            g.setFont(currentSmallFont);
            int hl = 2 + currentSmallFont.stringWidth("" + yearStep);
            // The box is hl wide, 2 pixels more than the number, and ends at startX, with its top
            // 5 pixels above anchorY. Its height is hg, the layout line height, while the number
            // itself is drawn in currentSmallFont.
            g.fillRect(startX - hl, anchorY - 5, hl, hg);
            g.setColor(255, 255, 255);
            g.drawString("" + yearStep, startX - hl, anchorY - 5, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Fills the lower right column with the hour name and a clock built from secondOfDay. It picks
     * the font and tailMiddleX the way drawDetails does, but tests the width of "Nham than"
     * instead of the month header.
     */
    public static void drawMenuList(Graphics g, int scaleDenominator) {
        int anchorY,tailMiddleX, smallHeight;
        largeFont.getHeight();
        largeFont.stringWidth("Nham than");
        if (mainFont.stringWidth("Nham than") > width / 2) {
            g.setFont(secondaryFont);
            smallHeight = secondaryFont.getHeight();
            tailMiddleX = width - secondaryFont.stringWidth("Nham than") / 2 - 2 - 2;
        } else {
            g.setFont(mainFont);
            tailMiddleX = width - mainFont.stringWidth("Nham than") / 2 - 2 - 2;
            smallHeight = mainFont.getHeight();
        }    

        int block2Top = height / 2 + smallHeight;    
        anchorY = block2Top + (height / 2 - 3 * smallHeight) / 2;    
        g.setColor(hourColor);    
        String header = hourName;    
        // glyphHeight uses the doubled denominator, matching the lunar digit height in
        // drawDetails, so the hour name lines up with the note drawn there.
        int glyphHeight = scaleValue(64, scaleDenominator << 1);    
        int lunarLineY = anchorY + glyphHeight / 2 + smallHeight / 4;
        if (asciiMode == 0) header = removeAccents(header, 0);    
        g.drawString(header, tailMiddleX, lunarLineY, Graphics.TOP | Graphics.HCENTER);    
        // The clock sits half a line above the lunar digit centre because it adds smallHeight/2 to
        // height/2 instead of a full smallHeight; e.g. 160 + 10 + 50 = 220 against 230.
        anchorY = height / 2 + smallHeight / 2 + (height / 2 - 3 * smallHeight) / 2;
        // The three strings from splitTime are joined with colons, so the returned array needs at
        // least three entries.
        String[] value = splitTime(secondOfDay);    
        g.drawString("" + value[0]+":"+value[1]+":"+value[2], tailMiddleX, anchorY, Graphics.TOP | Graphics.HCENTER);    
    }

    /**
     * Paints a whole-screen form on a grey background. It shows a time row above mid-screen only
     * when jp is false, a date row starting at mid-screen, and, when jp is false, a gender field
     * below that. k picks the focused field (0–2 time, 3–5 date, 6 gender), which gets a blue fill
     * and white text; k outside 0–6 highlights nothing.
     */
    public static void drawDateEntry(Graphics g, int w, int h, int
            gender, int k, int das, int mes, int ano, int tim, int minutos, int segundos,
            boolean jp, Font fb, Font fn) {
        // Field geometry comes from fn: hh is one two-digit field, sl one separator and ww the
        // whole date text, and field n starts at (w − ww)/2 + n·(hh + sl). With 7-pixel digits and
        // a 3-pixel slash, hh is 14, sl 3 and ww 62; at w 240 the fields start at 89, 106 and 123,
        // and the year highlight is hh << 1 = 28, four digits wide.
        int hh = fn.stringWidth("99");
        int ww = fn.stringWidth("99/99/9999");
        int sl = fn.stringWidth("/");
        int hb = fn.getHeight();
        g.setColor(178,178,178); 
        g.fillRect(0, 0, w, h);

        if (!jp) {
            // The time box is ww − hh + 2 wide, one field narrower than the date box, because the
            // time has three two-digit parts; its top is 6 pixels higher than a line above the
            // date row.
            g.setColor(0); g.drawRect((w - ww) / 2 - 1, h / 2 - hb - 1 - 6, ww - hh + 2, hb);
            g.setColor(255, 255, 255); g.fillRect((w - ww) / 2, h / 2 - hb - 6,   ww - hh + 2, hb);
        }
        g.setColor(0); g.drawRect( (w - ww) / 2 - 1, h / 2 - 0 - 1, ww + 4, hb);
        g.setColor(255, 255, 255); g.fillRect( (w - ww) / 2, h / 2 - 0, ww + 4, hb);
        g.setColor(0, 0, 255);      
        String hdr= "Nhập ngày dương lịch";
        if (!jp) {
            hdr = "Nhập giờ, ngày sinh"; 
            // Highlight fills are painted before any text so that the digits drawn afterwards stay
            // visible on top of them.
            if (k == 0) g.fillRect((w - ww) / 2, h / 2 - hb - 6, hh, hb);
            if (k == 1) g.fillRect((w - ww) / 2 + hh + sl, h / 2 - hb - 6, hh, hb);
            if (k == 2) g.fillRect((w - ww) / 2 + 2 * (hh + sl), h / 2 - hb - 6, hh, hb);
        }        
        if (k == 3) g.fillRect((w - ww) / 2, h / 2, hh, hb);
        if (k == 4) g.fillRect((w - ww) / 2 + hh + sl, h / 2, hh, hb);
        if (k == 5) g.fillRect((w - ww) / 2 + 2 * (hh + sl), h / 2, hh << 1, hb);
        g.setFont(fb);
        if (asciiMode == 0) hdr = removeAccents(hdr, 0);    
        g.drawString(hdr, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.setFont(fn);
        g.setColor(0);
        String h_s, m_s, s_s;
        // Each time part is padded to two digits, e.g. 7 becomes "07"; values of 100 or more are
        // kept whole.
        if (tim < 10) h_s = "0" + tim;
            else h_s = "" + tim;
        if (minutos < 10) m_s = "0" + minutos;
            else m_s = "" + minutos;                
        if (segundos < 10) s_s = "0" + segundos;
            else s_s = "" + segundos;
        String timetxt  = "" + h_s + ":" + m_s + ":" + s_s;
        String solartxt = "" + das;
        String monthtxt = "" + mes;              
        String yeartxt  = "" + ano;

        if (das < 10 ) solartxt = "0" + das;
        if (mes < 10 ) monthtxt = "0" + mes;
        // The year checks run from the widest threshold down and the last match wins: 999 gives
        // "0999", 45 gives "0045" and 7 gives "0007".
        if (ano < 1000) yeartxt = "0" + ano;
        if (ano < 100 ) yeartxt = "00" + ano;
        if (ano < 10 ) yeartxt = "000" + ano;
         
        if (!jp) {
            // Every part is first drawn black with its separator. The focused part is then redrawn
            // in white without its separator on the same spot, so only its digits turn white.
            g.drawString(h_s+":", (w - ww) / 2, h / 2 - hb - 6, Graphics.TOP | Graphics.LEFT);
            g.drawString(m_s+":", (w - ww) / 2 + hh + sl, h / 2 - hb - 6, Graphics.TOP | Graphics.LEFT);
            g.drawString(s_s, (w - ww) / 2 + 2 * (hh + sl), h / 2 - hb - 6, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255); 
            if (k == 0)  g.drawString(h_s, (w - ww) / 2, h / 2 - hb - 6, Graphics.TOP | Graphics.LEFT);
            if (k == 1)  g.drawString(m_s, (w - ww) / 2 + hh + sl, h / 2 - hb - 6, Graphics.TOP | Graphics.LEFT);
            if (k == 2)  g.drawString(s_s, (w - ww) / 2 + 2*(hh + sl), h / 2 - hb - 6, Graphics.TOP | Graphics.LEFT);        
        }

        g.setColor(0);                
        g.drawString(solartxt+"/", (w - ww) / 2,  h / 2 - 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(monthtxt+"/", (w - ww) / 2 + hh + sl, h / 2 - 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(yeartxt, (w - ww) / 2 + 2 * (hh + sl), h / 2 - 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        if (k == 3) g.drawString(solartxt, (w - ww) / 2, h / 2 - 0, Graphics.TOP | Graphics.LEFT);
        if (k == 4) g.drawString(monthtxt, (w - ww) / 2 + hh + sl, h / 2 - 0, Graphics.TOP | Graphics.LEFT);
        if (k == 5) g.drawString(yeartxt, (w - ww) / 2 + 2 * (hh + sl), h / 2 - 0, Graphics.TOP | Graphics.LEFT);

        if (!jp) {        
            g.setColor(0);                
            // Any gender value other than 1 shows "Nam".
            String sex = "Nam"; g.setFont(mainFont);
            if (gender == 1)  sex = "Nữ"; 
    
            
            int sexw =fb.stringWidth("Giới tính: "+sex); 
            // The box is as wide as the value plus a leading space in fb, and the value is drawn 2
            // pixels inside its left edge.
            sexw =fb.stringWidth(" "+sex);            
            g.setColor(0);
            g.drawRect(w / 2 + 2, h / 2 - 1 + hb + 3, sexw, mainFont.getHeight());
            g.setColor(255, 255, 255); 
            g.fillRect(w / 2 + 3, h / 2 + hb + 3, sexw, mainFont.getHeight());
            g.setColor(0, 0, 255); 
            String tmp = "Giới tính:";
            tmp = removeAccents(tmp, asciiMode);
            // The label is right-aligned to end at mid-screen, just left of the value box that
            // starts 2 pixels past it. These removeAccents calls pass asciiMode itself instead of
            // testing it first.
            g.drawString(tmp, w / 2, h / 2 + hb + 3, Graphics.TOP | Graphics.RIGHT);          
    
            g.setColor(0);           
            tmp = removeAccents(sex, asciiMode);
            g.drawString(tmp, w / 2+5, h / 2 + hb + 3, Graphics.TOP | Graphics.LEFT);            
    
            // For focus 6 the box is refilled blue and the value is redrawn white over the black
            // one drawn just above.
            if (k == 6) {
                g.setColor(0, 0, 255);
                g.fillRect(w / 2 + 3, h / 2 + hb + 3, sexw, mainFont.getHeight());
                g.setColor(255, 255, 255); 
                g.drawString(removeAccents(sex, asciiMode), w / 2+5, h / 2 + hb + 3, Graphics.TOP | Graphics.LEFT);
            }    
        }                        
        g.setFont(secondaryFont);
        g.setColor(0, 0, 255);      

        hdr = "▲▼, hoặc từ phím số";
        if (asciiMode == 0) hdr = removeAccents(hdr, 0);    
        // The hint sits three hint-font lines below the middle; h − h/2 is h/2 rounded up, so an
        // odd height puts it one pixel lower.
        g.drawString(hdr, w / 2, h - h / 2 + secondaryFont.getHeight() * 3, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Divides with Java integer truncation, so 64/2 is 32 but 6/4 is 1. Denominators of zero or
     * below return the value unchanged, which avoids a division by zero and means full size.
     */
    private static int scaleValue(int value, int scaleDenominator) {    
        if (scaleDenominator <= 0) return value;    
        return value / scaleDenominator;    
    } 
    
    /**
     * Scales every point, the width and the height by scaleDenominator, then shifts the figure so
     * that (goX, goY) is the centre of its scaled w×h box. The scaled points go into a new array,
     * so the caller's point data is not changed. Consecutive points are joined, so n points give n
     * − 1 segments and a single point draws nothing.
     */
    private static void drawPolyline(Graphics g, int[][] point, int w, int h, int goX, int goY, int thickness, int scaleDenominator)    {
        int[][] points = new int[point.length][2];
        for (int i = 0; i < points.length; i++) {
            points[i][0] = scaleValue(point[i][0], scaleDenominator);
            points[i][1] = scaleValue(point[i][1], scaleDenominator);
        }
        w = scaleValue(w, scaleDenominator);
        h = scaleValue(h, scaleDenominator);
        goX = goX - w / 2;
        goY = goY - h / 2;
        if (thickness <= 1) {
            for (int j = 0; j < points.length - 1; j++)
                g.drawLine(points[j][0] + goX, points[j][1] + goY, points[j + 1][0] + goX, points[j + 1][1] + goY);
        } else {
            for (int j = 0; j < points.length - 1; j++) {
                // Thicker strokes repeat each segment as parallel copies offset by k from
                // −thickness/2 to thickness/2, giving 2·(thickness/2) + 1 lines, so thickness 2
                // and 3 both draw three lines.
                for (int k = -thickness / 2; k <= thickness / 2; k = k + 1) {
                    int tan = 0;
                    if (points[j][0] - points[j + 1][0] != 0) {
                        // tan is the slope in integer division: (0,0)–(32,16) gives 0,
                        // (16,0)–(0,16) gives −1 and (0,0)–(10,25) gives 2. Vertical segments skip
                        // the division and keep 0, but the dx test below still excludes them.
                        tan = (points[j][1] - points[j + 1][1]) / (points[j][0] - points[j + 1][0]);
                    }
                    // Shallow segments (|tan| ≤ 1 after truncation, so true slopes under 2) are
                    // thickened by shifting the copies vertically, while steep and vertical ones
                    // shift horizontally, so the copies spread across the line rather than along
                    // it.
                    if (points[j][0] - points[j + 1][0] != 0 && (Math.abs(tan) <= 1)) {
                        g.drawLine(points[j][0] + goX, points[j][1] + k + goY, points[j + 1][0] + goX, points[j + 1][1] + k + goY);
                    } else
                        g.drawLine(points[j][0] + k + goX, points[j][1] + goY, points[j + 1][0] + k + goX, points[j + 1][1] + goY);
                }
            }
        }
    }
    
    //Draw Icon
    public static void drawIcon(Graphics g, int w, int h, int goX, int goY, int thickness,
            int scaleDenominator, int d) {
        // d picks one of 30 figures, 0–29, each a set of polylines in a 64×64 design square with y
        // pointing down; a list whose last point repeats its first forms a closed shape.
        int[][][] icon = null;
        switch (d) {
            case 0:
                icon = new int[][][]{
                        new int[][]{{0, 0}, {16, 16}, {16, 32}, {48, 32}, {48, 48}, {64, 64}},
                        new int[][]{{64, 0}, {48, 16}, {32, 16}, {32, 48}, {16, 48}, {0, 64}}
                };
                break;
            case 1:
                icon = new int[][][]{
                        new int[][]{{64, 0}, {0, 0}, {0, 32}, {64, 32}},
                        new int[][]{{32, 32}, {32, 64}}
                };
                break;
            case 2:
                icon = new int[][][]{
                        new int[][]{{0+16, 0}, {0, 16}, {16, 32+1}, {48, 32}, {64, 48}, {48, 64}},
                        new int[][]{{64, 16}, {48, 0}, {32, 16}, {32, 48}, {16, 64}, {0, 48}}
                };
                break;
            case 3:
                icon = new int[][][]{
                        new int[][]{{64, 16}, {0, 16}, {0, 0}, {64, 0}},
                        new int[][]{{32, 0}, {32, 16}},
                        new int[][]{{64, 32}, {0, 32}, {0, 48}, {64, 48}},
                        new int[][]{{32, 32}, {32, 48}},
                        new int[][]{{16, 16}, {16, 32}},
                        new int[][]{{48, 16}, {48, 32}},
                        new int[][]{{16, 48}, {16, 64}},
                        new int[][]{{48, 48}, {48, 64}}
                };
                break;
            case 4:
                icon = new int[][][]{
                        new int[][]{{15, 0}, {6, 5}, {2, 14}, {4, 23}, {14, 31},
                                {47, 32}, {57, 37}, {62, 43}, {64, 50}, {56, 58}, {49, 63}},
                        new int[][]{{62, 14}, {60, 6}, {57, 2}, {51, 2}, {42, 1}, {37, 3},
                                {35, 10}, {33, 15}, {33, 45},
                                {29, 55}, {25, 60}, {16, 62}, {5, 57}, {0, 50}}
                };
                break;
            case 5:
                icon = new int[][][]{
                        new int[][]{{32, 32}, {64, 0}},
                        new int[][]{{0, 0}, {64, 64}}
                };
                break;
            case 6:
                icon = new int[][][]{
                        new int[][]{{39, 62}, {27, 39}, {3, 47}, {20, 28}, {9, 7}, {28, 16}, {46, 2},
                                {44, 22}, {62, 31}, {42, 37}, {39, 62}}
                };
                break;
            case 7:
                icon = new int[][][]{
                        new int[][]{{60, 16}, {32, 3}, {32, 60}, {3, 48}},
                        new int[][]{{16, 3}, {3, 32}, {60, 32}, {48, 60}}
                };
                break;
            case 8:
                icon = new int[][][]{
                        new int[][]{{0, 0}, {16, 16}, {32, 0}, {48, 16}, {64, 0}},
                        new int[][]{{0, 64}, {0, 48}, {16, 32}, {32, 48}, {48, 32}, {64, 48}},

                        new int[][]{{16, 16}, {16, 32}},
                        new int[][]{{48, 16}, {48, 32}},
                        new int[][]{{32, 48}, {32, 64}}
                };
                break;
            case 9:
                icon = new int[][][]{
                        new int[][]{{0, 16}, {16, 0}, {48, 0}, {32, 16}, {0, 16}, {0, 48},
                                {32, 48}, {48, 32}, {48, 0}},
                        new int[][]{{32, 16}, {32, 48}}
                };
                break;
            case 10:
                icon = new int[][][]{
                        new int[][]{{0, 0}, {8, 8}, {8, 32}, {56, 32}, {56, 56}, {64, 64}},
                        new int[][]{{64, 0}, {56, 8}, {32, 8}, {32, 56}, {8, 56}, {0, 64}}
                };
                break;
            case 11:
                // In case 11 the rounded frame is drawn directly before the polylines: 16 − 32/2 =
                // 0 and 32 = 64/2, so it covers the same 32×32 square from the origin that the
                // scaled figure fills.
                g.drawRoundRect(16-scaleValue(64, 2)/2,16-scaleValue(64, 2)/2,scaleValue(64, 2),scaleValue(64, 2),90,90);
                icon = new int[][][]{
                        new int[][]{{32, 16}, {16, 32}, {32, 48}, {48, 32}, {32, 16}}
                };
                break;
            case 12:
                icon = new int[][][]{
                        new int[][]{{24, 24}, {24, 16}, {16, 16}, {16, 32}, {48, 32}, {48, 48}, {40, 48}, {40, 40}},

                        new int[][]{{40, 24}, {48, 24}, {48, 16}, {32, 16}, {32, 48}, {16, 48}, {16, 40}, {24, 40}},

                        new int[][]{{56, 56}, {56, 48}, {48, 48}, {48, 63}, {63, 63}},

                        new int[][]{{63, 0}, {63, 16}, {48, 16}, {48, 8}, {56, 8}},

                        new int[][]{{0, 63}, {0, 48}, {16, 48}, {16, 56}, {8, 56}},

                        new int[][]{{0, 0}, {16, 0}, {16, 16}, {8, 16}, {8, 8}}
                };
                break;
            case 13:
                icon = new int[][][]{
                        new int[][]{{32, 63}, {48, 48}, {16, 16}, {32, 0}},
                        new int[][]{{63, 32}, {48, 16}, {16, 48}, {0, 32}}
                };
                break;
            case 14:
                icon = new int[][][]{
                        new int[][]{{0, 0}, {8, 8}, {8, 32}, {56, 32}, {56, 56}, {64, 64}},
                        new int[][]{{64, 0}, {56, 8}, {32, 8}, {32, 56}, {8, 56}, {0, 64}},

                        new int[][]{{16, 16}, {16, 24}, {24, 24}, {24, 16}, {16, 16}},
                        new int[][]{{40, 16}, {40, 24}, {48, 24}, {48, 16}, {40, 16}},
                        new int[][]{{16, 40}, {16, 48}, {24, 48}, {24, 40}, {16, 40}},
                        new int[][]{{40, 40}, {40, 48}, {48, 48}, {48, 40}, {40, 40}}
                };
                break;
            case 15:
                icon = new int[][][]{
                        new int[][]{{2, 2}, {24, 30}, {2, 62}, {30, 38}, {62, 62}, {38, 30}, {62, 2}, {30, 24}, {2, 2}}
                };
                break;
            case 16:
                icon = new int[][][]{
                        new int[][]{{0, 0}, {16, 0}, {16, 32}, {48, 32}, {48, 63}, {63, 63}},
                        new int[][]{{0, 63}, {0, 48}, {32, 48}, {32, 16}, {63, 16}, {63, 0}}
                };
                break;
            case 17:
                icon = new int[][][]{
                        new int[][]{{0, 32}, {32, 0}, {64, 32}, {32, 64}, {0, 32}},
                        new int[][]{{16, 32}, {32, 16}, {48, 32}, {32, 48}, {16, 32}}
                };
                break;
            case 18:
                icon = new int[][][]{
                        new int[][]{{0, 0}, {16, 32}, {48, 32}, {64, 64}},
                        new int[][]{{64, 0}, {32, 16}, {32, 48}, {0, 64}}
                };
                break;
            case 19:
                icon = new int[][][]{
                        new int[][]{{1, 63}, {63, 1}},
                        new int[][]{{1, 1}, {62, 62}},
                        new int[][]{{8, 32}, {47, 32}},
                        new int[][]{{32, 15}, {32, 47}}
                };
                break;
            case 20:
                icon = new int[][][]{
                        new int[][]{{16, 0}, {0, 0}, {0, 40}},
                        new int[][]{{62, 0}, {25, 0}, {25, 23}, {15, 23}},
                        new int[][]{{24, 40}, {24, 47}, {0, 47}, {0, 63}},
                        new int[][]{{41, 22}, {64, 23}},
                        new int[][]{{40, 40}, {47, 39}, {47, 62}}
                };
                break;
            case 21:
                icon = new int[][][]{ 
                        new int[][]{{0, 0}, {0, 32}, {32, 32}, {32, 63}, {63, 63}},
                };
                break;
            case 22:
                icon = new int[][][]{
                        new int[][]{{16, 0}, {16, 64}},
                        new int[][]{{48, 0}, {48, 64}},
                        new int[][]{{0, 16}, {64, 16}},

                        new int[][]{{0, 48}, {64, 48}},
                        new int[][]{{16, 32}, {48, 32}},
                        new int[][]{{32, 0}, {32, 16}},
                        new int[][]{{32, 48}, {32, 64}},

                        new int[][]{{0, 16}, {0, 48}},

                        new int[][]{{0, 0}, {16, 0}},
                        new int[][]{{48, 0}, {64, 0}}};
                break;
            case 23:
                icon = new int[][][]{
                        new int[][]{{0, 64}, {64, 0}},
                        new int[][]{{0, 0}, {32, 32}}
                };
                break;
            case 24:
                icon = new int[][][]{
                        new int[][]{{63, 0}, {16, 8}, {16, 32}, {48, 32}, {48, 56}, {0, 63}},
                        new int[][]{{0, 0}, {8, 48}, {32, 48}, {32, 16}, {56, 16}, {63, 63}}
                };
                break;
            case 25:
                icon = new int[][][]{
                        new int[][]{{31, 0}, {2, 16}, {61, 47}, {33, 63}},
                        new int[][]{{62, 30}, {49, 1}, {16, 63}, {2, 33}}
                };
                break;
            case 26:
                icon = new int[][][]{
                        new int[][]{{63, 0}, {32, 0}, {32, 16}, {62, 16}, {63, 48}, {48, 48}, {48, 16}},
                        new int[][]{{32, 16}, {16, 16}, {16, 32}, {48, 32}},
                        new int[][]{{32, 32}, {32, 63}},
                        new int[][]{{48, 48}, {48, 63}},
                        new int[][]{{28, 48}, {0, 48}},
                        new int[][]{{0, 32}, {16, 32}},
                        new int[][]{{16, 0}, {16, 16}},
                        new int[][]{{63, 0}, {63, 16}},
                        new int[][]{{16, 48}, {16, 63}, {0, 63}},
                };
                break;
            case 27:
                icon = new int[][][]{
                        new int[][]{{48, 64}, {48, 32}, {16, 32}, {16, 0}},
                        new int[][]{{0, 16}, {32, 16}, {32, 48}, {64, 48}},
                        new int[][]{{0, 48}, {16, 48}, {16, 64}},
                        new int[][]{{48, 0}, {48, 16}, {64, 16}}
                };
                break;
            case 28:
                icon = new int[][][]{
                        new int[][]{{32, 0}, {0, 24}, {32, 64}, {64, 24}, {32, 0},
                                {16, 32}, {32, 64}, {48, 32}, {32, 0}},
                        new int[][]{{0, 24}, {16, 32}, {48, 32}, {64, 24}}
                };
                break;
            case 29:
                icon = new int[][][]{
                        new int[][]{{8, 16}, {8, 24}, {16, 24}, {16, 8}, {0, 8}, {0, 32}, {63, 32},
                                {63, 56}, {48, 56}, {48, 40}, {56, 40}, {56, 48}},
                        new int[][]{{48, 8}, {40, 8}, {40, 16}, {56, 16}, {56, 0}, {32, 0},
                                {32, 63}, {8, 63},
                                {8, 48}, {24, 48}, {24, 56}, {16, 56}}
                };
                break;
            
        }
        // A day without lunar data (lunarDay 0) passes −1: there is no icon, the tile stays plain.
        if (icon == null) return;
        // The stroke is reset to solid so that a dotted style left on g does not carry into the
        // icon.
        g.setStrokeStyle(Graphics.SOLID);
        for (int i = 0; i < icon.length; i++) {
            int[][] points = new int[icon[i].length][2];
            System.arraycopy(icon[i], 0, points, 0, points.length);
            // Each figure is drawn at half size into a 32 square centred on (16, 16), that is from
            // (0, 0) to (32, 32) in g's current coordinates, with one-pixel lines; the icon lands
            // wherever g's origin has been translated to. arraycopy puts the row references into a
            // fresh outer array.
            drawPolyline(g, points, 64, 64, 16, 16, 1, 2);
        }

    }
    
    //Draw Number
    private static void drawGlyph(Graphics g, int w, int h, int goX, int goY, int thickness, int scaleDenominator, int d) {
        // d must be 0–9. Each case holds one decimal digit as polylines in a 48-wide, 64-high
        // design box (a few points reach x 54), and any other d leaves icon null, so icon.length
        // throws a NullPointerException. A day from 0 to 99 keeps drawDetails' arguments in range.
        int[][][] icon = null;
        switch (d) {
            case 0:
                icon = new int[][][]{
                        new int[][]{{19, 1}, {15, 2}, {11, 5}, {8, 8}, {6, 12}, {5, 16}, {4, 19}, {3, 24}, {3,
                                40}, {4, 44}, {5, 48}, {6, 50}, {8, 53}, {11, 58}, {15, 60}, {19, 62}, {20, 63},
                                {30, 63}, {35, 62}, {38, 60}, {42, 58}, {46, 53}, {48, 48}, {49, 44}, {50, 40},
                                {50, 24}, {49, 19}, {48, 16}, {47, 12}, {45, 8}, {42, 5}, {38, 2}, {30, 0},
                                {20, 0}, {19, 1}
                        },

                        new int[][]{{25, 14}, {22, 16}, {21, 19}, {21, 23}, {21, 38}, {22, 45}, {25, 48},
                                {27, 48}, {29, 45}, {31, 38}, {31, 23}, {30, 17}, {29, 14}, {26, 13}, {25, 14}
                        }
                };
                break;
            case 1:
                icon = new int[][][]{
                        new int[][]{{4, 10}, {10, 8}, {15, 5}, {19, 2}, {20, 0}, {37, 0}, {37, 47}, {50, 47}, {50, 63},
                                {4, 63}, {4, 46}, {16, 46}, {16, 22}, {12, 25}, {9, 26}, {4, 26}, {4, 10}},
                };
                break;
            case 2:
                icon = new int[][][]{
                        new int[][]{{2, 48}, {2, 62}, {49, 62}, {49, 47}, {29, 47}},
                        new int[][]{{29, 47}, {38, 40}, {44, 35}, {47, 31}, {51, 24}, {51, 21}, {51, 12}, {49, 7},
                                {45, 4}, {40, 2}, {37, 1}, {27, 0}, {20, 1}, {13, 3}, {8, 7}, {4, 12}, {2, 21},
                                {20, 24}, {20, 20}, {22, 17}, {24, 17}, {27, 17}, {29, 18}, {30, 20}, {30, 24},
                                {28, 27}, {23, 32}, {18, 37}, {14, 40}, {8, 44}, {2, 48}
                        }
                };
                break;
            case 3:
                icon = new int[][][]{
                        new int[][]{{24, 24}, {19, 24}, {19, 38}, {26, 39}, {29, 40}, {29, 49}, {25, 50}, {22, 48}, {20,
                                46}, {18, 41}, {2, 44}, {4, 51}, {6, 55}, {8, 56}, {12, 60}, {17, 62}, {22, 64},
                                {30, 64},
                                {36, 63}, {40, 62}, {46, 60}, {50, 56}, {53, 52}, {54, 48}, {54, 43}, {52, 38},
                                {49,
                                        34}, {43, 32}, {48, 27}, {50, 25}, {52, 19}, {52, 15}, {51, 11}, {47, 6}, {41, 2},
                                {35,
                                        1}, {27, 0}, {21, 1}, {14, 4}, {10, 8}, {6, 13}, {4, 18}, {3, 20}, {21, 21},
                                {22, 18}, {23, 16}, {28, 15}, {32, 17}, {32, 19}, {31, 22}, {29, 24}, {24, 24}
                        }
                };
                break;
            case 4:
                icon = new int[][][]{
                        new int[][]{{24, 0}, {0, 35}, {0, 50}, {25, 50}, {25, 63}, {44, 63}, {44, 50}, {53, 50},
                                {53, 35}, {44, 35}, {44, 0}, {24, 0}},
                        new int[][]{{25, 35}, {16, 35}, {25, 23}, {25, 35}}
                };
                break;
            case 5:
                icon = new int[][][]{
                        new int[][]{{19, 22}, {20, 16}, {46, 16}, {49, 0}, {6, 0}, {3, 37}, {18, 40},
                                {21, 36}, {25, 36}, {28, 37}, {30, 39}, {32, 43}, {30, 46}, {27, 49}, {24, 48},
                                {20, 46}, {17, 45}, {17, 42}, {0, 45}, {3, 51}, {8, 58}, {13, 61}, {18, 63}, {21,
                                64}, {32, 63}, {37, 61}, {44, 58}, {48, 52}, {50, 44}, {51, 38}, {48, 30},
                                {44, 25}, {38, 22}, {31, 22}, {24, 23}, {19, 26}, {18, 22}
                        }
                };
                break;
            case 6:
                icon = new int[][][]{
                        new int[][]{{33, 20}, {49, 19}, {48, 11}, {44, 6}, {39, 2}, {33, 0}, {27, 0},
                                {18, 2}, {9, 8}, {4, 13}, {1, 24}, {1, 38}, {3, 46}, {7, 55}, {13, 61}, {20, 63},
                                {32, 64}, {44, 59}, {51, 50}, {52, 43}, {51, 34}, {47, 28}, {42, 24}, {34, 22},
                                {28, 23}, {21, 27}, {22, 25}, {22, 21}, {24, 16}, {27, 15}, {30, 16}, {31, 17},
                                {33, 20}
                        },

                        new int[][]{{26, 39}, {23, 41}, {22, 44}, {22, 48}, {25, 50}, {28, 50}, {31, 46},
                                {31, 42}, {29, 39}, {28, 38}, {25, 38}}
                };
                break;
            case 7:
                icon = new int[][][]{
                        new int[][]{{29, 16}, {22, 25}, {17, 35}, {14, 44}, {12, 55}, {12, 63}, {34, 63},
                                {32, 53}, {34, 42}, {38, 31}, {43, 22}, {48, 14}, {48, 0}, {2, 0}, {2, 16},
                                {29, 16}
                        }
                };
                break;
            case 8:
                icon = new int[][][]{
                        new int[][]{{25, 1}, {18, 2}, {13, 4}, {8, 8}, {5, 12},
                                {3, 16}, {3, 20}, {4, 24}, {5, 28}, {7, 30},
                                {10, 33}, {4, 36}, {3, 41}, {2, 46}, {2, 48}, {3, 51}, {5, 55}, {7, 58},
                                {9, 60}, {14, 62}, {18, 63}, {23, 64}, {30, 64}, {38, 62}, {42, 60},
                                {45, 58}, {48, 57}, {52, 51}, {53, 44}, {53, 40}, {51, 34},
                                {48, 31}, {44, 28}, {49, 24}, {51, 20},
                                {51, 16}, {51, 11}, {48, 7}, {45, 4}, {40, 2}, {37, 0}, {32, 0}, {25, 1}
                        },

                        new int[][]{{30, 23}, {33, 19}, {32, 15}, {28, 15}, {26, 14}, {23, 16}, {22,
                                18}, {21, 19}, {25, 21}, {30, 23}
                        },

                        new int[][]{{22, 42}, {23, 41}, {25, 41}, {28, 42}, {30, 43},
                                {32, 45}, {31, 45}, {32, 48}, {30, 50}, {25, 51}, {21, 48}, {20, 47}, {19, 44},
                                {20, 42}, {22, 41}
                        }

                };
                break;
            case 9:
                icon = new int[][][]{
                        new int[][]{{19, 45}, {21, 48}, {22, 49}, {25, 49}, {28, 48}, {29, 46}, {31,
                                43}, {31, 38}, {28, 41}, {24, 42}, {20, 41}, {15, 41}, {10, 38}, {8, 37}, {5,
                                33}, {4, 30}, {3, 26}, {3, 23}, {3, 19}, {3, 16}, {6, 11}, {9, 7}, {15, 2},
                                {20, 1}, {31, 1}, {37, 3}, {42, 6}, {46, 11}, {48, 14}, {49, 21}, {50, 28},
                                {50, 35}, {49, 39}, {47, 46}, {46, 50}, {43, 56}, {39, 59}, {35, 62}, {30,
                                64}, {24, 64}, {15, 62}, {12, 59}, {7, 56}, {4, 50}, {2, 46}, {19, 45}
                        },

                        new int[][]{{24, 14}, {21, 16}, {20, 20}, {21, 24}, {22, 25}, {24, 27}, {28, 27},
                                {29, 25}, {30, 23}, {30, 20}, {29, 18}, {29, 16}, {27, 14}, {24, 14}
                        }
                };

                break;

        }

        g.setStrokeStyle(Graphics.SOLID);
        // Each polyline is centred on (goX, goY) within the scaled 48×64 box, which is full size
        // at denominator 1 and 24×32 at 2.
        for (int i = 0; i < icon.length; i++) {
            int[][] points = new int[icon[i].length][2];
            System.arraycopy(icon[i], 0, points, 0, points.length);
            drawPolyline(g, points, 48, 64, goX, goY, 1, scaleDenominator);
        }

    }    
}
