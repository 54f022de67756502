package com.peldaria.enterprise.tool.parser.html;

public class HiddenElement extends FormElementWrapper {

    public String getType() {
	return "hidden";
    }

    public String getValueAsString() {
	return value;
    }

    public void setValueAsString(String value) {
	this.value = value;
    }

    public String toString() {
	return inputString("hidden");
    }

}
