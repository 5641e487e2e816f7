/*
 * Wraps reflection lookups and charset transcoding so that failures come back as null, false or a
 * fallback value instead of exceptions, most of them logged as warnings under the "[TEM]" tag. The
 * reflection helpers resolve classes by name with Class.forName and use getField and getMethod, so
 * they see only public members, inherited ones included. Transcoding keeps one ThreadLocal coder
 * per charset, which a thread creates on its first call and resets on later calls. It cuts each
 * result at the first zero char or byte.
 */
package com.fenvezo.engine.lib;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Map;

public class QuickReflection {

	// Transcoding reuses one cached coder per charset and thread.
	private static final boolean FAST_TRANSCODING = true;
	
	/**
	 * Maps each charset to a per-thread encoder. encode adds an entry the first time it meets a
	 * charset, and nothing removes entries.
	 */
	private static Map<Charset, ThreadLocal<CharsetEncoder>> encoders = new HashMap<Charset, ThreadLocal<CharsetEncoder>>(1);
	private static Map<Charset, ThreadLocal<CharsetDecoder>> decoders = new HashMap<Charset, ThreadLocal<CharsetDecoder>>(1);
	private static Charset defaultCharset = Charset.forName("UTF-8");

	/**
	 * Invokes a method (class and method name as specified by strings) on the given object, without arguments.
	 * Prefers quick code over beautiful one.
	 */
	public static Object invoke(String className, String methodName, Object object, Class<?>... methodSignature) {
		Object result = null;
		try {
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getMethod(methodName, methodSignature);
			// The call passes no arguments, and object may be null when the method is static.
			result = method.invoke(object);
		} catch (Exception ex) {
			Log.w("[TEM]", "[QuickReflection] Got an exception invoking a method", ex);
		}

		// Null stands both for a failure and for a method that returned null or void, so callers
		// cannot tell the two apart.
		return result;
	}

	private static Field getField(String className, String fieldName)
	{
		Field result = null;
		try {
			Class<?> clazz = Class.forName(className);
			// getField throws when the field is missing rather than returning null, so that case
			// lands in the catch and the result stays null.
			result = clazz.getField(fieldName);
		} catch (Exception ex) {
			Log.w("[TEM]", "[QuickReflection] Got an exception getting a field", ex);
		}

		return result;
	}

	public static Integer getIntField(String className, String fieldName, Object object)
	{
		Integer ret = null;
		Field field = getField(className, fieldName);
		if (field != null)
		{
			try
			{
				// getInt accepts int fields and widens byte, short and char fields. A long,
				// boolean or object field throws, is logged, and gives null.
				ret = field.getInt(object);
			} catch (Exception ex)
			{
				Log.w("[TEM]", "[QuickReflection] Got an exception getting an int field", ex);
			}
		}
		return ret;
	}

	public static String getStringField(String className, String fieldName, Object object)
	{
		String ret = null;
		Field field = getField(className, fieldName);
		if (field != null)
		{
			try
			{
				Object ret1 = field.get(object);
				if (ret1 != null)
				{
					// Any field type is turned into text, so an int field holding 5 gives "5". A
					// field holding null gives null, not "null".
					ret = ret1.toString();
				}
			} catch (Exception ex)
			{
				Log.w("[TEM]", "[QuickReflection] Got an exception getting a string field", ex);
			}
		}
		return ret;
	}

	public static Method getMethod(String className, String methodName, Class<?>... signature)
	{
		Method method = null;
		try
		{
			Class<?> clazz = Class.forName(className);
			method = clazz.getMethod(methodName, signature);
		} catch (Exception ex)
		{
			Log.w("[TEM]", "[QuickReflection] Got an exception getting a method", ex);
		}
		return method;
	}

	public static Object invokeMethod(Method method, Object receiver, Object... parameters)
	{
		Object result = null;
		try
		{
			result = method.invoke(receiver, parameters);
		} catch (Exception ex)
		{
			Log.w("[TEM]", "[QuickReflection] Got an exception invoking a method", ex);
		}
		return result;
	}

	public static Class<?> getClassByName(String className)
	{
		Class<?> returnClass = null;
		try
		{
			returnClass = Class.forName(className);
		} catch (ClassNotFoundException ex) 
		{
			Log.w("[TEM]","[QuickReflection] Cannot get class [" + className + "], Class Not Found Exception: ", ex);
		}
		return returnClass;
	}

	public static Object getFieldOfField(Object object, String fieldName, String fieldOfFieldName)
	{
		Object result = null;
		try
		{
			// Uses the runtime class of object, so public fields declared on a subclass are found.
			// A null object throws, and the call returns null.
			Class<?> clazz = object.getClass();
			Field field = clazz.getField(fieldName);
			Object fieldObject = field.get(object);
			Class<?> fieldClass = fieldObject.getClass();
			Field fieldOfField = fieldClass.getField(fieldOfFieldName);
			result = fieldOfField.get(fieldObject);
		} catch (Exception ex)
		{
			Log.w("[TEM]", "[QuickReflection] Got an exception getting a field of a field", ex);
		}

		return result;
	}

