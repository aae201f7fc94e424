/*
 * Runs the calendar application: it shows the calendar canvas at start-up and opens the help,
 * registration and SMS forms over whatever canvas calls it. Each show method records the calling
 * screen in shared statics, builds a form, and wires its commands to the single instance, so both
 * commandAction methods can later return to that screen. Commands are matched by identity against
 * static Command fields that each show method recreates, so only the most recently built commands
 * are recognised. Sending happens off the event thread and reports results through modal alerts
 * that return to the open form.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The command listeners run on the UI event thread, while ID-key and SMS sending are handed to
 * separate threads from those listeners.
 */
public class ChonNgay extends MIDlet implements CommandListener, ItemCommandListener {
    /**
     * Set in the constructor; the static show methods and exitApp use it as the display owner and
     * command listener.
     */
    public static ChonNgay instance;
    public static int birthYear = 0;
    public static int invalidValue = -1;
    public static int dayNumber = 1;
    public static int extraCount = 0;
    public static int ownerGender = 0;
    public static int birthYearStem = 0;
    public static int birthYearBranch = 0;
    public static int cursorIndex = 0;
    public static int termYears = 0;
    public static boolean showAdvice = true;
    public static String ownerLabel = "";
    public static int cycleIndex = 0;
    public static int gender = 0;
    public static String yearStemName = "";
    /**
     * Default destination for the SMS form; after a message is sent and its connection closed, it
     * is replaced by the trimmed number from the form.
     */
    public static String phoneNumber = "0900000000";
    public static int starIndex, dayStem, dayBranch;
    private static Command backCommand;
    private static Command okCommand;
    private static Command sendIdCommand;
    static TextField numberField;
    static TextField contentField;
    static int contentLength = 0;
    static StringItem counterItem;
    /**
     * Evaluated once at class load with contentLength 0, giving "0/1" until a form overwrites it.
     */
    static String counterText = "" + contentLength + "/" + (contentLength / 64 + 1);
    /**
     * The alert on screen, if any; commandAction compares the dismissed screen with it to decide
     * whether to go back to a form or to the caller.
     */
    private static Alert alertBox;
    private CalendarCanvas calendar = new CalendarCanvas();
    private static Form smsForm = null;
    private static Form currentForm = null;
    /**
     * The screen to restore on Back, paired with previousCanvas, whose full-screen mode is
     * reapplied after returning.
     */
    private static Displayable previousScreen = null;
    private static Canvas previousCanvas = null;
    private static ChoiceGroup termChoice;
    /**
     * Assigned in startApp, so the ID-key button gets this instance as its item listener only
     * after the application has started.
     */
    private static ItemCommandListener itemListener;
    private static StringItem idKeyItem;

    public ChonNgay() {
        instance = this;
    }

    /**
     * Registers this instance as the item listener before the calendar is shown, so later
     * registration forms can hand it to their button.
     */
    public void startApp() {
        itemListener = this;
        Display.getDisplay(this).setCurrent(calendar);
    }

