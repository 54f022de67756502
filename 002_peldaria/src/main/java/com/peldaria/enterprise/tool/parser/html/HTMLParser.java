/*
 * Finds forms in a page and turns each into an HTMLForm with its action, method, encoding and
 * fields. The text comes from a string or from an HTTP fetch of a URI. parse cuts it into form
 * blocks, reads the attributes of each block's start tag, then runs every registered element
 * parser over the block. The parser objects are held in a static map that all instances share.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a {@link java.net.URI URI} or a string of HTML input and 
 * returns an HTMLForm array of the forms found
 * @see HTMLForm 
 * @see XHTMLForm
 * @see HTML4Form
**/

public class HTMLParser {

    private String html;
    private URI uri;

    /**
     * With DOTALL in parseHtml, each match runs from a start tag to the first closing tag after
     * it; a form tag with no space after form is not matched.
     */
    private static final String form_regex="<form (.*?)>(.*?)</form>";
    private static final String xhtml_head="<\\!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 ([-a-zA-Z_0-9/]*)\" \"DTD/([-a-zA-Z_0-9]*?).dtd\">";
    private static final String html_head="<\\!DOCTYPE html PUBLIC \"-//W3C//DTD HTML ([-a-zA-Z_0-9./ ]*?)\">";

    

    /**
     * Matches the start tag only. Without DOTALL it cannot cross a line break, so a start tag
     * split over lines finds nothing and that form is dropped.
     */
    private static final Pattern formpat = 
       	Pattern.compile("<form (.*?)>",Pattern.CASE_INSENSITIVE|Pattern.MULTILINE);
   
    /**
     * A match holds the attribute name, an optional quote, the value and one trailing quote, space
     * or bracket; single quotes stay part of the value.
     */
    private static final Pattern actionpat =
	Pattern.compile("action=(\"?)[^\\s\">]*([\\s\">]?)", Pattern.CASE_INSENSITIVE);
    
    /**
     * Only GET or POST, in any letter case, is recognised; other values never reach setMethod.
     */
    private static final Pattern methpat=
	Pattern.compile("method=(\"?)(GET|POST)([\\s\">]?)", Pattern.CASE_INSENSITIVE);
    
    private static final Pattern encpat=
	Pattern.compile("enctype=(\"?)[^\\s\">]*([\\s\">]?)",Pattern.CASE_INSENSITIVE);
    
    private static final String SUBMIT_KEY="submit";
    private static final String CANCEL_KEY="cancel";
    private static final String CHECK_KEY="check";
    private static final String HIDDEN_KEY="hidden";
    private static final String OPTION_KEY="option";
    private static final String RADIO_KEY="radio";
    private static final String SELECT_KEY="select";
    private static final String TEXTAREA_KEY="textarea";
    private static final String TEXT_KEY="text";
    private static final String PASSWD_KEY="password";
    /**
     * handleRawElements visits these in the map's iteration order, which sets the order in which
     * fields are added to a form.
     */
    private static final Map parsers=new HashMap(9);

    static {
	parsers.put(SUBMIT_KEY,new ButtonParser(ButtonParser.SUBMIT));
	parsers.put(CANCEL_KEY,new ButtonParser(ButtonParser.CANCEL));
	parsers.put(CHECK_KEY, new CheckParser());
	parsers.put(HIDDEN_KEY,new HiddenParser());
	parsers.put(RADIO_KEY,new RadioParser());
	parsers.put(SELECT_KEY,new SelectParser());
	parsers.put(TEXTAREA_KEY,new TextAreaParser());
	parsers.put(TEXT_KEY,new TextParser(TextParser.TEXT));
	parsers.put(PASSWD_KEY,new TextParser(TextParser.PASSWD));
    }

    /**
     * @param html the HTML as a string
    **/
    public HTMLParser(String html) {
	this.html=html;
    }

    /**
     * @param html the HTML/XHTML as a string
     * @param base_uri the base URI which points to where the page lives
    **/
    public HTMLParser(String html, String base_uri)
	throws URISyntaxException {
	this.html=html;
	uri=new URI(base_uri);
    }

