/*
 * Recognises input tags of type radio and builds RadioElements from them.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Pattern;

class RadioParser extends ElementParser {
    private static final Pattern pattern=Pattern.compile("<input (.*?)type=(\"?)radio(.*?)>",Pattern.CASE_INSENSITIVE);

    protected FormElement selfGetElement(String rawelement) {
	RadioElement element=new RadioElement();
	setShared(element,rawelement);
	// Any occurrence of checked in the lowercased tag, even inside another attribute's value,
	// marks the button selected.
	if (rawelement.toLowerCase().indexOf("checked")!=-1) {
	       element.select(true);
	}
	return element;
    }

    protected Pattern selfGetPattern() {return pattern;}
    
}
