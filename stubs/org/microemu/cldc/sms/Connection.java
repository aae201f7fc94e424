/*
 * Stand-in for the phone's SMS network (not the phone's real messaging stack). MicroEmulator opens
 * org.microemu.cldc.<protocol>.Connection for Connector.open("sms://..."); this class takes the place of
 * the no-op handler of microemu-jsr-120. Each sent text message is appended as one line
 * "address<TAB>text" to the file named by the system property sms.outbox (default sms-outbox.txt in the
 * working folder) and printed.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException("only text messages: " + type);
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    /**
     * This stub always returns 1, whatever the length. In JSR-120 a long text can need several
     * segments, and 0 means the message cannot be sent.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("this stand-in receives no messages");
    }

    public void send(Message message) throws IOException {
        String line = message.getAddress() + "\t" + ((TextMessage) message).getPayloadText();
        synchronized (Connection.class) {
            Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
            try {
                out.write(line + "\n");
            } finally {
                out.close();
            }
        }
        System.out.println("SMS " + line);
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text = "";
        private final Date timestamp = new Date();

        public String getAddress() { return address; }
        public void setAddress(String to) { address = to; }
        public Date getTimestamp() { return timestamp; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String data) { text = data; }
    }
}
