/*
 * Recognises input tags whose type is hidden. selfGetPattern gives the expression, and
 * selfGetElement wraps each match in a HiddenElement filled by setShared.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Pattern;

class HiddenParser extends ElementParser {
    private static final Pattern pattern=Pattern.compile("<input (.*?)type=(\"?)hidden(.*?)>",Pattern.CASE_INSENSITIVE);
    
    protected FormElement selfGetElement(String rawelement) {
	HiddenElement element=new HiddenElement();
	setShared(element,rawelement);
	return element;
    }

    protected Pattern selfGetPattern() {
	return pattern;
    }
    
}
