package com.ralnerex.j2me.util;

/**
 * A thread that loads the emoticon mappings in the background.
 */
final class EmoticonLoaderThread extends Thread {

	private final EmoticonReplacer emoticonReplacer;

	EmoticonLoaderThread(EmoticonReplacer emoticonReplacer) {
		this.emoticonReplacer = emoticonReplacer;
	}

	/**
	 * Run method which does the actual loading.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		
		// Holding the replacer's lock makes replaceEmoticons wait until the table is set. A call
		// that takes the lock first sees the empty initial table.
		synchronized (emoticonReplacer) {
			EmoticonReplacer.setReplacements(emoticonReplacer, EmoticonReplacer.readReplacements(emoticonReplacer));
		}
	}
}