    /**
     * kind 0 builds the usage guide and kind 1 the key-setup guide; any other value yields a form
     * with an empty body. The displayable is cast to Canvas, so passing a non-canvas throws
     * ClassCastException before anything is shown.
     */
    public static void showHelp(Displayable displayable, int kind) {
        previousScreen = displayable;
        previousCanvas = (Canvas) displayable;
        String heading = "H\u01b0\u1edbng d\u1eabn s\u1eed d\u1ee5ng";
        if (kind == 1) heading = "H\u01b0\u1edbng d\u1eabn c\u00e0i \u0111\u1eb7t";
        Form form = new Form(CalendarCanvas.removeAccents(heading, CalendarCanvas.asciiMode));
        StringBuffer buffer = new StringBuffer();
        if (kind == 0) {
            buffer.append("-Nh\u1ea5n ph\u00edm L\u00ean/ Xu\u1ed1ng ch\u1ecdn N\u0103m/ Th\u00e1ng/ Ng\u00e0y/ Gi\u1edd/ Tu\u1ea7n.\n ");
            buffer.append("-Tr\u00e1i/ Ph\u1ea3i \u0111\u1ec3 gi\u1ea3m/ t\u0103ng kho\u1ea3ng th\u1eddi gian t\u01b0\u01a1ng \u1ee9ng.\n + Ph\u00edm <" + CalendarCanvas.sendKeyName + " - th\u01b0\u1eddng l\u00e0 ph\u00edm nh\u1ea5c m\u00e1y> \u0111\u1ec3 g\u1eedi tin nh\u1eafn n\u1ed9i dung hi\u1ec7n t\u1ea1i!\n ");
            buffer.append("-0: Thay \u0110\u1ed5i t\u00f9y ch\u1ecdn m\u00e0u n\u1ec1n.\n -1: Xem th\u00eam hay t\u1eaft nhi\u1ec1u th\u00f4ng tin kh\u00e1c. V\u1eabn c\u00f3 th\u1ec3 d\u00f9ng ph\u00edm tr\u00e1i, ph\u1ea3i \u0111\u1ec3 xem c\u00e1c ng\u00e0y, th\u00e1ng, n\u0103m chuy\u1ec3n theo t\u01b0\u01a1ng \u1ee9ng kh\u00e1c.\n ");
            buffer.append("-2: B\u1ecf hay kh\u00f4ng d\u1ea5u ti\u1ebfng Vi\u1ec7t.\n -3: Ch\u1ecdn tu\u1ed5i v\u1ee3 hay ch\u1ed3ng\n -4: Ch\u1ecdn h\u01b0\u1edbng nh\u00e0\n -5/FIRE: V\u1ec1 ng\u00e0y, gi\u1edd h\u00f4m nay.\n -6: V\u1ec1 ch\u01b0\u01a1ng tr\u00ecnh v\u00e0 t\u00e1c gi\u1ea3.\n ");
            buffer.append("-7: C\u00e0i \u0111\u1eb7t c\u00e1c th\u00f4ng s\u1ed1 c\u01a1 b\u1ea3n, \u0111i\u1ec1u ch\u1ec9nh gi\u1edd, ng\u00e0y c\u1ee7a l\u1ecbch.\n ");
            buffer.append("Vi\u1ec7c ch\u1ec9nh gi\u1edd r\u1ea5t quan tr\u1ecdng v\u00ec l\u1ecbch b\u00e1o cho b\u1ea1n bi\u1ebft \u0111\u00fang gi\u1edd t\u1ed1t x\u1ea5u.\n ");
            buffer.append("H\u00e3y ch\u1ec9nh sao cho:\n Gi\u1edd T\u00fd: 23:00:01 - 01:00:00\n S\u1eedu : 01:00:01 - 03:00:00\n D\u1ea7n: 03:00:01 - 5:00:00\n M\u00e3o: 05:00:01 - 7:00:00\n Th\u00ecn: 07:00:01 - 9:00:00\n T\u1ecb: : 09:00:01 - 11:00:00\n Ng\u1ecd: 11:00:01 - 13:00:00\n M\u00f9i: 13:00:01 - 15:00:00\n Th\u00e2n: 15:00:01 - 17:00:00\n D\u1eadu: 17:00:01 - 19:00:00\n Tu\u1ea5t: 19:00:01 - 21:00:00\n H\u1ee3i: 21:00:01 - 23:00:00.\n ");
            buffer.append("-8: T\u1edbi ng\u00e0y d\u01b0\u01a1ng l\u1ecbch b\u1ea5t k\u1ef3.\n -9: C\u00e1c ng\u00e0y l\u1ec5 \u00e2m, d\u01b0\u01a1ng l\u1ecbch.\n (*): Khi con tr\u1ecf \u1edf v\u1ecb tr\u00ed gi\u1edd th\u00ec thay \u0111\u1ed5i t\u0103ng gi\u1ea3m gi\u1edd l\u00e0 2h (m\u1eb7c \u0111\u1ecbnh) hay 1h, khi con tr\u1ecf \u0111ang \u1edf d\u00f2ng ch\u1ecdn n\u0103m: ch\u1ecdn chuy\u1ec3n nhanh kho\u1ea3ng th\u1eddi gian 1, 10, 50 hay 100 n\u0103m d\u01b0\u01a1ng l\u1ecbch");
            buffer.append(", s\u1ed1 n\u0103m chuy\u1ec3n nhanh hi\u1ec7n l\u00ean \u1edf g\u00f3c tr\u00ean tr\u00e1i.\n ");
            buffer.append("(#): B\u00f3i qu\u1ebb.\n (*): Khi con tr\u1ecf kh\u00f4ng \u1edf ch\u1ecdn n\u0103m: Ch\u1ecdn vi\u1ec7c theo ng\u00e0y b\u1eb1ng B\u00e1t m\u00f4n \u0111\u1ed9n ph\u00e1p.\n + Khi menu (icon \u0111\u1ed9ng) hi\u1ec7n ra, hay m\u1ed7i ch\u1ee9c n\u0103ng kh\u00e1c \u0111\u01b0\u1ee3c ch\u1ecdn s\u1ebd c\u00f3 h\u01b0\u1edbng d\u1eabn ng\u1eef c\u1ea3nh cho ng\u01b0\u1eddi s\u1eed d\u1ee5ng m\u1ed9t c\u00e1ch d\u1ec5 d\u00e0ng.\n ");
            buffer.append("+ Khi menu (d\u00f2ng) hi\u1ec7n ra:\n - M\u1ed7i d\u00f2ng menu ch\u1ee9a 3 ch\u1ee9c n\u0103ng kh\u00e1c nhau, d\u00f9ng ph\u00edm Tr\u00e1i/ Ph\u1ea3i \u0111\u1ec3 t\u00ecm t\u1edbi c\u00e1c n\u0103ng trong \u0111\u00f3.\n -7: \u0111\u1eb7t menu v\u1ec1 l\u1ec1 tr\u00e1i, -8: \u0111\u1eb7t menu v\u1ec1 gi\u1eefa, -9: \u0111\u1eb7t menu v\u1ec1 l\u1ec1 ph\u1ea3i, -2: \u0111\u1ed5i ki\u1ec3u n\u1ec1n menu.\n ");
        }
        if (kind == 1) {
            buffer.append("+Vi\u1ec7c c\u00e0i \u0111\u1eb7t nh\u1eefng n\u00fat b\u1ea5m \u0111\u1eb7c bi\u1ec7t n\u00e0y r\u1ea5t quan tr\u1ecdng khi ng\u01b0\u1eddi d\u00f9ng x\u00e1c l\u1eadp xem to\u00e0n m\u00e0n h\u00ecnh.\n ");
            buffer.append("+V\u00ec th\u1ebf B\u1ea1n h\u00e3y c\u1ea9n th\u1eadn l\u00e0m theo c\u00e1c b\u01b0\u1edbc sau:\n - D\u00f9ng ph\u00edm L\u00ean/ Xu\u1ed1ng \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh n\u00fat b\u1ea5m ph\u00eda Tr\u00e1i/ Ph\u1ea3i/ Ch\u1ecdn hay G\u1eedi tin nh\u1eafn.\n  ");
            buffer.append("-Gi\u00e1 tr\u1ecb m\u1eb7c \u0111\u1ecbnh c\u1ee7a nh\u1eefng n\u00fat b\u1ea5m n\u00e0y ch\u01b0a ch\u1eafc \u0111\u00fang v\u1edbi \u0111i\u1ec7n tho\u1ea1i c\u1ee7a B\u1ea1n. B\u1ea1n h\u00e3y nh\u1ea5n \u0111\u1ee7 c\u00e1c n\u00fat b\u1ea5m n\u00e0y. ");
            buffer.append("Gi\u00e1 tr\u1ecb c\u1ee7a n\u00fat t\u01b0\u01a1ng \u1ee9ng s\u1ebd hi\u1ec7n l\u00ean \u1edf b\u00ean ph\u1ea3i, t\u00ean n\u00fat s\u1ebd hi\u1ec7n \u1edf b\u00ean tr\u00e1i.\n -N\u00fat (SEND)- nh\u1ea5c m\u00e1y \u0111\u00f4i khi kh\u00f4ng x\u00e1c l\u1eadp \u0111\u01b0\u1ee3c th\u00ec h\u00e3y d\u00f9ng m\u1ed9t n\u00fat kh\u00e1c (n\u1ebfu c\u00f3) nh\u01b0 CLEAR(x\u00f3a), BACK_SPACE...\n -Khi x\u00e1c l\u1eadp xong 4 n\u00fat b\u1ea5m n\u00e0y th\u00ec chuy\u1ec3n d\u00f2ng s\u00e1ng xu\u1ed1ng cu\u1ed1i c\u00f9ng r\u1ed3i nh\u1ea5n ph\u00edm c\u00f3 t\u00ean tr\u00ean h\u00e0ng s\u1ed1 3.\n -M\u1ecdi thao t\u00e1c sau n\u00e0y s\u1ebd ph\u1ee5 thu\u1ed9c v\u00e0o s\u1ef1 x\u00e1c l\u1eadp n\u00e0y c\u1ee7a B\u1ea1n. ");
        }
        // Recreated on every call; commandAction matches this new instance, so the form must
        // receive this one rather than an older Back command.
        backCommand = new Command(CalendarCanvas.removeAccents("Tr\u1edf v\u1ec1", CalendarCanvas.asciiMode), Command.EXIT, 2);
        // The whole body is passed through removeAccents together, so it follows the same
        // asciiMode as the title and command labels.
        form.append(CalendarCanvas.removeAccents(buffer.toString(), CalendarCanvas.asciiMode));
        form.addCommand(backCommand);
        form.setCommandListener(instance);
        currentForm = form;
        Display.getDisplay(instance).setCurrent(currentForm);
    }

