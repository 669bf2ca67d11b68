package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextUtil
{
	/**
	 * Splits the input at each occurrence of the delimiter. Text after the
	 * last delimiter is not added.
	 * @param input
	 * @param delimiter
	 * @param includeDelimiter - whether each part keeps its delimiter
	 * @return
	 */
	public static CategoryList splitToList(String input, String delimiter,
			boolean includeDelimiter)
	{
		// Example: "a,b,c" split on "," gives [a, b], or [a,, b,] with includeDelimiter. Each part is
		// trimmed. On an exception, the parts found so far are returned.
		CategoryList result = new CategoryList();
		try
		{
			int startIndex = 0;
			int length = delimiter.length();
			while (input.indexOf(delimiter, startIndex) != -1)
			{
				int nextIndex = input.indexOf(delimiter, startIndex);
				// The end is nextIndex when the delimiter is dropped, and nextIndex + length when
				// it is kept.
				int offsetAdjustedEnd = (nextIndex + length)
						- (includeDelimiter ? 0 : length);
				String substring = input.substring(startIndex,
						offsetAdjustedEnd).trim();
				result.add(substring);
				startIndex = nextIndex + length;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Loads an image; returns null if it cannot be loaded.
	 * @param path -
	 * @return 
	 */
	public static Image loadImage(String path)
	{
		Image image = null;
		try
		{

			image = Image.createImage(path);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * @param text -
	 * @param delimiter -
	 * @return 
	 */
	public static String[] split(String text, String delimiter)
	{
		Vector strings = new Vector();
		int startIndex = 0;
		int index;
		int count = 0;
		// startIndex advances by one character past each match, which suits the single-character
		// delimiters used here. Example: "a\nb" gives ["a", "b"]; all parts except the last are
		// trimmed.
		while ((index = text.indexOf(delimiter, startIndex)) > -1)
		{
			strings.addElement(text.substring(startIndex, index).trim());
			startIndex = index + 1;
			count++;
		}

		String result[] = null;
		if (count > 0)
		{
			strings.addElement(text.substring(startIndex));

			result = new String[strings.size()];
			strings.copyInto(result);
		} else
		{
			// Text without the delimiter comes back whole, as a one-element array.
			result = new String[1];
			result[0] = text;
		}

		return result;
	}

	/**
	 * @param text -
	 * @param font - to use when wrapping
	 * @param targetWidth
	 *        of the target area
	 * @return The wrapped text as an array of strings
	 */
	public static String[] wrapText(String text, BitmapFont font,
			int targetWidth)
	{
		/* This vector will store all the lines */
		Vector wrapped = new Vector();
		/* Split the text into lines using ' \n ' as the delimiter */
		String[] lines = split(text, "\n");

		// Each newline-separated line is wrapped on its own, so a line break always starts a new
		// output line.
		for (int i = 0; i < lines.length; i++)
		{
			/* Used to store each line */
			String wrappedString = null;
			/* Process each line */
			LineTokenizer lt = new LineTokenizer(lines[i]);

			/* Go through each word */
			String currentWord = lt.nextToken(); /* Get the first word */
			
			/* Used to store each line's words */
			StringBuffer line = new StringBuffer();
			while (currentWord != null)
			{

				if (line.length() > 0)
					/* Add a space if there has already been at least one word */
					line.append(' ');

				/* Add the current word to the 'line' */
				line.append(currentWord);

				String s = line.toString();
				if (font.stringWidth(s) <= targetWidth)
				{
					wrappedString = s;
				} else
				{
					// The line overflowed but earlier words fit. Those words are emitted, and the
					// same word is retried on an empty line without fetching the next token.
					if (wrappedString != null && wrappedString.length() > 0)
					{
						/*
						 * Add the line to the vector
						 */
						wrapped.addElement(wrappedString.trim());
						/* Reset the current line */
						wrappedString = null;
						line.delete(0, line.length());

						continue;
					} else
					{
						/* First, work out where to split the word */
						s = currentWord;
						// A single word wider than targetWidth: drop one character at a time from
						// its end until the prefix fits, emit that prefix, and carry the rest.
						int j = 1;
						int l = s.length();

						String sub;
						while (j != 0)
						{
							l--;
							sub = s.substring(0, l);
							if (font.stringWidth(sub) <= targetWidth)
							{
								j = 0;
								s = sub;
							}
						}

						/* Add to the vector */
						wrapped.addElement(s);

						/* The rest of the word must go in the next line */
						line.delete(0, line.length());
						// The remainder becomes the current word and is measured again on the next
						// pass.
						currentWord = currentWord.substring(l);
						continue;
					}
				}

				/* Get the next word */
				currentWord = lt.nextToken();
			}

			// Flush the words still pending when the line runs out.
			if (wrappedString != null && wrappedString.length() > 0)
			{
				/*
				 * No more words, but we have some left over in the current line
				 */
				wrapped.addElement(wrappedString);
			}
		}

		// The result is null, not an empty array, when no line was produced.
		String[] output = null;
		if (wrapped.size() > 0)
		{
			output = new String[wrapped.size()];
			wrapped.copyInto(output);
		}

		return output;
	}

	/**
	 * @param text -
	 * @param font - to use with wrapping
	 * @param targetWidth
	 *        The width available to the area to wrap text in
	 * @return The wrapped text as an array of strings
	 */
	public static String[] wrapText(String text, Font font, int targetWidth)
	{
		/* This vector will store all the lines */
		Vector wrapped = new Vector();
		/* Split the text into lines using ' \n ' as the delimiter */
		String lines[] = split(text, "\n");

		for (int i = 0; i < lines.length; i++)
		{
			/* Used to store each line */
			String wrappedString = null;
			/* Process each line */
			LineTokenizer lt = new LineTokenizer(lines[i]);

			/* Go through each word */
			String currentWord = lt.nextToken(); /* Get the first word */

			/* Used to store each line's words */
			StringBuffer line = new StringBuffer();
			while (currentWord != null)
			{

				if (line.length() > 0)
					/* Add a space if there has already been at least one word */
					line.append(' ');

				/* Add the current word to the 'line' */
				line.append(currentWord);

				String s = line.toString();
				if (font.stringWidth(s) <= targetWidth)
				{
					wrappedString = s;
				} else
				{
					if (wrappedString != null && wrappedString.length() > 0)
					{
						/*
						 * Add the line to the vector
						 */
						wrapped.addElement(wrappedString.trim());
						/* Reset the current line */
						wrappedString = null;
						line.delete(0, line.length());

						continue;
					} else
					{
						/* First, work out where to split the word */
						s = currentWord;
						int j = 1;
						int l = s.length();

						String sub;
						while (j != 0)
						{
							l--;
							sub = s.substring(0, l);
							if (font.stringWidth(sub) <= targetWidth)
							{
								j = 0;
								s = sub;
							}
						}

						/* Add to the vector */
						wrapped.addElement(s);

						/* The rest of the word must go in the next line */
						line.delete(0, line.length());
						currentWord = currentWord.substring(l);
						continue;
					}
				}

				/* Get the next word */
				currentWord = lt.nextToken();
			}

			if (wrappedString != null && wrappedString.length() > 0)
			{
				/*
				 * No more words, but we have some left over in the current line
				 */
				wrapped.addElement(wrappedString);
			}
		}

		String[] output = null;
		if (wrapped.size() > 0)
		{
			output = new String[wrapped.size()];
			wrapped.copyInto(output);
		}

		return output;
	}

	/**
	 * Draws text with the active bitmap font.
	 * @param text -
	 * @param x -
	 * @param y -
	 * @param g -
	 */
	public static void drawText(String text, int x, int y, Graphics g)
	{
		// Uses the static active font, so that font must be set before calling.
		BitmapFont font = BitmapFont.activeFont;
		font.drawString(text, x, y, g);
	}

    /**
     * Gets int from an array of bytes.
     * 
     * @param b -
     * @return -
     */
	public static int readInt(byte[] b)
	{
		// b must hold at least four bytes.
		return readIntAt(b, 0);
	}

	/**
	 * Reads a big-endian int starting at the given offset.
	 * @param buffer
	 *        -
	 * @param offset
	 *        -
	 * @return
	 */
	private static int readIntAt(byte[] buffer, int offset)
	{
		int result = 0;
		for (int i = 0; i < 4; i++)
		{
			int shiftBy = (3 - i) * 8;
			// The 0xff mask stops a negative byte from sign-extending into the higher bytes.
			int temp = buffer[i + offset] & 0xff;
			// The shifts never overlap, so adding works like OR. Example: bytes 00 00 01 02 give
			// 258, and a first byte of 0x80 or more gives a negative result.
			result += temp << shiftBy;
		}
		return result;
	}

}
