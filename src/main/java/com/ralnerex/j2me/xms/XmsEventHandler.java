/*
 * Installed by XmsControl as the client's poll message checker. The empty schedulePoll override
 * means this checker schedules no polls itself.
 */
package com.ralnerex.j2me.xms;

import app.poll.ConnectedMessageChecker;
import ping.PingClient;

final class XmsEventHandler extends ConnectedMessageChecker
{
    XmsEventHandler(final PingClient client)
    {
        super(client);
    }

    public void schedulePoll()
    {
        // no polling is scheduled here
    }
}
