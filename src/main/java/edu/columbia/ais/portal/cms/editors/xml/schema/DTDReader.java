package edu.columbia.ais.portal.cms.editors.xml.schema;

import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.Resolver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jasig.portal.services.LogService;

public class DTDReader 
implements ISchemaReader
{
	protected static Pattern elementPattern;
	protected static Pattern attributePattern;
	protected static Pattern attDefPattern;
	protected static Pattern parsedSystemEntityPattern;
	protected static Pattern unparsedEntityPattern;
	protected static Pattern parsedEntityPattern;
	protected static Pattern entityRefPattern;

	protected String systemID;
	protected HashMap parsedEntities = new HashMap();
	protected HashMap unparsedEntities = new HashMap();

	protected Resolver resolver;

	public DTDReader(String systemID, Resolver resolver)
	{
		super();
		this.systemID = systemID;
		this.resolver = resolver;
	}

	protected String resolveEntityReferences(String input)
	{
		Iterator i = this.unparsedEntities.keySet().iterator();
		while(i.hasNext())
		{
			String key = (String)i.next();
			input = DTDReader.resolveEntityReferences(
			  input,
			  key,
			  (String)this.unparsedEntities.get(key),
			  "&");
		}
		Iterator j = this.parsedEntities.keySet().iterator();
		while(j.hasNext())
		{
			String key = (String)j.next();
			input = DTDReader.resolveEntityReferences(
			  input,
			  key,
			  (String)this.parsedEntities.get(key),
			  "%");
		}
		return input;
	}

	protected static String resolveEntityReferences( 
	  String input, 
	  String entityName,
	  String entityValue,
	  String indicator)
	{
		StringBuffer sb;
		String match = indicator+entityName+";";
		while(input.indexOf(match)>=0)
		{
			sb = new StringBuffer();
			int index = input.indexOf(match);
			sb.append(input.substring(0,index))
			  .append(entityValue);
			if(input.length() > (index + match.length()))
			{
				sb.append(input.substring(index + match.length()));
			}
			input = sb.toString();
			LogService.instance().log(
			  LogService.DEBUG, 
			  "replace instance of entity "+entityName+" at position "+index);
		}
		return input;
	}
	
	protected void addDTDtoSchema(String dtd) throws Exception
	{
		PatternMatcher upem = new Perl5Matcher();
		PatternMatcherInput upemin = new PatternMatcherInput(dtd);
		while(upem.contains(upemin, unparsedEntityPattern))
		{
			MatchResult upemres = upem.getMatch();
			String name = upemres.group(1);
			String value = upemres.group(3);
			unparsedEntities.put(name, value);
			LogService.instance().log(
			  LogService.DEBUG, 
			  "\n----\n acquired unparsed entity "+name+"="+value+"\n----\n");
		}

		PatternMatcher psents = new Perl5Matcher();
		PatternMatcherInput psentinp = new PatternMatcherInput(dtd);
		while(psents.contains(psentinp, parsedSystemEntityPattern))
		{
			MatchResult psentres = psents.getMatch();
			String name = psentres.group(1);
			String location = psentres.group(2);
			if(dtd.indexOf("%"+name+";")>=0)
			{
				String subdtd = getSchemaString(location);
				this.addDTDtoSchema(subdtd);
			}
		}
		
		PatternMatcher pem = new Perl5Matcher();
		PatternMatcherInput pemin = new PatternMatcherInput(dtd);
		while(pem.contains(pemin, parsedEntityPattern))
		{
			MatchResult pemres = pem.getMatch();
			String name = pemres.group(1);
			String value = pemres.group(3);
			parsedEntities.put(name, this.resolveEntityReferences(value));
			LogService.instance().log(
			  LogService.DEBUG, 
			  "\n----\n acquired parsed entity "+name+"="+this.resolveEntityReferences(value)+"\n----\n");

		}
		
		dtd = resolveEntityReferences(dtd);
		
		PatternMatcher matcher = new Perl5Matcher();
		PatternMatcherInput input = new PatternMatcherInput(dtd);
		XmlSchemaElement xse;
		while(matcher.contains(input, elementPattern))
		{
			MatchResult result = matcher.getMatch();
			xse = this._schema.getElement(result.group(1), true);
			LogService.instance().log(
			  LogService.DEBUG,
			  "Element " + result.group(1) + " has content " + result.group(2));
			String content = result.group(2).trim();
			if(content.equals("EMPTY"))
			{
				continue;
			}
			else if(content.equals("ANY"))
			{
				// data type item holding any data
				XmlSchemaDataType xsdt = (XmlSchemaDataType)this._schema.createItem(XmlSchema.DATA_TYPE);
				xsdt.type = XmlSchemaDataType.ANY_TYPE;
				xse.setContent(xsdt);
				continue;
			}
			xse.setContent(this.parseElementContent(new CharArray(content)));
		}

		PatternMatcher atts = new Perl5Matcher();
		PatternMatcherInput attinp = new PatternMatcherInput(dtd);
		while(atts.contains(attinp, attributePattern))
		{
			MatchResult attres = atts.getMatch();
			xse = this._schema.getElement(attres.group(1), false);
			String[] as = this.split(attres.group(2), "\n");
			for(int j=0;j<as.length;j++)
			{
				this.addAttribute(as[j], xse);
			}
		}
	}
	
	private XmlSchema _schema;
	
	public synchronized XmlSchema getSchema() throws Exception
	{
		if(_schema==null)
		{
			_schema = new XmlSchema();
			String dtd = getSchemaString(this.systemID);
			this.addDTDtoSchema(dtd);
		}
		return _schema;
	}
	
	public String getSchemaString(String location) throws Exception
	{
		InputStream is = DocumentFactory.getStreamFromSystemIdentifier(location, this.resolver);
		StringBuffer dtdBuf = new StringBuffer(1024);
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = in.readLine()) != null)
			{
				dtdBuf.append(line).append("\n");
			}
		} finally
		{
			is.close();
		}
		return dtdBuf.toString();
	}
	
	protected void addAttribute(String def, XmlSchemaElement element)
	{
		LogService.instance().log(LogService.DEBUG, "adding attribute "+def+" to "+element.getName());
		PatternMatcher matcher = new Perl5Matcher();
		PatternMatcherInput input = new PatternMatcherInput(def);
		while(matcher.contains(input, attDefPattern))
		{
			MatchResult result = matcher.getMatch();
			XmlSchemaElementAttribute att = element.newAttribute(result.group(1));
			// attribute types: 1 = CDATA, 2 = value list, 3 = ID
			if(result.group(2).equals("CDATA"))
			{
				att.setType(XmlSchemaElementAttribute.CDATA_TYPE);
			}else if(result.group(2).equals("ID"))
			{
				att.setType(XmlSchemaElementAttribute.ID_TYPE);
				element.setIDAttribute(att);
			}else if(result.group(2).indexOf("(")==0)
			{
				String x = result.group(2);
				att.setType(XmlSchemaElementAttribute.LIST_TYPE);
				att.setValueList(split(
				  x.substring(x.indexOf("(") + 1, x.indexOf(")"))
				  , "|"));
			}
			if(result.group(3)==null)
			{
				att.setUse("#IMPLIED");
			}else
			{
				att.setUse(result.group(3));
			}
			if( result.group(5) != null && !result.group(5).equals(""))
			{
				att.setDefaultValue(result.group(5));
			}
		}
	}
	
	protected static String[] split(String input, String match)
	{
		ArrayList results = new ArrayList();
		String tm;
		while(input.indexOf(match)>=0)
		{
			tm = input.substring(0,input.indexOf(match));
			if(!tm.trim().equals(""))
			{
				results.add(tm.trim());
			}
			input = input.substring(input.indexOf(match)+1);
		}
		if(!input.trim().equals(""))
		{
			results.add(input.trim());
		}
		return (String[])results.toArray(new String[0]);
	}
	
	protected static boolean isWhiteSpace(char c)
	{
		boolean rval = false;
		if(c=='\u0020' || c=='\n' || c=='\t' || c=='\r')
		{
			rval = true;
		}
		return rval;
	}
	
	protected void clearWhiteSpace(CharArray content)
	{
		while(content.length()>0
		  && DTDReader.isWhiteSpace(content.item(0)))
		{
			content.shift();
		}
	}
	
	protected XmlSchemaItem parseElementContent(CharArray content)
	{
		StringBuffer sb;
		String el;
		XmlSchemaItem xsi;
		XmlSchemaItem ritem = null;
		if(content.item(0)=='(')
		{
			content.shift();
		}
		
		// item kinds: 1 = data type, 2 = sequence, 3 = choice
		if(this.isSequence(content))
		{
			ritem = this._schema.createItem(XmlSchema.SEQUENCE);
		}
		else if(this.isChoice(content))
		{
			ritem = this._schema.createItem(XmlSchema.CHOICE);
		}
		
		while(content.item(0)!=')')
		{
			sb = new StringBuffer();
			this.clearWhiteSpace(content);
			while(!DTDReader.isSpecialChar(content.item(0)) 
				&& !DTDReader.isWhiteSpace(content.item(0)))
			{
				sb.append(content.shift());
			}
			
			this.clearWhiteSpace(content);

			el = sb.toString().trim();
			if(!el.equals(""))
			{
				// data types: 2 = element reference, 3 = text
				if(el.equals("#PCDATA"))
				{
					xsi = this._schema.createItem(XmlSchema.DATA_TYPE);
					((XmlSchemaDataType)xsi).type = XmlSchemaDataType.TEXT_TYPE;
				}else
				{
					xsi = this._schema.createItem(XmlSchema.DATA_TYPE);
					((XmlSchemaDataType)xsi).type = XmlSchemaDataType.ELEMENT_TYPE;
					((XmlSchemaDataType)xsi).setContent(this._schema.getElement(el, true));
				}
				this.setMinMax(xsi, content);
				if(ritem instanceof IXmlSchemaItemList)
				{
					((IXmlSchemaItemList)ritem).addItem(xsi);
				}else
				{
					ritem = xsi;
				}
			}
			
			this.clearSeparator(content);
			if(content.item(0) == '(')
			{
				xsi = this.parseElementContent(content);
				if(ritem instanceof IXmlSchemaItemList)
				{
					((IXmlSchemaItemList)ritem).addItem(xsi);
				}else
				{
					ritem = xsi;
				}
			}
		}
		content.shift();
		if(ritem instanceof IXmlSchemaItemList)
		{
			this.setMinMax(ritem, content);
		}
		this.clearSeparator(content);
		return ritem;
	}
	
	protected boolean isSequence(CharArray content)
	{
		boolean r = false;
		String test = content.toString();
		int op = test.indexOf('(');
		int cp = test.indexOf(')');
		int sp = test.indexOf(',');
		
		if(sp>=0)
		{
			if(op==0)
			{
				test = test.substring(1);
				op = test.indexOf('(');
				cp = test.indexOf(')');
				
				while((op < cp) && (op >= 0))
				{
					test = test.substring(cp+1);
					cp = test.indexOf(')');
					op = test.indexOf('(');
				}

				test = test.substring(cp+1);
				r = isSequence(new CharArray(test));
			}
			else
			{
				if( (sp < op || op==-1) && (sp < cp || cp == -1))
				{
					r = true;
				}
			}
		}
		return r;
	}
	
	protected boolean isChoice(CharArray content)
	{
		boolean r = false;
		String test = content.toString();
		int op = test.indexOf('(');
		int cp = test.indexOf(')');
		int sp = test.indexOf('|');
		if(sp>=0)
		{
			if(op==0)
			{
				test = test.substring(1);
				op = test.indexOf('(');
				cp = test.indexOf(')');

				while((op < cp) && (op >= 0))
				{
					test = test.substring(cp+1);
					cp = test.indexOf(')');
					op = test.indexOf('(');
				}

				test = test.substring(cp+1);
				r = isChoice(new CharArray(test));
			}
			else if( (sp < op || op==-1) && (sp < cp || cp == -1))
			{
				r = true;
			}
		}
		return r;
	}
	
	protected void clearSeparator(CharArray content)
	{
		this.clearWhiteSpace(content);
		if(content.length() > 0 
		  && ((content.item(0)==',') || (content.item(0)=='|'))               
		)
		{
			content.shift();
		}
		this.clearWhiteSpace(content);
	}

	protected static void setMinMax(XmlSchemaItem item, CharArray content)
	{
		if(content.length() > 0)
		{
			switch(content.item(0))
			{
				case '?':
				{
					item.setMaxOccurs(1);
					item.setMinOccurs(0);
					content.shift();
					break;
				}
				case '*':
				{
					item.setMaxOccurs(Integer.MAX_VALUE);
					item.setMinOccurs(0);
					content.shift();
					break;
				}
				case '+':
				{
					item.setMaxOccurs(Integer.MAX_VALUE);
					item.setMinOccurs(1);
					content.shift();
					break;
				}
				default:
				{
					item.setMaxOccurs(1);
					item.setMinOccurs(1);
					break;
				}
			}
		}
	}
	
	protected static boolean isSpecialChar(char c)
	{
		boolean rval = false;
		if(c=='*' || c=='+' || c=='?' || c==',' || c=='|' || c=='(' || c==')')
		{
			rval = true;
		}
		return rval;
	}
	
	static
	{
		PatternCompiler compiler = new Perl5Compiler();
		try
		{
			DTDReader.entityRefPattern = compiler.compile(
			  "([^[%\\S+;]]*)%(\\S+);");

			DTDReader.parsedEntityPattern = compiler.compile(
			  "<!ENTITY\\s+%\\s+(\\S+)\\s+([\"|'])([^\u0002]+?)\\2\\s*>");
			
			DTDReader.unparsedEntityPattern = compiler.compile(
			  "<!ENTITY\\s+(\\S+)\\s+([\"|'])([^\u0002]+?)\\2\\s*>");

			DTDReader.parsedSystemEntityPattern = compiler.compile(
			  "<!ENTITY\\s+%\\s+(\\S+)\\s+SYSTEM\\s+[\"']?([^>^\"]*)[\"']?\\s*>");
		
			DTDReader.elementPattern = compiler.compile(
			  "<!ELEMENT\\s+(\\S+)\\s+([^>]*)>");
			  
			DTDReader.attributePattern = compiler.compile(
			  "<!ATTLIST\\s+(\\S+)([^>]*)>");
			  
			DTDReader.attDefPattern = compiler.compile(
			  "\\s*(\\S+)\\s+(\\w+|\\([^\\)]*\\))*\\s*(#\\w+)*\\s*(\"([^\"]*)\")?");
		}catch (MalformedPatternException e)
		{
			LogService.instance().log(LogService.ERROR, "DTDReader static initializer: Bad pattern.");
			LogService.instance().log(LogService.ERROR, e);
		}
	}

	protected static class CharArray
	{
		private char[] _array;
		
		public CharArray(String input)
		{
			this._array = input.trim().toCharArray();
		}
		
		public char item(int position)
		{
			return _array[position];
		}
		
		public char shift()
		{
			char rc = item(0);
			char[] new_array = new char[_array.length-1];
			System.arraycopy(_array, 1, new_array, 0, this._array.length-1);
			_array = new_array;
			return rc;
		}
		
		public int length()
		{
			return _array.length;
		}

		public String toString()
		{
			return String.valueOf(_array);
		}
	}
}
