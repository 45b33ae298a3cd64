/*
 * Performs HTTP calls against the endpoints that RestfulService describes and turns their replies
 * into results, handling authorization and server assignment along the way. callService builds the
 * URL and the query or body from a parameter table plus the session's client id and access token,
 * sends the request, and on HTTP 200 parses the JSON into a ParsedRestfulResult. Gateway errors,
 * availability errors and certain error codes trigger a bounded recursive retry, sometimes after
 * re-authorizing or reloading the assigned server. authorize and loadServerUrl themselves go
 * through callService and store what they get in the ClientSession, where later calls read it;
 * downloadData fetches raw bytes and follows redirects.
 */
package app.account;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.JsonParser;
import com.ralnerex.sdk.ProtocolException;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import org.json.JSONException;
import persistence.PersistenceHolder;
import app.util.EncodingUtil;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * RESTful service factory.
 */
public final class RestfulServiceFactory {
    /**
     * The currently active RESTful service factory.
     */
    private static RestfulServiceFactory instance;

    /**
     * Gets the currently active RESTful service factory.
     */
    public static RestfulServiceFactory getInstance() {
        // Resolved lazily through the SDK's JsonParser lookup and cached in the static field; as
        // long as the lookup yields null it is repeated on every call.
        if (instance == null) {
            instance = JsonParser.getServiceFactory("com.ralnerex.sdk.ServiceFactoryImpl").getRegistry();
        }

        return instance;
    }



    public final RestfulResult callService(RestfulService restfulService, ClientSession clientSession) throws IOException {
        // A fresh table is passed because the call writes cid, client_id and access_token into it.
        return callService(restfulService, clientSession, new Hashtable());
    }

    public final RestfulResult callService(RestfulService restfulService, ClientSession clientSession, Hashtable params) throws IOException {
        // A count of -1 means no retry budget has been chosen yet; each failure case below sets
        // its own default the first time it is hit.
        return callServiceWithRetry(restfulService, clientSession, params, null, -1);
    }

