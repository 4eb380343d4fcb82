/*
 * String helpers for slash-separated paths: common prefix, parent, file name, split and join. Most
 * of them pass the path through FilePathUtil.normalizePath first. An encode method percent-encodes
 * a string in a given charset, using the safeChars table to decide which characters are copied
 * unchanged.
 */
package oz.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

import oz.util.file.FilePathUtil;

public class PathUtils
{
	
	/**
	 * Compares character by character, not by path segment, so "/a/bc" and "/a/bd" give "/a/b". If
	 * either argument is null or empty, the other is returned unchanged.
	 */
	public static String commonPrefix(String path1, String path2)
	{
		StringBuffer common = new StringBuffer();
		if(isEmpty(path1))
		{
			return path2;
		}
		else
			if(isEmpty(path2))
			{
				return path1;
			} else
			{
				int limit = Math.min(path1.length(), path2.length());
				for(int i = 0; i < limit; i++)
				{
					char ch = path1.charAt(i);
					if(ch != path2.charAt(i))
					{
						break;
					}
					common.append(ch);
				}

				return common.toString();
			}
	}

	private static boolean isEmpty(String str)
	{
		return null == str || "".equals(str);
	}

	public static String getParent(String path)
	{
		if(isEmpty(path))
		{
			return "/";
		}
		String nPath = FilePathUtil.normalizePath(path);
		// One trailing slash is dropped, so a normalized "/a/b/" becomes "/a/b" and its parent is
		// found as "/a".
		if(nPath.endsWith("/"))
		{
			nPath = nPath.substring(0, nPath.length() - 1);
		}
		int idx = nPath.lastIndexOf("/");
		// No slash, or only a leading one at index 0, means the parent is the root "/".
		if(idx <= 0)
		{
			return "/";
		} else
		{
			return nPath.substring(0, idx);
		}
	}

	public static String getFileName(String path)
	{
		if(isEmpty(path))
		{
			return "";
		}
		String tmpPath = FilePathUtil.normalizePath(path);
		if(tmpPath.endsWith("/"))
		{
			tmpPath = tmpPath.substring(0, tmpPath.length() - 1);
		}
		int idx = tmpPath.lastIndexOf("/");
		// Without any slash, the whole normalized path is taken as the name.
		if(idx < 0)
		{
			return tmpPath;
		} else
		{
			return tmpPath.substring(idx + 1);
		}
	}

	public static String[] split(String path)
	{
		String paths[] = new String[2];
		String nPath = FilePathUtil.normalizePath(path);
		int idx = nPath.lastIndexOf("/");
		// With no slash a leading one is added, so a normalized "x" splits into "" and "x", while
		// "/a/b" splits into "/a" and "b".
		if(idx == -1)
		{
			nPath = "/" + nPath;
			idx = nPath.lastIndexOf("/");
		}
		paths[0] = nPath.substring(0, idx);
		paths[1] = nPath.substring(idx + 1);
		return paths;
	}

	public static String join(String basePath, String rltvPath)
	{
		String path = basePath + "/" + rltvPath;
		return FilePathUtil.normalizePath(path);
	}

	/**
	 * Bit set of the character codes that encode copies through as they are; any code not set is
	 * written as percent-escaped bytes of the target charset.
	 */
	static BitSet safeChars = new BitSet(256);

	static 
	{
		for(int i = 97; i <= 122; i++)
		{
			safeChars.set(i);
		}

		for(int i = 65; i <= 90; i++)
		{
			safeChars.set(i);
		}

		for(int i = 48; i <= 57; i++)
		{
			safeChars.set(i);
		}

		safeChars.set(32);
		safeChars.set(45);
		safeChars.set(95);
		safeChars.set(46);
		safeChars.set(42);
	}

	/**
	 * Returns s itself when nothing was changed, otherwise the escaped copy.
	 */
	public static String encode(String s, String enc)
		throws UnsupportedEncodingException
	{
		boolean needToChange = false;
		int numChars = 0;
		int bufferSize = 10;
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(bufferSize);
		OutputStreamWriter writer = new OutputStreamWriter(buf, enc);
		for(int i = 0; i < s.length(); i++)
		{
			int c = s.charAt(i);
			if(!safeChars.get(c))
			{
				try
				{
					// A new writer is created once unchanged characters have been copied since the
					// last escape; numChars counts those characters.
					if(numChars != 0)
					{
						writer = new OutputStreamWriter(buf, enc);
						numChars = 0;
					}
					writer.write(c);
					// A high surrogate is written together with the low surrogate after it, so the
					// charset encoder sees the whole code point, and i skips past the pair.
					if(c >= 0xd800 && c <= 0xdbff && i + 1 < s.length())
					{
						int d = s.charAt(i + 1);
						if(d >= 56320 && d <= 57343)
						{
							writer.write(d);
							i++;
						}
					}
					writer.flush();
				}
				catch(IOException e)
				{
					buf.reset();
					continue;
				}
				byte b[] = buf.toByteArray();
				for(int j = 0; j < b.length; j++)
				{
					out.append('%');
					// forDigit returns lowercase hex letters, and subtracting ' ' turns them
					// uppercase, so a byte 0xE9 becomes "%E9".
					char ch = Character.forDigit(b[j] >> 4 & 0xf, 16);
					if(Character.isLetter(ch))
					{
						ch -= ' ';
					}
					out.append(ch);
					ch = Character.forDigit(b[j] & 0xf, 16);
					if(Character.isLetter(ch))
					{
						ch -= ' ';
					}
					out.append(ch);
				}

				buf.reset();
				needToChange = true;
			} else
			{
				// Code 32 is written as code 43 and still counts as a change.
				if(c == 32)
				{
					c = 43;
					needToChange = true;
				}
				out.append((char)c);
				numChars++;
			}
		}

		return needToChange ? out.toString() : s;
	}
}
