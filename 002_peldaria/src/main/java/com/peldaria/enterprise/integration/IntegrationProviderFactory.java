/*
 * Builds an integration provider by name through reflection, mapping a short name to a class in
 * this package and instantiating it with its no-argument constructor.
 */
package com.peldaria.enterprise.integration;

import org.apache.commons.lang.StringUtils;

public class IntegrationProviderFactory {
	static IntegrationProvider integrationObject = null;

	public static IntegrationProvider createIntegrator(final String integrator)
			throws Exception {
		// Only the first character is upper-cased: "video" maps to VideoIntegratorProvider, while
		// "rqm" becomes Rqm and does not match RQMIntegratorProvider.
		String capLangType = StringUtils.capitalize(integrator);
		String integrationClassName = "com.peldaria.enterprise.integration."
				+ capLangType + "IntegratorProvider";
		try {
			Class<?> integratorClass = IntegrationProviderFactory.class
					.getClassLoader().loadClass(integrationClassName);
			return (IntegrationProvider) integratorClass.newInstance();
		} catch (Throwable e) {
			// Any failure, such as a missing class, no usable no-argument constructor or a class
			// not implementing IntegrationProvider, is rethrown as a checked Exception carrying
			// the cause.
			throw new Exception("Integrator not found " + e.getMessage(), e);
		}
	}
}