    private RestfulResult callServiceWithRetry(RestfulService restfulService, ClientSession clientSession, Hashtable params, EpnsListener progressListener, int retryCount) throws IOException {
        // validating the arguments
        if (restfulService == null || clientSession == null || params == null) {
            throw new IllegalArgumentException("Method service, client session nor parameters must not be null");
        }

        // The session's hash property is taken as proof of a socket connection, so endpoints
        // flagged as needing one fail at once without it.
        if (restfulService.isSocketRequired() && clientSession.getProperty("hash") == null) {
            throw new IOException("No backend (socket) connection! Please connect first!");
        }

        String httpHost = restfulService.getServiceHost();
        StringBuffer paramsBuffer = new StringBuffer();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpConnectionWrapper conn = null;
        String responseData = null;

        try {
            // For retryable endpoints the assigned server goes first in the query. If the session
            // has none yet, a check call fetches and stores it, and that call may authorize first.
            if (restfulService.isRetryable()) {
                // Passing the assigned server along with the call
                String server = clientSession.getProperty("server");
                if (server == null) {
                    server = loadServerUrl(clientSession);
                }
                paramsBuffer.append("eserverhash=.").append(server);
            }

            // The callback id stays in the caller's table, so every retry of this call reuses the
            // same cid, and the parsed result carries it.
            String cid = (String) params.get("cid");
            if (cid == null) {
                cid = Action.newCallbackId();
                params.put("cid", cid);
            }

            // A host that already starts with http keeps its scheme; otherwise the endpoint's
            // HTTPS flag picks the scheme.
            if (!httpHost.startsWith("http")) {
                httpHost = (restfulService.isHttps() ? "https://" : "http://") + httpHost;
            }

            String url = httpHost + restfulService.getPath();

            // Hashtable rejects null values, so the session must hold a client_id or this put
            // throws NullPointerException. The token is re-read on each attempt, so a retry after
            // authorize sends the new one.
            params.put("client_id", clientSession.getProperty("client_id"));

            String accessToken = clientSession.getProperty("access_token");
            if (accessToken != null) {
                params.put("access_token", accessToken);
            }

            // If its content-type multipart, we SHOULD NOT send it on the parameters as it will be added to the conn post directly as multipart...
            boolean isMultipart = "multipart/form-data".equals(restfulService.getContentType());
            // post-body holds either raw bytes or a PersistenceHolder; it is never sent as a
            // parameter, since the encoders skip that key.
            Object data = params.get("post-body");

            // Parameters go into the query for GET, and also when a non-multipart body is present,
            // because that body then carries only its data. Otherwise a POST sends its parameters
            // in the form body or, for a multipart upload, as form parts.
            if (restfulService.getHttpMethod() == "GET" || data != null && !isMultipart) {
                if (paramsBuffer.length() > 0) {
                    paramsBuffer.append('&');
                }

                appendQueryParams(paramsBuffer, params);
            }

            // Preparing the URL with params (if any)
            if (paramsBuffer.length() > 0) {
                url += "?" + paramsBuffer.toString();
            }

            // The query is left out of the log as it carries the access token
            Logger.logDebug("RESTfulServiceFactory", "Calling service with URL:" + httpHost + restfulService.getPath());

            // The connection comes from ServiceFactory and is stopped in the finally block
            // whatever the outcome.
            conn = ServiceFactory.getInstance().openHttpConnection(url);
            conn.setRequestMethod(restfulService.getHttpMethod());

            // The table always holds at least cid and client_id by this point, so every POST
            // writes a body.
            if (restfulService.getHttpMethod() == "POST" && params.size() > 0) {
                String contentLine = restfulService.getContentType();
                byte[] content = null;
                PersistenceHolder bodyHolder = null;
                String boundary = null;

                // Multipart is used only when the body is a byte array. The other parameters then
                // become form parts ahead of it, and the boundary is added to the Content-Type.
                if (isMultipart && data instanceof byte[]) {
                    boundary = "--AaB03samplexms";
                    contentLine += "; boundary=" + boundary;

                    String mediaType = (String) params.get("mediaType");
                    content = buildMultipartBody(boundary, params, mediaType, (byte[]) data);
                } else {
                    // Without multipart, a post-body is sent as it is, either streamed from a
                    // PersistenceHolder or written as bytes. With no post-body, the parameters
                    // themselves are form-encoded into the body.
                    if (data != null) {
                        if (data instanceof PersistenceHolder) {
                            bodyHolder = (PersistenceHolder) data;
                        } else {
                            content = (byte[]) data;
                        }
                    } else {
                        paramsBuffer = new StringBuffer();
                        appendQueryParams(paramsBuffer, params);

                        String paramsStr = paramsBuffer.toString();

                        // Only the length is logged, the parameters hold the credentials
                        Logger.logDebug("RESTfulServiceFactory", "Sending parameters, length:" + paramsStr.length());

                        content = EncodingUtil.stringToBytes(paramsStr);
                    }
                }

                conn.setRequestProperty("Content-Type", contentLine);

                // Compression is applied after the Content-Type is chosen and only to an in-memory
                // body; a holder body is never deflated.
                if (content != null && restfulService.isCompressed()) {
                    conn.setRequestProperty("Content-Encoding", "deflate");
                    content = EncodingUtil.compress(content);
                }

                outputStream = conn.getOutput();

                if (progressListener != null) {
                    // A holder body has no size known here, so progress is reported against a
                    // total of 0.
                    int totalData = bodyHolder != null ? 0 : content.length;
                    String progressId = (String) params.get("outgoing-progress-id");

                    // The progress id names the upload in progress events, so a listener without
                    // it makes the call fail before anything is written.
                    if (progressId == null) {
                        throw new IllegalArgumentException("Outgoing Progress ID must be provided if the ProgressListener is set.");
                    }

                    outputStream = new ProgressOutputStream(progressId, outputStream, progressListener, totalData);
                }

                if (bodyHolder != null) {
                    EpnsCommunicator.toInputStream(outputStream);
                } else {
                    outputStream.write(content);
                }

                outputStream.flush();
            }

            // Reading the response code completes the request; the status text is kept for the
            // ServerErrorException below.
            int responseCode = conn.getResponseCode();
            String statusDescription = conn.getResponseMessage();

            // Worked budget for a 502: from -1 the count becomes 1, the nested call gets 0, and a
            // second 502 there throws, so two attempts in all. The budget is shared across cases:
            // once a nested attempt runs with 0, no other case can grant more, since defaults
            // apply only at -1.
            switch (responseCode) {
                case HttpConnection.HTTP_BAD_GATEWAY:
                    Logger.logDebug("RESTfulServiceFactory", "HTTP_BAD_GATEWAY on:" + restfulService.getName2());
                    // retry by default
                    if (retryCount == -1) {
                        retryCount = 1;
                    }
                    if (restfulService.isRetryable() && retryCount > 0) {
                        Logger.logDebug("RESTfulServiceFactory", "Retrying call!");
                        // Just making sure we will wait some time before retrying
                        try {
                            // Waits two seconds before repeating the request; an interrupt only
                            // shortens the wait.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        return callServiceWithRetry(restfulService, clientSession, params, progressListener, --retryCount);
                    } else {
                        throw new IOException("HTTP_BAD_GATEWAY");
                    }

                case HttpConnection.HTTP_UNAVAILABLE:
                    Logger.logDebug("RESTfulServiceFactory", "HTTP_UNAVAILABLE on: " + restfulService.getName2());

                    if (retryCount == -1) {
                        retryCount = 1;
                    }
                    if (restfulService.isRetryable() && retryCount > 0) {
                        Logger.logDebug("RESTfulServiceFactory", "Performing a new Load Balance call and retry!");
                        // A 503 is answered by asking for a new server assignment, with no pause.
                        // The new server is stored in the session and read when the nested attempt
                        // rebuilds its query.
                        loadServerUrl(clientSession);
                        return callServiceWithRetry(restfulService, clientSession, params, progressListener, --retryCount);
                    } else {
                        throw new IOException("HTTP_UNAVAILABLE");
                    }

                case HttpConnection.HTTP_OK:
                    inputStream = conn.getInput();
                    responseData = EncodingUtil.bytesToString(EpnsCommunicator.readFully(inputStream));

                    // Only the length is logged, the result may hold the access token
                    Logger.logDebug("RESTfulServiceFactory", "Result in " + RestfulService.getResponseFormat(restfulService) + ", length:" + responseData.length());

                    // Only json is parsed; an xml endpoint reaches the else branch and fails even
                    // on HTTP 200.
                    if ("json".equals(RestfulService.getResponseFormat(restfulService))) {
                        ParsedRestfulResult result = new ParsedRestfulResult(restfulService, cid, responseData);
                        // A JSON body containing errorCode becomes a ProtocolException whose error
                        // id chooses the recovery below; a result without it is returned as it is.
                        if (result.hasValue("errorCode")) {
                            // In case the parsed result is an error, we need to build the ProtocolException object
                            ProtocolException exception = EpnsCommunicator.errorFromResult(result);

                            Logger.logException("RESTfulServiceFactory", "Error on restful call - " + restfulService.getName2() + ": " + exception.getMessage(), exception);

                            switch (exception.getErrorId()) {
                                // Error 100 is retried whatever the endpoint's retry flag says:
                                // from -1 the budget becomes 2, so up to three attempts before the
                                // exception is thrown.
                                case 100:
                                    // retry by default
                                    if (retryCount == -1) {
                                        retryCount = 2;
                                    }
                                    if (retryCount > 0) {
                                        return callServiceWithRetry(restfulService, clientSession, params, progressListener, --retryCount);
                                    } else {
                                        throw exception;
                                    }

                                // Handling Auth error by a New Authorize
                                case 105:
                                // Errors 105 and 109 re-authorize once and repeat the call, which
                                // then sends the fresh access token; a second auth error in the
                                // nested attempt throws.
                                case 109:
                                    if (retryCount == -1) {
                                        retryCount = 1;
                                    }
                                    if (retryCount > 0) {
                                        authorize(clientSession);
                                        return callServiceWithRetry(restfulService, clientSession, params, progressListener, --retryCount);
                                    } else {
                                        throw exception;
                                    }

                                // Error 307 means the session moved to another host. Retryable
                                // endpoints reload the server assignment and repeat once; others
                                // get an IOException.
                                case 307:
                                    if (retryCount == -1) {
                                        retryCount = 1;
                                    }
                                    if (restfulService.isRetryable() && retryCount > 0) {
                                        Logger.logDebug("RESTfulServiceFactory", "User's session has moved to another host...trying to switch servers...");

                                        // Asking for a new hostname
                                        loadServerUrl(clientSession);

                                        return callServiceWithRetry(restfulService, clientSession, params, progressListener, --retryCount);
                                    } else {
                                        throw new IOException("Unhandled 'see-other-host'!");
                                    }

                                default:
                                    throw exception;
                            }
                        }
                        return result;
                    } else {
                        throw new IllegalArgumentException("non-JSON formats are not yet supported. Review the given MethodType: " + restfulService.getName2());
                    }
                // Any status not handled above ends in a ServerErrorException carrying the code
                // and the status text.
                default:
                    Logger.logDebug("RESTfulServiceFactory", "Error on callService. responseCode: " + responseCode + ", message: " + conn.getResponseMessage() + ", url: " + httpHost + restfulService.getPath());
                    throw new ServerErrorException(responseCode, statusDescription);
            }
        } catch (JSONException e) {
            // A JSON parse failure surfaces as an IOException that includes the raw response text.
            Logger.logException("RESTfulServiceFactory", "Error on callService(" + restfulService + ")...JSON Response: " + responseData, e);
            throw new IOException("Invalid JSON response! (" + responseData + ")" + e);
        } finally {
            // Each close or stop error is swallowed, so it cannot replace the result or the
            // exception already leaving the try.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }

            if (conn != null) {
                try {
                    conn.stop();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Layout: the header, holding one part per plain parameter and the file part's headers, then
     * the raw bytes, then the closing boundary line. getBytes uses the platform default charset.
     */
    private static byte[] buildMultipartBody(String boundary, Hashtable params, String mediaType, byte[] data) throws IOException {
        ByteArrayOutputStream byteWriter = null;

        try {
            byteWriter = new ByteArrayOutputStream();

            String header = buildMultipartHeader(boundary, params, mediaType);
            String footer = "\r\n--" + boundary + "--\r\n";

            byteWriter.write(header.getBytes());
            byteWriter.write(data);
            byteWriter.write(footer.getBytes());
            return byteWriter.toByteArray();
        } finally {
            if (byteWriter != null) {
                byteWriter.close();
            }
        }
    }

    private static String buildMultipartHeader(String boundary, Hashtable params, String mediaType) {
        // Each part starts after a boundary line, and each parameter part ends with the next one,
        // so the file part that follows needs no opening line of its own.
        StringBuffer writer = new StringBuffer("--").append(boundary).append("\r\n");

        for (Enumeration iter = params.keys(); iter.hasMoreElements();) {
            String key = (String) iter.nextElement();
            Object value = params.get(key);

            // Same skip rules as appendQueryParams: the progress id, the post-body and any
            // byte-array value are never sent as fields.
            if (key.equals("outgoing-progress-id") || value instanceof byte[] || key.equals("post-body")) {
                continue;
            }

            String strValue = String.valueOf(value);

            writer.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n").append("\r\n").append(strValue).append("\r\n--").append(boundary).append("\r\n");
        }

        // Appending the multipart data to the writer
        writer.append("Content-Disposition: form-data; name=\"multipartFile\"; filename=\"fileName\"\r\nContent-Type: ").append(mediaType).append("\r\n").append("\r\n");

        return writer.toString();
    }

    /**
     * Appends the query parameters.
     */
    private static StringBuffer appendQueryParams(StringBuffer paramsBuffer, Hashtable params) {
        // Example: a table with a=1 and b=2 appends a=1&b=2 in the Hashtable's enumeration order,
        // not the insertion order. Values pass through String.valueOf and are URL-encoded; keys
        // are appended unchanged.
        for (Enumeration iter = params.keys(); iter.hasMoreElements();) {
            String key = (String) iter.nextElement();
            Object value = params.get(key);

            if (key.equals("outgoing-progress-id") || value instanceof byte[] || key.equals("post-body")) {
                continue;
            }

            String strValue = String.valueOf(value);

            // Appending the parameters
            paramsBuffer.append(key);
            paramsBuffer.append("=");
            paramsBuffer.append(EncodingUtil.urlEncode(strValue).toString());

            if (iter.hasMoreElements()) {
                paramsBuffer.append('&');
            }
        }

        return paramsBuffer;
    }

    /**
     * Loads the server assigned to this client session through the check service.
     * 
     * @param clientSession the client session
     * @return the assigned server from the load balance call
     * @throws IOException if it fails to open a connection and retrieve data from the url
     */
    static String loadServerUrl(ClientSession clientSession) throws IOException {
        // The check call needs an access token, so a session without one is authorized first.
        if (clientSession.getProperty("access_token") == null) {
            authorize(clientSession);
        }

        RestfulResult result = getInstance().callService(RestfulService.CHECK_SERVICE, clientSession);

        String server = null;

        if (result != null && result.isOk()) {
            server = result.getValue("server");
        }

        // A missing or empty server counts as failure. On success the server is stored and the
        // session saved, so later calls and retries reuse it.
        if (server != null && !"".equals(server)) {
            clientSession.setProperty("server", server);
            clientSession.save();
            return server;
        }

        throw new IOException("Couldn't retrieve the Server URL! JSONResult: " + result);
    }

    /**
     * Gets authorized against the backend through the call of an Id
     * service and obtains the accessToken that must be used on the calls
     * to our remote service.
     * 
     * @param clientSession the clientsession to be authorized
     * @throws ServerErrorException if it fails to open the stream / connection and retrieve data from the url (http_error)
     * @throws IOException if it fails to open a connection and retrieve data from the url
     */
    public static void authorize(ClientSession clientSession) throws IOException {
        // The credential type picks the authorize endpoint; an unknown or missing type fails
        // before any request is made.
        String credType = clientSession.getProperty("Client.credential_type");

        // Getting the right service method
        RestfulService serviceMethod;

        if ("clientgenerated".equals(credType)) {
            serviceMethod = RestfulService.AUTHORIZE_CLIENT;
        } else if ("facebook".equals(credType)) {
            serviceMethod = RestfulService.AUTHORIZE_FACEBOOK;
        } else if ("google".equals(credType)) {
            serviceMethod = RestfulService.AUTHORIZE_GOOGLE;
        } else {
            throw new IllegalArgumentException("Credential type '" + credType + "' is not supported on 'authorize'!");
        }

        Hashtable params = new Hashtable();
        // Hashtable rejects nulls, so the session must hold client_secret, key and secret;
        // callService then adds client_id, cid and any existing token.
        params.put("client_secret", clientSession.getProperty("client_secret"));
        params.put("key", clientSession.getProperty("key"));
        params.put("secret", clientSession.getProperty("secret"));

        RestfulServiceFactory serviceFactory = getInstance();

        RestfulResult result = serviceFactory.callService(serviceMethod, clientSession, params);

        if (result != null && result.hasValue("access_token")) {
            String accessToken = result.getValue("access_token");
            String expiresIn = result.getValue("expires_in");

            // Both the token and its expiry must be present. Only then are they stored and the
            // session saved; otherwise the result text goes into the IOException.
            if (accessToken != null && expiresIn != null) {
                clientSession.setProperty("access_token", accessToken);
                clientSession.setProperty("expires_in", expiresIn);

                clientSession.getProperty("userId");
                clientSession.save();
                return;
            }
        }
        throw new IOException("Authorization failed: " + result);
    }

    /**
     * Registers a valid credential to the server.
     * 
     * @param clientSession the client session holding the credential
     * @throws ServerErrorException if it fails to open the stream / connection and retrieve data from the url (http_error)
     * @throws IOException if it fails to open a connection and retrieve data from the url
     */
    public static void registerCredential(ClientSession clientSession) throws IOException {
        String credType = clientSession.getProperty("Client.credential_type");
        String credName = clientSession.getProperty("key");
        String credPass = clientSession.getProperty("secret");

        RestfulService serviceMethod;

        // Picks the register endpoint by credential type, just as authorize picks its endpoint.
        if ("clientgenerated".equals(credType)) {
            serviceMethod = RestfulService.REGISTER_CLIENT;
        } else if ("facebook".equals(credType)) {
            serviceMethod = RestfulService.REGISTER_FACEBOOK;
        } else if ("google".equals(credType)) {
            serviceMethod = RestfulService.REGISTER_GOOGLE;
        } else {
            throw new IllegalArgumentException("Credential type not supported on registerCredential(" + credType + ")!");
        }

        Hashtable params = new Hashtable();
        // callService writes client_id again from the same session property, so both values agree.
        params.put("client_id", clientSession.getProperty("client_id"));
        params.put("client_secret", clientSession.getProperty("client_secret"));
        params.put("key", credName);
        params.put("secret", credPass);

        RestfulServiceFactory serviceFactory = getInstance();

        RestfulResult result = serviceFactory.callService(serviceMethod, clientSession, params);

        // Success requires a userId in the result, which is then stored and saved; any other
        // outcome, a null result included, throws.
        if (result != null) {
            if (result.hasValue("userId")) {

                String userId = result.getValue("userId");

                clientSession.setProperty("userId", userId);
                clientSession.save();
            } else {
                throw new IOException("Register failed");
            }
        } else {
            throw new IOException("Register failed");
        }
    }

    /**
     * Downloads data from the given URL, following redirects.
     * 
     * @param downloadUrl the url to download the data from
     * @param contentTypeFilter the accepted content type, or null
     * @param progressListener the progress event listener
     * @return the byte array with the downloaded data
     * @throws IOException if it fails to open a connection and retrieve data from the url
     */
    public final byte[] downloadData(String downloadUrl, String contentTypeFilter, EpnsListener progressListener) throws IOException {
        InputStream inputStream = null;
        HttpConnectionWrapper conn = null;

        try {
            Logger.logDebug("RESTfulServiceFactory", "Downloading data from URL:" + downloadUrl);

            // Unlike callService, no session, token or query is added; the URL is requested
            // exactly as given.
            ServiceFactory factory = ServiceFactory.getInstance();

            conn = factory.openHttpConnection(downloadUrl);
            conn.setRequestMethod("GET");

            // Current session id, passed on to the parsed result
            String cid = Action.newCallbackId();

            // Disabling any cache from the server
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-cache, no-transform");

            if (contentTypeFilter != null) {
                conn.setRequestProperty("Accept", contentTypeFilter);
            }

            int responseCode = conn.getResponseCode();
            String statusDescription = conn.getResponseMessage();

            // The length is used only as the expected total for the progress stream, and may be -1
            // when the server does not send it.
            int length = conn.getContentLength();

            switch (responseCode) {
                case HttpConnection.HTTP_OK:

                    inputStream = conn.getInput();

                    if (progressListener != null) {
                        inputStream = new ProgressInputStream(downloadUrl, inputStream, progressListener, length);
                    }

                    byte[] responseData = EpnsCommunicator.readFully(inputStream);

                    String responseContentType = conn.getHeaderField("Content-Type");

                    Logger.logDebug("RESTfulServiceFactory", "responseContentType: " + responseContentType);

                    // A reply whose Content-Type mentions application/json is checked for an
                    // errorCode; any other type, or a missing header, is returned untouched.
                    if (responseContentType != null && responseContentType.indexOf("application/json") != -1) {

                        String responseDataStr = EncodingUtil.bytesToString(responseData);

                        Logger.logDebug("RESTfulServiceFactory", "JSON Result: " + responseDataStr);

                        ParsedRestfulResult result = new ParsedRestfulResult(downloadUrl, cid, responseDataStr);
                        if (result.hasValue("errorCode")) {
                            ProtocolException exception = EpnsCommunicator.errorFromResult(result);

                            Logger.logException("RESTfulServiceFactory", "Error on restful call - " + downloadUrl + ": " + exception.getMessage(), exception);

                            exception.getErrorId();

                            throw exception;
                        }
                    } else {
                        // Otherwise, returning data normally
                        return responseData;
                    }

                    // A JSON result without an error code is returned as it is
                    return responseData;

                // ok - so it's a redirect...let's read from a Location header similar to a browser...
                case HttpConnection.HTTP_MOVED_PERM:
                case HttpConnection.HTTP_MOVED_TEMP:
                case HttpConnection.HTTP_SEE_OTHER:
                    // Redirects are followed by recursion on the Location header, with the
                    // connection stopped first so only one stays open. A Location equal to the
                    // current URL falls through to the error case instead of looping.
                    String location = conn.getHeaderField("location");

                    // we must end the connection before performing a new call
                    conn.stop();

                    if (!downloadUrl.equals(location)) {
                        return downloadData(location, contentTypeFilter, progressListener);
                    }

                    // If the location points to the same address, we'll treat it as an error.

                default:
                    Logger.logDebug("RESTfulServiceFactory", "Error on downloadData(). responseCode: " + responseCode + ", message: " + conn.getResponseMessage() + ", url: " + downloadUrl);
                    throw new ServerErrorException(responseCode, statusDescription);
            }
        } catch (Exception e) {
            // Every failure in the try, including the ServerErrorException and ProtocolException
            // thrown above, is logged and rethrown as a plain IOException that holds the
            // original's text.
            Logger.logException("RESTfulServiceFactory", "Error on downloadData(" + downloadUrl + ")", e);
            throw new IOException("Invalid JSON response! " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }

            if (conn != null) {
                try {
                    conn.stop();
                } catch (IOException ioe) {
                }
            }
        }
    }
}
