/*
 * Selects, from the provider list kept in a shared TheLocker under a fixed key, those providers
 * that accept a given integration level and data.
 */
package com.peldaria.enterprise.integration;

import com.peldaria.enterprise.tool.dpl.provided.TheLocker;

import java.util.ArrayList;

public class IntegratorHelper {
	private static TheLocker locker = new TheLocker();

	/**
	 * Returns a new list on each call, which is empty when nothing is stored under the key. Order
	 * follows the stored list, and the stored list itself is left unchanged.
	 */
	public static ArrayList<IntegrationProvider> getIntegrator(IntegrationProvider.IntegratorLevel level, String data) {
		ArrayList<IntegrationProvider> validIntegrators = new ArrayList<IntegrationProvider>();
		if (locker.containsKey("__Locker_APC_INTEGRATORS_")) {
			// Unchecked cast: a stored value that is not a list of providers fails here or during
			// iteration with ClassCastException.
			ArrayList<IntegrationProvider> integrators =  (ArrayList<IntegrationProvider>) locker.get("__Locker_APC_INTEGRATORS_");
			for (IntegrationProvider integratorEntry : integrators) {
				if (integratorEntry.isValidIntegration(level,data))
					validIntegrators.add(integratorEntry);
			}
		}
		return validIntegrators;

	}
}
