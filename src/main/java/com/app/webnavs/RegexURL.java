/*
 * Tells whether the whole string matches the pattern, compiling it on each call; a runtime error
 * such as a bad pattern counts as no match.
 */
package com.app.webnavs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegexURL{

    public  static boolean IsMatch(String s, String pattern)
    {
    	boolean isMatch = false;
		try {
			Pattern patt = Pattern.compile(pattern);
			Matcher matcher = patt.matcher(s);
			isMatch = matcher.matches();		
		} catch (RuntimeException eR) {
			isMatch = false;
		}

		return isMatch;     
    }
}
