package com.peldaria.mobile.client;

import com.peldaria.ds.client.smarttags.SmartTagElement;

import io.appium.java_client.MobileElement;

/**
 * An element that a finder of the mobile client returns: the device element, or none when the locator
 * found nothing, and the smart tag it was searched through, if any.
 */
public class MobileDesignerElement implements MobileElementInterface {
	public String name;
	public MobileElement element;
	public SmartTagElement smartTag;

	public MobileDesignerElement(String name, MobileElement element) {
		this.name = name;
		this.element = element;
	}

	public static MobileDesignerElement notFound(String name) {
		return new MobileDesignerElement(name, null);
	}

	public boolean wasNotFound() {
		return element == null;
	}

	@Override
	public boolean wasFound() {
		return element != null;
	}

	public boolean isSmartTag() {
		return smartTag != null;
	}

	@Override
	public String toString() {
		return name;
	}
}
