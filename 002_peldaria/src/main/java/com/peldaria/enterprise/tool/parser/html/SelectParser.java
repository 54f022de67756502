/*
 * Builds a SelectElement and fills it with the options found inside the matched select text.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SelectParser extends ElementParser {

    /**
     * Without DOTALL, a select whose body spans lines does not match.
     */
    private static final Pattern pattern=Pattern.compile("<select (.*?)>(.*?)</select>",Pattern.CASE_INSENSITIVE);

    protected FormElement selfGetElement(String rawelement) {
	SelectElement element=new SelectElement();
	setShared(element, rawelement);
	OptionParser op=new OptionParser();
	Matcher elemmatcher=op.selfGetPattern().matcher(rawelement);
	// A fresh OptionParser's pattern is run over the raw select, and each non-null option is added
	// in document order.
	while (elemmatcher.find()) {
	    FormElement current=op.selfGetElement(elemmatcher.group());
	    if (current!=null) {
		element.addOption((OptionElement)current);
	    }
	}

	return element;
    }

    protected Pattern selfGetPattern() {return pattern;}
    
}
