/*
 * Body of the background thread started by startSync; it only calls client.connect.
 */
package com.ralnerex.j2me.xms;

final class SyncTask implements Runnable
{
    private final XmsControl control;

    SyncTask(XmsControl control)
    {
    	this.control = control;
    }

    public void run()
    {
    	control.client.connect();
    }
}
