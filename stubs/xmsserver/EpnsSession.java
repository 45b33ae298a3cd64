/*
 * Part of the Xms chat server stand-in (see XmsServer): one connection of the EPNS binary push socket. Packets are
 * one byte type<<4|dup<<3, an MQTT-style remaining length and the payload. Connect (1) -> challenge (2) -> response
 * (3, signed with the EPNS access token) -> connect response (4); client id (5) -> application registration id (7);
 * publish (8) -> ack (9); keep-alive ping (1) -> interval (11).
 */
package xmsserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads packets in a loop and handles each while holding the server's lock, so the shared maps on
 * XmsServer change one packet at a time. After a valid challenge response the session replaces any
 * earlier session of the same user in server.epns, closing its socket, and resends every publish
 * that user has not yet acknowledged; publish ids wrap at 16 bits. On disconnect it removes itself
 * from server.epns only while it is still the session mapped to its user.
 */
final class EpnsSession implements Runnable {
    private final XmsServer server;
    final Socket socket;
    private String challenge, user; // the EPNS client's user, once connected

    EpnsSession(XmsServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            for (;;) {
                int type = in.readUnsignedByte() >> 4, length = 0;
                for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                    length |= ((b = in.readUnsignedByte()) & 0x7f) << shift;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                synchronized (server) {
                    handle(type, ByteBuffer.wrap(body));
                }
            }
        } catch (IOException closed) {
        } finally {
            synchronized (server) {
                server.epns.remove(user, this);
            }
            XmsServer.close(socket);
        }
    }

    private void handle(int type, ByteBuffer body) throws IOException {
        switch (type) {
            case 1:
                if (user == null) {
                    challenge = "nonce=" + server.id(8) + "&time=" + XmsServer.now();
                    send(2, 0, XmsServer.b64(challenge.getBytes("UTF-8")).getBytes("UTF-8"));
                } else {
                    send(11, 0, new byte[] {120}); // next keep-alive in 120 s
                }
                break;
            case 3: {
                byte[] response = new byte[body.remaining() - 36], tokenId = new byte[32];
                body.get(response);
                String clientId = String.valueOf(body.getInt());
                body.get(tokenId);
                XmsServer.Token token = server.verify(challenge, new String(response, "UTF-8"), clientId);
                if (token == null || !token.p1.equals(XmsServer.b64(tokenId))) {
                    send(4, 0, ByteBuffer.allocate(7).put((byte) 1).array()); // return code 1: authorize again
                    break;
                }
                user = token.user;
                EpnsSession old = server.epns.put(user, this);
                if (old != null && old != this) {
                    XmsServer.close(old.socket);
                }
                byte[] host = InetAddress.getByName(server.cfg("ralnerex.epns.server")).getAddress();
                send(4, 0, ByteBuffer.allocate(7).put((byte) 0).put(host).putShort((short) 0).array());
                for (byte[] payload : publishes().values()) {
                    send(8, 1, payload); // not acknowledged before: sent again, marked duplicate
                }
                break;
            }
            case 5: {
                boolean app = user != null && String.valueOf(body.getInt()).equals(server.cfg("ralnerex.client.id"));
                byte[] id = new byte[32];
                server.random.nextBytes(id);
                if (app) {
                    server.appIds.put(XmsServer.b64(id), user);
                }
                send(7, 0, app ? ByteBuffer.allocate(33).put((byte) 0).put(id).array() : new byte[] {1});
                break;
            }
            case 9:
                publishes().remove(body.getShort() & 0xffff);
                break;
            default:
                break;
        }
    }

    private Map<Integer, byte[]> publishes() {
        return server.publishes.computeIfAbsent(user, u -> new HashMap<>());
    }

    /** PUBLISH: message id, the application registration id, the URL-encoded message text. */
    void publish(byte[] appId, byte[] text) {
        int id = server.publishId = (server.publishId + 1) & 0xffff;
        byte[] payload = ByteBuffer.allocate(34 + text.length).putShort((short) id).put(appId).put(text).array();
        publishes().put(id, payload);
        send(8, 0, payload);
    }

    /** Writes one packet in one write: the client reads the length with available(). */
    private void send(int type, int dup, byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(type << 4 | dup << 3);
        int n = payload.length;
        do {
            b.write((n & 0x7f) | (n > 0x7f ? 0x80 : 0));
            n >>= 7;
        } while (n > 0);
        b.write(payload, 0, payload.length);
        try {
            socket.getOutputStream().write(b.toByteArray());
            socket.getOutputStream().flush();
        } catch (IOException e) {
            XmsServer.close(socket);
        }
    }
}
