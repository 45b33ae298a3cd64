/*
 * Stand-in for the Xms chat server (the Ralnerex backend), which cannot be had here: one small server on this
 * machine's loopback that speaks what the client speaks -- the HTTP REST services (register/authorize, phone number
 * verification with the SMS text mirrored at /sms/1/getMessage.json, address book and Facebook discovery,
 * demographics, waiting message count, session merge), the XMS line socket (LineSession), the EPNS binary push socket
 * (EpnsSession), media downloads and the update JAD -- keeping users, access tokens, session hashes, phone numbers,
 * PINs, verification codes, contact lists, messages with their delivery state and groups in memory.
 * It listens on the ports of config-info.properties (or of the file given as first argument).
 * Start: java -cp target/classes:<dependencies> xmsserver.XmsServer [config file]
 * Console: users | text <to> <from> <words> | picture <to> <from> <image file> [caption] | drop <user> (closes its line
 * socket) | version <MIDlet-Version> | push <to> <type> [<contact> [k=v ...]] (a contact push about <contact>, e.g. 104
 * deleted, 105 blocked, 108 undeleted; 506 resyncs the contact list)
 */
package xmsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.InflaterInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class XmsServer {
    static final class User {
        final String id;
        final boolean device; // an EPNS client registration, not a person
        String name, firstName, lastName, phone, pin, pushDestination, pushType, protocol, os, capabilities;
        String pendingNumber, code, clientCode; // the number being verified and its codes
        final Map<String, String> contacts = new LinkedHashMap<>(); // contact id -> name in this user's phone book
        final List<Push> pending = new ArrayList<>(); // pushes not yet acknowledged
        LineSession line;
        long lastSeen;

        User(String id, boolean device) {
            this.id = id;
            this.device = device;
        }

        String name() {
            return name != null ? name : phone != null ? phone : id;
        }
    }

    static final class Push {
        final int type;
        final long time;
        final Map<String, String> params;
        boolean sent;

        Push(int type, long time, Map<String, String> params) {
            this.type = type;
            this.time = time;
            this.params = params;
        }
    }

    static final class Msg {
        final String from, to;
        int state; // 0 sent, 1 delivered, 2 read

        Msg(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    static final class Group {
        final String id, name, topic, conversation, creator;
        final List<String> members = new ArrayList<>();

        Group(String id, String name, String topic, String conversation, String creator) {
            this.id = id;
            this.name = name;
            this.topic = topic;
            this.conversation = conversation;
            this.creator = creator;
        }
    }

    static final class Token {
        final String full, clientId, p1, p2;
        String user;

        Token(String user, String clientId, String p1, String p2) {
            this.full = user + "|" + p1 + "|" + p2;
            this.user = user;
            this.clientId = clientId;
            this.p1 = p1;
            this.p2 = p2;
        }
    }

    /** An error in the client's form: errorId, errorCode, message and error parameters. */
    static final class Fail extends RuntimeException {
        final int id;
        final String code;
        final String[] parameters;

        Fail(int id, String code, String message, String... parameters) {
            super(message);
            this.id = id;
            this.code = code;
            this.parameters = parameters;
        }
    }

    static final Set<Integer> MESSAGES = new HashSet<>(Arrays.asList(200, 205, 210, 215));
    static final Set<Integer> NOTIFIED = new HashSet<>(Arrays.asList(100, 101, 200, 205, 210, 215, 507, 600, 601, 602));

    final Properties config;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String[]> credentials = new HashMap<>(); // "type key" -> {secret, user id}
    final Map<String, Token> tokens = new HashMap<>(), tokenIds = new HashMap<>(); // by whole token, by p1
    final Map<String, String> hashes = new HashMap<>(), sms = new HashMap<>(), appIds = new HashMap<>(); // session hash -> user, number -> SMS text, EPNS app id -> EPNS user
    final Map<String, Msg> messages = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Object[]> media = new HashMap<>(); // id -> {content type, file, thumbnail}
    final Map<String, EpnsSession> epns = new HashMap<>(); // EPNS user -> its connection
    final Map<String, Map<Integer, byte[]>> publishes = new HashMap<>(); // EPNS user -> unacknowledged PUBLISH payloads
    final SecureRandom random = new SecureRandom();
    private final List<HttpServer> https = new ArrayList<>();
    private final List<Closeable> sockets = new ArrayList<>();
    long lastTime;
    int publishId;
    volatile String jadVersion = System.getProperty("xmsserver.version");

    public XmsServer(Properties config) {
        this.config = config;
    }

    /** The client's own settings: the resource /config-info.properties. */
    public static Properties defaults() throws IOException {
        return load(XmsServer.class.getResourceAsStream("/config-info.properties"));
    }

    static Properties load(InputStream in) throws IOException {
        Properties p = new Properties();
        try (InputStream i = in) {
            p.load(i);
        }
        return p;
    }

    String cfg(String key) {
        return config.getProperty(key);
    }

    public synchronized void start() throws IOException {
        Set<Integer> ports = new TreeSet<>();
        for (String k : new String[] {"", ".id", ".uds", ".mds"}) {
            ports.add(URI.create(cfg("ralnerex.restfulservices" + k + ".url")).getPort());
        }
        for (int port : ports) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> thread(r, true)));
            http.start();
            https.add(http);
        }
        listen(Integer.parseInt(cfg("ralnerex.server.port")), s -> new LineSession(this, s));
        listen(Integer.parseInt(cfg("ralnerex.epns.port")), s -> new EpnsSession(this, s));
    }

    public synchronized void stop() {
        for (HttpServer http : https) {
            http.stop(0);
        }
        for (User u : users.values()) {
            if (u.line != null) {
                sockets.add(u.line.socket);
            }
        }
        for (EpnsSession s : epns.values()) {
            sockets.add(s.socket);
        }
        for (Closeable c : sockets) {
            close(c);
        }
    }

    private void listen(int port, Function<Socket, Runnable> session) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        sockets.add(server);
        thread(() -> {
            try {
                for (;;) {
                    thread(session.apply(server.accept()), true).start();
                }
            } catch (IOException closed) {
            }
        }, false).start();
    }

    static Thread thread(Runnable r, boolean daemon) {
        Thread t = new Thread(r);
        t.setDaemon(daemon);
        return t;
    }

    static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    static void log(String s) {
        System.out.println("[xms-server] " + s);
    }

    // ----------------------------------------------------------------------------------------------------- helpers

    String id(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static String hmac(String hexKey, byte[] data) {
        try {
            byte[] key = new byte[hexKey.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return hex(mac.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A map of the given key/value pairs, leaving out null values. */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put(kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** Parses "k=v<sep>k=v" with URL-encoded parts. */
    static Map<String, String> parse(Map<String, String> into, String s, String separator) {
        if (s != null) {
            for (String pair : s.split(separator)) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
                }
            }
        }
        return into;
    }

    /** "k=v;k=v;" with URL-encoded values, as the line socket and EPNS carry them. */
    static String pairs(Map<String, String> m) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            s.append(e.getKey()).append('=').append(enc(e.getValue())).append(';');
        }
        return s.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static String last8(String number) {
        String d = number.replaceAll("[^0-9]", "");
        return d.length() > 8 ? d.substring(d.length() - 8) : d;
    }

    User byPhone(String number) {
        for (User u : users.values()) {
            if (u.phone != null && last8(number).length() >= 6 && last8(u.phone).equals(last8(number))) {
                return u;
            }
        }
        return null;
    }

    /** A user by id, PIN, phone number or name. */
    User find(String ref) {
        for (User u : users.values()) {
            if (ref.equals(u.id) || ref.equalsIgnoreCase(u.pin) || ref.equals(u.phone) || ref.equalsIgnoreCase(u.name)) {
                return u;
            }
        }
        return null;
    }

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw new Fail(404, "USER_NOT_FOUND", "No such user: " + id);
        }
        return u;
    }

    Group group(String id, User member) {
        Group g = groups.get(id);
        if (g == null || !g.members.contains(member.id)) {
            throw new Fail(404, "GROUP_NOT_FOUND", "No such group: " + id);
        }
        return g;
    }

    User newUser(boolean device) {
        User u = new User(Long.toString(random.nextLong() & Long.MAX_VALUE, 36), device);
        users.put(u.id, u);
        return u;
    }

    /** The token that signed the challenge text d as SecurityUtils.signRequest does, or null. */
    Token verify(String d, String response, String clientId) {
        try {
            String s = new String(Base64.getDecoder().decode(response), "UTF-8");
            int t = s.indexOf("&token="), v = s.lastIndexOf("&v=1.0&sig=");
            Token token = t < 0 || v < t ? null : tokenIds.get(s.substring(t + 7, v));
            if (token == null || d == null || !token.clientId.equals(clientId)) {
                return null;
            }
            String u = "clientid=" + clientId + "&" + d + "&token=" + token.p1 + "&v=1.0";
            return s.equals(u + "&sig=" + hmac(token.p2, u.replace("&", "").getBytes("UTF-8"))) ? token : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------- pushes, state

    /** Queues a push for the user: written to its line socket, or announced on EPNS while it is offline. */
    synchronized void push(User to, int type, Map<String, String> params) {
        Push p = new Push(type, lastTime = Math.max(System.currentTimeMillis(), lastTime + 1), params);
        to.pending.add(p);
        if (to.line != null) {
            to.line.send(p);
        } else {
            publish(to, p);
        }
    }

    private void publish(User to, Push p) {
        EpnsSession s = epns.get(appIds.get(to.pushDestination));
        if (s != null && "EPNS".equals(to.pushType) && NOTIFIED.contains(p.type)) {
            StringBuilder body = new StringBuilder("e_type=" + p.type + ";");
            for (Map.Entry<String, String> e : p.params.entrySet()) {
                String k = e.getKey();
                body.append(k.equals("from") ? "e_user" : k.equals("contact_request") ? "e_contactreq" : "e_" + k);
                body.append('=').append(enc(e.getValue())).append(';');
            }
            s.publish(Base64.getDecoder().decode(to.pushDestination), enc(body.toString()).getBytes());
        }
    }

    /** ack e_msgseq: every push sent up to that time is received; a received message is delivered (202). */
    synchronized void ack(User u, long seq) {
        for (Push p : new ArrayList<>(u.pending)) {
            if (p.sent && p.time <= seq) {
                u.pending.remove(p);
                String id = p.params.get("msgid");
                Msg m = messages.get(id);
                if (MESSAGES.contains(p.type) && m != null && m.state == 0) {
                    m.state = 1;
                    push(user(m.from), 202, map("msgid", id, "from", m.to, "timestamp", now()));
                }
            }
        }
    }

    /** Stores a message to a user or a group and pushes it: type 200/210, in a group 205/215. */
    synchronized void deliver(User from, String to, String msgid, int type, Map<String, String> params) {
        Group g = groups.get(to);
        User u = g == null ? user(to) : null;
        if (messages.containsKey(msgid)) {
            return; // sent again after a reconnect
        }
        messages.put(msgid, new Msg(from.id, to));
        params.putAll(map("msgid", msgid, "timestamp", now(), "name", from.name(), "read", "0", "from", to));
        if (u != null) {
            params.put("from", from.id);
            push(u, type, params);
            return;
        }
        params.putAll(map("originalsender", from.id, "conversationid", g.conversation));
        for (String m : g.members) {
            if (!m.equals(from.id)) {
                push(users.get(m), type + 5, params);
            }
        }
    }

    /** The contact push parameters of o as the viewer sees it. */
    Map<String, String> contact(User viewer, User o, String cid) {
        String bookName = viewer.contacts.get(o.id);
        return map("uid", o.id, "name", bookName == null || bookName.isEmpty() ? o.name() : bookName, "registered_name",
                o.name(), "phone", o.phone, "type", "USER", "cid", cid);
    }

    static Map<String, String> contact(Group g, String cid) {
        return map("uid", g.id, "name", g.name, "type", "GROUP", "cid", cid);
    }

    /** Makes o a contact of me (and me of o), announced with type 100. */
    void befriend(User me, User o, String bookName, String cid) {
        me.contacts.put(o.id, bookName != null ? bookName : me.contacts.getOrDefault(o.id, ""));
        push(me, 100, contact(me, o, cid));
        if (o.contacts.putIfAbsent(me.id, "") == null) {
            push(o, 100, contact(o, me, null));
        }
    }

    /** Tells a member about a group: the group contact (100) and its conversation (600). */
    void join(Group g, User u, String cid, User by) {
        push(u, 100, contact(g, cid));
        push(u, 600, map("from", g.id, "topic", g.topic != null ? g.topic : g.name, "groupname", g.name, "originalsender",
                by.id, "name", by.name(), "conversationid", g.conversation, "participants", String.join(",", g.members),
                "timestamp", now(), "cid", cid));
    }

    synchronized void closed(LineSession s) {
        User u = s.user;
        if (u != null && u.line == s) {
            u.line = null;
            u.lastSeen = System.currentTimeMillis();
            for (Push p : u.pending) {
                p.sent = false;
            }
        }
    }

    /** The account of old becomes part of me (mergeSessions.json). */
    private void merge(User old, User me) {
        for (String[] c : credentials.values()) {
            c[1] = c[1].equals(old.id) ? me.id : c[1];
        }
        for (Token t : tokens.values()) {
            t.user = t.user.equals(old.id) ? me.id : t.user;
        }
        hashes.replaceAll((h, u) -> u.equals(old.id) ? me.id : u);
        for (User u : users.values()) {
            if (u.contacts.containsKey(old.id)) {
                u.contacts.put(me.id, u.contacts.remove(old.id));
            }
        }
        for (Group g : groups.values()) {
            g.members.replaceAll(m -> m.equals(old.id) ? me.id : m);
        }
        old.contacts.forEach(me.contacts::putIfAbsent);
        me.contacts.remove(me.id);
        me.phone = me.phone != null ? me.phone : old.phone;
        me.pending.addAll(old.pending);
        users.remove(old.id);
        if (old.line != null) {
            close(old.line.socket);
        }
    }

    // ---------------------------------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.equals("/xms.jad")) {
                String jad = new String(readAll(new FileInputStream(System.getProperty("xmsserver.jad", "xms.jad"))), "UTF-8");
                send(x, 200, "text/vnd.sun.j2me.app-descriptor",
                        jadVersion == null ? jad : jad.replaceFirst("MIDlet-Version:.*", "MIDlet-Version: " + jadVersion));
            } else if (path.startsWith("/media/")) {
                media(x, path);
            } else {
                Map<String, String> p = parse(new HashMap<>(), x.getRequestURI().getRawQuery(), "&");
                InputStream body = x.getRequestBody();
                if ("deflate".equals(x.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new InflaterInputStream(body);
                }
                parse(p, new String(readAll(body), "UTF-8"), "&");
                JSONObject reply;
                try {
                    synchronized (this) {
                        reply = rest(path.replaceFirst("^/(api|sms)/[^/]+/", "").replaceFirst("^/", ""), p, x.getRequestMethod());
                    }
                } catch (Fail f) {
                    JSONObject parameters = new JSONObject().put("errorId", f.id);
                    for (int i = 0; i + 1 < f.parameters.length; i += 2) {
                        parameters.put(f.parameters[i], f.parameters[i + 1]);
                    }
                    reply = new JSONObject().put("errorCode", f.code).put("errorType", "XMS").put("errorId", f.id)
                            .put("errorMessage", f.getMessage()).put("errorParameters", parameters);
                }
                if (reply == null) {
                    send(x, 404, "text/plain", "Not found");
                } else {
                    send(x, 200, "application/json", reply.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    /** The REST services, by name (the path after /api/{version}/, /sms/{version}/ or /). */
    private JSONObject rest(String name, Map<String, String> p, String method) throws Exception {
        JSONObject ok = new JSONObject().put("result", "OK");
        Token token = tokens.get(p.get("access_token"));
        User me = token == null ? null : users.get(token.user);
        String type = name.substring(name.indexOf('/') + 1, name.length() - 5);
        if (name.equals("check.json")) {
            return ok.put("server", URI.create(cfg("ralnerex.restfulservices.url")).getHost() + ":" + cfg("ralnerex.server.port"));
        }
        if (name.startsWith("register/") || name.startsWith("authorize/")) {
            String clientId = p.get("client_id");
            if (!(clientId.equals(cfg("ralnerex.client.id")) && p.get("client_secret").equals(cfg("ralnerex.client.secret"))
                    || clientId.equals(cfg("ralnerex.epns.client.id")) && p.get("client_secret").equals(cfg("ralnerex.epns.client.secret")))) {
                throw new Fail(101, "INVALID_CLIENT", "Unknown client");
            }
            String[] cred = credentials.get(type + " " + p.get("key"));
            boolean generated = type.equals("client-generated");
            if (name.startsWith("authorize/")) {
                if (cred == null || generated && !cred[0].equals(p.get("secret"))) {
                    throw new Fail(108, "AUTHORIZATION_FAILED", "Unknown credentials");
                }
                cred[0] = p.get("secret"); // a Facebook or Google token is new at each login
                byte[] tokenId = new byte[32];
                random.nextBytes(tokenId);
                Token t = new Token(cred[1], clientId, b64(tokenId), id(20));
                tokens.put(t.full, t);
                tokenIds.put(t.p1, t);
                return new JSONObject().put("access_token", t.full).put("expires_in", "2592000");
            }
            if (cred != null && !(me != null && cred[1].equals(me.id) || generated && cred[0].equals(p.get("secret")))) {
                throw new Fail(112, "CREDENTIAL_IN_USE", "The credential belongs to another account");
            }
            // a credential registered with an access token joins that account
            String userId = cred != null ? cred[1] : (me != null ? me : newUser(clientId.equals(cfg("ralnerex.epns.client.id")))).id;
            credentials.put(type + " " + p.get("key"), new String[] {p.get("secret"), userId});
            log("registered " + type + " credential of user " + userId);
            return new JSONObject().put("userId", userId);
        }
        if (name.equals("getMessage.json")) {
            String text = sms.get(p.get("telephoneNumber"));
            return text == null ? ok : ok.put("message", text);
        }
        if (me == null) {
            throw new Fail(109, "INVALID_TOKEN", "Invalid access token");
        }
        String number = p.get("telephoneNumber");
        if (name.startsWith("telephoneNumber/") && number != null && !number.matches("\\+[1-9][0-9]{5,14}")) {
            throw new Fail(317, "INVALID_PHONE_NUMBER", "Invalid phone number: " + number, "example_phone_number", "+4915123456789");
        }
        switch (name) {
            case "telephoneNumber/requestVerificationCode.json":
            case "telephoneNumber/requestClientVerificationCode.json":
                if (number.equals(me.phone)) {
                    throw new Fail(319, "ALREADY_REGISTERED", "The number is already verified");
                }
                if (byPhone(number) != null && !"true".equals(p.get("force"))) { // a reinstall? force=true takes the number over
                    throw new Fail(320, "CONFIRM_PURGE", "The number belongs to another account");
                }
                me.pendingNumber = number;
                if (name.contains("Client")) {
                    return ok.put("code", me.clientCode = id(8));
                }
                me.code = String.valueOf(100000 + random.nextInt(900000));
                sms.put(number, "Your Xms code: " + me.code + " (valid for 5 minutes)");
                log("verification code for " + number + ": " + me.code);
                return ok;
            case "telephoneNumber/verify.json": {
                String code = String.valueOf(p.get("verificationCode"));
                if (!number.equals(me.pendingNumber) || !(code.equals(me.code)
                        || me.clientCode != null && code.equalsIgnoreCase(hmac(token.p2, me.clientCode.getBytes("UTF-8"))))) {
                    throw new Fail(313, "WRONG_VERIFICATION_CODE", "Wrong verification code");
                }
                for (User u : users.values()) {
                    u.phone = number.equals(u.phone) ? null : u.phone; // the number moves to its new owner
                }
                me.phone = number;
                me.pendingNumber = me.code = me.clientCode = null;
                log("user " + me.id + " verified " + number);
                return ok;
            }
            case "telephoneNumber/directVerification.json":
                if (!number.equals(me.phone)) {
                    throw new Fail(342, "DIRECT_VERIFICATION_FAILED", "The number can't be verified directly");
                }
                return ok;
            case "telephoneNumber/verifiedNumbers.json":
                return ok.put("tel", new JSONArray(me.phone == null ? Collections.emptyList() : Collections.singletonList(me.phone)));
            case "me/demographics.json":
                if (method.equals("POST")) {
                    me.firstName = p.get("first_name");
                    me.lastName = p.get("last_name");
                    me.name = p.get("name");
                    return ok;
                }
                me.pin = me.pin != null ? me.pin : String.valueOf(10000000 + random.nextInt(90000000)); // digits: the Add field is numeric
                return ok.put("pin", me.pin).put("first_name", me.firstName).put("last_name", me.lastName).put("name", me.name)
                        .put("telephoneNumber", me.phone);
            case "waitingMessageCount.json": {
                User u = users.getOrDefault(hashes.get(p.get("clientSessionHash")), me);
                JSONObject unsent = new JSONObject(), unacked = new JSONObject();
                for (Push push : u.pending) {
                    JSONObject counts = push.sent ? unacked : unsent;
                    counts.put(String.valueOf(push.type), String.valueOf(Integer.parseInt(counts.optString(String.valueOf(push.type), "0")) + 1));
                }
                return ok.put("messageCount", new JSONObject().put("unsent", unsent).put("unacked", unacked));
            }
            case "mergeSessions.json": {
                Token old = tokens.get(p.get("oldAccountToken"));
                if (old == null) {
                    throw new Fail(108, "AUTHORIZATION_FAILED", "Unknown old account token");
                }
                if (!old.user.equals(me.id)) {
                    merge(users.get(old.user), me);
                }
                push(me, 303, map("result", "OK"));
                return ok;
            }
            case "addressBook/upload.json": {
                me.name = me.name != null ? me.name : p.get("name");
                NodeList cards = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(p.get("xmlAddressBook")))).getElementsByTagName("vcard");
                int added = 0;
                for (int i = 0; i < cards.getLength(); i++) {
                    NodeList fn = ((Element) cards.item(i)).getElementsByTagName("fn"), uris = ((Element) cards.item(i)).getElementsByTagName("uri");
                    for (int j = 0; j < uris.getLength(); j++) {
                        User o = byPhone(uris.item(j).getTextContent().trim());
                        if (o != null && o != me) {
                            added += me.contacts.containsKey(o.id) ? 0 : 1;
                            befriend(me, o, fn.getLength() > 0 ? fn.item(0).getTextContent().trim() : null, p.get("cid"));
                        }
                    }
                }
                push(me, 301, map("cid", p.get("cid"), "source_network", "tel", "added_to_user", String.valueOf(added)));
                return ok.put("message", added + " contacts found");
            }
            case "facebook/upload.json":
            case "google/upload.json": {
                // no friend lists of those networks here: whoever signed in with Facebook on this server is a Facebook friend
                int added = 0;
                for (Map.Entry<String, String[]> c : credentials.entrySet()) {
                    User o = name.startsWith("facebook") && c.getKey().startsWith("facebook ") ? users.get(c.getValue()[1]) : null;
                    if (o != null && o != me && !me.contacts.containsKey(o.id)) {
                        added++;
                        befriend(me, o, null, null);
                    }
                }
                push(me, 301, map("cid", p.get("cid"), "source_network", name.startsWith("facebook") ? "fb" : "google", "added_to_user", String.valueOf(added)));
                return ok;
            }
            default:
                return null;
        }
    }

    /** GET (from a byte offset with Range: bytes=N-, answered 206) and HEAD of /media/download/ID and /media/thumb/ID. */
    private synchronized void media(HttpExchange x, String path) throws IOException {
        Object[] m = media.get(path.substring(path.lastIndexOf('/') + 1));
        if (m == null) {
            send(x, 404, "text/plain", "Not found");
            return;
        }
        boolean thumb = path.startsWith("/media/thumb/");
        byte[] data = (byte[]) m[thumb ? 2 : 1];
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=[0-9]+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > data.length) {
            send(x, 200, "application/json", new JSONObject().put("errorCode", "INVALID_RANGE").put("errorType", "XMS").put("errorId", 412)
                    .put("errorParameters", new JSONObject().put("errorId", 412).put("paramName", "Range")).toString());
            return;
        }
        x.getResponseHeaders().set("Content-Type", thumb ? "image/jpeg" : (String) m[0]);
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            x.sendResponseHeaders(200, -1);
        } else {
            if (from > 0) {
                x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            x.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
            x.getResponseBody().write(data, from, data.length - from);
        }
        x.close();
    }

    // ------------------------------------------------------------------------------------------------------- console

    public synchronized String command(String line) throws IOException {
        String[] w = line.trim().split("\\s+", 4);
        if (w[0].equals("users")) {
            StringBuilder s = new StringBuilder();
            for (User u : users.values()) {
                if (!u.device) {
                    s.append(String.format("user %s  name=%s phone=%s pin=%s push=%s %s%n", u.id, u.name(), u.phone, u.pin, u.pushType, u.line != null ? "online" : "offline"));
                }
            }
            for (Group g : groups.values()) {
                s.append(String.format("group %s  name=%s members=%s%n", g.id, g.name, g.members));
            }
            return s.toString();
        }
        if (w[0].equals("drop") && w.length > 1 && find(w[1]) != null && find(w[1]).line != null) {
            close(find(w[1]).line.socket);
            return "line of " + w[1] + " dropped";
        }
        if (w[0].equals("version") && w.length > 1) {
            jadVersion = w[1];
            return "/xms.jad now offers MIDlet-Version " + jadVersion;
        }
        if (w[0].equals("push") && w.length > 2 && find(w[1]) != null && w[2].matches("[0-9]+")) {
            // push <to> <type> [<contact> [k=v ...]]: a contact push (100-108, 300) about <contact> as <to> sees it, or e.g. 506 (resync)
            User to = find(w[1]), o = w.length > 3 ? find(w[3].split("\\s+")[0]) : null;
            int type = Integer.parseInt(w[2]);
            Map<String, String> params = o != null ? contact(to, o, null) : new LinkedHashMap<>();
            parse(params, w.length > 3 ? w[3].replaceFirst("^\\S+\\s*", "") : null, "\\s+");
            if (o != null && (type == 100 || type == 108)) {
                to.contacts.putIfAbsent(o.id, "");
            } else if (o != null && type == 104) {
                to.contacts.remove(o.id);
            }
            push(to, type, params);
            return "push " + type + " sent to " + to.id;
        }
        if ((w[0].equals("text") || w[0].equals("picture")) && w.length == 4) {
            Group g = groups.get(w[1]);
            for (Group each : groups.values()) {
                g = g == null && w[1].equalsIgnoreCase(each.name) ? each : g;
            }
            User to = g == null ? find(w[1]) : null, from = find(w[2]);
            if (g == null && to == null) {
                return "no user or group " + w[1];
            }
            if (from == null) {
                from = newUser(false);
                from.name = w[2];
            }
            if (w[0].equals("text")) {
                deliver(from, g != null ? g.id : to.id, id(8), 200, map("message", w[3]));
                return "text sent";
            }
            String[] file = w[3].split("\\s+", 2);
            byte[] data = readAll(new FileInputStream(file[0]));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            double scale = Math.min(1, 96.0 / Math.max(image.getWidth(), image.getHeight()));
            BufferedImage small = new BufferedImage((int) Math.max(1, image.getWidth() * scale), (int) Math.max(1, image.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = small.createGraphics();
            g2.drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
            g2.dispose();
            ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", thumbnail);
            String id = id(8), type = URLConnection.guessContentTypeFromName(file[0]);
            media.put(id, new Object[] {type, data, thumbnail.toByteArray()});
            deliver(from, g != null ? g.id : to.id, id(8), 210, map("message", file.length > 1 ? file[1] : "", "url",
                    cfg("ralnerex.restfulservices.mds.url") + "/media/download/" + id, "contenttype", type, "filesize", String.valueOf(data.length)));
            return "picture sent";
        }
        return "commands: users | text <to> <from> <words> | picture <to> <from> <image file> [caption] | drop <user> | version <MIDlet-Version> | push <to> <type> [<contact> [k=v ...]]";
    }

    public static void main(String[] args) throws Exception {
        XmsServer server = new XmsServer(args.length > 0 ? load(new FileInputStream(args[0])) : defaults());
        server.start();
        log("HTTP " + server.cfg("ralnerex.restfulservices.url") + ", line socket port " + server.cfg("ralnerex.server.port")
                + ", EPNS port " + server.cfg("ralnerex.epns.port") + "; " + server.command("help"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            try {
                if (line.trim().length() > 0) {
                    System.out.println(server.command(line));
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }
}
