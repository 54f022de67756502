package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Pattern;

/**
 * Turns each checkbox input tag found in raw form HTML into a CheckElement with the shared
 * attributes and its checked state filled in.
 */
class
CheckParser
extends ElementParser
{
	// checkbox: <input (.*?)type=(\"?)checkbox(.*?)>
	private static final Pattern pattern =
		Pattern.compile("<input (.*?)type=(\\\"?)checkbox(.*?)>", Pattern.CASE_INSENSITIVE);

	@Override
	protected FormElement
	selfGetElement(String rawelement)
	{
		CheckElement element = new CheckElement();

		setShared(element, rawelement);

		// A plain substring test on the lowercased tag, so the word anywhere in the tag, even
		// inside a value, selects the box.
		if (rawelement.toLowerCase().indexOf("checked") != -1)
			element.select(true);

		return element;
	}

	@Override
	protected Pattern
	selfGetPattern()
	{
		return pattern;
	}

}
