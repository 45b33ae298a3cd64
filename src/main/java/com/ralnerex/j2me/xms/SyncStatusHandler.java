package com.ralnerex.j2me.xms;

final class SyncStatusHandler extends RegistrationFlowControl
{
    private final XmsControl control;

    SyncStatusHandler(XmsControl control, RegistrationPersistence store)
    {
        super(store);
        
        this.control = control;
    }

    public void onPriority(int priorities)
    {
        if (priorities == 0)
        {
            control.connect();
        }
        else
        {
            super.onPriority(priorities);
        }
    }
}
