/*
 * Checks that LineReader splits a byte stream into newline-ended lines and routes each by kind. A
 * '#' line holding a written action comes back as a property table through onProperties. A
 * colon-separated push line becomes a PushMessage through onUserChange. Recorder keeps both in
 * order, and the assertions read them after run returns.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import app.common.EpnsListener;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ActionType;
import com.ralnerex.sdk.PushMessage;
import com.ralnerex.sdk.Sdk;

public class LineProtocolTest {

    private static final class Recorder implements EpnsListener {
        final Vector results = new Vector();
        final Vector pushes = new Vector();

        public void onProperties(Hashtable result) {
            results.addElement(result);
        }

        public void onUserChange(PushMessage message) {
            pushes.addElement(message);
        }
    }

    @Test
    public void anActionLineReadBackAsResultGivesItsValuesAndAPushLineGivesAMessage() throws Exception {
        Action ack = Sdk.createAction(ActionType.ACK, null);
        // Semicolon, equals sign, space and a non-ASCII letter test that the action's encoding
        // carries them back unchanged.
        ack.onNamedValue("e_msgseq", "12;a=b c\u00e9");
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write('#');
        ack.write(wire);
        wire.write('\n');
        // Fields are type, time, account and one more, then semicolon-ended name=value pairs; the
        // %40, %3A and %20 escapes must come back decoded.
        wire.write("200:1700000000123:bob%40xms:xms:from=bob;message=hi%3A%20there;\n".getBytes("UTF-8"));

        Recorder recorder = new Recorder();
        new LineReader(new ByteArrayInputStream(wire.toByteArray()), recorder).run();

        Hashtable result = (Hashtable) recorder.results.elementAt(0);
        assertEquals("ack", result.get("e_action"));
        assertEquals(ack.getKey(), result.get("e_cid"));
        assertEquals("12;a=b c\u00e9", result.get("e_msgseq"));
        // Exactly three entries: the action name, its key under e_cid, and the one named value.
        assertEquals(3, result.size());

        PushMessage push = (PushMessage) recorder.pushes.elementAt(0);
        assertEquals(200, push.getType());
        assertEquals("1700000000123", push.getExtra("time"));
        assertEquals("bob@xms", push.getExtra("account"));
        assertEquals("bob", push.getParameter("from"));
        assertEquals("hi: there", push.getParameter("message"));
    }
}
