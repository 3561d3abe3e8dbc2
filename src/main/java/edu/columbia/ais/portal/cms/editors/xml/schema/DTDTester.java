/*
 * Loads a DTD through DTDReader and writes an indented text dump of its element tree to a file,
 * and can also annotate a DOM document with candidate elements. main builds the schema and calls
 * printSchema, which opens the output writer, passes each top-level element to printItem and then
 * closes the writer; print and printDocument need that writer to be open. printItem recurses
 * through element content, choices and sequences, sharing the printed list of item uids across
 * calls so each item is written once. prepareCandidates asks a schema element for
 * XmlSchemaCandidates at each gap between its element children, inserts their XML into the DOM,
 * then recurses into the children.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTDTester
{
	public static void main(String[] args) 
	{
		DTDTester dt = new DTDTester();
		try
		{
			DTDReader dr = new DTDReader("file:///app/sws/cms/courses-repository/dtds/course.dtd/editions/5/data_file", null);
			// getSchema parses the DTD on its first call and caches the result, so printSchema
			// works on the finished schema.
			dt._schema = dr.getSchema();
			dt.printSchema();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected XmlSchema _schema;
	protected Writer out;
	protected ArrayList printed = new ArrayList();
	
	
	
	public void openOutputStream() throws Exception
	{
		// FileOutputStream truncates an existing file, so each run replaces the previous dump; the
		// writer uses the platform default charset.
		File file = new File("/DTDTester.out");
		if(!file.exists())
		{
			file.createNewFile();
		}
		out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)));
	}
	
	public void printSchema() throws Exception
	{
		this.openOutputStream();
		try
		{
			XmlSchemaItem[] xa = this._schema.getItems();
			this.print("-----");
			this.print("# of items: " + xa.length);
			for(int i=0;i<xa.length; i++)
			{
				// the other items are printed inside the element that holds them
				if(xa[i] instanceof XmlSchemaElement)
				{
					printItem(xa[i],0);
				}
			}
			this.print("-----");
		}finally
		{
			out.close();
		}
	}
	
	/**
	 * Needs openOutputStream to have run first; serialization errors are printed and not rethrown.
	 */
	public void printDocument(Document doc)
	{
		try
		{
			StringWriter sw = new StringWriter();
			XMLSerializer serial = new XMLSerializer(sw,new OutputFormat(doc,"UTF-8",true));
			serial.serialize(doc);
			out.write(sw.toString());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void prepareCandidates(Element root, XmlSchema schema) throws Exception
	{
		// A null result means the schema has no definition for this node, which stops the
		// recursion for that subtree after a message.
		XmlSchemaElement dRoot = schema.getElement(root.getNodeName(), false);
		if (dRoot!=null)
		{
			this.print("Preparing element candidates under node " + root.getNodeName());
			NodeList nl = root.getChildNodes();
			ArrayList al = new ArrayList();
			for(int i=0;i<nl.getLength();i++)
			{
				if(nl.item(i) instanceof Element)
				{
					al.add(nl.item(i));
				}
			}
			// Sizing the array one past the child count leaves a trailing null, so the gap after
			// the last child is handled too: for two children, three candidate sets are built, the
			// last with a null right neighbour.
			Element[] children = (Element[])al.toArray(new Element[al.size()+1]);
			XmlSchemaCandidates cans;
			XmlSchemaCandidates[] all = new XmlSchemaCandidates[children.length];
			Element left = null;
			Element right = null;

			for(int i=0;i<children.length;i++)
			{
				// find the candidates before each child
				this.print("Child " + String.valueOf(i) + " of " + root.getNodeName());
				right = children[i];
				cans = new XmlSchemaCandidates(left,right);
				dRoot.getCandidates(cans);
				all[i] = cans;
				left = right;
			}

			for(int i=0;i<children.length;i++)
			{
				Element tn = children[i];
				// inserted once all are found, so no candidates element stands between siblings counted
				this.insertCandidatesBefore(tn, root, all[i], root.getOwnerDocument());
				// The trailing null slot has no subtree to descend into.
				if(tn!=null)
				{
					prepareCandidates(tn,schema);
				}
			}
		}
		else
		{
			this.print("Unable to find Document Element Definition for " + root.getNodeName());
		}

	}
	
	public void insertCandidatesBefore(Node el, Node parent, XmlSchemaCandidates candidates, Document doc)
	{
		Element cs = candidates.getCandidatesXML(doc);
		// When el is the trailing null, DOM insertBefore appends cs as the last child of parent.
		parent.insertBefore(cs,el);
	}
	
	public boolean havePrinted(XmlSchemaItem item)
	{
		// Matching by uid stops recursive content models from looping forever.
		return printed.contains(item.uid());
	}

	public void printItem(XmlSchemaItem item, int depth) throws Exception
	{

			if(item!=null && !havePrinted(item))
			{

				printed.add(item.uid());

				String prepend = prepTabs(depth);
				String minMax = prepMinMax(item);

				if(item instanceof XmlSchemaElement)
				{
					this.print(prepend + "Element : " + ((XmlSchemaElement)item).getName());
					XmlSchemaElementAttribute[] atts = ((XmlSchemaElement)item).getAttributes();
					if (atts!=null && atts.length >0)
					{
						this.print(prepend + " has attributes:");
						for(int y=0; y<atts.length; y++)
						{
							this.print(prepend+ atts[y].getName() + " " + atts[y].getType() + " " + atts[y].getUse() + " " + atts[y].getDefaultValue());
						}
					}
					printItem(((XmlSchemaElement)item).getContent(), depth+1);

				}else if(item instanceof XmlSchemaDataType)
				{
					// data types: 2 = element reference, 3 = text
					switch(((XmlSchemaDataType)item).getType())
					{
						case XmlSchemaDataType.TEXT_TYPE:
						{
							this.print(prepend + "Text Data");
							break;
						}
						case XmlSchemaDataType.ELEMENT_TYPE:
						{
							// An element reached again still gets this line, but havePrinted stops
							// its content from being printed twice.
							this.print(prepend + "SubElement : " + ((XmlSchemaElement)(((XmlSchemaDataType)item).getContent())).getName() + " - " + minMax);
							printItem(((XmlSchemaDataType)item).getContent(),depth+1);
							break;
						}
					}
				}else if(item instanceof XmlSchemaChoice)
				{
					this.print(prepend + "Choice --" + minMax);
					Iterator items = ((IXmlSchemaItemList)item).getItems();			
					while(items.hasNext())
					{
						printItem((XmlSchemaItem)items.next(),depth+1);
					}
				}else if(item instanceof XmlSchemaSequence)
				{
					this.print(prepend + "Sequence --" + minMax);
					Iterator items = ((IXmlSchemaItemList)item).getItems();
					while(items.hasNext())
					{
						printItem((XmlSchemaItem)items.next(),depth+1);
					}
				}
			}
	}
	
	protected static String prepTabs(int depth)
	{
		StringBuffer sb = new StringBuffer();
		// Depth 0 gives three spaces and each level adds three more, so depth 2 gives nine.
		for(int i=0;i<=depth; i++)
		{
			sb.append("   ");
		}
		return sb.toString();
	}
	
	protected static String prepMinMax(XmlSchemaItem item)
	{
		// For a '*' particle, DTDReader sets minOccurs=0 and maxOccurs=Integer.MAX_VALUE.
		return " minOccurs=" + item.getMinOccurs()  
		+ ", maxOccurs=" + item.getMaxOccurs();
	}
	
	protected void print(String s) throws Exception
	{
		out.write(s);
		out.write("\n\r");
	}
	
}
