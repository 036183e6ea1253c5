// Stand-in for the maker's persistence library, which no registry serves: the columns to read from a table.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addSelectColumn(Column column);

    Table getTable();

    List<Column> getSelectColumns();
}