    /**
     * @param uri a URI which points to the page to be parsed for form elements
    **/
    public HTMLParser(URI uri)
	throws MalformedURLException, IOException {
	this.uri=uri;
	URL url=uri.toURL();
	// The cast needs a URI whose connection is an HttpURLConnection, as with http or https.
	HttpURLConnection connection=(HttpURLConnection)url.openConnection();
	connection.connect();
	InputStreamReader reader=new InputStreamReader(new BufferedInputStream(connection.getInputStream()));
	
	StringBuffer content=new StringBuffer();
	char[] buf=new char[1024];
	int read;
	while ((read=reader.read(buf,0,1024))!=-1) {
	    content.append(buf,0,read);
	}
	html=content.toString();
    }
    
    /**
     * Parse the HTML and return any form elements found
     * @return an array of HTMLForms
    **/
    public HTMLForm[] parse() {
	if (Pattern.matches(xhtml_head,html)) {
	    return parseHtml(true);
	}
	return parseHtml(false);
    }
    
    private HTMLForm[] parseHtml(boolean isxhtml) {
	List rawforms=new ArrayList();
	// This local pattern hides the static formpat and takes whole blocks across lines; for two
	// forms in a row it yields two strings, each ending at its own closing tag.
	Pattern formpat=Pattern.compile(form_regex,Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
	Matcher fmatcher=formpat.matcher(html);
	
	while (fmatcher.find()) {
	    rawforms.add(fmatcher.group());
	}
	
	List forms=handleRawHtmlForms(rawforms,isxhtml);
	
	return (HTMLForm[])forms.toArray(new HTMLForm[0]);
    }
    
    private List handleRawHtmlForms(List rawforms, boolean isxhtml) {
	List forms=new ArrayList();
	
	Matcher fstartmatcher=formpat.matcher("");
	
	Matcher actionmatch=actionpat.matcher("");
	Matcher methmatch=methpat.matcher("");
	Matcher encmatcher=encpat.matcher("");
	
	for (int y=0;y<rawforms.size();y++) {
	    HTMLForm form;
	    form=new HTML4Form();
	    
	    String current=(String)rawforms.get(y);
	    fstartmatcher.reset(current);
	    if (fstartmatcher.find()) {
		String match=fstartmatcher.group();
		
		actionmatch.reset(match);
		if (actionmatch.find()) {
		    String action = actionmatch.group();
		    // Cutting the name by its length works in any letter case. Example: action="/login"
		    // leaves "/login", which cleanQuotes turns into /login.
		    action = action.substring("action=".length());
		    form.setAction(cleanQuotes(action));
		    action = null;
		}
		
		methmatch.reset(match);
		if (methmatch.find()) {
		    String meth = methmatch.group();
		    meth = meth.substring("method=".length());
		    // If setMethod fails, the error is printed with the cleaned value, and the form is
		    // still kept.
		    try {
			form.setMethod(cleanQuotes(meth));
		    } catch (Exception ex) {
			System.out.println(ex);
			System.out.println("'"+cleanQuotes(meth)+"'");
		    }
		    meth = null;
		}
		
		encmatcher.reset(match);
		if (encmatcher.find()) {
		    String enc=encmatcher.group();
		    enc=enc.substring("enctype=".length());
		    form.setEncoding(cleanQuotes(enc));
		    enc = null;
		}
		
		handleRawElements(current,form, isxhtml);
		forms.add(form);
		
		match = null;
	    }
	}
	return forms;
    }
    
    private HTMLForm handleRawElements(String rawform, HTMLForm form, boolean isxhtml) {
	// Every parser scans the whole raw block, start tag included; a null result adds nothing.
	List parserlist = new ArrayList(parsers.values());
	for (int i=0;i<parserlist.size();i++) {
	    ElementParser parser = (ElementParser)parserlist.get(i);
	    FormElement[] elements = parser.getElements(rawform);
	    if (elements != null)
		for (int y=0;y<elements.length;y++) {
		    form.addElement(elements[y]);
		}
	}
	return form;
    }
    
    /**
     * Strips one leading double quote, then a trailing bracket, then a trailing double quote, and
     * trims. Example: post> after the name is cut becomes post.
     */
    static String cleanQuotes(String raw) {
	if (raw.startsWith("\"")) {
	    raw = raw.substring(1);
	}
	if (raw.endsWith(">")) {
	    raw=raw.substring(0,raw.length()-1);
	}
	
	if (raw.endsWith("\"")) {
	    raw=raw.substring(0,raw.length()-1);
	}
	return raw.trim();
    }

}
