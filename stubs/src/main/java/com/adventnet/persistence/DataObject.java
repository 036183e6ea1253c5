// Stand-in for the maker's persistence library, which no registry serves: the row that DataAccess.get read.
package com.adventnet.persistence;

import java.util.Map;

public class DataObject {

    private final String tableName;
    private final Map<String, Object> row;

    DataObject(String tableName, Map<String, Object> row) {
        this.tableName = tableName;
        this.row = row;
    }

    /**
     * @return the row's values by column name, in any letter case, or null for another table
     */
    public Map<String, Object> getRow(String tableName) {
        return this.tableName.equalsIgnoreCase(tableName) ? row : null;
    }
}
