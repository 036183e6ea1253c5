// Stand-in for the maker's persistence library, which no registry serves: JDBC connections to
// the database that PersistenceInitializer readied.
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();

    private final DBAdapter dbAdapter = new DBAdapter();
    private Properties dbParams = null;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    public void setDBParams(Properties dbParams) {
        this.dbParams = dbParams;
    }

    public Connection getConnection() throws SQLException {
        if (dbParams == null) {
            throw new SQLException("The database is not initialized");
        }
        return DriverManager.getConnection(dbParams.getProperty("url"), dbParams.getProperty("username"), dbParams.getProperty("password"));
    }

    public DBAdapter getDBAdapter() {
        return dbAdapter;
    }
}
