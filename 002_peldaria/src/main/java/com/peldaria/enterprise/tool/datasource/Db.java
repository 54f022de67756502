/*
 * Datasource that holds no rows: next() always returns false, the cursor never leaves the
 * before-first position, and every getter returns null, zero or false without reading anything.
 */
package com.peldaria.enterprise.tool.datasource;

public class Db implements Datasource {

    @Override
    public boolean next() {
        // Never reports a row, so a while (next()) loop exits at once.
        return false;
    }

    @Override
    public boolean isBeforeFirst() {
        // Stays true because next() never moves the cursor; isFirst, isAfterLast and isLast all
        // stay false.
        return true;
    }

    @Override
    public boolean isFirst() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return false;
    }

    @Override
    public boolean isLast() {
        return false;
    }

    @Override
    public String getString(int column) throws DatasourceException {
        // Returns null for any index or name and never throws DatasourceException.
        return null;
    }

    @Override
    public String getString(String name) throws DatasourceException {
        return null;
    }

    @Override
    public long getLong(int column) throws DatasourceException {
        // The numeric getters return zero whatever the argument, so a caller cannot tell this
        // source from one holding zeros.
        return 0;
    }

    @Override
    public long getLong(String name) throws DatasourceException {
        return 0;
    }

    @Override
    public int getInt(int column) throws DatasourceException {
        return 0;
    }

    @Override
    public int getInt(String name) throws DatasourceException {
        return 0;
    }

    @Override
    public double getDouble(int column) throws DatasourceException {
        return 0;
    }

    @Override
    public double getDouble(String name) throws DatasourceException {
        return 0;
    }

    @Override
    public float getFloat(int column) throws DatasourceException {
        return 0;
    }

    @Override
    public float getFloat(String name) throws DatasourceException {
        return 0;
    }

    @Override
    public boolean getBoolean(int column) throws DatasourceException {
        return false;
    }

    @Override
    public boolean getBoolean(String name) throws DatasourceException {
        return false;
    }

    @Override
    public int columnCount() throws DatasourceException {
        // Reports zero columns instead of throwing, which differs from Xsv when the cursor is off
        // a row.
        return 0;
    }

}
