/*
 * Base class for server results that keeps the correlation id and raw response text, with key
 * lookup left to subclasses. isOk counts a result as successful when result or e_result equals OK,
 * or when no errorCode is present.
 */
package app.account;

public abstract class RestfulResult {
    public final String cid;
    public final String response;

    public abstract String getValue(String key);

    public boolean hasValue(String key) {
        return false;
    }

    /**
     * The source is only checked for null and is not stored.
     */
    public RestfulResult(String source, String cid, String response) {
        if (response == null || cid == null || source == null) {
            throw new IllegalArgumentException("RESTfulResult result, cid and url must not be null");
        }
        this.cid = cid;
        this.response = response;
    }

    public RestfulResult(RestfulService service, String cid, String response) {
        this(service.getPath(), cid, response);
    }

    public final boolean isOk() {
        // Fails only when neither result field is OK and an errorCode is present; with the base
        // hasValue, which is always false, isOk returns true.
        return "OK".equals(getValue("result")) || "OK".equals(getValue("e_result")) || !hasValue("errorCode");
    }

    public final String toString() {
        return String.valueOf(this.response);
    }
}
