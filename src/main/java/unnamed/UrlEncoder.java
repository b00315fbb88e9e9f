package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder
{
	private static String charset = "";
	private static boolean[] safeChars = new boolean[256];	
	static
	{
		for (int i = 'a'; i <= 'z'; i++)
			safeChars[i] = true;
		for (int i = 'A'; i <= 'Z'; i++)
			safeChars[i] = true;
		for (int i = '0'; i <= '9'; i++)
			safeChars[i] = true;

		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;

		if (charset == null || charset.trim().length() == 0)
		{
			charset = "UTF-8";
		}
	}
	
	public static String urlEncode(String s)
	{
		return urlEncode(s, charset);
	}
	
	private static String urlEncode(String s, String charset)
	{
		// Create a sbffer to hold the currently unencoded portion
		// of the string.
		StringBuffer out = new StringBuffer(s.length());
		// A byte-buffer used to hold a single converted unicode character.
		ByteArrayOutputStream bBuf = new ByteArrayOutputStream(10);

		// Create an OutputStreamWriter for doing conversions of
		// groups of unicode characters.
		OutputStreamWriter bOut = null;
		try
		{
			bOut = new OutputStreamWriter(bBuf, charset);
		}
		catch (UnsupportedEncodingException e)
		{
			try
			{
				bOut = new OutputStreamWriter(bBuf, UrlEncoder.charset);
			}
			catch (UnsupportedEncodingException e2)
			{
			}
		}

		// True unless the last char was safe.
		boolean lastUnsafe = true;
		boolean escaped = false;
		// Iterate through the input string
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Check if this character needs to be escaped.
			if (c >= 256 || !safeChars[c])
			{
				// If the last char encountered was safe, we'll need to
				// create a new OutputStreamWriter because we may be
				// in the middle of dealing with a group of unicode chars.
				try
				{
					if (!lastUnsafe)
					{
						bOut = new OutputStreamWriter(bBuf, charset);
						lastUnsafe = true;
					}
					// Write the current character into a group.
					if (bOut != null)
						bOut.write(c);
					if (c >= '\uD800' && c <= '\uDBFF')
					{ // high surrogate
						if (i + 1 < s.length())
						{
							char d = s.charAt(i + 1);
							if (d >= '\uDC00' && d <= '\uDFFF')
							{ // low surrogate
								bOut.write(d);
								i++;
							}
						}
					}
					bOut.flush();
				}
				catch (IOException e)
				{
					// If this character couldn't be encoded, reset
					// the buffers and move to the next character.
					bBuf.reset();
					continue;
				}
				// Encode each character in the group.
				byte[] ba = bBuf.toByteArray();
				for (int j = 0; j < ba.length; j++)
				{
					// Encode each byte in the form %XX
					out.append('%');
					char ch;
					ch = toHexDigit(ba[j] >> 4 & 0xF, 16);
					if (isAsciiLetter(ch))
					{
						ch -= 32;
					}
					out.append(ch);
					ch = toHexDigit(ba[j] & 0xF, 16);
					if (isAsciiLetter(ch))
					{
						ch -= 32;
					}
					out.append(ch);
				}
				bBuf.reset();
				escaped = true;
			}
			else
			{
				out.append(c == ' ' ? '+' : c);
				escaped = escaped || c == ' ';
				lastUnsafe = false;
			}
		}

		return escaped ? out.toString() : s;
	}
	
	private static boolean isAsciiLetter(char c)
	{
		if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')
			return true;
		return false;
	}
	
	private static char toHexDigit(int i, int x)
	{
		if (i >= 16 || i < 0)
		{
			return (char) 0;
		}
		else if (i < 10)
		{
			return (char) ('0' + i);
		}
		else
		{
			return (char) ('a' + (i - 10));
		}
	}
}
