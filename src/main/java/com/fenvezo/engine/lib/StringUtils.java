package com.fenvezo.engine.lib;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	/**
	 * Splits on every character that matches separatorRegex, except inside double quotes: a quoted
	 * token stays whole and loses its quotes. Empty tokens are dropped, so
	 * splitWithQuotes("a  \"b c\"", "\\s") gives ["a", "b c"].
	 */
	public static String[] splitWithQuotes(String input, String separatorRegex) {
		List<String> tokens = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		boolean hadQuotes = false;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				hadQuotes = true;
			} else if (!quoted && String.valueOf(c).matches(separatorRegex)) {
				if (token.length() > 0 || hadQuotes) {
					tokens.add(token.toString());
				}
				token.setLength(0);
				hadQuotes = false;
			} else {
				token.append(c);
			}
		}
		if (token.length() > 0 || hadQuotes) {
			tokens.add(token.toString());
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
