package app.account;

public abstract class RestfulResult {
    public final String cid;
    public final String url;

    public abstract String getValue(String key);

    public boolean hasValue(String key) {
        return false;
    }

    public RestfulResult(String busName, String operation, String url) {
        if (url == null || operation == null || busName == null) {
            throw new IllegalArgumentException("RESTfulResult result, cid and url must not be null");
        }
        this.cid = operation;
        this.url = url;
    }

    public RestfulResult(RestfulService service, String operation, String url) {
        this(service.getPath(), operation, url);
    }

    public final boolean isOk() {
        return "OK".equals(getValue("result")) || "OK".equals(getValue("e_result")) || !hasValue("errorCode");
    }

    public final String toString() {
        return String.valueOf(this.url);
    }
}
