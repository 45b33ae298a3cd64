package app.account;

public final class RequestBuilder {
    private final String path;
    private String format;
    private String urlKey;
    private final String httpMethod;
    public String contentType;
    public String version;
    private boolean retryOnFailure;
    private boolean requiresSocket;
    public boolean secure;
    public boolean compressed;

    /**
     * Constructor for the RequestBuilder instance.
     * 
     * 
     * @param path
     *            Resource path of the service
     * @param urlKey
     *            Configuration key of the service base URL
     * @param httpMethod
     *            HTTP method of the request
     */
    public RequestBuilder(final String path, final String urlKey, final String httpMethod) {
        this.path = path;
        this.format = "json";
        this.urlKey = urlKey;
        this.httpMethod = httpMethod;
        this.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        this.version = "1";

        // default value for retryOnFailure and requiresSocket flag
        this.retryOnFailure = true;
        this.requiresSocket = true;

        // default value for secure flag
        this.secure = true;

        // compression is off by default
        this.compressed = false;
    }

    /**
     * Sets the retry-on-failure and requires-socket options for this request. This calls must be called before the call to <code>.build()</code>
     * 
     * @return The same RequestBuilderInstance, for call chaining.
     */
    public final RequestBuilder setRetryAndSocketOptions(final boolean retryOnFailure, final boolean requiresSocket) {
        this.retryOnFailure = retryOnFailure;
        this.requiresSocket = requiresSocket;
        return this;
    }

    /**
     * Sets the API version to call for.
     * 
     * This calls must be called before the call to <code>.build()</code>
     * 
     * @param version
     *            The API version
     * @return The same RequestBuilderInstance, for call chaining.
     */
    public final RequestBuilder setVersion(final String version) {
        this.version = version;
        return this;
    }

    /**
     * Creates an instance of the RestfulService, configured from the using object.
     */
    public final RestfulService build() {
        return new RestfulService(this.path, this.format, this.urlKey, this.httpMethod, this.contentType, this.version, this.retryOnFailure,
                this.requiresSocket, this.secure, this.compressed);
    }

}
