/*
 * Part of the Xms chat server stand-in (see XmsServer): one connection of the XMS line socket. The client sends one
 * action a line, "k=v;k=v;" with URL-encoded values; the server answers "#e_cid=..;e_result=OK;.." and pushes
 * "type:time:account:network:k=v;..". Login is handshake (challenge) then challenge_response_bind (signed with the
 * client's access token as SecurityUtils.signRequest does).
 */
package xmsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xmsserver.XmsServer.Fail;
import xmsserver.XmsServer.Group;
import xmsserver.XmsServer.Msg;
import xmsserver.XmsServer.Push;
import xmsserver.XmsServer.User;

import static xmsserver.XmsServer.map;
import static xmsserver.XmsServer.now;

/**
 * Reads one action per line and handles each inside a lock on the server, so the users, groups,
 * messages and pending pushes on XmsServer are read and changed by one action at a time. Until
 * challenge_response_bind succeeds, every action but handshake fails with NOT_AUTHENTICATED;
 * binding then makes this session the user's line, closing any earlier one, and resends the user's
 * pending pushes. Each action answers with one "#" result line echoing e_cid and may then push
 * further lines to this user or to others; a Fail becomes an XMS error line with its code and id,
 * and any other exception becomes SERVER_ERROR. Writes are synchronized on the session so that a
 * result line and a push written from another thread do not interleave.
 */
final class LineSession implements Runnable {
    private final XmsServer server;
    final Socket socket;
    private String challenge;
    User user;

