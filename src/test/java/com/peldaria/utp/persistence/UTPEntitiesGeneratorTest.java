package com.peldaria.utp.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UTPEntitiesGeneratorTest {

	@Test
	public void definitionIdsMapBackToTheirText() {
		// This builds 3000 characters cycling a to z. The id is expected to be the hash of only
		// the first 2950, so longer text is cut before hashing.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 3000; i++) {
			longText.append((char) ('a' + i % 26));
		}
		assertEquals(longText.substring(0, 2950).hashCode(), UTPEntitiesGenerator.getDefinitionId(longText.toString()));
		// Creating the same text twice must return the very same object, not a new one.
		assertSame(UTPEntitiesGenerator.createDBDefinition("/checkout/pay"), UTPEntitiesGenerator.createDBDefinition("/checkout/pay"));
		UTPEntitiesGenerator.createDBDefinition("");
		int pay = UTPEntitiesGenerator.getDefinitionId("/checkout/pay");
		int testcase = UTPEntitiesGenerator.getDefinitionId("Testcase");
		assertEquals("/checkout/pay", UTPEntitiesGenerator.getIdValues(new ArrayList<Integer>(Arrays.asList(pay))).get(pay));
		assertEquals("Testcase", UTPEntitiesGenerator.getIdValues(new ArrayList<Integer>(Arrays.asList(testcase))).get(testcase));
		assertEquals(" ", UTPEntitiesGenerator.getIdValues(new ArrayList<Integer>(Arrays.asList(0))).get(0));
		// An iteration created for time 1700000000000 and number 2 must carry the id
		// getIterationId gives for that pair, and number 1 must give a different id.
		assertEquals(UTPEntitiesGenerator.getIterationId(1700000000000L, 2), UTPEntitiesGenerator.createIteration(
				UTPEntitiesGenerator.createExecution(1700000000000L, null, null), 1700000000000L, 2).getIterationPerExecutionID().intValue());
		assertNotEquals(UTPEntitiesGenerator.getIterationId(1700000000000L, 1), UTPEntitiesGenerator.getIterationId(1700000000000L, 2));
	}
}