    /**
     * Builds a form whose items depend on CalendarCanvas.wrongAttempts: under 5 it offers the
     * ID-key button, instructions and OK; at 5 or more it shows only the count message and Back.
     */
    public static void showRegistration(Displayable displayable) {
        previousScreen = displayable;
        previousCanvas = (Canvas) displayable;
        String[] termOptions = {CalendarCanvas.removeAccents("Th\u1eddi h\u1ea1n 5 n\u0103m", CalendarCanvas.asciiMode), CalendarCanvas.removeAccents("Th\u1eddi h\u1ea1n 2 n\u0103m", CalendarCanvas.asciiMode), CalendarCanvas.removeAccents("Th\u1eddi h\u1ea1n 1 n\u0103m", CalendarCanvas.asciiMode)};
        termChoice = new ChoiceGroup("L\u1ef1a ch\u1ecdn h\u1ea1n d\u00f9ng tr\u01b0\u1edbc khi nh\u1eadp s\u1ed1 \u0111\u0103ng k\u00fd:", Choice.EXCLUSIVE, termOptions, null);
        okCommand = new Command(CalendarCanvas.removeAccents("OK", CalendarCanvas.asciiMode), Command.OK, 1);
        backCommand = new Command(CalendarCanvas.removeAccents("Tr\u1edf v\u1ec1", CalendarCanvas.asciiMode), Command.EXIT, 2);
        numberField = new TextField(CalendarCanvas.removeAccents("Nh\u1eadp s\u1ed1 \u0111\u0103ng k\u00fd: ", CalendarCanvas.asciiMode), "", 6, TextField.NUMERIC);
        int remaining;
        // Remaining tries are clamped at zero, e.g. wrongAttempts 2 shows "3." and wrongAttempts 7
        // shows "0.".
        if ((remaining = 5 - CalendarCanvas.wrongAttempts) < 0) remaining = 0;
        counterText = "" + remaining + ".";
        counterItem = new StringItem(CalendarCanvas.removeAccents("S\u1ed1 l\u1ea7n \u0111\u01b0\u1ee3c nh\u1eadp: ", CalendarCanvas.asciiMode), counterText);
        // The term choice, number field and counter are items 0 to 2; the items appended below
        // follow them in order.
        Form form = new Form(CalendarCanvas.removeAccents("\u0110\u0103ng k\u00fd s\u1eed d\u1ee5ng", CalendarCanvas.asciiMode), new Item[]{termChoice, numberField, counterItem});
        if (CalendarCanvas.wrongAttempts < 5) {
            sendIdCommand = new Command(CalendarCanvas.removeAccents("G\u1eedi tin", CalendarCanvas.asciiMode), Command.ITEM, 1);
            // Appearance mode 2 is Item.BUTTON, so the ID key is offered as a pressable item whose
            // default command is sendIdCommand.
            idKeyItem = new StringItem(CalendarCanvas.removeAccents("G\u1eedi IDkey t\u1edbi", CalendarCanvas.asciiMode), CalendarCanvas.removeAccents("T\u00e1c gi\u1ea3", CalendarCanvas.asciiMode), 2);
            idKeyItem.setDefaultCommand(sendIdCommand);
            idKeyItem.setItemCommandListener(itemListener);
            // 1025 is Item.LAYOUT_SHRINK combined with Item.LAYOUT_LEFT.
            idKeyItem.setLayout(1025);
            Spacer spacer = new Spacer(10, 10);
            form.append(idKeyItem);
            form.append(spacer);
        }
        if (CalendarCanvas.wrongAttempts < 5) {
            form.append(CalendarCanvas.removeAccents("+S\u1ed1 IDkey c\u1ee7a B\u1ea1n l\u00e0: " + CalendarCanvas.deviceId + "\n+H\u00e3y nh\u1eadp s\u1ed1 \u0111\u0103ng k\u00fd r\u1ed3i nh\u1ea5n n\u00fat OK.\n+B\u1ea1n c\u00f3 th\u1ec3 g\u1eedi s\u1ed1 IDkey b\u1eb1ng tin nh\u1eafn tr\u1ef1c ti\u1ebfp t\u1eeb n\u00fat <G\u1eedi IDkey t\u1edbi T\u00e1c gi\u1ea3> \u0111\u1ec3 nh\u1eadn s\u1ed1 \u0111\u0103ng k\u00fd!", CalendarCanvas.asciiMode));
            form.addCommand(okCommand);
        }
        if (CalendarCanvas.wrongAttempts >= 5) {
            form.append(CalendarCanvas.removeAccents("+B\u1ea1n \u0111\u00e3 nh\u1eadp sai " + CalendarCanvas.wrongAttempts + " l\u1ea7n.\n+Mu\u1ed1n d\u00f9ng ti\u1ebfp xin vui l\u00f2ng c\u00e0i l\u1ea1i \u1ee9ng d\u1ee5ng!", CalendarCanvas.asciiMode));
        }
        form.addCommand(backCommand);
        form.setCommandListener(instance);
        currentForm = form;
        Display.getDisplay(instance).setCurrent(currentForm);
    }

