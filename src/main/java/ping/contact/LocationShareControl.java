/*
 * Loading the class runs a static block that sets up a RequestBuilder for a POST to
 * location/share.json with version "9" and calls build(); initialize() forces that load, and the
 * constructor creates a zero-coordinate LocationInfo.
 */
package ping.contact;

import app.account.RequestBuilder;
import app.chat.VectorHolder;
import chat.LocationInfo;

public final class LocationShareControl extends VectorHolder {
    static {
        final RequestBuilder builder = new RequestBuilder("location/share.json", "ralnerex.restfulservices.url", "POST");
        builder.version = "9";
        builder.build();
    }

    public LocationShareControl() {
        new LocationInfo(0.0, 0.0, Float.MAX_VALUE, 0L, "");
    }

    public static void initialize() {
        // calling this loads the class and runs its static block
    }
}
