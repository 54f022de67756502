/*
 * Turns matched option tags into OptionElements for SelectParser.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Pattern;

class OptionParser extends ElementParser {
    /**
     * The space after option means an option tag without attributes is not matched.
     */
    private static final Pattern pattern = Pattern.compile("<option (.*?)>(.*?)((</option>)|$)",Pattern.CASE_INSENSITIVE);
    
    protected FormElement selfGetElement(String rawelement) {
	OptionElement element = new OptionElement();
	setShared(element,rawelement);
	// Any occurrence of selected in the lowercased match, even in the option's text, marks it
	// selected.
	if (rawelement.toLowerCase().indexOf("selected") != -1) {
	    element.select(true);
	}
	return element;
    }
    
    protected Pattern selfGetPattern() {
	return pattern;
    }
}
