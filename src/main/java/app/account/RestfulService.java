/*
 * Describes one remote REST endpoint as a fixed set of request settings: host, path, HTTP method,
 * content type, response format, and flags for HTTPS, deflate compression, retrying and needing a
 * socket session. The constructor checks the method and format, resolves a host given as a
 * configuration key, and builds the path once. Getters then hand these settings to
 * RestfulServiceFactory, which performs the call. The predefined endpoints for the check call and
 * for registering or authorizing each credential type are built through RequestBuilder when the
 * class loads.
 */
package app.account;

import com.ralnerex.sdk.ConfigInfo;

import app.common.EpnsListener;

public class RestfulService implements EpnsListener {
    private static int instanceCount = 0;

    // predefined service methods
    public static final RestfulService CHECK_SERVICE = new RequestBuilder("check.json", "ralnerex.restfulservices.url", "GET").setRetryAndSocketOptions(false, false).build();

    /**
     * Register and authorize endpoints for each credential type share the id host; the factory
     * picks among them by the session's credential type.
     */
    public static final RestfulService REGISTER_CLIENT = new RequestBuilder("register/client-generated.json", "ralnerex.restfulservices.id.url", "POST").setRetryAndSocketOptions(false, false).build();

    public static final RestfulService AUTHORIZE_CLIENT = new RequestBuilder("authorize/client-generated.json", "ralnerex.restfulservices.id.url", "POST").setRetryAndSocketOptions(false, false).build();

    public static final RestfulService REGISTER_FACEBOOK = new RequestBuilder("register/facebook.json", "ralnerex.restfulservices.id.url", "POST").setRetryAndSocketOptions(false, false).build();

    public static final RestfulService AUTHORIZE_FACEBOOK = new RequestBuilder("authorize/facebook.json", "ralnerex.restfulservices.id.url", "POST").setRetryAndSocketOptions(false, false).build();

    public static final RestfulService REGISTER_GOOGLE = new RequestBuilder("register/google.json", "ralnerex.restfulservices.id.url", "POST").setRetryAndSocketOptions(false, false).build();

    public static final RestfulService AUTHORIZE_GOOGLE = new RequestBuilder("authorize/google.json", "ralnerex.restfulservices.id.url", "POST").setRetryAndSocketOptions(false, false).build();

    static {
        /** List of all services */
        RestfulService[] serviceList = { CHECK_SERVICE, REGISTER_CLIENT, AUTHORIZE_CLIENT, REGISTER_FACEBOOK, AUTHORIZE_FACEBOOK };
    }

    private final String serviceName;
    private final String host;
    private final String path;
    private final String httpMethod;
    private final String contentType;

    private final boolean requiresSocket;
    private final boolean retryOnFailure;

    private final boolean secure;
    private final boolean compressed;
    private final String responseFormat;

    public RestfulService(String serviceName, String responseFormat, String host, String httpMethod, String contentType, String apiName, boolean retryOnFailure, boolean requiresSocket, boolean secure,
            boolean compressed) {
        instanceCount++;

        // Only the exact uppercase strings POST and GET are accepted; anything else, null
        // included, throws before any field is set.
        if (!"POST".equals(httpMethod) && !"GET".equals(httpMethod)) {
            throw new IllegalArgumentException("Invalid http method type");
        }

        // Only json and xml pass here, yet the factory parses only json results and rejects xml
        // ones.
        if (!"json".equals(responseFormat) && !"xml".equals(responseFormat)) {
            throw new IllegalArgumentException("Invalid Response format type");
        }

        this.httpMethod = httpMethod;
        this.serviceName = serviceName;

        this.secure = secure;
        this.compressed = compressed;
        this.responseFormat = responseFormat;

        // A host containing the configuration prefix is treated as a property key and looked up
        // through ConfigInfo; any other value is used as the host itself.
        if (host.indexOf("ralnerex.restfulservices") != -1) {
            // Resolving the host from its configuration property
            this.host = ConfigInfo.getValue(host);
        } else {
            this.host = host;
        }

        this.requiresSocket = requiresSocket;

        // This test uses the host as passed in, not the resolved value. Example: service
        // check.json with api name v1 gives /api/v1/check.json, while the uds key gives just
        // /check.json.
        if ("ralnerex.restfulservices.uds.url".equals(host)) {
            this.path = new StringBuffer("/").append(serviceName).toString();
        } else {
            this.path = new StringBuffer("/api/").append(apiName).append("/").append(serviceName).toString();
        }

        this.retryOnFailure = retryOnFailure;
        this.contentType = contentType;
    }

    public final boolean isHttps() {
        return secure;
    }

    public final boolean isCompressed() {
        return compressed;
    }

    /**
     * Static accessor that the factory uses to decide whether to parse a response as JSON.
     */
    static String getResponseFormat(RestfulService method) {
        return method.responseFormat;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getHttpMethod() {
        return httpMethod;
    }

    public final boolean isSocketRequired() {
        return requiresSocket;
    }

    public final boolean isRetryable() {
        return retryOnFailure;
    }

    public final String getServiceHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public final String getName2() {
        return serviceName;
    }

    /**
     * Log messages in the factory print an endpoint through this, so they show its service name.
     */
    public String toString() {
        return this.serviceName;
    }
}
