/*
 * Runs the EPNS setup on its own thread. If the EPNS session holds no access token, it registers
 * and authorizes. It then rereads the token and, when one is present, opens an EpnsCommunicator to
 * the stored server with the EPNS client id, the token and the XMS client id. Protocol and I/O
 * failures are logged and swallowed, so control always reaches the second token check; if there is
 * still no token, it logs an error instead of connecting.
 */
package com.ralnerex.epns.utils;

import app.common.EpnsCommunicator;

import app.util.Logger;

import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ProtocolException;

import java.io.IOException;

/**
 * Epns registration task.
 */
final class EpnsRegistrationTask implements Runnable {

    private final EpnsPushConfiguration config;

    EpnsRegistrationTask(final EpnsPushConfiguration config) {
        this.config = config;
    }

    public final void run() {
        ClientSession clientSession = XmsControl.requireInstance().client.getSession();

        String epnsAccessToken = EpnsPushConfiguration.sessionOf(config).getProperty("access_token");
        // Logs only whether a token exists, never its value.
        Logger.logDebug("EpnsPushConfiguration", "epnsAccessToken: " + (epnsAccessToken == null ? "null" : "set"));
        if (null == epnsAccessToken) {
            try {
                EpnsPushConfiguration.registerClient(EpnsPushConfiguration.sessionOf(config));
                EpnsPushConfiguration.fetchAccessToken(EpnsPushConfiguration.sessionOf(config));
            } catch (ProtocolException ex) {
                ex.printStackTrace();
                System.out.println("Can not get epns access token: " + ex);
                Logger.logException("EpnsPushConfiguration", "Can not get epns access token", ex);
            } catch (IOException ex) {
                ex.printStackTrace();
                System.out.println("Can not get epns access token: " + ex);
                Logger.logException("EpnsPushConfiguration", "Can not get epns access token", ex);
            }
        }

        // Read again so that the outcome of the attempt above, not the first read, decides whether
        // to connect.
        epnsAccessToken = EpnsPushConfiguration.sessionOf(config).getProperty("access_token");
        if (null != epnsAccessToken) {
            String xmsClientId = clientSession.getProperty("client_id");
            String epnsClientId = EpnsPushConfiguration.sessionOf(config).getProperty("client_id");
            String epnsServerName = EpnsPushConfiguration.sessionOf(config).getProperty("ralnerex.epns.server");

            // START EPNS connection
            EpnsCommunicator epns = new EpnsCommunicator(config.getListener(), config);
            epns.connect(epnsServerName, epnsClientId, epnsAccessToken, xmsClientId, true);
        } else {
            Logger.logError("EpnsPushConfiguration", "epnsAccessToken is NULL");
        }
    }
}
