/*
 * Holds a select list and its options; the selection is kept in the options, not in the select
 * element itself.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.ArrayList;
import java.util.List;

public class SelectElement extends FormElementWrapper implements Selectable {

    private List options;
    private boolean multiple;
    
    public String getType() {
	return "select";
    }
    
    /**
     * Always null; the selected values are read through getValues instead.
     */
    public String getValueAsString() {
	return null;
    }

    /**
     * Collects the values of the selected options in list order; with no options, or none
     * selected, the list is empty.
     */
    public List getValues() {
	List values = new ArrayList();
	if (options == null) {
	    return values;
	}
	for (int i=0;i<options.size();i++) {
	    OptionElement current = (OptionElement)options.get(i);
	    if (current.isSelected()) {
		values.add(current.getValueAsString());
	    }
	}
	return values;
    }
    
    /**
     * Ignored, since the values come from the options.
     */
    public void setValueAsString(String value) {}
    
    public void addOption(OptionElement element) {
	if (options == null) {
	    options = new ArrayList();
	}
	options.add(element);
    }
    
    /**
     * Null until the first addOption call.
     */
    public List getOptions() {
	return options;
    }
    
    public String toString() {
	StringBuffer element = new StringBuffer("<select ");
	if (label != null) {
	    element.append("label=\"").append(label).append("\" ");
	}
	if (id != null) {
	    element.append("id=\"").append(id).append("\" ");
	}
	element.append("name=\"").append(name).append("\" ");
	element.append(">").append("\n");
	
	if (options != null) {
	    for (int i=0;i<options.size();i++) {
		FormElement elem = (FormElement)options.get(i);
		element.append(elem.toString()).append("\n");
	    }
	}
	
	// The inherited value field is written after the options, and setValueAsString never changes
	// it.
	element.append(value).append("</select>");
	
	return element.toString();
    }
    
    /**
     * The list as a whole is never selected, and select does nothing.
     */
    public boolean isSelected() {return false;}
    public void select(boolean select) {}
    public void setMultiple(boolean multi) {multiple=multi;}
    public boolean supportsMultiple() {return multiple;}
}
