/*
 * An input button whose kind, submit or cancel, is held as an int code and written back as an
 * input tag by toString through inputString.
 */
package com.peldaria.enterprise.tool.parser.html;

public 
class
ButtonElement
extends FormElementWrapper
{
	private int type = SUBMIT;

	public static final int SUBMIT = 0;
	public static final int CANCEL = 1;

	public ButtonElement() {}

	@Override
	public String getType()
	{
		switch(type)
		{
			case SUBMIT:
				return "submit";
			case CANCEL:
				return "cancel";
			default:
				return "submit";
		}
	}

	public void setType(int type)
	{
		// Any code other than SUBMIT or CANCEL falls back to SUBMIT, so type always holds one of
		// the two.
		if (type == SUBMIT || type == CANCEL)
			this.type = type;
		else
			this.type = SUBMIT;
	}

	@Override
	public String getValueAsString()
	{
		return value;
	}

	@Override
	public void setValueAsString(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return inputString(getType());
	}

}
