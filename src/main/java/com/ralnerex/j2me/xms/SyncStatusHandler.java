/*
 * Extends the registration flow so that priority state 0 calls XmsControl.connect, which posts
 * StartSessionTask and registers push. Every other state goes to RegistrationFlowControl
 * unchanged.
 */
package com.ralnerex.j2me.xms;

final class SyncStatusHandler extends RegistrationFlowControl
{
    private final XmsControl control;

    SyncStatusHandler(XmsControl control, RegistrationPersistence persistence)
    {
        super(persistence);
        
        this.control = control;
    }

    public void onPriority(int newState)
    {
        if (newState == 0)
        {
            control.connect();
        }
        else
        {
            super.onPriority(newState);
        }
    }
}
