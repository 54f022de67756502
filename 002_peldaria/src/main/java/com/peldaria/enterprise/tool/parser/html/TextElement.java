/*
 * Holds a text or password input, with its kind stored as an int.
 */
package com.peldaria.enterprise.tool.parser.html;

public class TextElement extends FormElementWrapper {

    private int type = TEXT;

    public static final int TEXT   =  0;
    public static final int PASSWORD = 1;
    
    
    public String getType(){
	switch (type) {
	case TEXT: return "text";
	case PASSWORD: return "password";
	default:return "text";
	}
    }
    
    /**
     * Any value other than TEXT or PASSWORD falls back to TEXT, so getType yields only text or
     * password.
     */
    public void setType(int type) {
	if (type == TEXT || type == PASSWORD) {
	    this.type = type;
	} else {
	    this.type = TEXT;
	}
    }
    
    public String getValueAsString() {
	return value;
    }
    
    public void setValueAsString(String value) {
	this.value = value;
    }

    public String toString() {
	return inputString(getType());
    }
    
}
