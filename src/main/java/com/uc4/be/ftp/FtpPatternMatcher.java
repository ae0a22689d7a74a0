package com.uc4.be.ftp;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class uses java.util.regex for pattern matching in the FilePattern parameter.
 */
public class FtpPatternMatcher
{
	public FtpPatternMatcher(String theOS)
	{
		os = theOS;
	}
	/**
	 * Checks whether the passed expression is acceptable.
	 * When checking the expression the function will replace occurrences of '.', '*' and '?' with acceptable expression characters :
	 *		- "." will be replaced with "\."
	 *		- "*" will be replaced with ".*"
	 *		- "?" will be replaced with "."
	 * also, on Windows, "/" will be replaced with an escaped backslash.
	 *
	 * @param	regex	The expression to check.
	 * @return			The expression modified if necessary, null if the expression is null or blank.
	 */
	private String checkExpression(String regex)
	{
		if (regex == null || regex.trim().length() == 0)
			return null;
		// Dots are escaped before "." is inserted for "*" and "?"; in the other order the inserted
		// dots would be escaped too, e.g. "*.txt" becomes ".*\.txt".
		regex = prependInStringAtChar(regex, ".", "\\", 1);
		regex = prependInStringAtChar(regex, "*", ".", 1);
		regex = regex.replace('?', '.');
		// on Windows, replace "/" with a regex matching a literal backslash
		if ("Windows".equalsIgnoreCase(os))
		{
			StringBuffer sb = new StringBuffer(regex);
			int sz = sb.length();
			int start = 0;
			for (int i = 0, j = 0; i < sz; i++)
			{
				start = sb.indexOf("/", j);
				if (start == -1)
					break;
				sb.replace(start, start + 1, "\\\\");
				sz = sb.length();
				j = start + 2;
			}
			regex = sb.toString();
		}
		return regex;
	}
	/**
	 * @param	fromString	the search string.
	 * @param	matchString	the string corresponding to the match string.
	 * @param	replString	the string to insert before each match.
	 * @param	len	the number of characters in the replString, except the character to identify.
	 * @return	the changed string with replString inserted before
	 * each occurrence of matchString in the fromString
	 */
	private String prependInStringAtChar(String fromString, String matchString, String replString, int len)
	{
		// Moves past the inserted text and the match, so a match is never prefixed twice; with len
		// 1, "a.b" becomes "a\.b".
		String newStr = fromString;
		int idx = 0, i = 0, v = 0;
		while ((i = newStr.indexOf(matchString, idx)) >= 0)
		{
			if (0 == i)
				newStr = replString + newStr.substring(i, newStr.length());
			else
				newStr = newStr.substring(v, i) + replString + newStr.substring(i, newStr.length());
			idx = i + 1 + len;
		}
		return newStr;
	}
	/**
	 * Creates a Pattern representation of an expression.
	 * This method will compile the regular expression, therefore
	 * <code>matchesPattern()</code> can be called later.
	 *
	 * @param	pattern	The expression in question.
	 * @return	<code>true</code> if the expression has been compiled,
	 *			<code>false</code> otherwise.
	 */
	public boolean compilePattern(String pattern)
	{
		// A null or blank pattern comes back as null; compiling it throws and the method returns
		// false.
		pattern = checkExpression(pattern);
		try
		{
			// "UNIX" matches case-sensitively; every other os value matches ignoring case.
			regex = Pattern.compile(pattern, "UNIX".equals(os)?Pattern.CANON_EQ:Pattern.CASE_INSENSITIVE);
		}
		catch (PatternSyntaxException pse)
		{
			return false;
		}
		catch (IllegalArgumentException iae)
		{
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	/**
	 * Checks whether the <code>fileName</code> String matches the pattern.
	 *
	 * @param	fileName	The name of the file to be checked.
	 * @return	<code>true</code> if the <code>fileName</code> matches the
	 *			pattern given in <code>compilePattern</code>,
	 *			<code>false</code> otherwise.
	 */
	public boolean matchesPattern(String fileName)
	{
		boolean returnValue = false;
		if (regex.matcher(fileName).matches())
		{
			returnValue = true;
		}
		return returnValue;
	}
	private Pattern regex;
	private String os;
}
