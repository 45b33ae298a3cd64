package app.account;

import org.json.JSONException;
import app.util.JsonWrapper;

public final class ParsedRestfulResult extends RestfulResult {
    private final JsonWrapper parser;

    public ParsedRestfulResult(String busName, String operation, String url) throws JSONException {
        super(busName, operation, url);
        this.parser = new JsonWrapper(url);
    }

    public ParsedRestfulResult(RestfulService service, String operation, String url) throws JSONException {
        super(service, operation, url);
        this.parser = new JsonWrapper(url);
    }

    public final boolean hasValue(String key) {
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
