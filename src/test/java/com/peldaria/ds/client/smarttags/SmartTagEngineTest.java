package com.peldaria.ds.client.smarttags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SmartTagEngineTest {

	@Test
	public void findsTheIndexedXPathOfATagWithAnAttributeValue() throws Exception {
		String source = "<hierarchy><android.widget.FrameLayout>"
				+ "<android.view.ViewGroup text='Menu'/><android.widget.TextView text='Login'/>"
				+ "<android.view.ViewGroup content-desc='Login'/></android.widget.FrameLayout></hierarchy>";
		SmartTagEngine engine = new SmartTagEngine();
		assertEquals("/hierarchy[1]/android.widget.FrameLayout[1]/android.view.ViewGroup[2]",
				engine.findTagXPath(source, ".ViewGroup", "Login"));
		assertNull(engine.findTagXPath(source, ".LinearLayout", "Login"));
		// the DTD that a source names is not fetched
		assertEquals("/hierarchy[1]/android.widget.FrameLayout[1]/android.view.ViewGroup[2]",
				engine.findTagXPath("<!DOCTYPE hierarchy SYSTEM \"hierarchy.dtd\">" + source, ".ViewGroup", "Login"));
	}
}
