/**
 * Puts every JAXB-bound type in this package into the tm5 schema namespace.
 */
@XmlSchema(namespace = "www.pushtotest.com/tm5")
package com.peldaria.enterprise.console.misc.xml;

import javax.xml.bind.annotation.XmlSchema;
