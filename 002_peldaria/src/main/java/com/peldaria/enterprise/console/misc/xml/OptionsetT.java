package com.peldaria.enterprise.console.misc.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for optionset_t complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="optionset_t">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{www.pushtotest.com/tm5}options" maxOccurs="unbounded"/>
 *         &lt;element ref="{www.pushtotest.com/tm5}option" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="for" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "optionset_t", propOrder = { "options", "option" })
public class OptionsetT {

	// The schema requires both lists, yet the fields stay null until unmarshalling or a getter
	// fills them. Read them through the getters, which never return null.
	@XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
	protected List<OptionsetT> options;
	@XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
	protected List<OptionT> option;
	// The field is named _for because for is a Java keyword. The XML attribute keeps the plain
	// spelling.
	@XmlAttribute(name = "for")
	protected String _for;

	/**
	 * Gets the value of the options property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the options property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOptions().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link OptionsetT }
	 * 
	 * 
	 */
	public List<OptionsetT> getOptions() {
		// The list is created on first access. The stored list itself is returned, so adding to it
		// changes this object. Entries are OptionsetT, so option sets can nest to any depth.
		if (options == null) {
			options = new ArrayList<OptionsetT>();
		}
		return this.options;
	}

	/**
	 * Gets the value of the option property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the option property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOption().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link OptionT }
	 * 
	 * 
	 */
	public List<OptionT> getOption() {
		// The list is created on first access. Callers add OptionT entries to the stored list
		// directly.
		if (option == null) {
			option = new ArrayList<OptionT>();
		}
		return this.option;
	}

	/**
	 * Gets the value of the for property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFor() {
		return _for;
	}

	/**
	 * Sets the value of the for property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFor(String value) {
		this._for = value;
	}

}