	public static Object invokeMethodOfField(Object object, String fieldName, String fieldMethodName, Object... args)
	{
		Object result = null;
		try
		{
			Class<?> clazz = object.getClass();
			Field field = clazz.getField(fieldName);
			Object fieldObject = field.get(object);
			Class<?> fieldClass = fieldObject.getClass();
			// The method is looked up by name with no parameter types, while args are still handed
			// to invoke.
			Method fieldMethod = fieldClass.getMethod(fieldMethodName);
			result = fieldMethod.invoke(fieldObject, args);
		} catch (Exception ex)
		{
			Log.w("[TEM]", "[QuickReflection] Got an exception invoking a method of a field", ex);
		}
		return result;
	}

	public static boolean hasField(Object object, String fieldName)
	{
		boolean result = false;
		try
		{
			Class<?> clazz = object.getClass();
			// A missing field makes getField throw NoSuchFieldException, which the catch below
			// swallows without a log, so the answer is false. Other failures, such as a null
			// object, are logged.
			Field field = clazz.getField(fieldName);
			if (field != null)
			{
				result = true;
			}
		} catch (NoSuchFieldException ex) {
			
		} catch (Exception ex)
		{
			Log.w("[TEM]", "[QuickReflection] Got an exception checking for the existence of a field", ex);
		}
		return result;
	}

	public static String decode(byte[] source)
	{
		return decode(defaultCharset, source);
	}

	public static String decode(Charset charset, byte[] source)
	{
		String result = null;
		if (source != null)
		{
			if (FAST_TRANSCODING)
			{
				ThreadLocal<CharsetDecoder> charsetDecoderReference = decoders.get(charset);
				if (charsetDecoderReference == null)	{
					charsetDecoderReference = new ThreadLocal<CharsetDecoder>();
					decoders.put(charset, charsetDecoderReference);
				}
				CharsetDecoder charsetDecoder = charsetDecoderReference.get();
	    		if (charsetDecoder == null)
	    		{
	    			charsetDecoder = charset.newDecoder();
	    			charsetDecoderReference.set(charsetDecoder);
	    		} else
	    		{
	    			// reset clears any state an earlier call left on this thread's decoder before
	    			// the decoder is reused.
	    			charsetDecoder.reset();
	    		}
				try
				{
					ByteBuffer sourceBuffer = ByteBuffer.wrap(source);
					// A decoder from newDecoder reports malformed or unmappable input, so such
					// bytes throw here and send control to the fallback below.
					CharBuffer destBuffer = charsetDecoder.decode(sourceBuffer);
					// Stop at the first NUL character
					int i = 0;
					// Example: the bytes 'a', 'b', 0, 'c' decode to four chars, the loop stops at
					// i = 2, and the result is "ab". With no zero char, i reaches the limit and
					// every char is kept.
					for (; i < destBuffer.limit(); i++)
					{
						if (destBuffer.get(i) == 0) break;
					}
					char[] destination = new char[i];
					System.arraycopy(destBuffer.array(), 0, destination, 0, i);
					result = String.valueOf(destination);
				} catch (Exception fastEx) {
					try
					{
						// The fallback uses the platform default charset, ignores the charset
						// argument and keeps zero chars. If it also fails, null is returned.
						result = new String(source);
					} catch (Exception ex2) { }
				}
			}
		}
		return result;
	}

	public static byte[] encode(Charset charset, String source)
	{
		byte[] result = null;
		if (source != null)
		{
			if (FAST_TRANSCODING)
			{
				ThreadLocal<CharsetEncoder> charsetEncoderReference = encoders.get(charset);
				if (charsetEncoderReference == null)	{
					charsetEncoderReference = new ThreadLocal<CharsetEncoder>();
					encoders.put(charset, charsetEncoderReference);
				}
				CharsetEncoder charsetEncoder = charsetEncoderReference.get();
	    		if (charsetEncoder == null)
	    		{
	    			charsetEncoder = charset.newEncoder();
	    			charsetEncoderReference.set(charsetEncoder);
	    		} else
	    		{
	    			charsetEncoder.reset();
	    		}
				
				try
				{
					CharBuffer sourceBuffer = CharBuffer.wrap(source);
					// Characters the charset cannot encode throw here, so such input goes to the
					// fallback.
					ByteBuffer destBuffer = charsetEncoder.encode(sourceBuffer);
					// Stop at the first zero byte
					int i = 0;
					// As in decode, output stops before the first zero byte: 'a', NUL, 'b' in
					// UTF-8 gives the single byte 0x61.
					for (; i < destBuffer.limit(); i++)
					{
						if (destBuffer.get(i) == 0) break;
					}
					result = new byte[i];
					System.arraycopy(destBuffer.array(), 0, result, 0, i);
				} catch (Exception fastEx) {
					try
					{
						result = source.getBytes();
					} catch (Exception ex2) { }
				}
			}
		} else
		{
			// A null string encodes to an empty array, whereas decode returns null for a null
			// source.
			result = new byte[0];
		}
		return result;
	}
}
