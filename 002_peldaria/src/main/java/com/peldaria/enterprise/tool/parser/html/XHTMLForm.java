/*
 * Stores a form's attributes and fields, and renders them back as form markup.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.ArrayList;
import java.util.List;

public class XHTMLForm implements HTMLForm {
    
    String action;
    String method;
    String encoding;
    String accept;
    
    String name;
    
    /**
     * Null until the first addElement call, so getElements returns null for a form with no fields.
     */
    List elements;
    
    public void addElement(FormElement element) {
	if (elements == null) {
	    elements = new ArrayList();
	}
	elements.add(element);
    }
    
    public String getAccept() {return accept;}
    public String getAction() {return action;}
    public List getElements() {return elements;}
    public String getEncoding() {return encoding;}
    public String getMethod(){return method;}
    public String getName() {return name;}
    public void setAccept(String accept){this.accept=accept;}
    public void setAction(String action){this.action=action;}
    public void setEncoding(String enc){this.encoding=enc;}
    
    /**
     * Accepts GET or POST in any letter case and stores the text as given; a null argument raises
     * a NullPointerException from equalsIgnoreCase.
     */
    public void setMethod(String method)throws IllegalArgumentException{
	if (!method.equalsIgnoreCase("POST") && !method.equalsIgnoreCase("GET")){
	    throw new IllegalArgumentException("Method must be one of 'GET' or 'POST'");
	}
	this.method=method;
    }
    public void setName(String name){this.name=name;}
    
    /**
     * Method defaults to GET when unset or empty, and enctype is left out when empty. Name and
     * accept are not written, and each field is rendered by its own toString on its own line.
     */
    public String toString() {
	StringBuffer form = new StringBuffer("<form ");
	form.append("action=\"").append(action).append("\" ");
	if (method == null || method.length()==0) {
	    form.append("method=\"GET\" ");
	} else {
	    form.append("method=\"").append(method).append("\" ");
	}
	if (encoding != null && encoding.length()!=0) {
	    form.append("enctype=\"").append(encoding).append("\" ");
	}
	form.append(">\n");
	
	if (elements != null) {
	    for (int i=0;i<elements.size();i++) {
		FormElement element = (FormElement)elements.get(i);
		form.append(element.toString()).append("\n");
	    }	
	}
	
	form.append("</form>");
	
	return form.toString();
    }
    
}
