/*
 * Keeps one lazily created persistence helper. createPersistenceHelper builds it from a service
 * factory and the given context on the first call, then returns that same instance and ignores
 * later contexts. getPersistenceHelper throws until that first call has happened.
 */
package persistence;

import app.common.EpnsListener;

import com.ralnerex.sdk.JsonParser;

public abstract class PersistenceHelperFactory {
	private static EpnsListener persistenceHelper = null;


	public static EpnsListener createPersistenceHelper(Object context) {
		if( persistenceHelper == null )
			persistenceHelper = JsonParser.getServiceFactory("com.ralnerex.sdk.ServiceFactoryImpl").withContext(context);
		return persistenceHelper;
	}


	public static EpnsListener getPersistenceHelper() {
		if( persistenceHelper == null )
			throw new RuntimeException("'createPersistanceHelper' must be called before 'getPersistanceHelper'");
		return persistenceHelper;
	}
}
