/*
 * Holds one option of a select list with its selected and multiple flags, and writes it back as
 * option markup.
 */
package com.peldaria.enterprise.tool.parser.html;

public class OptionElement extends FormElementWrapper implements Selectable {

    private boolean multiple;
    private boolean selected;
    
    public String getType() {
	return "option";
    }
    
    public String getValueAsString() {
	return value;
    }
    
    public void setValueAsString(String value) {
	this.value = value;
    }
    
    public String toString() {
	StringBuffer element = new StringBuffer("<option ");
	if (label != null) {
	    element.append("label=\"").append(label).append("\" ");
	}
	if (id != null) {
	    element.append("id=\"").append(id).append("\" ");
	}
	// Label and id are written only when set, but name is always written, and the value becomes
	// the text between the tags rather than an attribute.
	element.append("name=\"").append(name).append("\" ");
	element.append(">").append(value).append("</option>");
	return element.toString();
    }
    
    public boolean isSelected() {return selected;}
    public void select(boolean select) {selected = select;}
    public boolean supportsMultiple() {return multiple;}
    public void setMultiple(boolean multiple) {this.multiple=multiple;}
}
