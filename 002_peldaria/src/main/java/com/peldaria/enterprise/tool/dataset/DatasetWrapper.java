/*
 * Looks up a DatasetType for a type name through DatasetFactory and keeps it for subclasses; a
 * failed lookup and an unmapped name both end in ToolException.
 */
package com.peldaria.enterprise.tool.dataset;

import com.peldaria.enterprise.tool.NoSuchClassException;
import com.peldaria.enterprise.tool.ToolException;

public abstract class DatasetWrapper implements Dataset {

    protected DatasetType type = null;

    public DatasetType getType() {
        return this.type;
    }

    @Override
    public void setType(String thetype) throws ToolException {
        try {
            this.type = DatasetFactory.getTypeHandler(thetype);
        } catch (NoSuchClassException nsce) {
            throw (new ToolException("Unable to find type: " + nsce));
        }

        // The factory returns null rather than throwing for an unmapped name, so this check is
        // what rejects it.
        if (this.type == null) {
            throw new ToolException("Did not find type: " + this.type);
        }
    }
}
