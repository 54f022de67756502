package com.peldaria.enterprise.tool.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks keys up in a resource bundle, answering a default when the bundle or the key is missing.
 */
public class PropertyFinder {

    private ResourceBundle bundle;

    public PropertyFinder(String bundleBase) {
        try {
            bundle = ResourceBundle.getBundle(bundleBase);
        } catch (MissingResourceException e) {
            bundle = null;
        }
    }

    public String getString(String key, String defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        return bundle.getString(key);
    }

}
