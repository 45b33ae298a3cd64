package app.util;

import java.util.zip.DeflaterOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Utility class that contains methods such as base 64 encode/decode, URL encode/decode, hex conversion etc...
 */
public final class EncodingUtil
{
   private static final String[] charsetNames = {"UTF-8", "utf-8", "UTF8", "utf8"};
   private static       int      charsetIndex = 0;

   // Mapping table from 6-bit nibbles to Base64 characters.
   private static final byte[] base64Alphabet = {
      (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
      (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
      (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
      (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
      (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
      (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
      (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
      (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'
   };


   // Mapping table from Base 64 to numbers
   private static final byte[] base64DecodeTable = new byte[128];


   static
   {
      for (byte i = 0; i < base64Alphabet.length; i++)
      {
         base64DecodeTable[base64Alphabet[i]] = i;
      }
   }

   
   
   /**
    * Converts the byte array to base64 equivalent
    *
    * @param inputBytes byte value for the input
    * @return a byte representing base64 encoded value for the input string
    */
   public static byte[] base64Encode(byte[] inputBytes)
   {
      final int outputBytesLength = ((inputBytes.length + 2) / 3) << 2; // # of output bytes - output bytes length is multiple of 4
      byte[] outputBytes = new byte[outputBytesLength];

      int inputIndex = 0;
      int outputIndex = 0;

      for (int batch = 0; batch < (outputBytesLength / 4); batch++)
      {
         int code = 0;
         for (int i = 0; i < 3; i++)
         {
            final int ch = (inputIndex < inputBytes.length) ? inputBytes[inputIndex++] : 0;
            code |= (ch & 0xff) << (8 * (2 - i));
         }

         for (int i = 0; i < 4; i++)
         {
            final int value = (code >> (6 * (3 - i))) & 0x3f;
            outputBytes[outputIndex++] = base64Alphabet[value];
         }
      }

      // apply padding if required
      final int numSpaces = (inputBytes.length % 3 != 0) ? (3 - (inputBytes.length % 3)) : 0;
      for (int i = 0; i < numSpaces; i++)
      {
         outputBytes[outputBytes.length - 1 - i] = '=';
      }

      return outputBytes;
   }



   /**
    * Decodes from a byte array containing characters in the Base64 alphabet.
    *
    * @param inputBytes the input string (as bytes)
    * @return bytes representing the decoded string value
    */
   public static byte[] base64Decode(byte[] inputBytes)
   {
      // count the padding characters
      int paddingLength = 0;
      for (int i = 1; i <= 2 && inputBytes.length > 3; i++)
      {
         paddingLength += ((inputBytes[inputBytes.length - i] == '=') ? 1 : 0);
      }

      final int origLength = (inputBytes.length >> 2) * 3 - paddingLength;
      byte[] outputBytes = new byte[origLength];

      int inputIndex = 0;
      int outputIndex = 0;

      for (int batch = 0; batch < (inputBytes.length >> 2); batch++)
      {
         int code = 0;
         for (int i = 0; i < 4; i++)
         {
            int value = inputBytes[inputIndex++];
            value = base64DecodeTable[value];
            code |= (value << (6 * (3 - i)));
         }

         for (int i = 0; outputIndex < outputBytes.length && i < 3; i++)
         {
            outputBytes[outputIndex++] = (byte) (code >> 8 * (2 - i));
         }
      }

      return outputBytes;
   }



   /**
    * URL-decodes a string whose escaped bytes are UTF-8 to a Unicode string
    *
    * @param str String to urlDecode
    * @return decoded string
    */
   public static String urlDecode(final String str)
   {
      final char[] hex = new char[2];

      int ch;
      int len;
      int code; // value of an escaped byte
      int num = -1; // number of required continuation bytes
      int uch = 0; // decoded value

      StringBuffer sb = new StringBuffer();

      for (int n = 0, length = str.length(); n < length; n++)
      {
         ch = str.charAt(n);

         switch (ch)
         {
            case '+':
               ch = ' ';
               break;

            case '%':
               hex[0] = str.charAt(++n); // caution: index could go out of bounds
               hex[1] = str.charAt(++n); // caution: index could go out of bounds

               code = 0;
               for (len = 0; len < 2; len++)
               {
                  ch = hex[len];
                  if (Character.isDigit((char) ch))
                  {
                     ch = ch - '0';
                  }
                  else
                  {
                     ch = Character.toLowerCase((char) ch);
                     ch = 10 + ch - 'a';
                  }

                  ch = 0x0F & ch;
                  code = (code << 4) | ch;
               }
               ch = code;
               break;

            default:
               break;
         }

         // ... append decoded character
         if (((ch & 0xC0) == 0x80))
         { // byte is 0x80 .. 0xBF
            uch <<= 6;
            uch |= (ch & 0x3F);
            if (--num == 0)
            {
               if (uch > 0xFFFF)
               { // outside the basic multilingual plane: a surrogate pair
                  sb.append((char) (0xD800 | ((uch - 0x10000) >> 10)));
                  uch = 0xDC00 | (uch & 0x3FF);
               }
               sb.append((char) uch);
            }
         }
         else if ((ch & 0x80) == 0)
         { // byte is 0x00 .. 0x7F
            sb.append((char) ch);
         }
         else if ((ch & 0xE0) == 0xC0)
         { // byte is 0xC0 .. 0xDF
            uch = ch & 0x1F;
            num = 1;
         }
         else if ((ch & 0xF0) == 0xE0)
         { // byte is 0xE0 .. 0xEF
            uch = ch & 0x0F;
            num = 2;
         }
         else if ((ch & 0xF8) == 0xF0)
         { // byte is 0xF0 .. 0xF7
            uch = ch & 0x07;
            num = 3;
         }
         else if ((ch & 0xFC) == 0xF8)
         { // byte is 0xF8 .. 0xFB
            uch = ch & 0x03;
            num = 4;
         }
         else
         { // byte is 0xFC .. 0xFD
            uch = ch & 0x01;
            num = 5;
         }
      }

      return sb.toString();
   }



   /**
    * URL encodes a string, writing characters above 0x7F as UTF-8 bytes. Letters, digits and -_.!~*'() are not encoded,
    * a space becomes %20.
    *
    * @param str String to URL encode
    * @return encoded string
    */
   public static StringBuffer urlEncode(String str)
   {
      int length = str.length();
      StringBuffer buf = new StringBuffer(length);
      char ch;

      for (int i = 0; i < length; i++)
      {
         ch = str.charAt(i);
         if ('A' <= ch && ch <= 'Z' || 'a' <= ch && ch <= 'z')
         {
            buf.append(ch);
         }
         else if ('0' <= ch && ch <= '9')
         {
            buf.append(ch);
         }
         else if (ch == ' ')
         {
            buf.append("%20");
         }
         else if ("-_.!~*'()".indexOf(ch) >= 0)
         {
            buf.append(ch);
         }
         else if (ch <= 0x007f)
         {
            appendPercentByte(buf, ch);
         }
         else if (ch <= 0x07FF)
         {
            appendPercentByte(buf, (ch >> 6) | 0xC0);
            appendPercentByte(buf, (ch & 0x3F) | 0x80);
         }
         else
         {
            appendPercentByte(buf, (ch >> 12) | 0xE0);
            appendPercentByte(buf, ((ch >> 6) & 0x3F) | 0x80);
            appendPercentByte(buf, (ch & 0x3F) | 0x80);
         }
      }

      return buf;
   }



   /**
    * Appends a % and hex representation of a byte to the buffer
    *
    * @param buf StringBuffer to which the hex is to be appended
    * @param b   Value to append
    */
   private static void appendPercentByte(StringBuffer buf, int b)
   {
      buf.append('%');
      int x = (b >> 4); // high nibble
      x &= 0x0F;
      buf.append((char) (x < 10 ? ('0' + x) : ('A' - 10 + x)));
      x = (b & 0x0F); // low nibble
      buf.append((char) (x < 10 ? ('0' + x) : ('A' - 10 + x)));
   }



   /**
    * Converts a byte array to a lowercase hex string
    *
    * @param bytes the byte array which needs to be converted to HEX
    * @return the hex string.
    */
   public static String toHex(byte[] bytes)
   {
      int x;
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < bytes.length; i++)
      {
         int cnt = 0;
         x = (bytes[i] >>> 4);
         x &= 0x0F;
         do
         {
            if (x >= 0 && x <= 9)
            {
               hex.append((char) ('0' + x));
            }
            else
            {
               hex.append((char) ('a' + (x - 10)));
            }
            x = (bytes[i] & 0x0F);
         } while (cnt++ <= 0);
      }

      return hex.toString();
   }



   /**
    * Converts the hex string (e.g. 1F2E) to a byte array
    *
    * @param hexString HEX string to be converted
    * @return the byte[] representing the hex string.
    * @see #toHex(byte[])
    */
   public static byte[] fromHex(char[] hexString)
   {
      int numChars = hexString.length;
      if ((numChars & 1) != 0)
      {
         throw new IllegalArgumentException("Odd number of characters.");
      }

      byte[] bytes = new byte[numChars >> 1];

      int h;
      for (int i = 0, byteIndex = 0; i < numChars; i++, byteIndex++)
      {
         h = hexDigitValue(hexString[i], i) << 4;
         h |= hexDigitValue(hexString[++i], i);

         bytes[byteIndex] = (byte) h;
      }

      return bytes;
   }



   /**
    * Converts a hex digit into the corresponding value.
    *
    * @param ch the character containing the hex digit
    * @param i  the index of the character in the array
    * @return the value of the hex digit
    */
   private static int hexDigitValue(char ch, int i)
   {
      int digit = Character.digit(ch, 16);

      if (digit == -1)
      {
         throw new IllegalArgumentException("Illegal hexadecimal charcter " + ch + " at index " + i);
      }
      else
      {
         return digit;
      }
   }



   /**
    * Returns the byte array as a String, using the charset defined in class
    *
    * @param byteArray byte array to convert to string
    * @return string
    */
   public static String bytesToString(byte[] byteArray)
   {
      while (charsetIndex < charsetNames.length)
      {
         try
         {
            return new String(byteArray, charsetNames[charsetIndex]);
         }
         catch (UnsupportedEncodingException e)
         {
            charsetIndex++; // Don't try this charset again!
         }
      }

      // All known charsets failed on this platform, punt and use the default charset encoding.
      return new String(byteArray);
   }



   /**
    * Returns the String as a byte array, using the charset defined in class
    *
    * @param str string to convert to byte arrays
    * @return byte array
    */
   public static byte[] stringToBytes(String str)
   {
      while (charsetIndex < charsetNames.length)
      {
         try
         {
            return str.getBytes(charsetNames[charsetIndex]);
         }
         catch (UnsupportedEncodingException e)
         {
            charsetIndex++; // Don't try this charset again!
         }
      }

      // All known charsets failed on this platform, punt and use the default charset encoding.
      return str.getBytes();
   }



   /**
    * Compresses data for data transfers
    *
    * @param data Raw data to compress
    * @return the compressed data
    * @throws IllegalArgumentException if <CODE>data</CODE> is <CODE>null</CODE>
    */
   public static byte[] compress(byte[] data) throws IOException
   {
      if (data == null)
      {
         throw new IllegalArgumentException("data cannot be null");
      }

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DeflaterOutputStream gos = new DeflaterOutputStream(baos, true);

      try
      {
         gos.write(data);
      }
      finally
      {
         try
         {
            gos.flush();
         }
         catch (IOException e)
         {}

         try
         {
            gos.close();
         }
         catch (IOException e2)
         {}
      }

      return baos.toByteArray();
   }
}
