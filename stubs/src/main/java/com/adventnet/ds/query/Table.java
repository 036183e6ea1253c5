// Stand-in for the maker's persistence library, which no registry serves: a table of a query.
package com.adventnet.ds.query;

public class Table {

    private final String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
