package com.peldaria.enterprise.charting;

/**
 * Functional (pass/fail) report of an iteration.
 */
public class FunctionalReport {

}
