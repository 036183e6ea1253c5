// Stand-in for the maker's persistence library, which no registry serves: the values to set in every row of a table.
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery {

    void setUpdateColumn(String columnName, Object value);

    String getTableName();

    Map<String, Object> getUpdateColumns();
}
