package com.peldaria.ds.client.smarttags;

import java.util.ArrayList;

/**
 * Sub-actions to run before and after an action on a smart tag.
 */
public class ValidationSet {
	public final ArrayList<SmartTagSubAction> preAction = new ArrayList<>();
	public final ArrayList<SmartTagSubAction> postAction = new ArrayList<>();
}
