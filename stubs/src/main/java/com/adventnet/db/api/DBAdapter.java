// Stand-in for the maker's persistence library, which no registry serves: drops tables over JDBC.
package com.adventnet.db.api;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

    /**
     * Drops every table of the connection's database or, when onlyProductTables is true, only the
     * tables that the loaded data dictionaries define.
     */
    public void dropAllTables(Connection conn, boolean onlyProductTables) throws SQLException {
        DatabaseMetaData metaData = conn.getMetaData();
        String quote = metaData.getIdentifierQuoteString();
        List<String> tableNames = new ArrayList<String>();
        try (ResultSet rs = metaData.getTables(conn.getCatalog(), null, "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                if (!onlyProductTables || MetaDataUtil.isTableDefined(tableName)) {
                    tableNames.add(tableName);
                }
            }
        }
        try (Statement stmt = conn.createStatement()) {
            for (String tableName : tableNames) {
                stmt.executeUpdate("DROP TABLE " + quote + tableName + quote);
            }
        }
    }
}
