package com.fenvezo.engine.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;

public class Misc
{
	/**
	 * The local part and domain allow only letters, digits and _-~#. The domain needs at least one
	 * dot, so "a@b" fails.
	 */
	private static String pattern =
	    "[A-Za-z0-9_\\-~#]+" +
	    "(\\.[A-Za-z0-9_\\-~#]+)*" +
	    "@" +
	    "[A-Za-z0-9_\\-~#]+" +
	    "(\\.[A-Za-z0-9_\\-~#]+)+";
	
	private final static DecimalFormat df = new DecimalFormat("#.##");

	public static boolean validateEmailAddress(String email)
	{
		// matches() must cover the whole string. A null email throws.
		return email.matches(pattern);
	}
	
	/**
	 * Creates a Looper and allocates a new Handler but does not attach anything to it.
	 * @param message
	 * @return <tt>true</tt> on success, <tt>false</tt> otherwise
	 */
	public static boolean loopMe(final String message)
	{
		// Throws if this thread already has a Looper, so call at most once per thread before
		// unloopMe.
		Looper.prepare();
		
		Handler loopingHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            }
        };
        
        // The Handler binds to the Looper just prepared on this thread.
        return loopingHandler.getLooper() != null;
	}
	
	/**
	 * Stops a looper.
	 */
	public static void unloopMe()
	{
		Looper looping = Looper.myLooper();
		
		// The main Looper is never quit; only a background thread's Looper is stopped.
		if (looping != null && looping != Looper.getMainLooper())
		{
			looping.quit();
		}
	}
	
	/**
	 * Builds path elements like {@link java.io.File#separator}, but always uses "/".<br />
	 * The following: buildPath("a/b/", "/c", "d") results in: "/a/b/c/d"
	 * @param elements
	 * @return The path element
	 */
	public static String buildPath(String... elements)
	{
		StringBuilder path = new StringBuilder();
		
		for (String element : elements)
		{
			// Only leading slashes are stripped; trailing ones are kept, and an empty element
			// still adds a "/".
			while (element.length() > 0 && element.startsWith("/"))
				element = element.substring(1);
			
			path.append('/');
			path.append(element);
		}
		
		return path.toString();
	}
	
	/**
	 * Converts an string array into a string, eg. (["a","b","c"] into "a,b,c").
	 * @param stringArray The string to be converted.
	 * @param separator The separator to use (eg ',').
	 * @return The converted string (eg. "a,b,c").
	 */	
	public static String stringArrayToString(String[] stringArray, char separator)
	{
		return stringArrayToString(stringArray, separator, false);
	}

	
	/**
	 * Converts an string array into a string, eg. (["a","b","c"] into "a,b,c").
	 * @param stringArray The string to be converted.
	 * @param separator The separator to use (eg ',').
	 * @param addSpaceAfterSeparator If <tt>true</tt> then insert a ' ' after the seperator
	 * @return The converted string (eg. "a,b,c").
	 */
	public static String stringArrayToString(String[] stringArray, char separator, boolean addSpaceAfterSeparator)
	{
		String stringOutput = null;
		
		if(stringArray != null)
		{
			// Null elements are appended as "null". An empty or null array yields "".
			for(String aString: stringArray)
			{
				if(stringOutput == null)
				{
					stringOutput = aString;
				}
				else if (addSpaceAfterSeparator)
				{
					stringOutput = stringOutput + separator + " " + aString;
				}
				else
				{
					stringOutput = stringOutput + separator + aString;
				}
			}
		}
		
		if(stringOutput == null)
		{
			stringOutput = "";
		}
	
		return stringOutput;
	}
	
	/**
	 * Converts a string into an string array (quite the opposite of stringArrayToString()).
	 * @param string The string to be converted.
	 * @param separator The seperator to use (eg ',').
	 * @return The converted string array.
	 */
	public static String[] stringToStringArray(String string, char separator)
	{
		return stringToStringArray(string, separator, false);
	}
	
	/**
	 * Converts a string into an string array (quite the opposite of stringArrayToString()).
	 * @param string The string to be converted.
	 * @param separator The seperator to use (eg ',').
	 * @param trimEntries <tt>true</tt> if each entry should be trimmed by whitespace
	 * @return The converted string array.
	 */
	public static String[] stringToStringArray(String string, char separator, boolean trimEntries)
	{
		String[] stringArray = null;
		
		if(string == null)
		{
			stringArray = new String[0];
		}
		else
		{
			// The separator is used as a regex, so '.' or '|' do not split literally. Trailing
			// empty entries are dropped: "a,b,," gives ["a","b"].
			stringArray = string.split(String.valueOf(separator));
			
			// Fix the string array if we need to strip additional characters
			if (trimEntries)
			{
				for (int i = 0; i < stringArray.length; i++)
				{
					stringArray[i] = stringArray[i].trim();
				}
			}
		}
		
		return stringArray;
	}
	
	/**
	 * Convert a list to a string array.
	 * @param list
	 * @param separator
	 * @return The string array, or an empty string is list parameter is <tt>null</tt>
	 */
	public static String listToStringArray(List<? extends Object> list, char separator)
	{
		return listToStringArray(list, separator, false);
	}

	
	/**
	 * Convert a list to a string array.
	 * @param list
	 * @param separator
	 * @param addSpaceAfterSeparator If <tt>true</tt> then insert a ' ' after the seperator
	 * @return The string array, or an empty string is list parameter is <tt>null</tt>
	 */	
	public static String listToStringArray(List<? extends Object> list, char separator, boolean addSpaceAfterSeparator)
	{
		String stringOutput = null;
		
		if(list != null)
		{
			for(Object anObject: list)
			{
				if(stringOutput == null)
				{
					// A null element throws NullPointerException.
					stringOutput = anObject.toString();
				}
				else if (addSpaceAfterSeparator)
				{
					stringOutput = stringOutput + separator + " " + anObject.toString();
				}
				else
				{
					stringOutput = stringOutput + separator + anObject.toString();					
				}
			}
		}
		
		if(stringOutput == null)
		{
			stringOutput = "";
		}
	
		return stringOutput;
	}

	public static List<Integer> stringToIntegerList(String string, String seperatonRegEx)
	{
		// Every item must be a plain integer; spaces or empty items make parseInt throw
		// NumberFormatException.
		String[] items = string.split(seperatonRegEx);
		List<Integer> ret = new LinkedList<Integer>();
		
		for (String item : items)
		{
			ret.add(Integer.parseInt(item));
		}
		
		return ret;
	}

	public static String fromBytesToHigherOrder(Context context, int numBytes, int stringIdForBytes, int stringIdForKbs, int stringIdForMbs)
	{
		String ret = null;
		
		// Thresholds are strict: exactly 1024 bytes stays in bytes. 1536 gives "1.5" via the
		// "#.##" format.
		if (numBytes > 1024*1024)
		{
			double mega = numBytes / (1024*1024.);
			
			ret = context.getString(stringIdForMbs, df.format(mega));
		}
		else if (numBytes > 1024)
		{
			double kilo = numBytes / 1024.;
			
			ret = context.getString(stringIdForKbs, df.format(kilo));
		}
		else ret = context.getString(stringIdForBytes, numBytes);
			
		return ret;
	}
	
	
	public static boolean isTrue(String value)
	{
		boolean ret = false;
		
		if (value != null)
		{
			final String trueValues = "/True/true/1/Yes/yes/";
			
			// Exact, case-sensitive match against the listed spellings, so "TRUE" gives false.
			// Unrecognised values are neither true nor false.
			ret = trueValues.indexOf("/"+value+"/") != -1;
		}
		
		return ret;
	}
	
	public static boolean isFalse(String value)
	{
		boolean ret = false;
		
		if (value != null)
		{
			final String trueValues = "/False/false/0/No/no/";
			
			ret = trueValues.indexOf("/"+value+"/") != -1;
		}
		
		return ret;
	}
	
	public static String formatDate(Context context, long dateInMilliseconds)
	{
		// Uses the default locale and time zone. The context is not consulted.
		return DateFormat.getDateTimeInstance().format(new Date(dateInMilliseconds));
	}
	
	public static String removeQuotes(String value)
	{
		// Strips trailing quotes and commas, but only leading quotes: "\"abc\"," gives abc. A null
		// value throws.
		while (value.endsWith("\"") || value.endsWith(","))
			value = value.substring(0, value.length() - 1);
		
		while (value.startsWith("\""))
			value = value.substring(1);
		
		return value;
	}
	
	public static String coalesce(Object... objects)
	{
		String ret = null;
		
		for (Object object : objects)
		{
			if (object != null)
			{
				// Returns the first non-null argument as a string, or null if all are null or none
				// are given.
				ret = String.valueOf(object);
				break;
			}
		}
		
		return ret;
	}

	public static String toHexString(byte[] data)
	{
	    StringBuilder ret = new StringBuilder(64); 
	    
	    for (int i = 0; i < data.length; i++)
	    {
			// Adding 0x100 forces a leading digit so single-digit bytes keep a zero: 0x0a becomes
			// "10a", then "0a".
			ret.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
	    }
	    
	    return ret.toString();
	}
	
	/**
	 * Returns <tt>true</tt> if the parameter is <tt>null</tt> or blank (length 0; no whitespace!).
	 * @param value
	 * @return <tt>true</tt> if value is <tt>null</tt>, or <tt>false</tt> if not
	 */
	public static boolean isBlankOrNull(String value)
	{
		return value == null || value.length() == 0;
	}
	
	/**
	 * Returns <tt>true</tt> if the parameter is <tt>null</tt> or empty (no elements)
	 * @param collection
	 * @return <tt>true</tt> if value is <tt>null</tt>, or <tt>false</tt> if not
	 */
	public static boolean isBlankOrNull(Collection<?> collection)
	{
		return collection == null || collection.size() == 0;
	}
	
	/**
	 * Converts <tt>null</tt> to the empty string (""). Otherwise it returns the parameter
	 * exactly as it is.
	 * @param string
	 * @return The parameter, or the empty string if parameter is <tt>null</tt>
	 */
	public static String nullToBlank(String string)
	{
		return string == null ? "" : string;
	}
	
	/**
	 * Uses java.util.zip.CRC32 class to calculate a CRC checksum for an input string.
	 * @param input
	 * @return CRC checkusm as Long
	 */
	public static long toCrc32(String input)
	{
		CRC32 crc = new CRC32();
		
		// getBytes() uses the platform default charset, so the same text can hash differently
		// under another charset.
		crc.update(input.getBytes());
		
		return crc.getValue();
	}
	
	/** 
	 * Sorts array of integers from small to large
	 * @param a Array of integers (note: the array is sorted in place!)
	 */
	public static void bubbleSort(int[] a)
	{
		if (a != null)
		{
			int temp;
	
			for (int i = 0; i < a.length; i++)
			{
				// After pass i, the last i elements are already in their final place.
				for (int j = 1; j < (a.length - i); j++)
				{
					if (a[j - 1] > a[j])
					{
						temp = a[j - 1];
						a[j - 1] = a[j];
						a[j] = temp;
					}
				}
			}
		}
	}
	
	public static String slashNtoNewLine(String input)
	{
		// Replaces the two-character sequence backslash-n, not an existing newline.
		if (input != null)
			input = input.replace("\\n", "\n");
		
		return input;
	}

	/**
	 * Convenience method that does not throw InterruptedException when sleeping.
	 * @param sleepMs How many milliseconds to sleep for
	 * @return <tt>true</tt> if the sleeep succeeded, or <tt>false</tt> if interrupted
	 */
	public static boolean sleep(long sleepMs)
	{
		boolean ret = true;

		if (sleepMs > 0)
		{
			try
			{
				Thread.sleep(sleepMs);
			}
			catch (InterruptedException e)
			{
				// The interrupt status stays cleared after returning false.
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Convenience method that does not throw InterruptedException when waiting on an Object.
	 * @param object The object to wait on
	 * @param sleepMs How many milliseconds to sleep for
	 * @return <tt>true</tt> if the sleeep succeeded, or <tt>false</tt> if interrupted
	 */
	public static boolean wait(Object object, long sleepMs)
	{
		boolean ret = true;

		if (sleepMs > 0)
		{
			try
			{
				// The caller must hold the object's monitor, or wait throws
				// IllegalMonitorStateException.
				object.wait(sleepMs);
			}
			catch (InterruptedException e)
			{
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Converts a list into a JSON array.
	 * @param list
	 * @return The created JSONArray
	 */
	public static <T> JSONArray listToJsonArray(List<T> list)
	{
		JSONArray ret = new JSONArray();
		
		for (T element : list)
		{
			ret.put(element);
		}

		return ret;
	}

	/**
	 * Converts a JSON array to a string array.
	 * @param array
	 * @return The created string array
	 */
	public static String[] jsonArrayToStringArray(JSONArray array) throws JSONException
	{
		String[] ret = new String[array.length()];
		
		for (int i = 0; i < array.length(); i++)
		{
			// Non-string elements are converted by getString, not rejected.
			ret[i] = array.getString(i);
		}

		return ret;
	}
	
	/**
	 * Hides the IME (input method), if possible.
	 * @param activity The current activity
	 * @return <tt>true</tt> if the IME was visible prior to hiding, or <tt>false</tt> if already hidden
	 */
	public static boolean hideIme(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		boolean ret = false;
		
		// Returns false when no view has focus or it has no window token.
		if (currentFocus != null)
		{
			IBinder token = currentFocus.getWindowToken();
			
			if (token != null)
			{
				ret = imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return ret;
	}	
}
