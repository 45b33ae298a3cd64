/*
 * Defines the one shared request descriptor for fetching messages: a GET of getMessage.json with a
 * form-encoded UTF-8 media type and API version 1, whose host comes from the
 * ralnerex.restfulservices.url property. Because the constructor is private, INSTANCE is the only
 * object.
 */
package com.ralnerex.j2me.xms;

import app.account.RestfulService;
import app.common.EpnsCommunicator;

/** API for fetching messages from the server */
public final class GetMessageRequest extends RestfulService
{
	public static final GetMessageRequest INSTANCE = new GetMessageRequest("getMessage.json", "json",
			"ralnerex.restfulservices.url", "GET", "application/x-www-form-urlencoded; charset=UTF-8",
			"1");

	private GetMessageRequest(final String resourcePath, final String resourceContext,
			final String serverHostProperty, final String httpMethod, final String mediaType,
			final String apiVersion)
    {
		super(resourcePath, resourceContext, serverHostProperty, httpMethod, mediaType, apiVersion, true, true, true, false);
    }

    public String getPath()
    {
        // Builds the path from the superclass, then swaps its first /api/ segment for /sms/.
        String context = super.getPath();

        // this request is served under /sms/ instead of /api/
        return EpnsCommunicator.replaceFirst(context, "/api/", "/sms/");
        
    }
}