    /**
     * Handles commands fired on items, so pressing the ID-key button starts SendKeyTask on its own
     * thread and returns at once, keeping the UI thread free.
     */
    public void commandAction(Command command, Item item) {
        if (command == sendIdCommand) {
            System.out.println("Gui IDkey to Tac Gia");
            new Thread(new SendKeyTask(this)).start();
            return;
        }
        if (command == backCommand) Display.getDisplay(this).setCurrent(previousScreen);
        return;
    }

    /**
     * All exceptions are caught and printed, so a failure here, such as an unparsable registration
     * number, leaves the current screen unchanged.
     */
    public void commandAction(Command command, Displayable displayable) {
        try {
            // Back and dismiss share one path: from an alert they return to the open form; from a
            // form they clear both form references and restore the caller.
            if (command == backCommand || command == Alert.DISMISS_COMMAND) {
                if (displayable == alertBox) {
                    alertBox = null;
                    if (currentForm != null) Display.getDisplay(this).setCurrent(currentForm);
                    // Runs after the currentForm line, so when both forms are set the SMS form is
                    // the one shown.
                    if (smsForm != null) Display.getDisplay(this).setCurrent(smsForm);
                    return;
                }
                smsForm = null;
                currentForm = null;
                Display.getDisplay(this).setCurrent(previousScreen);
                // Returning to the canvas reapplies the user's full-screen setting.
                previousCanvas.setFullScreenMode(CalendarCanvas.fullScreen);
                return;
            }
            // Only the OK command continues; commands from other screens are ignored.
            if (command != okCommand) return;
            String input;
            int remaining;
            // OK on the SMS form starts SendFieldTask on a new thread instead of sending inline on
            // the event thread.
            if (displayable == smsForm) {
                new Thread(new SendFieldTask(this)).start();
                return;
            }
            input = numberField.getString();
            // An empty numeric field is read as 1; the field holds at most 6 characters, so any
            // parsed value fits in an int.
            if (input.length() == 0) input = "1";
            boolean ok;
            // CalendarCanvas.register gets the number with the selected term index (0 for five
            // years, 1 for two, 2 for one); on success the entered number is stored in termYears
            // and the caller is restored.
            if (ok = CalendarCanvas.register(Integer.parseInt(input), termChoice.getSelectedIndex())) {
                termYears = Integer.parseInt(input);
                currentForm = null;
                Display.getDisplay(this).setCurrent(previousScreen);
                previousCanvas.setFullScreenMode(CalendarCanvas.fullScreen);
                return;
            }
            // On failure the counter is recomputed from wrongAttempts as in showRegistration, but
            // ends in a newline instead of a period.
            if ((remaining = 5 - CalendarCanvas.wrongAttempts) < 0) remaining = 0;
            counterText = "" + remaining + "\n";
            counterItem.setText(counterText);
            // Once five wrong attempts are reached, OK is removed and a lockout message appended,
            // so the form can only be left with Back.
            if (CalendarCanvas.wrongAttempts >= 5) {
                CalendarCanvas.setErrorMessage(3);
                currentForm.removeCommand(okCommand);
                currentForm.delete(4);
                currentForm.append(CalendarCanvas.removeAccents(("+B\u1ea1n nh\u1eadp sai " + CalendarCanvas.wrongAttempts + " l\u1ea7n.\n+Mu\u1ed1n d\u00f9ng ti\u1ebfp B\u1ea1n vui l\u00f2ng c\u00e0i l\u1ea1i \u1ee9ng d\u1ee5ng!"), CalendarCanvas.asciiMode));
            }
            // The alert carries backCommand, so dismissing it runs the alert branch above and
            // returns to this registration form.
            alertBox = buildAlert("B\u1ea1n nh\u1eadp s\u1ed1 \u0111\u0103ng k\u00fd sai!");
            Display.getDisplay(instance).setCurrent(alertBox);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when showAdvice is false, leaving the calling screen and the stored previous
     * screens untouched.
     */
    public static void showSmsForm(String text, Displayable displayable) {
        if (!showAdvice) return;
        previousScreen = displayable;
        previousCanvas = (Canvas) displayable;
        // An empty text is replaced by a fixed default message before the form is built.
        if (text.length() == 0) text = CalendarCanvas.removeAccents("Khuy\u1ebfn ngh\u1ecb B\u1ea1n s\u1eed d\u1ee5ng \u00d4ng \u0110\u1ed3 Mobile Pro!\nT\u00e1c gi\u1ea3: Tr\u1ea7n B\u00ecnh An\nMobile: 0900000001", CalendarCanvas.asciiMode);
        String body = text;
        backCommand = new Command(CalendarCanvas.removeAccents("Tr\u1edf v\u1ec1", CalendarCanvas.asciiMode), Command.EXIT, 2);
        okCommand = new Command(CalendarCanvas.removeAccents("G\u1eedi", CalendarCanvas.asciiMode), Command.OK, 1);
        numberField = new TextField(CalendarCanvas.removeAccents("S\u1ed1 \u0110T \u0111\u1ebfn: ", CalendarCanvas.asciiMode), phoneNumber, 15, TextField.PHONENUMBER);
        // The content field's capacity equals the body's length, so editing can shorten the text
        // but never lengthen it beyond the starting size.
        contentField = new TextField("", "", body.length(), TextField.ANY);
        contentField.setString(body);
        contentLength = body.length();
        // Characters per SMS: 160 for plain text, 70 for accented (Unicode) text
        if (CalendarCanvas.asciiMode == 0) counterText = "" + contentLength + "/" + ((contentLength - 1) / 160 + 1);
        else counterText = "" + contentLength + "/" + ((contentLength - 1) / 70 + 1);
        counterItem = new StringItem(CalendarCanvas.removeAccents("N\u1ed9i dung g\u1eedi: ", CalendarCanvas.asciiMode), counterText);
        Form form = new Form(CalendarCanvas.removeAccents("G\u1eedi tin nh\u1eafn", CalendarCanvas.asciiMode), new Item[]{numberField, counterItem, contentField});
        // CharCountListener receives the form's item changes as the user edits the fields.
        form.setItemStateListener(new CharCountListener());
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(instance);
        smsForm = form;
        Display.getDisplay(instance).setCurrent(smsForm);
    }

    /**
     * Accepts strings longer than three characters made of digits with an optional leading plus,
     * e.g. "+84912" passes while "+84", "84a1" and "" fail.
     */
    private static boolean isValidPhone(String s) {
        char[] chars;
        if ((chars = s.toCharArray()).length <= 3) return false;
        int start = 0;
        if (chars[start] == '+') ++start;
        for (int index = start; index < chars.length; ++index)
            if (!Character.isDigit(chars[index])) return false;
        return true;
    }

    /**
     * Every alert waits for the user (FOREVER) and routes its Back command to this instance, so
     * closing it is always handled by commandAction.
     */
    private static Alert buildAlert(String message) {
        Alert alert;
        alert = new Alert(CalendarCanvas.removeAccents("K\u1ebft qu\u1ea3 g\u1eedi tin nh\u1eafn", CalendarCanvas.asciiMode), CalendarCanvas.removeAccents(message, CalendarCanvas.asciiMode), null, AlertType.ALARM);
        alert.addCommand(backCommand);
        alert.setCommandListener(instance);
        alert.setTimeout(Alert.FOREVER);
        return alert;
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean force) {
        // State is saved only when the registration level reaches LunarCalendar.personalLevel;
        // otherwise nothing is written.
        if (CalendarCanvas.registration >= LunarCalendar.personalLevel) AppUtils.saveRecord(CalendarCanvas.saveData(), CalendarCanvas.recordName);
    }

    /**
     * Saves through destroyApp first, then tells the platform the application has ended and drops
     * the static reference.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Normalises the number, opens one message connection, sends the body in one or more parts,
     * then closes the connection and remembers the number from the form.
     */
    static void sendSms(String phone, String text) {
        String body = text;
        String number = phone;
        // Local numbers starting with 0 get the +84 country code
        if (phone.length() > 0 && phone.charAt(0) == '0') number = "+84" + number.substring(1);
        // After normalising, a number is accepted only if it starts with '+' and passes
        // isValidPhone, so a bare "84912..." is refused with an alert.
        if (!isValidPhone(number) || (number.charAt(0) != '+')) {
            alertBox = buildAlert("B\u1ea1n nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i ph\u1ea3i c\u00f3 m\u00e3 qu\u1ed1c gia b\u1eaft \u0111\u1ea7u b\u1eb1ng d\u1ea5u + (v\u00ed d\u1ee5 +84) ho\u1eb7c l\u00e0 s\u1ed1 0 (v\u00ed d\u1ee5: 098...)!\nH\u00e3y th\u1eed l\u1ea1i xem sao!");
            Display.getDisplay(instance).setCurrent(alertBox);
            return;
        }
        {
            String url = "sms://" + number;
            MessageConnection connection = null;
            try {
                TextMessage message;
                message = (TextMessage) (connection = (MessageConnection) Connector.open(url)).newMessage("text");
                // The same message object is reused for every part, with only its payload replaced
                // before each send.
                message.setAddress(url);
                // Long texts are sent in several messages of at most maxLength characters
                int maxLength = 465;
                // asciiMode 1 sends smaller parts than asciiMode 0.
                if (CalendarCanvas.asciiMode == 1) maxLength = 195;
                // A 465-character body is one part, 466 are two; an empty body still sends one.
                int parts = (body.length() - 1) / maxLength + 1;
                for (int part = 0; part < parts; ++part) {
                    String chunk;
                    // Each pass takes the first maxLength characters and keeps the rest; the final
                    // shorter remainder goes as is, e.g. 466 characters with maxLength 465 are
                    // sent as 465 then 1.
                    if (body.length() >= maxLength) {
                        chunk = body.substring(0, maxLength);
                        body = body.substring(maxLength);
                    } else chunk = body;
                    message.setPayloadText(chunk);
                    connection.send(message);
                }
            } catch (Throwable ex) {
                alertBox = buildAlert("Kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i \u0111\u1ec3 g\u1eedi tin nh\u1eafn!\nB\u1ea1n \u0111\u00e3 t\u1eeb ch\u1ed1i k\u1ebft n\u1ed1i ho\u1eb7c c\u00f3 th\u1ec3 do m\u1ea1ng ho\u1eb7c tin nh\u1eafn qu\u00e1 d\u00e0i v\u1edbi kh\u1ea3 n\u0103ng m\u1ea1ng v\u00e0/ ho\u1eb7c \u0111i\u1ec7n tho\u1ea1i c\u1ee7a B\u1ea1n!");
                Display.getDisplay(instance).setCurrent(alertBox);
            }
            // The number is remembered only after a successful close; if the close fails, an alert
            // replaces the earlier one and the number is not stored.
            if (connection != null) try {
                connection.close();
                phoneNumber = numberField.getString().trim();
                return;
            } catch (IOException ex) {
                alertBox = buildAlert("Kh\u00f4ng th\u1ec3 k\u1ebft th\u00fac cu\u1ed9c g\u1eedi tin nh\u1eafn!");
                Display.getDisplay(instance).setCurrent(alertBox);
                return;
            }
            // Reached only when Connector.open did not return a connection, so this alert replaces
            // the one set in the catch block.
            alertBox = buildAlert("Kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u01b0\u1ee3c do s\u00f3ng y\u1ebfu ho\u1eb7c thi\u1ebft b\u1ecb c\u1ee7a B\u1ea1n c\u00f3 l\u1ed7i!");
            Display.getDisplay(instance).setCurrent(alertBox);
            return;
        }
    }
}
