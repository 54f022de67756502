/*
 * Holds one radio input with its checked state. It never allows multiple selection, so setMultiple
 * is ignored, and toString passes the checked state to inputString.
 */
package com.peldaria.enterprise.tool.parser.html;

public class RadioElement extends FormElementWrapper implements Selectable {

    private boolean selected;

    public String getType() {
	return "radio";
    }
    
    public String getValueAsString() {
	return value;
    }
    
    public void setValueAsString(String value) {
	this.value = value;
    }
    
    public String toString() {
	return inputString("radio",selected);
    }
    
    public boolean isSelected() {return selected;}
    public void select(boolean select) {selected=select;}
    public boolean supportsMultiple() {return false;}
    public void setMultiple(boolean multiple) {}
    
}
