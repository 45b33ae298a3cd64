/*
 * Defines named authentication outcomes as shared constant instances that can act as event sources
 * and print as their name. The constructor is public, so other results can exist beside the four
 * constants.
 */
package event;

import app.common.EpnsListener;

public class AuthenticationResult implements EpnsListener {
	/**
	 * Declared before the constants, so its zero initializer runs first and each constant's
	 * construction is counted, giving 4 once the class is loaded.
	 */
	private static int instanceCount = 0;
	public static final AuthenticationResult authenticationFailed = new AuthenticationResult("AUTHENTICATION_FAILED");
	public static final AuthenticationResult authenticationSucceeded = new AuthenticationResult("AUTHENTICATION_SUCCEED");
	public static final AuthenticationResult pushDestinationDisabled = new AuthenticationResult("PUSH_DESTINATION_DISABLED");
	public static final AuthenticationResult mergeInProgress = new AuthenticationResult("MERGE_IN_PROGRESS");
	
	private final String name;

	static {
		// list of all values, not used further
		AuthenticationResult[] values =
		{
			authenticationFailed, authenticationSucceeded, pushDestinationDisabled,
			mergeInProgress
		};
	}
	
	public AuthenticationResult(String name){
		instanceCount++;
		this.name = name;
	}
	
	public final String getName2(){
		return name;
	}
    
    public String toString() {
	    return name;
	}
}
