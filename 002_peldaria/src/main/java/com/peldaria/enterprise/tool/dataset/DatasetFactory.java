package com.peldaria.enterprise.tool.dataset;

import com.peldaria.enterprise.tool.NoSuchClassException;
import com.peldaria.enterprise.tool.util.PropertyFinder;

public class DatasetFactory {

    private static PropertyFinder props = new PropertyFinder(
            "com.peldaria.enterprise.tool.resources.datasetops");

    /**
     * Get the handler for the type of data set.
     *
     * @param ds is the type of the data set.
     */
    public static Dataset getHandler(String ds)
            throws NoSuchClassException {
        // The lookup key is the lowercased type plus ".dataset", so "CSV" reads "csv.dataset". An
        // unmapped type returns null instead of throwing.
        String name = props.getString(ds.toLowerCase() + ".dataset", null);

        if (name == null) {
            return null;
        }

        Class myclass = null;

        try {
            myclass = Class.forName(name);
            return (Dataset) myclass.newInstance();
        } catch (Exception ex) {
            // Any failure to load, instantiate or cast the class becomes a NoSuchClassException
            // carrying only the type and a lookup key.
            NoSuchClassException nscex = new NoSuchClassException(
                    "Error loading class for: " + ds);
            nscex.setKey(
                    "com.peldaria.enterprise.tool.response.DatasetHandler.No_Such_Class");
            throw nscex;
        }
    }

    /**
     * Get the type handler for the type of data set.
     *
     * @param ds is the type of the data set.
     */
    public static DatasetType getTypeHandler(String ds)
            throws NoSuchClassException {
        // Same lookup with the ".type" suffix and a different error key.
        String name = props.getString(ds.toLowerCase() + ".type", null);

        if (name == null) {
            return null;
        }

        Class myclass = null;

        try {
            myclass = Class.forName(name);
            return (DatasetType) myclass.newInstance();
        } catch (Exception ex) {
            NoSuchClassException nscex = new NoSuchClassException(
                    "Error loading class for: " + ds);
            nscex.setKey(
                    "com.peldaria.enterprise.tool.dataset.DatasetFactory.No_Such_Class");
            throw nscex;
        }
    }
}
