/*
 * Prints user event records, bare events and errors to standard output with a millisecond
 * timestamp and the current user, but only after setEnabled(true).
 */
package app.util;

import app.common.EpnsListener;

import java.util.Hashtable;

final class ConsoleEventLogger implements EpnsListener
{
	private boolean enabled;
  private String currentUser;


  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
}
  
  public final void onHeader(final String userkey) {
    if ( enabled )
    {
      // The user is recorded only while enabled, so a header received before enabling leaves later
      // lines showing USER [null].
      currentUser = userkey;
    }
	}

	
	public final void onRecord(final String event, final Hashtable data)
	{
    if ( enabled )
    { 
      System.out.println("###{" + System.currentTimeMillis() + "} USER [" + currentUser + "] EVENT [" + event + "]: " + data);
    }
	}



	public final void onBody(final String event)
	{
    if ( enabled )
      System.out.println("###{" + System.currentTimeMillis() + "} USER [" + currentUser + "] EVENT [" + event + "]");
	}


	public final void onRoute(final String event, final String requestData, final String errorData)
	{
    if ( enabled )
      System.out.println("###{" + System.currentTimeMillis() + "} USER [" + currentUser + "] ERROR [" + errorData + " - " + event + "]" + requestData);
	}



}
