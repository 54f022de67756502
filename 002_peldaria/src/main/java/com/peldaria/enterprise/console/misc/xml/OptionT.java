package com.peldaria.enterprise.console.misc.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Java class for option_t: {@code <option name="...">value</option>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "option_t")
public class OptionT {

	@XmlValue
	protected String value;
	@XmlAttribute(name = "name")
	protected String name;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
