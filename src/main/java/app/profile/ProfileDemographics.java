package app.profile;

import app.account.RequestBuilder;
import app.account.RestfulResult;
import app.account.RestfulService;
import app.account.RestfulServiceFactory;

import com.ralnerex.sdk.ClientSession;

import java.io.IOException;
import java.util.Hashtable;

public final class ProfileDemographics {

    private static RestfulService readRequest = new RequestBuilder("me/demographics.json",
            "ralnerex.restfulservices.uds.url",
            "GET")
            .setRetryAndSocketOptions(false, false)
            .build();

    private static RestfulService writeRequest = new RequestBuilder("me/demographics.json",
            "ralnerex.restfulservices.uds.url",
            "POST")
            .setRetryAndSocketOptions(false, false)
            .build();

    private static RestfulResult cachedDemographics;

    private static String cachedToken;

    /**
     * Returns the requested demographic field, or null when it is not set.
     * The demographics are cached per access token.
     */
    public static String getDemographic(final String fieldName,final ClientSession session) throws IOException {

        if (cachedDemographics == null || cachedToken.equals(session.getProperty("access_token")) == false) {
            // Invalidate the result and make a new call
            cachedDemographics = null;
            cachedDemographics = RestfulServiceFactory.getInstance().callService(readRequest, session);
            cachedToken = session.getProperty("access_token");
        }

        // Cannot find the requested attributes
        if (cachedDemographics.hasValue(fieldName) == false) {
            return null;
        }

        return cachedDemographics.getValue(fieldName);
    }
    
    /**
     * Updates the first and last name.
     * 
     * @return the full name, first and last name separated by a space
     */
    public static String updateName(final String firstName,
            final String lastName, final ClientSession session) throws IOException {

        // Adds the first and last name
        final StringBuffer bufName = new StringBuffer().append(firstName)
                .append(" ").append(lastName);
        final String fullName = bufName.toString();

        final Hashtable fields = new Hashtable(3);

        fields.put("first_name", firstName);
        fields.put("last_name", lastName);
        fields.put("name", fullName);

        RestfulServiceFactory.getInstance().callService(writeRequest, session, fields);
        
        // clear the cache
        cachedDemographics = null;

        return fullName;
    }

}
