package com.peldaria.mobile.client;

/**
 * An element looked for by a locator: on the device (MobileDesignerElement) or on a page source
 * (XMLExtractor).
 */
public interface MobileElementInterface {
	boolean wasFound();
}
