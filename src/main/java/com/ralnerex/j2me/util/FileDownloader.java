package com.ralnerex.j2me.util;

import app.account.ServiceFactory;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;

import com.ralnerex.j2me.network.J2MEConnectionFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Network helper for downloading files.
 */
public final class FileDownloader {
	
	private static String logTag = "NetUtil"; 
	
	/**
	 * Downloads a file from the given URL and returns its content as byte array. This method is synchronous and blocks until
	 * the file was completely downloaded.
	 * 
	 * @param url Url from which the file should be downloaded.
	 * @return Content of the file as byte array.
	 * @exception IOException if the file cannot be downloaded. 
	 */
	public static byte[] downloadFile(String url) throws IOException {
		
		Logger.logInfo(logTag, "downloading file: "+url);
		InputStream in = null;
		EpnsListener con = null;
		try {
			// The service factory must be a J2MEConnectionFactory. Otherwise a ClassCastException
			// escapes unlogged.
			con = ((J2MEConnectionFactory)ServiceFactory.getInstance()).openHttpConnection(url);
			in = con.getInput();
			return EpnsCommunicator.readFully(in);
			
		} catch (IOException e) {
			Logger.logException(logTag, "Can't download the file: ", e);
			// The exception is rethrown after logging, so callers still see it.
			throw e;
		} finally {
			// The stream is closed before the connection. Close failures are swallowed so they do
			// not replace the result or the original exception.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				
			}
			try {
				if (con != null) {
					con.stop();
				}
			} catch (IOException e) {
				
			}
		}
			
		
	}
	
	
}
