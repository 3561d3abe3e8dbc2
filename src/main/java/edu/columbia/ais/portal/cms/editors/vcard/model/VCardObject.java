/*
 * Represents one vCard content line as a type name, a parameter set and a value, and supplies the
 * static text tools the model shares. parseObject splits a raw line into these pieces and picks a
 * subclass by type and parameters; toRFC2426Sequence writes the line back, taking the value from
 * getRFC2426Value, which subclasses override to rebuild it from their parsed fields. The helpers
 * do escape-aware splitting, backslash escaping, folding at 75 characters, unfolding and Base64.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

import edu.columbia.ais.portal.cms.CMSException;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

public class VCardObject implements IVCardConstants
{
	
	/**
	 * Matches a run of CR/LF followed by a run of space, tab or form feed; compiled once, and left
	 * null with a printed stack trace if compilation fails.
	 */
	protected static Pattern foldPattern = null;
	static {
		Perl5Compiler compiler = new Perl5Compiler();
		try {
			foldPattern = compiler.compile("[\r\n]+[ \t\f]+",
					Perl5Compiler.READ_ONLY_MASK);
		} catch (MalformedPatternException e) {
			e.printStackTrace();
		}
	}
	
	protected static StringSubstitution emptyString =
		new StringSubstitution("");

	
	protected String objectClass = null;
	
	protected VCardObjectParameters parameters;
	
	/**
	 * Held in escaped form: setValue escapes and toString unescapes, so setValue("a,b") stores
	 * a\,b and toString gives back a,b.
	 */
	protected String value = null;
	
	protected static final char CRchar = '\r';
	protected static final String CR = new String(new char[]{'\r'});
	protected static final char LFchar = '\n';
	protected static final String LF = new String(new char[]{'\n'});
	protected static final char[] CRLFchars = {CRchar, LFchar};
	protected static final String CRLF = new String(CRLFchars);
	protected static final int CRLFlength = CRLF.length();
	
	protected static final char[] foldchars = {CRchar, LFchar, ' '};
	/**
	 * CRLF plus one space, inserted when folding so the continuation line starts with whitespace
	 * that unfold strips.
	 */
	protected static final String fold = new String(foldchars);
	
	protected static final String[] emptyArray = new String[0];
	
	protected VCardObject()
	{}
	
	protected VCardObject(String objectClass,
			VCardObjectParameters parameters, String value)
	{
		this.objectClass = objectClass;
		this.parameters = parameters;
		this.value = value;
	}
	
	// extract the object class
	
	// extract the parameters
	protected final static VCardObject parseObject(String vCardLine)
		throws CMSException
	{
		VCardObject object = null;
		
		VCardObjectParameters parms = new VCardObjectParameters();
		
		// get ClassType:Value
		String[] parts = split(vCardLine.trim(), ':');
		
		// Get ClassType (first part)
		String[] def = split(parts[0], ';');
		// A group prefix is dropped, e.g. item1.TEL becomes TEL; a dot at index 0 is kept.
		String type = def[0];
		int dot = type.indexOf(".");
		if(dot > 0)
			type = type.substring(dot + 1);
		
		// get parameters
		for(int i=1;i<def.length;i++)
		{
			// Split on unescaped '='; only eq[0] and eq[1] are read.
			String[] eq = split(def[i], '=');
			String parm = eq[0];
			
			/* check for a syntax error and just ignore the parameter if we can't
			 * parse it
			 */
			if("TYPE".equalsIgnoreCase(parm) && eq.length > 1)
			{
				// TYPE values are split on commas into separate entries, e.g. TYPE=work,voice adds
				// two. Parameters without '=', TYPE among them, are dropped.
				String[] ts = split(eq[1], ',');
				for(int j=0;j<ts.length;j++)
				{
					parms.add("TYPE", ts[j]);
				}
			}
			else if(eq.length > 1)
				parms.add(parm, eq[1]);
		}
		
		// get object value
		String value = join(parts, 1, ':', parts.length - 1);
		
		// create object
		if (type.equalsIgnoreCase("N"))
			object = new VCardN(type, parms, value);
		else if (type.equalsIgnoreCase("NICKNAME"))
			object = new VCardUnstructuredList(type, parms, value);
		else if (type.equalsIgnoreCase("PHOTO")
				&& (parms.hasValue("ENCODING", "b")
						|| !parms.hasValue("VALUE", "uri")))
			object = new VCardBinary(type, parms, value);
		else if (type.equalsIgnoreCase("BDAY"))
			object = new VCardDate(type, parms, value);
		else if (type.equalsIgnoreCase("ADR"))
			object = new VCardAdr(parms, value);
		else if (type.equalsIgnoreCase("GEO") && !parms.hasValue("VALUE", "text"))
			object = new VCardGeo(value);
		else if (type.equalsIgnoreCase("LOGO")
				&& parms.hasValue("ENCODING", "b")
				&& !parms.hasValue("VALUE", "uri"))
			object = new VCardBinary(type, parms, value);
		else if (type.equalsIgnoreCase("AGENT")
				&& !parms.hasValue("VALUE", "uri"))
			object = VCard.parse(unescape(value));
		else if (type.equalsIgnoreCase("ORG"))
			object = new VCardStructuredList(type, parms, value);
		else if (type.equalsIgnoreCase("CATEGORIES"))
			object = new VCardUnstructuredList(type, parms, value);
		else if (type.equalsIgnoreCase("REV"))
			object = new VCardDate(type, parms, value);
		else if (type.equalsIgnoreCase("SOUND")
				&& parms.hasValue("ENCODING", "b")
				&& !parms.hasValue("VALUE", "uri"))
			object = new VCardBinary(type, parms, value);
		else if (type.equalsIgnoreCase("KEY")
				&& parms.hasValue("ENCODING", "b"))
			object = new VCardBinary(type, parms, value);
		else
			object = new VCardObject(type, parms, value);

		// Types are matched ignoring case. N, NICKNAME, CATEGORIES, ORG, BDAY, REV and ADR always
		// get their own models; PHOTO is binary unless it has VALUE=uri without ENCODING=b; LOGO
		// and SOUND only with ENCODING=b and no VALUE=uri; KEY with ENCODING=b; GEO unless
		// VALUE=text; AGENT without VALUE=uri is unescaped and parsed as a whole embedded card.
		// Anything else stays a plain VCardObject.
		return object;
	}
	
	public String getType()
	{
		return objectClass;
	}
	
	public boolean isType(String type)
	{
		if(type.equalsIgnoreCase(objectClass))
			return true;
		else
			return false;
	}
	
	public VCardObjectParameters getParameters()
	{
		return parameters;
	}
	
	public String toString()
	{
		return unescape(getRFC2426Value());
	}
	
	public void setValue(String string)
	{
		value = escape(string);
	}
	
	/**
	 * Subclasses override this to build the value from their parsed fields; the base returns the
	 * stored escaped text.
	 */
	protected String getRFC2426Value()
	{
		return value;
	}

	public String toRFC2426String()
	{
		return toRFC2426Sequence().toString();
	}
	
	// output in RFC2426 format
	public ICharSequence toRFC2426Sequence()
	{
		Buffer buffer = new Buffer();
		
		// <class>;<param>:<value>
		// classname
		buffer.append(objectClass);
		
		
		// parameters
		String[] keys = getParameters().getKeys();
		// Keys come from getKeys in first-seen order and spelling, and each value gets its own
		// ;KEY=value, so a parsed TYPE=work,voice is written as ;TYPE=work;TYPE=voice. A group
		// prefix removed by parseObject is not written back.
		for(int k=0;k<keys.length;k++)
		{
			String[] values = getParameters().getValues(keys[k]);
			
			for(int v=0;v<values.length;v++)
			{
				buffer.append(";").append(keys[k]).append("=").append(
					values[v]);
			}
		}
	
		// value
		buffer.append(":").append(getRFC2426Value());

		return buffer;
	}

	protected static final boolean contains(String[] array, String match)
	{
		for(int i=0;i<array.length;i++)
		{
			String s = array[i];
			if(s.equals(match))
				return true;
		}
		return false;
	}

	/**
	 * Each add helper returns a new array one longer with the item appended; the argument is not
	 * changed, so callers must keep the result.
	 */
	protected static final String[] add(String[] array, String object)
	{
		String[] newa = new String[array.length + 1];
		System.arraycopy(array, 0, newa, 0, array.length);
		newa[array.length] = object;
		return newa;
	}
	
	protected static final int[] add(int[] array, int i)
	{
		int[] newa = new int[array.length + 1];
		System.arraycopy(array, 0, newa, 0, array.length);
		newa[array.length] = i;
		return newa;
	}
	
	protected static final VCardObject[] add(VCardObject[] array,
			VCardObject object)
	{
		VCardObject[] newa = new VCardObject[array.length + 1];
		System.arraycopy(array, 0, newa, 0, array.length);
		newa[array.length] = object;
		return newa;
	}
	
	protected static final String join(String[] input, int startpos,
			char delimiter, int length)
	{
		StringBuffer buffer = new StringBuffer();
		for(int i=startpos;i<startpos + length;i++)
		{
			buffer.append(input[i]);
			if(i < startpos + length - 1)
				buffer.append(delimiter);
		}
		return buffer.toString();
	}
	
	
	/**
	 * Splits on each delimiter not directly preceded by a backslash, leaving the backslash in the
	 * piece for unescape to remove. Empty pieces are kept: a\;b;;c; split on ';' gives a\;b, an
	 * empty string, c and an empty string, and "" gives {""}.
	 */
	protected final static String[] split(String input, char delimiter)
	{
		ArrayList output = new ArrayList();
		
		int from = 0;
		int i;
		int startstring = 0;
		while((i = input.indexOf(delimiter, from)) >= 0)
		{
			// delimiters preceded by a backslash are escaped
			if(i == 0 || input.charAt(i-1) != '\\')
			{
				output.add(input.substring(startstring, i));
				startstring = i + 1;
			}
			from = i + 1;
		}
		output.add(input.substring(startstring));
		
		return (String[]) output.toArray(emptyArray);
	}
	
	protected static final String[] split(String input, String delimiter)
	{
		ArrayList output = new ArrayList();
		
		int from = 0;
		int i;
		while((i = input.indexOf(delimiter, from)) >= 0)
		{
			output.add(input.substring(from, i));
			from = i + delimiter.length();
		}
		output.add(input.substring(from));
		
		return (String[]) output.toArray(emptyArray);
	}

	/**
	 * Records the index of each CR immediately followed by LF; a lone CR or LF does not count,
	 * e.g. ab CRLF cd gives {2}.
	 */
	protected static final int[] getCRLFPositions(char[] chars)
	{
		int[] positions = new int[0];
		for(int i=0;i<chars.length;i++)
		{
			if(chars[i] == CRchar && i + 1 < chars.length
					&& chars[i + 1] == LFchar)
				positions = add(positions, i);
		}
		return positions;
	}
	
	/**
	 * Copies chars from position up to lastBreak, inserting CRLF plus space after the first 75
	 * characters and after every 74 after that, so each line, counting its leading space, is at
	 * most 75 long. A 200-character segment becomes 75, then 74, then 51 characters; 75 or fewer
	 * are copied unchanged.
	 */
	protected final static void doFold(StringBuffer buffer, char[] chars,
			int lastBreak, int position)
	{
		if (lastBreak - position > 75) {
			buffer.append(chars, position, 75);
			buffer.append(foldchars);
			position += 75;

			while (lastBreak - position > 74) {
				buffer.append(chars, position, 74);
				buffer.append(foldchars);
				position += 74;
			}
		}
		buffer.append(chars, position, lastBreak - position);
	}
	
	/**
	 * Folds each CRLF-ended line on its own with doFold, keeps the original CRLFs, then folds the
	 * text after the last one; input that is already folded is treated as ordinary line text.
	 */
	protected final static ICharSequence foldSequence(ICharSequence input)
	{
		StringBuffer buffer = new StringBuffer(256);
		
		char[] chars = input.toCharArray();

		int breaks[] = getCRLFPositions(chars);
		
		int position = 0;
		int lastBreak = 0;
				
		// loop through break positions
		for(int i=0;i<breaks.length;i++)
		{
			lastBreak = breaks[i];

			// each line is divided by a CRLF
			// check length, snip along the line, sticking a CRLF + Space in between
			doFold(buffer, chars, lastBreak, position);

			// append the CRLF
			buffer.append(CRLF);
			
			// remember the position after the last CRLF
			position = lastBreak + CRLFlength;
		}
		
		// do the rest of the line
		doFold(buffer, chars, chars.length, position);

		return new StringBufferCharSequence(buffer);
	}
	
	/**
	 * Single-pass string folding: i caches the next CRLF and is searched again whenever it is not
	 * beyond marker. A CRLF within grab characters is copied through and restarts the 75 limit;
	 * otherwise grab characters are cut and a fold added, the limit becoming 74 for continuation
	 * lines. An 80-character line without CRLF becomes 75 characters, a fold, then 5.
	 */
	protected static final String fold(String input)
	{
		int inputLength = input.length();
		StringBuffer buffer = new StringBuffer();
		
		int marker = 0;
		int grab = 75;
		
		int i = 0;
		while(inputLength - marker > grab)
		{
			if (i <= marker)
				i = input.indexOf(CRLF, marker);
			
			int l = i - marker;
			if(l < grab && i > -1)
			{
				buffer.append(input.substring(marker, i + CRLFlength));
				marker = i + CRLFlength;
				grab = 75;
			}
			else
			{
				int mg = marker + grab;
				buffer.append(input.substring(marker, mg));
				buffer.append(fold);
				marker = mg;
				grab = 74;
			}
		}
		buffer.append(input.substring(marker));
		return buffer.toString();
	}
	
	/**
	 * NULs are dropped first, then every line-break run followed by whitespace is deleted along
	 * with that whitespace, so abc CRLF space def becomes abcdef.
	 */
	public static final String unfold(String input)
	{
		// filter out NUL characters because regex folding cannot work with
		// that character
		input = replace(input, new String(new char[]{0}), "");

		// remove line breaks followed by white space
		PatternMatcher matcher = new Perl5Matcher();
		return Util.substitute(matcher, foldPattern, emptyString, input, Util.SUBSTITUTE_ALL);
	}

	protected final static String bEncodeBytes(byte[] bytes)
	{
		byte[] encoded = Base64.encodeBase64(bytes);
		return new String(encoded);
	}

	protected final static byte[] bDecodeBytes(String input)
	{
		return Base64.decodeBase64(input.getBytes());
	}
	
	/**
	 * Backslashes are doubled first, otherwise those added for ',' and ';' would be doubled too;
	 * CRLF is replaced before lone CR and LF so the pair becomes one \n. Example: a,b CRLF c
	 * becomes a\,b\nc.
	 */
	protected final static String escape(String input)
	{
		/*
		 * ALGORITHM: Change \ to \\ Change , to \, Change ; to \; Change any
		 * CRLF to \n Change any CR to \n Change any LF to \n
		 */
		input = replace(input, "\\", "\\\\");
		input = replace(input, ",", "\\,");
		input = replace(input, ";", "\\;");
		input = replace(input, CRLF, "\\n");
		input = replace(input, CR, "\\n");
		input = replace(input, LF, "\\n");
		return input;
	}
	
	
	/**
	 * Not an exact inverse of escape: \n and \N both become CRLF, so an escaped lone LF comes back
	 * as CRLF.
	 */
	protected final static String unescape(String input)
	{
		/* ALGORITHM:
		 * Change any \\ to \
		 * Change any \, to ,
		 * Change any \; to ;
		 * Change any \n or \N to CRLF
		 */
		String r = input;
		int i = input.indexOf("\\");
		if(i >= 0)
		{
			StringBuffer buffer = new StringBuffer();
			int from = 0;
			while(i >= 0)
			{
				buffer.append(input.substring(from, i));
				from = i;
				char c = 0;
				if(i < input.length() - 1)
				{
					c= input.charAt(i + 1);
				}
				
				if(c == ',' || c == ';' || c == '\\')
				{
					buffer.append(c);
					from += 2;
				}
				else if(c == 'n' || c == 'N')
				{
					buffer.append(CRLF);
					from += 2;
				}
				else
				{
					// Any other backslash, a trailing one included, is kept and the next character
					// is scanned normally, e.g. c:\x stays c:\x.
					buffer.append(input.charAt(i));
					from ++;
				}
				
				i = input.indexOf("\\", from);
				if(i < 0)
					break;
			}
			buffer.append(input.substring(from));
			r = buffer.toString();
		}
		return r;
	}
	
	/**
	 * Replaces every non-overlapping occurrence from left to right, without patterns, and returns
	 * input itself when nothing matches; replace("aaa","aa","b") gives "ba".
	 */
	protected final static String replace(String input, String match,
			String replace)
	{
		String r = input;
		
		int i = input.indexOf(match);
		if(i >= 0)
		{
			StringBuffer buffer = new StringBuffer();
			
			int from = 0;
			while(i >= 0)
			{
				buffer.append(input.substring(from, i)).append(replace);
				from = i + match.length();
				i = input.indexOf(match, from);
			}
			
			buffer.append(input.substring(from));
			r = buffer.toString();
		}
				
		return r;
	}
	
	/**
	 * Demo that folds a sample text both ways, unfolds it, times 100000 fold calls and prints the
	 * results.
	 */
	public static void main(String[] args)
	{
		String test = "1234567890\r\n 123456789\r\n" +
			"1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789\r\n" +
			"1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";
		
		ICharSequence sequence =
			new StringCharSequence(test);
		
		ICharSequence foldedSeq = VCardObject.foldSequence(sequence);
		
		String folded = VCardObject.fold(test);
		
		String unfolded = VCardObject.unfold(folded);
		
		long time1 = System.currentTimeMillis();
		for(int i=0;i<100000;i++)
			folded = VCardObject.fold(test);
		long time2 = System.currentTimeMillis();
		System.out.println(time2 - time1);
		
		System.out.println();
		System.out.println(test);
		System.out.println();
		System.out.println(foldedSeq.toString());
		System.out.println();
		System.out.println(unfolded);
		System.out.println();
	}
}
