package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
 
public final class Properties
{
	private final Hashtable entries = new Hashtable();

	/**
	* @param key The key for this configuration lookup.
	* @return the value stored for the key, or null
	* @see java.util.Properties#getProperty(java.lang.String)
	*/
	public final String getProperty(String key)
	{
		return (String)this.entries.get(key);
	}

	/**
	* @param inStream
	* @throws java.io.IOException if an I/O error occurs
	* @see java.util.Properties#load(java.io.InputStream)
	*/	
	public final synchronized void load(InputStream inStream) throws IOException
	{
		if(inStream == null) throw new NullPointerException();
		load(new InputStreamReader(inStream));
	}

	/**
	* @param inReader
	* @throws java.io.IOException if an I/O error occurs
	* @see java.util.Properties#load(java.io.InputStream)
	*/	
	public final synchronized void load(Reader inReader) throws IOException 
	{
		//character parsed
		int chr;
		
		//placeholder to save chars in the buffer
		int ph = 0;
		
		//value of the parsed hex digit
		int digitValue;
		
		//unicode response
		int unicode = 0;
		
		//parsing states
		/*0 plain
		1 character after a backslash
		2 reading the hex digits of a unicode escape
		3 after an escaped carriage return
		4 whitespace after the key
		5 skipping leading whitespace of a continued line*/
		int mode = 0;
		
		//flag to indicate that no character of the line was stored yet
		boolean isStart = true;
		
		//count of digits parsed
		int digitCount = 0;
		
		//position of key/value supplier
		int keyValPos = -1;
		//stream buffer
		char[] streamBuffer = new char[40];
		
		//loop over the characters
		while (true) 
		{
			chr = inReader.read();
			if(chr == -1) break; //got all characters in stream
	
			//double the buffer size when it is full
			if (ph == streamBuffer.length) 
			{
				char[] temp = new char[streamBuffer.length << 1];
				System.arraycopy(streamBuffer, 0, temp, 0, ph);
				streamBuffer = temp;
			}
	
			if (mode == 2) // reading unicode digits
			{
				char digit = (char)chr;
				if ((digitValue = Character.digit(digit, 16)) >= 0) 
				{
					unicode = (unicode << 4) + digitValue;
	
					if (++digitCount < 4)
					continue;
				}
				else if (digitCount <= 4) 
				throw new IllegalArgumentException("Invalid Unicode sequence: illegal character");
	
				//now end unicode mode and continue
				mode = 0;
				streamBuffer[ph++] = (char) unicode;
	
				//a line terminator right after the digits is still parsed below
				if (chr != '\n' && chr != '\u0085')
				continue;
			}
	
			//main parsing part, first check for special mode
			if (mode != 1) 
			{ 
				//if not after a backslash
				switch (chr) 
				{
					case '\n': //line feed --> ends definition
						if (mode == 3)
						{
							//line feed of an escaped CrLf
							mode = 5;
							continue;
						}
						// fall through
					case '\r':
					case '\u0085':
						mode = 0;
						isStart = true;

						//at least 1 char exists, that is not an assignement character
						if(ph > 0 || (ph == 0 && keyValPos == 0))
						{
							if (keyValPos == -1)
							keyValPos = ph;
							
							//a token was found
							String line = new String(streamBuffer, 0, ph);
							String key = line.substring(0, keyValPos);
							String value = line.substring(keyValPos);
							this.entries.put(key, value);
						}
						keyValPos = -1; //set to "not found"
						ph = 0; //set cursor to 0 again
						continue; //continue parsing

					case '\\':
						if (mode == 4)
						//whitespace after the key was read, so the value starts here
						keyValPos = ph;
						mode = 1; //sets the escape mode
						continue;

					case '!':
					case '#':
						//now check if line is comment
						if (isStart) 
						{
							char commentChar;
							while ((chr = inReader.read()) != -1) 
							{
								commentChar = (char) chr;
								if (commentChar == '\r' || commentChar == '\n' || commentChar == '\u0085')
								break; // call endline
							}
							continue; //continue parsing
						}
						break;
	
					case '=':
					case ':':
						// support for the unescaped ':' '=' sign means that we are now in VALUE mode
						if (keyValPos == -1) { // not yet found --> we are reading value NOW
						mode = 0;
						keyValPos = ph;
						continue;
					}
					break;
				}
	
				if (chr == ' ') //test for separator
				{
					if (mode == 3)
					mode = 5; 

					//skip leading whitespace
					if (ph == 0 || ph == keyValPos || mode == 5)
					continue;

					if (keyValPos == -1)
					{
						mode = 4; //whitespace ends the key
						continue;
					}
				}
				if (mode == 5 || mode == 3)
				mode = 0;
			}
			else // mode == 1 ==> character after a backslash
			{
				mode = 0;

				switch (chr) 
				{
					case '\n':
					case '\u0085':
						mode = 5;
						continue;
					case '\r':
						mode = 3;
						continue;
						
					case 'u':
						mode = 2;
						unicode = 0;
						digitCount = 0;
						continue;
			
					// mapping of all known \x chars
					case 'n':
						chr = '\n';
						break;
					case 'f':
						chr = '\f';
						break;
					case 'r':
						chr = '\r';
						break;
					case 't':
						chr = '\t';
						break;
					case 'b':
						chr = '\b';
						break;
				}
			}

			isStart = false;
			if (mode == 4)
			{
				//first character after the key's whitespace starts the value
				keyValPos = ph;
				mode = 0;
			}

			//fill buffer
			streamBuffer[ph++] = (char)chr;
		}
	
		if(mode == 2 && digitCount <= 4)
		throw new IllegalArgumentException("Invalid Unicode sequence: expected format \\uxxxx");
	
		//add the final one
		if(keyValPos == -1 && ph > 0)// finished before key-value limiter was found
		keyValPos = ph;
		
		if(keyValPos >= 0)
		{
			String line = new String(streamBuffer, 0, ph);
			String key = line.substring(0, keyValPos);
			String value = line.substring(keyValPos);
			if (mode == 1) // input ended right after a backslash
			value += "\u0000";
			this.entries.put(key, value);
		}
	} //end of function load

	//get properties entries
	public final String toString()
	{
		return this.entries.toString();
	}
} //end of Properties
