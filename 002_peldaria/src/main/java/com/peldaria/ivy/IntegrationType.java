/*
 * Integration kinds. Text is shown inline, while Jpg and Png become images.
 */
package com.peldaria.ivy;

public enum IntegrationType {
	Text,
	Jpg,
	Png
}
