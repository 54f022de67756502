/*
 * Defines a forward-only row cursor: next() advances it, the is methods report where it stands
 * relative to the rows, and the typed getters read a field of the current row by column index or
 * by column name.
 */
package com.peldaria.enterprise.tool.datasource;

public interface Datasource {
    
    /**
     * Returns false once the cursor has gone past the last row, so a while (next()) loop visits
     * each row once.
     */
    boolean next() ;
    
    boolean isBeforeFirst();
    
    boolean isFirst();
    
    boolean isAfterLast();
    
    boolean isLast();
    
    String getString(int column) throws DatasourceException ;
    
    String getString(String name) throws DatasourceException ;
    
    long getLong(int column) throws DatasourceException ;
    
    long getLong(String name) throws DatasourceException ;
    
    int getInt(int column) throws DatasourceException ;
    
    int getInt(String name) throws DatasourceException ;
    
    double getDouble(int column) throws DatasourceException ;
    
    double getDouble(String name) throws DatasourceException ;
    
    float getFloat(int column) throws DatasourceException ;
    
    float getFloat(String name) throws DatasourceException ;
    
    boolean getBoolean(int column) throws DatasourceException ;
    
    boolean getBoolean(String name) throws DatasourceException ;
    
    int columnCount() throws DatasourceException ;
    
}
