import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Day details, holidays and SMS, driven through the running MIDlet. */
public class AlmanacPagesTest {

	/** Go to a date: key 8, day, month, year, FIRE. */
	private static void goTo(String day, String month, String year) throws Exception {
		Phone.key('8');
		Phone.digits(day);
		Phone.game(Canvas.RIGHT);
		Phone.digits(month);
		Phone.game(Canvas.RIGHT);
		Phone.digits(year);
		Phone.game(Canvas.FIRE);
	}

	/** The page as the "SMS" soft key hands it to the SMS form; the form is left open. */
	private static String smsText() throws Exception {
		Phone.command("SMS");
		return ChonNgay.contentField.getString();
	}

	private static void has(String text, String part) {
		assertTrue(part + " in " + text, text.indexOf(part) >= 0);
	}

	private static String outbox() throws Exception {
		File f = new File(Phone.OUTBOX);
		// A missing outbox reads as empty, so the first send still has a baseline to compare
		// against.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	@Test
	public void detailsPageShowsTheDaysAlmanacAndTheTermInForce() throws Exception {
		Phone.ready();
		// Lập xuân 2024 begins on 4/2 in the afternoon (UTC+7): before 15:00 the page of 4/2, later the
		// page of 3/2, still shows Đại Hàn at the current time of day
		String day = CalendarCanvas.secondOfDay < 15 * 3600 ? "04" : "03";
		goTo(day, "02", "2024");
		Phone.key('1');
		String page = smsText();
		// Closes the SMS form that smsText left open.
		Phone.command("Trở về");
		has(page, "Tức " + Integer.parseInt(day) + "/2/2024 (DL)");
		has(page, "Tiết Đại Hàn, từ 20/1");
		for (String part : new String[] {"đạo", "12 chỉ trực:", "- Trực ", "Lục diệu:", "Cửu tinh:", "Nhị thập bát tú:"})
			has(page, part);
		// Two days on, the page falls in Lập xuân whichever start day was chosen.
		Phone.game(Canvas.RIGHT);
		Phone.game(Canvas.RIGHT);
		page = smsText();
		Phone.command("Trở về");
		has(page, "Tức " + (Integer.parseInt(day) + 2) + "/2/2024 (DL)");
		has(page, "Tiết Lập xuân, từ 4/2");
		Phone.key('1');
		Phone.key('5');
	}

	/**
	 * The timeout turns a wrap that never ends on an unbreakable word into a failure.
	 */
	@Test(timeout = 10000)
	public void aWordWiderThanTheLineGetsALineOfItsOwn() throws Exception {
		Phone.ready();
		String word = "0123456789012345678901234567890123456789";
		java.util.Vector lines = CalendarCanvas.wrapText("+ Ghi chu: " + word + " het. ", CalendarCanvas.mainFont, 60);
		// The word has a line to itself, and the trailing space is dropped from the last line.
		assertTrue(lines.toString(), lines.contains(word) && lines.lastElement().equals("het."));
	}

	@Test
	public void holidayListInAndAfterALeapMonth() throws Exception {
		Phone.ready();
		// 2023 (Quý Mão) has a leap 2nd month: 1/4/2023 lies in it, 1/5/2023 in the 3rd month after it
		for (String month : new String[] {"04", "05"}) {
			goTo("01", month, "2023");
			Phone.key('9');
			String list = smsText();
			Phone.command("Trở về");
			Phone.key('9');
			// Both start dates, inside the leap month and after it, must give the same list for
			// the year.
			has(list, "Giao thừa: Nhâm Dần - Quý Mão: Ngày 21/1/2023");
			has(list, "Tết Nguyên đán Quý Mão: Ngày 22/1/2023");
			has(list, "Giỗ Tổ Hùng Vương 10/3: Ngày 29/4/2023");
			has(list, "Tết Đoan Ngọ 5/5: Ngày 22/6/2023");
			has(list, "Trung thu 15/8: Ngày 29/9/2023");
			has(list, "Tết Nguyên đán Giáp Thìn: Ngày 10/2/2024");
			has(list, "Quốc Khánh VN 2/9/2023: Ngày 18, Tháng Bảy");
		}
		Phone.key('5');
	}

	@Test
	public void smsGoesToTheNumberInPartsAndABareNumberIsRefused() throws Exception {
		Phone.ready();
		// phoneNumber is put back at the end so later tests see the value they started with.
		String saved = ChonNgay.phoneNumber;
		Phone.key('1');
		String text = smsText();
		String before = outbox();
		ChonNgay.numberField.setString("12345");
		Phone.command("Gửi");
		// Sending runs off the UI thread, so the alert is polled for up to 2 s (40 × 50 ms).
		for (int i = 0; i < 40 && !(Phone.screen() instanceof Alert); i++) Thread.sleep(50);
		has(((Alert) Phone.screen()).getString(), "+84");
		Phone.command("Trở về");
		// The refused number wrote nothing to the outbox.
		assertEquals(before, outbox());
		ChonNgay.numberField.setString("0912345678");
		Phone.command("Gửi");
		// Waits until the outbox ends with the page's last five characters and a newline, meaning
		// the last part is written.
		for (int i = 0; i < 40 && !outbox().endsWith(text.substring(text.length() - 5) + "\n"); i++) Thread.sleep(50);
		String sent = outbox().substring(before.length());
		// 0912345678 is expected as +84912345678, with the leading 0 replaced by +84.
		String address = "sms://+84912345678\t";
		String body = sent.replace(address, "");
		// one line per part, each to +84…; the page is longer than one part
		assertTrue(sent, sent.startsWith(address) && sent.length() - body.length() > address.length());
		// Once addresses and newlines are removed, the parts join back into exactly the page.
		assertEquals(text.replace("\n", ""), body.replace("\n", ""));
		ChonNgay.phoneNumber = saved;
		Phone.command("Trở về");
		Phone.key('1');
		Phone.key('5');
	}
}
