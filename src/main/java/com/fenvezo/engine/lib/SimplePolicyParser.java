package com.fenvezo.engine.lib;

import java.util.HashMap;

/**
 * This class parses very simple key-value strings of the form:
 * 
 * Key1 value
 * key2 value with spaces ...
 */
public class SimplePolicyParser extends HashMap<String, String>
{
	private static final long serialVersionUID = -9090745676404437433L;

	/**
	 * The key is the text before the first space and the value is the trimmed rest. Lines without
	 * a space, starting with a space, or ending at the first space are skipped. A repeated key
	 * keeps its last value. A null string throws.
	 */
	public SimplePolicyParser(String keyValueString)
	{
		String[] lines = keyValueString.split("\n");
		for (String line : lines)
		{
			int firstIndex = line.indexOf(' ');
			if (firstIndex > 0 && firstIndex < line.length() - 1)
			{
				this.put(line.substring(0, firstIndex), line
						.substring(firstIndex + 1).trim());
			}
		}
	}
}
