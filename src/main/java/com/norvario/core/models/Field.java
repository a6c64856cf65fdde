/*
 * Describes one input field of a form: its type and subtype codes, identifier, title, numeric
 * limits, integer flags, and the strings and elements it offers. Every member only stores or
 * returns a value except setUp, which marks the title of an optional field.
 */
package com.norvario.core.models;

import java.util.Vector;

public class Field implements java.io.Serializable
{
	private int type;
	private String fieldID;
	private String title;
	private int max;
	private int min;
	private int intOnly;
	private int length;
	/**
	 * Both vectors start empty, so addElements can append without a setter first; setElements and
	 * setSpecElements replace the vector object itself.
	 */
	private Vector<String> elements = new Vector<String>();
	private Vector<Element> specElements = new Vector<Element>();
	private int subtype;
	private int multi;
	private int optional;
	
	public void addElements(Vector<String> elements) 
	{
		this.elements.addAll(elements);
	}
	
	public void setFieldID(String fieldID) 
	{
		this.fieldID = fieldID;
	}

	public void setMax(int max) 
	{
		this.max = max;
	}
	
	public void setMin(int min) 
	{
		this.min = min;
	}
	
	public void setIntOnly(int intOnly) 
	{
		this.intOnly = intOnly;
	}

	public void setLength(int length) 
	{
		this.length = length;
	}

	public void setSubtype(int subtype) 
	{
		this.subtype = subtype;
	}

	public void setMulti(int multi) 
	{
		this.multi = multi;
	}

	public void setOptional(int optional) 
	{
		this.optional = optional;
	}

	public void setType(int type) 
	{
		this.type = type;
	}
	
	public int getType() 
	{
		return this.type;
	}
	
	public Vector<String> getElements() 
	{
		return elements;
	}

	public void setElements(Vector<String> elements) 
	{
		this.elements = elements;
	}

	public Vector<Element> getSpecElements() 
	{
		return specElements;
	}

	public void setSpecElements(Vector<Element> specElements) 
	{
		this.specElements = specElements;
	}

	public String getFieldID() 
	{
		return fieldID;
	}
	
	public int getMax() 
	{
		return max;
	}
	
	public int getMin() 
	{
		return min;
	}
	
	public int getIntOnly() 
	{
		return intOnly;
	}
	
	public int getLength() 
	{
		return length;
	}

	public int getSubtype() 
	{
		return subtype;
	}

	public int getMulti() 
	{
		return multi;
	}

	public int getOptional() 
	{
		return optional;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public String getTitle() 
	{
		return title;
	}
	
	/**
	 * Appends " (Optional)" when optional is 1. The check ignores case, so a title already ending
	 * in "(optional)" or "(OPTIONAL)" stays as it is, and repeated calls add nothing more. The
	 * title must be non-null when optional is 1.
	 */
	public void setUp()
	{
		if(getOptional() == 1)
		{
			if(!getTitle().toLowerCase().endsWith("(optional)"))
			{
				setTitle(getTitle() + " (Optional)");
			}
		}
	}
}
