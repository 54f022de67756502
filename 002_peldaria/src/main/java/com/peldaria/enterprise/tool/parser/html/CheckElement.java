/*
 * A checkbox input whose checked state lives in selected and is written out as a trailing checked
 * attribute by toString.
 */
package com.peldaria.enterprise.tool.parser.html;

public 
class
CheckElement
extends FormElementWrapper
implements Selectable
{
	private boolean selected;

	public CheckElement() {}

	@Override
	public String getType()
	{
		return "checkbox";
	}

	@Override
	public String getValueAsString()
	{
		return this.value;
	}

	@Override
	public void setValueAsString(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return inputString("checkbox", selected);
	}

	public boolean
	isSelected()
	{
		return this.selected;
	}

	public void
	select(boolean select)
	{
		this.selected = select;
	}

	/**
	 * Reports multiple selection as always supported; setMultiple below has nothing to change and
	 * leaves the element as it is.
	 */
	public boolean
	supportsMultiple()
	{
		return true;
	}

	public void
	setMultiple(boolean multiple)
	{
	}

}
