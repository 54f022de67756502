/*
 * Builds a TextAreaElement whose value is the text between the first start tag and the first
 * closing tag.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextAreaParser extends ElementParser {
    /**
     * Without DOTALL, content spread over several lines does not match.
     */
    private static final Pattern pattern=Pattern.compile("<textarea (.*?)>(.*?)</textarea>",Pattern.CASE_INSENSITIVE);
    private static final Pattern start=Pattern.compile("<textarea (.*?)>",Pattern.CASE_INSENSITIVE);
    private static final Pattern end=Pattern.compile("</textarea>",Pattern.CASE_INSENSITIVE);

    protected FormElement selfGetElement(String rawelement) {
	TextAreaElement element=new TextAreaElement();
	setShared(element,rawelement);
	Matcher startmatch=start.matcher(rawelement);
	// The local variable end hides the static pattern, so the static one is named through the
	// class.
	Matcher endmatch=TextAreaParser.end.matcher(rawelement);
	int begin=0;
	int end=0;
	// Example: for <textarea name=c>hi</textarea>, begin is 17 and end is 19, giving hi; if either
	// tag is missing, no value is set here.
	if (startmatch.find()&&endmatch.find()) {
	    begin=startmatch.end();
	    end=endmatch.start();
	    element.setValueAsString(rawelement.substring(begin,end));
	}
	return element;
    }

    protected Pattern selfGetPattern() {return pattern;}

}
