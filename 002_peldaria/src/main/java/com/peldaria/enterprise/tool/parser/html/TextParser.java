/*
 * Each parser handles one input kind. The constructor picks text or password, and that choice
 * selects both the pattern and the TextElement type.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Pattern;

class TextParser extends ElementParser {
    private static final Pattern text_pattern = 
	Pattern.compile("<input (.*?)type=(\"?)text(.*?)>",Pattern.CASE_INSENSITIVE);

    private static final Pattern passwd_pattern =
	Pattern.compile("<input (.*?)type=(\"?)password(.*?)>",Pattern.CASE_INSENSITIVE);

    /**
     * These equal TextElement.TEXT and PASSWORD, which lets selfGetElement pass type straight to
     * setType.
     */
    public static final int TEXT = 0;
    public static final int PASSWD=1;
    
    private int type=TEXT;
    
    /**
     * An out-of-range type is ignored, and the parser stays on TEXT.
     */
    public TextParser(int type) {
	if (type >= 0 && type < 2)
	    this.type=type;
    }

    protected FormElement selfGetElement(String rawelement) {
	TextElement element = new TextElement();
	element.setType(type);
	setShared(element,rawelement);
	return element;
    }

    protected Pattern selfGetPattern() {
	switch(type) {
	case TEXT: return text_pattern;
	case PASSWD: return passwd_pattern;
	default: return null;
	}
    }
    
}
