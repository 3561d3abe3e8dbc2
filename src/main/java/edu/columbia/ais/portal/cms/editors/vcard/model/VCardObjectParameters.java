/*
 * Keeps a vCard line's parameters as an ordered list of key/value pairs, duplicates allowed, in an
 * array that every change replaces with a new one. Key lookups and value matches ignore case;
 * getPositions finds matching indices and deletePositions rebuilds the array without them, which
 * is how delete, deleteAll and set remove entries.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

import java.io.PrintStream;

public class VCardObjectParameters implements Cloneable, IVCardConstants  {
	
	protected Parameter[] parameters = new Parameter[0];
	
	/**
	 * The copy gets its own array, so adds and deletes on either side do not affect the other; the
	 * entries are shared, their fields being final.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		VCardObjectParameters newp = new VCardObjectParameters();
		newp.parameters = new Parameter[parameters.length];
		System.arraycopy(parameters, 0, newp.parameters, 0,
			parameters.length);
		return newp;
	}
	
	/**
	 * First value for key in insertion order, or null when there is none.
	 */
	public String getValue(String key)
	{
		String r = null;

		String[] values = getValues(key);
		if (values.length > 0)
			r = values[0];

		return r;
	}
	
	public String[] getValues(String key)
	{
		String[] parms = new String[0];
		for(int i=0;i<parameters.length;i++)
		{
			if(parameters[i].key.equalsIgnoreCase(key))
			{
				parms = add(parms, parameters[i].value);
			}
		}
		return parms;
	}
	
	/**
	 * Distinct keys ignoring case, in first-seen order and spelling: type=a, TYPE=b, ENCODING=b
	 * gives {type, ENCODING}.
	 */
	public String[] getKeys()
	{
		// get keys
		String[] keys = new String[0];
		for(int i=0;i<parameters.length;i++)
		{
			boolean add = true;
			for(int j=0;j<keys.length;j++)
			{
				if(keys[j].equalsIgnoreCase(parameters[i].key))
				{
					add = false;
					break;
				}
			}
			if(add)
			{
				keys = add(keys, parameters[i].key);
			}
		}
		
		return keys;
	}
	
	public boolean contains(String key)
	{
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i].key.equalsIgnoreCase(key))
				return true;
		}
		return false;
	}
	
	public boolean hasValue(String key, String value)
	{
		String[] ps = getValues(key);
		for (int i = 0; i < ps.length; i++)
		{
			if (ps[i].equalsIgnoreCase(value))
				return true;
		}
		return false;
	}
	
	/**
	 * The new entry is appended, so set moves the key behind all others.
	 */
	public void set(String key, String value)
	{
		deleteAll(key);
		add(key, value);
	}
	
	public void add(String key, String value)
	{
		add(new Parameter(key, value));
	}
	
	/**
	 * Removes every entry whose key and value both match ignoring case; nothing happens when none
	 * match.
	 */
	public void delete(String key, String value)
	{
		deletePositions(getPositions(key, value));
	}
	
	public void deleteAll(String key)
	{
		deletePositions(getPositions(key, null));
	}
	
	// Actually delete the parameters in the object, but don't change the
	// positions array
	private void deletePositions(int[] positions)
	{
		// positions must be ascending, distinct and in range, as getPositions gives them. With
		// five entries and positions {1,3}, entry 0 goes to 0, entry 2 to 1, and the tail copy
		// moves entry 4 to 2.
		Parameter[] newa = new Parameter[parameters.length - positions.length];

		int srcpos = 0;
		for (int i = 0; i < positions.length; i++)
		{
			int pos = positions[i]; // the position to remove
			System.arraycopy(parameters, srcpos, newa, srcpos - i, pos - srcpos);
			srcpos = pos + 1; // set the next point to be after the removed pos
		}
		System.arraycopy(parameters, srcpos, newa, srcpos - positions.length,
			parameters.length - srcpos);

		parameters = newa;
	}
	
	
	/**
	 * Demo: adds four entries, removes index 0 directly and prints the list before and after.
	 */
	public static void main(String[] args)
	{
		VCardObjectParameters parms = new VCardObjectParameters();
		for (int i = 0; i < 4; i++)
		{
			parms.add(new Parameter("position", String.valueOf(i)));
		}
		
		parms.echoParms(System.out);
		
		int[] del = new int[]{0};
		parms.deletePositions(del);
		
		parms.echoParms(System.out);
	}
	
	public void echoParms(PrintStream out)
	{
		for (int i = 0; i < parameters.length; i++)
		{
			Parameter parameter = parameters[i];
			out.println(parameter.toString());
		}
	}
	
	// return an array of ints containing the matching positions
	private int[] getPositions(String key, String value)
	{
		// A null value matches any value, which lets deleteAll(key) share this with delete.
		int[] ints = new int[0];
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i].key.equalsIgnoreCase(key)
					&& (value == null || parameters[i].value
							.equalsIgnoreCase(value)))
			{
				ints = add(ints, i);
			}
		}
		return ints;
	}
	
	public void deleteAll()
	{
		parameters = new Parameter[0];
	}
	
	protected final void add(Parameter object)
	{
		Parameter[] newa = new Parameter[parameters.length + 1];
		System.arraycopy(parameters, 0, newa, 0, parameters.length);
		newa[parameters.length] = object;
		parameters = newa;
	}
	
	protected static final int[] add(int[] array, int i)
	{
		int[] newa = new int[array.length + 1];
		System.arraycopy(array, 0, newa, 0, array.length);
		newa[array.length] = i;
		return newa;
	}

	protected static final String[] add(String[] array, String object)
	{
		String[] newa = new String[array.length + 1];
		System.arraycopy(array, 0, newa, 0, array.length);
		newa[array.length] = object;
		return newa;
	}
	
	/**
	 * Immutable pair whose key=value text is built once, e.g. TYPE and work give TYPE=work.
	 */
	private static class Parameter
	{
		final String key;
		final String value;
		final String toString;
		
		private Parameter(String key, String value)
		{
			this.key = key;
			this.value = value;
			this.toString = getString(key, value);
		}
		
		public String toString()
		{
			return toString;
		}
	}
	
	private static String getString(String key, String value)
	{
		
		StringBuffer buffer = new StringBuffer(key);
		buffer.append("=").append(value);
		return buffer.toString();
	}
}
