package com.peldaria.enterprise.console.misc.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the www.pushtotest.com.tm5 package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Shared name for every testmaker element this factory creates. It must match the namespace in
	 * package-info and on the field annotations, or the element will not bind to the schema.
	 */
	private final static QName _Testmaker_QNAME = new QName("www.pushtotest.com/tm5", "testmaker");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: www.pushtotest.com.tm5
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link OptionT }
	 * 
	 */
	public OptionT createOptionT() {
		return new OptionT();
	}

	/**
	 * Create an instance of {@link OptionsetT }
	 * 
	 */
	public OptionsetT createOptionsetT() {
		return new OptionsetT();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link OptionsetT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "www.pushtotest.com/tm5", name = "testmaker")
	public JAXBElement<OptionsetT> createTestmaker(OptionsetT value) {
		// A null scope makes the element global. JAXB marshals the value using the declared type
		// OptionsetT.class.
		return new JAXBElement<OptionsetT>(_Testmaker_QNAME, OptionsetT.class, null, value);
	}

}
