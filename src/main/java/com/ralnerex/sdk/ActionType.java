/*
 * Names a kind of action and lists the parameter names an Action of that kind must carry, which
 * Action.hasRequiredParameters checks. The predefined types cover handshake, authentication,
 * binding, acknowledgement, ping and push settings; types with no list store null.
 */
package com.ralnerex.sdk;

import java.util.Enumeration;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

public class ActionType implements EpnsListener {

    private final String name;

    private final String[] requiredParams;

    public static final ActionType HANDSHAKE = new ActionType("handshake");

    private static ActionType AUTH = new ActionType("auth", new String[] {"e_mechanism"});

    private static ActionType CHALLENGE_RESPONSE = new ActionType("challenge_response",
            new String[] {"e_response", "e_clientid"});

    public static final ActionType BIND = new ActionType("bind", new String[] {"e_protocol", "e_clientversion"});

    /**
     * Combines the challenge response and bind requirements in one action.
     */
    public static final ActionType CHALLENGE_RESPONSE_BIND = new ActionType("challenge_response_bind",
            new String[] {
                "e_response", "e_clientid", "e_protocol", "e_clientversion"
            });

    public static final ActionType ACK = new ActionType("ack", new String[] {"e_msgseq"});

    public static final ActionType PING = new ActionType("ping");

    public static final ActionType PUSH_SETTINGS = new ActionType("push_settings");

    public ActionType(final String paramName)
    {
        this(paramName, null);
    }

    public ActionType(final String paramName, final String[] paramRequiredParams)
    {
        this.name         = paramName;
        // The array is copied, so later changes to the caller's array leave the required list
        // unchanged.
        if (paramRequiredParams != null)
        {
            this.requiredParams = new String[paramRequiredParams.length];
            System.arraycopy(paramRequiredParams, 0, this.requiredParams, 0, this.requiredParams.length);
        } else {
            this.requiredParams = null;
        }
    }

    public final Enumeration getRequiredParams()
    {
        // Wraps the stored array, which is null for types created without a list.
        return EpnsCommunicator.enumerationOf(requiredParams);
    }

    public final String getName()
    {
        return name;
    }

    public String toString() {
        return name;
    }
}
