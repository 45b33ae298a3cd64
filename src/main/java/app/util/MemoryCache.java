package app.util;

import app.cache.CacheEntry;
import app.cache.EntryTimeComparator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// MemoryCache class definition
public final class MemoryCache
{
	//attributes
	private Hashtable cache;
	private Vector keys;
	private int capacity = 20;
	private int currentSize;
	private int accessCount;
	
	//constructor
	public MemoryCache()
	{
		cache = new Hashtable();
		keys = new Vector();
	}
	
	//methods
	////////////
	
	//put entry in hashtable
	public final synchronized void put(String key, Object value)
	{
		CacheEntry entry = new CacheEntry(key, value);
		// The new entry's size is added first and the replaced entry's size is subtracted after,
		// so currentSize stays right when a key is overwritten.
		this.currentSize += CacheEntry.getSize(entry);
		
		//store in cache
		CacheEntry oldEntry;
		if ((oldEntry=(CacheEntry)cache.put(key,entry)) != null)
			this.currentSize -= CacheEntry.getSize(oldEntry);
		
		//if capacity is reached then perform a garbage collect
		//only check for capacity reached each 5th access
		if (this.accessCount++ % 5 == 0)
		{
			// This check runs only on the 1st, 6th, 11th and later puts in that step, because the
			// counter is tested before it increments.
			if (currentSize >= this.capacity)
			{
				Logger.logDebug("MemoryCache", "ensureCapacity() being performed....");
				
				//	retrieve oldest items first and
				//	delete items and values from cache when reached max. capacity
				
				//	build sorted set of all entries		
				TreeSet entrySet = new TreeSet(new EntryTimeComparator());
				for (Enumeration e = cache.elements(); e.hasMoreElements(); )
					entrySet.add(e.nextElement());
				
				//	temporary store for pendant values
				Vector values = new Vector();	
				
				//	a third of the entries is removed
				int max = entrySet.getSize();
				// Example: 10 entries give removeLimit 3, so the first 3 in comparator order are
				// dropped; with fewer than 3 entries, none are dropped for size.
				int removeLimit = max/3;
				int i=0;
				
				synchronized (cache)
				{
					// currentSize is rebuilt from the kept entries only.
					this.currentSize = 0;
					
					for (Enumeration j = entrySet.elements(); j.hasMoreElements(); ) 
					{
						CacheEntry cachedEntry= (CacheEntry) j.nextElement();
						Object entryValue = cachedEntry.value; //get value 
						
						// Entries with a null value are always dropped, and they still count
						// toward removeLimit.
						if (entryValue == null)
						{
							cache.remove(cachedEntry.key);
						}
						else if (i < removeLimit)
						{
							cache.remove(cachedEntry.key);
							values.addElement(entryValue);
						}
						else
						{
							this.currentSize += CacheEntry.getSize(cachedEntry);
						}
						
						i++;
					}
				}
				
				//	make sure that GC (garbage collect) is peformed!
				System.gc();
				
				//	scan pendant for entries in keys vector
				if (!values.isEmpty())
					scanPending(values);
			}
		}
		
		Logger.logDebug("MemoryCache","cache size --> "+cache.size());
	}
	
	//get value from a particular key in hashtable
	public final synchronized Object get(String key)
	{
		CacheEntry entry = (CacheEntry)cache.get(key);
		if (entry != null)
		{
			// Reading an entry refreshes its timestamp.
			entry.timestamp = System.currentTimeMillis();
			return entry.value;
		}
		
		//	key not longer in register
		return null;
	}
	
	//remove a particular entry in hashtable
	public final synchronized Object remove(String key)
	{
		//remove from cache
		CacheEntry oldEntry;
		if((oldEntry=(CacheEntry)cache.remove(key)) != null)
		{
			this.currentSize -= CacheEntry.getSize(oldEntry);
			return oldEntry.value;
		}
		
		return null;		
	}
	
	//pass over the registered keys for the removed values
	private synchronized void scanPending(Vector values)
	{
		for (int i=0; i<this.keys.size(); i++)
		{
			this.keys.elementAt(i);
			values.elements();
		}		
	}
}