    LineSession(XmsServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.length() > 0) {
                    handle(XmsServer.parse(new LinkedHashMap<>(), line, ";"));
                }
            }
        } catch (IOException closed) {
        } finally {
            server.closed(this);
            XmsServer.close(socket);
        }
    }

    private synchronized void write(String line) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            XmsServer.close(socket);
        }
    }

    void send(Push p) {
        p.sent = true;
        write(p.type + ":" + p.time + ":" + XmsServer.enc(user.id) + ":xms:" + XmsServer.pairs(p.params));
    }

    private void result(Map<String, String> action, String... kv) {
        Map<String, String> r = map("e_cid", action.get("e_cid"), "e_result", "OK");
        r.putAll(map(kv));
        write("#" + XmsServer.pairs(r));
    }

    private void handle(Map<String, String> a) {
        synchronized (server) {
            String action = String.valueOf(a.get("e_action"));
            try {
                if (user == null && !action.equals("handshake") && !action.equals("challenge_response_bind")) {
                    throw new Fail(109, "NOT_AUTHENTICATED", "Log in first");
                }
                switch (action) {
                    case "handshake":
                        challenge = "nonce=" + server.id(8) + "&time=" + now();
                        result(a, "e_challenge", Base64.getEncoder().encodeToString(challenge.getBytes("UTF-8")), "e_time", now(),
                                "e_streamcompression", "0");
                        break;
                    case "challenge_response_bind":
                        XmsServer.Token token = server.verify(challenge, a.get("e_response"), a.get("e_clientid"));
                        if (token == null) {
                            throw new Fail(109, "INVALID_TOKEN", "The response does not match the access token");
                        }
                        user = server.users.get(token.user);
                        // fall through: bound as with bind
                    case "bind":
                        bind(a);
                        break;
                    case "ping":
                        result(a);
                        break;
                    case "push_settings":
                        user.pushDestination = "".equals(a.get("e_pushdestination")) ? null : a.get("e_pushdestination");
                        user.pushType = a.get("e_pushtype");
                        result(a);
                        break;
                    case "ack":
                        result(a);
                        server.ack(user, Long.parseLong(a.get("e_msgseq")));
                        break;
                    case "send_message":
                        server.deliver(user, a.get("e_user"), a.get("e_msgid"), 200, map("message", a.get("e_message")));
                        result(a, "e_msgid", a.get("e_msgid"), "e_timestamp", now());
                        break;
                    case "read_message": {
                        Map<String, List<String>> bySender = new LinkedHashMap<>();
                        for (String id : String.valueOf(a.getOrDefault("e_msgids", a.get("e_msgid"))).split(",")) {
                            Msg m = server.messages.get(id);
                            Group g = m == null ? null : server.groups.get(m.to);
                            if (m != null && m.state < 2 && (m.to.equals(user.id) || g != null && g.members.contains(user.id))) {
                                m.state = 2;
                                bySender.computeIfAbsent(m.from, k -> new ArrayList<>()).add(id);
                            }
                        }
                        result(a);
                        for (Map.Entry<String, List<String>> e : bySender.entrySet()) {
                            server.push(server.user(e.getKey()), 204, map("msgids", String.join(",", e.getValue()), "from", user.id, "timestamp", now()));
                        }
                        break;
                    }
                    case "retrieve_contacts":
                        result(a);
                        for (String id : user.contacts.keySet()) {
                            server.push(user, 100, server.contact(user, server.user(id), a.get("e_cid")));
                        }
                        for (Group g : server.groups.values()) {
                            if (g.members.contains(user.id)) {
                                server.push(user, 100, XmsServer.contact(g, a.get("e_cid")));
                            }
                        }
                        break;
                    case "request_contact":
                    case "undelete_contact": {
                        User o = server.user(a.get("e_user"));
                        result(a);
                        if (action.equals("request_contact")) {
                            server.befriend(user, o, null, a.get("e_cid"));
                        } else {
                            user.contacts.putIfAbsent(o.id, "");
                            server.push(user, 108, server.contact(user, o, a.get("e_cid")));
                        }
                        break;
                    }
                    case "univ_search": {
                        String value = String.valueOf(a.get("e_searchval"));
                        User o = server.byPhone(value);
                        for (User u : server.users.values()) {
                            o = value.equalsIgnoreCase(u.pin) ? u : o;
                        }
                        result(a, "e_user", o == null || o == user ? null : o.id);
                        break;
                    }
                    case "session_info": {
                        User o = server.user(a.get("e_user"));
                        result(a);
                        server.push(user, 300, map("uid", o.id, "connected", String.valueOf(o.line != null), "active", String.valueOf(o.line != null),
                                "last_seen", o.line != null ? now() : String.valueOf(o.lastSeen), "last_updated", now(), "protocol_version", o.protocol,
                                "phone_os_name", o.os, "push_enabled", String.valueOf(o.pushDestination != null),
                                "capabilities", o.capabilities != null && o.capabilities.matches("[0-9]+") ? o.capabilities : null, "cid", a.get("e_cid")));
                        break;
                    }
                    case "create_group_conversation": {
                        Group g = new Group(server.id(8), a.get("e_groupname"), a.get("e_topic"), server.id(8), user.id);
                        g.members.add(user.id);
                        for (String id : a.get("e_participants").split(",")) {
                            if (server.users.containsKey(id) && !g.members.contains(id)) {
                                g.members.add(id);
                            }
                        }
                        if (g.members.size() < 3) { // a group needs two others: creation failed (513)
                            result(a);
                            server.push(user, 513, map("cid", a.get("e_cid"), "errorType", "XMS", "errorCode", "GROUP_CREATION_FAILED",
                                    "errorId", "513", "errorMessage", "A group needs at least two other users"));
                            break;
                        }
                        server.groups.put(g.id, g);
                        result(a, "e_groupid", g.id, "e_conversationid", g.conversation);
                        for (String id : g.members) {
                            server.join(g, server.user(id), id.equals(user.id) ? a.get("e_cid") : null, user);
                        }
                        break;
                    }
                    case "add_participants": {
                        Group g = server.group(a.get("e_groupid"), user);
                        List<String> added = new ArrayList<>();
                        for (String id : a.get("e_participants").split(",")) {
                            if (server.users.containsKey(id) && !g.members.contains(id) && !added.contains(id)) {
                                added.add(id);
                            }
                        }
                        result(a);
                        for (String id : g.members) {
                            server.push(server.user(id), 601, map("from", g.id, "originalsender", user.id, "name", user.name(),
                                    "conversationid", g.conversation, "participants", String.join(",", added), "topic", g.topic, "timestamp", now()));
                        }
                        g.members.addAll(added);
                        for (String id : added) {
                            server.join(g, server.user(id), null, user);
                        }
                        break;
                    }
                    case "group_info": {
                        Group g = server.group(a.get("e_groupid"), user);
                        result(a);
                        server.join(g, user, a.get("e_cid"), server.users.getOrDefault(g.creator, user));
                        break;
                    }
                    default:
                        throw new Fail(400, "UNKNOWN_ACTION", "Unknown action " + action);
                }
            } catch (Fail f) {
                write("#" + XmsServer.pairs(map("e_cid", a.get("e_cid"), "e_result", "ERROR", "e_errortype", "XMS", "e_errorcode", f.code,
                        "e_errorid", String.valueOf(f.id), "e_errormessage", f.getMessage())));
            } catch (Exception e) {
                e.printStackTrace();
                write("#" + XmsServer.pairs(map("e_cid", a.get("e_cid"), "e_result", "ERROR", "e_errortype", "XMS", "e_errorcode",
                        "SERVER_ERROR", "e_errorid", "100", "e_errormessage", String.valueOf(e))));
            }
        }
    }

    /** Binds this connection to the user: a session hash, the client's details, then the pushes still waiting. */
    private void bind(Map<String, String> a) {
        String hash = a.get("e_hash");
        if (hash == null || !user.id.equals(server.hashes.get(hash))) {
            server.hashes.put(hash = server.id(16), user.id);
        }
        if (user.line != null && user.line != this) {
            XmsServer.close(user.line.socket);
        }
        user.line = this;
        user.protocol = a.get("e_protocol");
        user.os = a.get("e_phoneosname");
        user.capabilities = a.get("e_capabilities");
        XmsServer.log("user " + user.id + " (" + user.name() + ") bound");
        result(a, "e_networkid", user.id + "@xms", "e_hash", hash, "e_settings", "max_group_participants=20");
        for (Push p : user.pending) {
            send(p);
        }
    }
}
