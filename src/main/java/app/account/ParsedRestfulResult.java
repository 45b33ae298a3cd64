/*
 * Parses the response text as JSON during construction, so invalid JSON makes construction fail
 * with JSONException, and answers key lookups through JsonWrapper.
 */
package app.account;

import org.json.JSONException;
import app.util.JsonWrapper;

public final class ParsedRestfulResult extends RestfulResult {
    private final JsonWrapper parser;

    public ParsedRestfulResult(String source, String cid, String response) throws JSONException {
        super(source, cid, response);
        this.parser = new JsonWrapper(response);
    }

    public ParsedRestfulResult(RestfulService service, String cid, String response) throws JSONException {
        super(service, cid, response);
        this.parser = new JsonWrapper(response);
    }

    public final boolean hasValue(String key) {
        // 58 is ':'; a key containing it counts as present when getValue returns non-null, while a
        // plain key is checked directly on the top-level JSON object.
        if (key.indexOf(58) != -1) {
            return getValue(key) != null;
        } else {
            return this.parser.jsonObject.has(key);
        }
    }

    public final String getValue(String key) {
        return this.parser.getString(key);
    }
}
