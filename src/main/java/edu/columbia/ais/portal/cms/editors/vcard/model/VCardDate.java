package edu.columbia.ais.portal.cms.editors.vcard.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VCardDate extends VCardObject
{
	protected Date date;
	
	/**
	 * Output form for parsed dates, e.g. 15 March 2004 is written "2004-03-15". Each date has its
	 * own formatters, as a DateFormat is not safe to share between threads.
	 */
	protected final DateFormat preferedFormat =
		new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Tried in order and the first that parses wins. The last six entries follow the default
	 * locale, so which inputs are accepted depends on where the JVM runs.
	 */
	protected final DateFormat[] parsers =
		{
				preferedFormat,
				new SimpleDateFormat("EEE, MMM d, yyyy"),
				DateFormat.getDateInstance(DateFormat.SHORT),
				DateFormat.getDateInstance(DateFormat.MEDIUM),
				DateFormat.getDateInstance(DateFormat.LONG),
				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT),
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT),
				DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
		};
	
	public VCardDate(String type, VCardObjectParameters parms, String value)
	{
		super(type, parms, value);
		
		/* try prefered format first */
		try
		{
			// DateFormat.parse(String) throws ParseException when no date can be read from the
			// start of the text, leaving date null; trailing text after a readable date is
			// ignored.
			date = preferedFormat.parse(value);
		}
		catch(ParseException e)
		{
			// ignore
		}
		
		/* if that doesn't work, cycle through a bunch */
		for(int i=0;date == null && i<parsers.length;i++)
		{
			try
			{
				date = parsers[i].parse(value);
			}
			catch(ParseException e)
			{
				// ignore
			}
		}
	}
	
	/**
	 * Falls back to the stored text when no parser matched, so an unreadable date is written out
	 * unchanged.
	 */
	protected String getRFC2426Value()
	{
		if(date != null)
			return preferedFormat.format(date);
		else
			return super.getRFC2426Value();
	}
	
	public Date getDate()
	{
		return date;
	}
	
	public void setDate(Date date)
	{
		this.date = date;
	}
}
