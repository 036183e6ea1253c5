// Stand-in for the maker's persistence library, which no registry serves: a column of a query; "*" stands for all.
package com.adventnet.ds.query;

public class Column {

    private final String columnName;

    public Column(String tableName, String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
