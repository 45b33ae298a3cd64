/*
 * A named identity that can act as an event source; the public constructor allows any number of
 * them, and each is counted in the shared instanceCount.
 */
package event;

import app.common.EpnsListener;

public class ContactIdentity implements EpnsListener {
	private static int instanceCount = 0;
	private final String name;
	
	public ContactIdentity(String name){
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
