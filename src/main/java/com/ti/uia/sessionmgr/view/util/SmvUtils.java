package com.ti.uia.sessionmgr.view.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains a bunch of static utility methods.
 */
public class SmvUtils {
	/**
	 * This method searches the dttext string for the token, and extracts its value,
	 * and returns the value.   This is a very simple implementation.
	 *
	 * @param tag - the name of the variable
	 * @param dttext - a string of numerous space separated key="value" pairs
	 * @return String - returns the value
	 */
	public static String getTokenValue(String tag, String dttext)
	{
		String result = "";

		// The leading space is part of the search, so a tag at the very start of dttext is not
		// found and gives "".
		int tok = dttext.indexOf(" " + tag + "=");

		if (tok < 0)
			return result;

		// Skips the space and the '=' (2 characters) plus the tag, leaving the text just after
		// '='.
		String str2 = dttext.substring(tok + 2 + tag.length());

		// str2 should look like  "content"
		tok = str2.indexOf("\"");
		int len = str2.length();
		if ( (len > 0) && (tok >= 0) )
		{
			int tok2 = str2.indexOf('"',tok+1);

			result = str2.substring(tok+1,tok2);
		}

		return result;
	}

    public static String get0x8HexString(long val)
    {
    	// The result is "0x" plus exactly 8 upper-case digits. For example, 255 gives
    	// "0x000000FF".
    	String hstr = getTIHexString(val);

    	return "0x" + hstr;
    }

	public static String getMaskedHexString(long val, long mask)
	{
		String hstr = "";
		int ctr = 0;

		long mask2 = mask;
		int zeroPadLen = 0;

		val = val & mask;

		hstr = Long.toHexString(val);

		// zeroPadLen is the number of hex digits the mask spans, rounding partial nibbles up. For
		// example, mask 0xFFF (12 bits) gives 3 digits and mask 0x1F (5 bits) gives 2.
		if (mask != -1L) {

			while (mask2 != 0) {
				mask2 = mask2 >>> 1;
				ctr++;
				if (ctr == 4) {
					zeroPadLen++;
					ctr = 0;
				}
			}
			if (ctr > 0)
				zeroPadLen++;
		} else {
			// A mask of -1 keeps all 64 bits, so the result is always 16 digits.
			zeroPadLen = 16;
		}

			while (hstr.length() < zeroPadLen) {
				hstr = "0" + hstr;
			}

			// keep only the right-most zeroPadLen digits
			if (hstr.length() > zeroPadLen) {
				hstr = hstr.substring(hstr.length() - zeroPadLen, hstr.length());
			}

		return "0x"+hstr.toUpperCase();
	}

    public static String getTIHexString(long val)
    {
    	// Negative values come back as 16 two's-complement digits. For example, -1 gives
    	// "ffffffffffffffff", which is trimmed to "FFFFFFFF" below.
    	String hstr = Long.toHexString(val);

    	    while (hstr.length() < 8)
    	    {
    	        hstr = "0" + hstr;
    	    }

	        // sometimes we get a 16-digit number - if this happens, only use the right-most 8
	        if (hstr.length() > 8)
	        {
	            hstr = hstr.substring(hstr.length() - 8, hstr.length());
	        }

    	return hstr.toUpperCase();
    }

    /**
     * gets long from string representation
     *
     * @param strToConvert string containing long (hex if 0x...)
     * @param longValue[0] - place to store long value
     *
     * @return true if successful, false if conversion from string fails
     */
	public static boolean getLongFromString(String strToConvert, long[] longValue)
	{
		boolean result = false;
		// The output starts at 0, so empty input, "0x" or "-" returns true with 0.
		longValue[0] = 0;

		try
		{
			// Check for CCS hex format (i.e. 0x12348FB6)
			boolean isHex = false;
			boolean isNegative = false;
            String src = strToConvert;
			// A null string throws here and is caught, returning false.
			src = src.toLowerCase().trim();

            if (src.startsWith("0x"))
            {
                isHex=true;
                src=src.substring(2,src.length());
            }

            if (isHex)
			{
				if (src.length() > 0)
				{
					// Hex text above 7FFFFFFFFFFFFFFF does not fit a signed long and throws, which
					// makes the result false.
					longValue[0] = Long.parseLong(src, 16);
				}
			}
			else
			{
				if (src.startsWith("-"))
				{
					isNegative = true;
					src = src.substring(1, src.length());
				}

                if (src.length()>0)
                {
                    longValue[0] = Long.parseLong(src);

                    if (isNegative)
                    {
                        longValue[0] = -1 * longValue[0];
                    }
                }
            }

			// This is reached only when no parse threw.
			result = true;
		}
		catch(Exception caught)
		{
		}

		return result;
	}

	// Matches COM port names (COM1, COM2, ...)
	static String regexComPortOnly = "COM(\\d+)";

	// Matches COM port specs (<PORT>:<RATE>/<BITS><PARITY><STOP>)
	static String regexComPort = "COM(\\d+):(\\d+)[/\\-\\.]([78])([NEOMS])([12])";

	// error message
	static String errImproperComPort = "Improperly formatted COM Port (should be of the form COM12 or COM12:15200/8N1)";

	/**
    * Validates COM port specs.  Returns null if valid, else error message.
    *
    * @param str - String with proposed COM specs
    * @return String - null if valid, else error message
    */
   public static String validateCOMPort(String str) 
   {
	   String errorMsg = null;
	   
	   if (str == null)
		   errorMsg = errImproperComPort;
	   
	   else
	   {
		   Pattern patt = Pattern.compile(regexComPort);
		   Matcher matcher = patt.matcher(str);
		   
		   // matches() needs the whole string to fit, and "COM" is case-sensitive.
		   if (!matcher.matches())
		   {
			   // Maybe they only gave us the COM name and no port specs
			   Pattern patt2 = Pattern.compile(regexComPortOnly);
			   Matcher matcher2 = patt2.matcher(str);
			   
			   // not a bare COM name either
			   if (!matcher2.matches())
				   errorMsg = errImproperComPort;

		   } 
	   }
	   return errorMsg;
   }
   
	// Matches IP address (X.X.X.X)
	static String regexIPAddr = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)";

	// error message
	static String errImproperIP = "Improperly formatted address (should be of the form 127.0.0.0)";

	/**
    * Validates IP address.  Returns null if valid, else error message.
    *
    * @param str - String with proposed IP address
    * @return String - null if valid, else error message
    */
   public static String validateIPAddress(String str) 
   {
	   String errorMsg = null;
	   
	   if (str == null)
		   errorMsg = errImproperIP;
	   
	   else
	   {
		   // Each group is any run of digits, and no value limit is applied.
		   Pattern patt = Pattern.compile(regexIPAddr);
		   Matcher matcher = patt.matcher(str);
		   
		   if (!matcher.matches())
			   errorMsg = errImproperIP;
	   }
	   return errorMsg;
   }
   
}
