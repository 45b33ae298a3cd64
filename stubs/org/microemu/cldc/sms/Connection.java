/*
 * Server connections are kept by port in a static table. Send starts a thread that, after a
 * second, queues a copy in the target's inbox and wakes receive(). Receive blocks on the
 * connection's monitor until a message arrives or close() is called.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for MicroEmulator's sms:// protocol (microemu-jsr-120 ships one that does nothing, and this class shadows
 * it): a text message sent to sms://number:port reaches the connection opened on sms://:port in this JVM, whose
 * listener is called; the message arrives from sms://number, this phone being every number it sends to.
 */
public class Connection implements MessageConnection, ClosedConnection {
    private static final Hashtable servers = new Hashtable();
    private final Vector inbox = new Vector();
    private String port;
    private MessageListener listener;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        port = name.substring(name.lastIndexOf(':') + 1);
        if (name.startsWith("sms://:")) {
            servers.put(port, this);
        }
        return this;
    }

    public Message newMessage(String type) {
        // The type is ignored and a text message always comes back, whereas JSR-120 gives a binary
        // message for the binary type.
        return new Text();
    }

    public Message newMessage(String type, String address) {
        Message message = newMessage(type);
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        // Fixed at 1 whatever the payload length, whereas JSR-120 counts the segments the message
        // would need.
        return 1;
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress();
        int colon = address.lastIndexOf(':');
        final Connection server = (Connection) servers.get(address.substring(colon + 1));
        if (server != null) {
            final Text received = new Text();
            received.setAddress(address.substring(0, colon));
            received.setPayloadText(((TextMessage) message).getPayloadText());
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1000); // the network's delivery time: the sender goes on before the text arrives
                    } catch (InterruptedException e) {
                    }
                    synchronized (server) {
                        server.inbox.addElement(received);
                        server.notifyAll();
                    }
                    if (server.listener != null) {
                        server.listener.notifyIncomingMessage(server);
                    }
                }
            }.start();
        }
    }

    public synchronized Message receive() throws IOException {
        while (inbox.isEmpty()) {
            if (closed) {
                throw new InterruptedIOException("connection closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        Message message = (Message) inbox.elementAt(0);
        inbox.removeElementAt(0);
        return message;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public synchronized void close() {
        closed = true;
        if (servers.get(port) == this) {
            servers.remove(port);
        }
        notifyAll();
    }

    static final class Text implements TextMessage {
        private final Date timestamp = new Date();
        private String address;
        private String payload;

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

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }
}
