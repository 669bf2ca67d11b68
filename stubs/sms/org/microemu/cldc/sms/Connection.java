/*
 * Stand-in for the SMS device: the sms:// connection that MicroEmulator opens, in place of the
 * microemu-jsr-120 one, whose calls all return null. It must come before that jar on the class path.
 * A text sent to a port on which this same MIDlet listens ("sms://:port") is handed to that
 * listener's receive() a moment later, with the number it was sent to as its sender (the phone
 * texting itself).
 * Any other text is written to the run's output with its address.
 * A port that a connection already listens on cannot be opened again, as on a device (IOException).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** Listening connections by port. */
    private static final Map<String, Connection> LISTENERS = new HashMap<String, Connection>();

    /** Every text that left this device for another, as "address text", in order. */
    public static final List<String> SENT = new ArrayList<String>();

    private String address;
    private String port;
    private boolean closed;
    private final LinkedList<Message> inbox = new LinkedList<Message>();

    public javax.microedition.io.Connection open(String url) throws IOException {
        Connection c = new Connection();
        String rest = url.substring("sms://".length());
        int colon = rest.lastIndexOf(':');
        c.address = colon < 0 ? rest : rest.substring(0, colon);
        c.port = colon < 0 ? "" : rest.substring(colon + 1);
        if (c.address.length() == 0) {
            synchronized (LISTENERS) {
                if (LISTENERS.containsKey(c.port)) {
                    throw new IOException("port " + c.port + " is already in use");
                }
                LISTENERS.put(c.port, c);
            }
        }
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address.length() == 0 ? null : "sms://" + address + (port.length() == 0 ? "" : ":" + port));
    }

    /**
     * The type is ignored and a text message is always returned; JSR 120 throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type, String to) {
        Text m = new Text();
        m.address = to;
        return m;
    }

    /**
     * Always 1 here; JSR 120 counts the segments needed and gives 0 if there are too many.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        String to = message.getAddress();
        String text = ((TextMessage) message).getPayloadText();
        String number = to.substring("sms://".length());
        String toPort = "";
        int colon = number.lastIndexOf(':');
        if (colon >= 0) {
            toPort = number.substring(colon + 1);
            number = number.substring(0, colon);
        }
        Connection listener;
        synchronized (LISTENERS) {
            listener = toPort.length() == 0 ? null : LISTENERS.get(toPort);
        }
        if (listener != null) {
            Text m = new Text();
            m.address = "sms://" + number;
            m.payload = text;
            // it arrives a moment later, as over the network, not before send() has returned
            final Connection receiver = listener;
            final Message arriving = m;
            Thread network = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                    receiver.deliver(arriving);
                }
            };
            network.setDaemon(true);
            network.start();
        } else {
            synchronized (SENT) {
                SENT.add(to + " " + text);
            }
            System.out.println("SMS to " + to + ": " + text);
        }
    }

    private synchronized void deliver(Message m) {
        inbox.addLast(m);
        notifyAll();
    }

    public synchronized Message receive() throws IOException {
        while (inbox.isEmpty() && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        if (inbox.isEmpty()) {
            throw new InterruptedIOException("connection closed");
        }
        return inbox.removeFirst();
    }

    /**
     * Ignored here, so no listener is ever notified; JSR 120 notifies it as each message arrives.
     */
    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
        synchronized (LISTENERS) {
            if (LISTENERS.get(port) == this) {
                LISTENERS.remove(port);
            }
        }
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    private static final class Text implements TextMessage {
        String address;
        String payload;
        private final Date timestamp = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
