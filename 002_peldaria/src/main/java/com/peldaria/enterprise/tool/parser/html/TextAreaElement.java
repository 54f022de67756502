/*
 * Holds a textarea field and writes it back as markup.
 */
package com.peldaria.enterprise.tool.parser.html;

public class TextAreaElement extends FormElementWrapper {
    
    public String getType() {
	return "textarea";
    }
    
    public String getValueAsString() {
	return value;
    }
    
    public void setValueAsString(String value) {
	this.value = value;
    }
    
    public String toString() {
	StringBuffer element = new StringBuffer("<textarea ");
	if (label != null) {
	    element.append("label=\"").append(label).append("\" ");
	}
	if (id != null) {
	    element.append("id=\"").append(id).append("\" ");
	}
	// Label and id appear only when set; name is always written, and the value goes between the
	// tags.
	element.append("name=\"").append(name).append("\">");
	element.append(value).append("</textarea>");
	return element.toString();
    }
    
}
