package com.ralnerex.j2me.xms;

final class CheckFriendsTask implements Runnable {

    private final XmsControl control;

    CheckFriendsTask(XmsControl client) {
        this.control = client;
    }

    public final void run() {
        if (control.client.getStorage().getPending().getCount() > 0)
            control.connectionListener.notifyReady();
    }
}
