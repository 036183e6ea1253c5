// Stand-in for the maker's persistence library, which no registry serves: runs queries as SQL through
// RelationalAPI, with the values as parameters.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Map;
import java.util.TreeMap;

public class DataAccess {

    /**
     * @return the first row that the query reads
     */
    public static DataObject get(SelectQuery query) throws Exception {
        StringBuilder sql = new StringBuilder();
        String separator = "SELECT ";
        for (Column column : query.getSelectColumns()) {
            sql.append(separator).append(column.getColumnName());
            separator = ", ";
        }
        String tableName = query.getTable().getTableName();
        sql.append(" FROM ").append(tableName);
        Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql.toString());
             ResultSet rs = stmt.executeQuery()) {
            if (!rs.next()) {
                throw new Exception("No row in " + tableName);
            }
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                row.put(metaData.getColumnLabel(i), rs.getObject(i));
            }
        }
        return new DataObject(tableName, row);
    }

    /**
     * Sets the query's values in every row of its table.
     */
    public static void update(UpdateQuery query) throws Exception {
        StringBuilder sql = new StringBuilder("UPDATE ").append(query.getTableName());
        String separator = " SET ";
        for (String columnName : query.getUpdateColumns().keySet()) {
            sql.append(separator).append(columnName).append(" = ?");
            separator = ", ";
        }
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
            int index = 1;
            for (Object value : query.getUpdateColumns().values()) {
                stmt.setObject(index++, value);
            }
            stmt.executeUpdate();
        }
    }
}
