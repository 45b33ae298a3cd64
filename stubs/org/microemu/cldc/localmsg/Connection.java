package org.microemu.cldc.localmsg;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the Nokia S40 localmsg:// protocol, plugged into MicroEmulator's Connector. localmsg://:name opens a
 * server on a loopback port and records the port in java.io.tmpdir/s40-localmsg/name, so that localmsg://name reaches
 * it from any process on this machine; each send is one message. localmsg://nokia.phone-status answers the phone
 * status queries (protocol version, SIM, network, wifi, network type, battery) itself, with fixed values.
 */
public class Connection implements ClosedConnection {
    private static final File REGISTRY = new File(System.getProperty("java.io.tmpdir"), "s40-localmsg");

    public javax.microedition.io.Connection open(String url) throws IOException {
        String name = url.substring("localmsg://".length());
        if (name.equals("nokia.phone-status")) {
            return new PhoneStatus();
        }
        if (name.startsWith(":")) {
            return new Server(new File(REGISTRY, name.substring(1)));
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(new File(REGISTRY, name)));
            int port = in.readInt();
            in.close();
            return new Channel(new Socket(InetAddress.getByName(null), port));
        } catch (IOException e) {
            throw new ConnectionNotFoundException("no localmsg server " + name);
        }
    }

    static final class Server implements LocalMessageProtocolServerConnection {
        private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName(null));
        private final File entry;

        Server(File entry) throws IOException {
            this.entry = entry;
            REGISTRY.mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(entry));
            out.writeInt(socket.getLocalPort());
            out.close();
        }

        public LocalMessageProtocolConnection acceptAndOpen() throws IOException {
            return new Channel(socket.accept());
        }

        public void close() throws IOException {
            socket.close();
            entry.delete();
        }
    }

    static final class Channel implements LocalMessageProtocolConnection {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;

        Channel(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized void send(byte[] message, int offset, int length) throws IOException {
            out.writeInt(length);
            out.write(message, offset, length);
            out.flush();
        }

        public int receive(byte[] buffer) throws IOException {
            int length = in.readInt(), n = Math.min(length, buffer.length);
            in.readFully(buffer, 0, n);
            in.skipBytes(length - n);
            return n;
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    static final class PhoneStatus implements LocalMessageProtocolConnection {
        // subscription, type tag, value: a phone with its SIM ready, at home on 3G, on wifi, fully charged
        private static final String[] STATUS = {"sim_status", "10", "SimReady", "network_status", "10", "Home",
                "wifi_status", "1", "true", "wifi_signal_strength", "10", "Strong", "wifi_signal_strength", "2", "4",
                "network_type", "10", "3G", "battery", "2", "100"};
        private byte[] reply;

        public void send(byte[] message, int offset, int length) throws IOException {
            DataDecoder request = new DataDecoder("Conv-BEB", message, offset, length);
            DataEncoder answer = new DataEncoder("Conv-BEB");
            request.getStart(14);
            String name = request.getString(13);
            answer.putStart(14, "event");
            answer.put(13, "name", name);
            if (name.equals("Common")) {
                answer.putStart(14, "message");
                answer.put(13, "name", "ProtocolVersion");
                answer.put(10, "version", "1.0");
                answer.putEnd(14, "message");
            } else {
                answer.put(10, "status", "OK");
                answer.putStart(15, "subscriptions");
                request.getStart(15);
                while (request.listHasMoreItems()) {
                    String item = request.getName();
                    request.getString(10);
                    answer.putStart(14, item);
                    for (int i = 0; i < STATUS.length; i += 3) {
                        if (STATUS[i].equals(item)) {
                            answer.put(Integer.parseInt(STATUS[i + 1]), item, STATUS[i + 2]);
                        }
                    }
                    answer.putEnd(14, item);
                }
                answer.putEnd(15, "subscriptions");
            }
            answer.putEnd(14, "event");
            reply = answer.getData();
        }

        public int receive(byte[] buffer) throws IOException {
            if (reply == null) {
                throw new IOException("no request sent");
            }
            int n = Math.min(reply.length, buffer.length);
            System.arraycopy(reply, 0, buffer, 0, n);
            reply = null;
            return n;
        }

        public void close() {
        }
    }
}
