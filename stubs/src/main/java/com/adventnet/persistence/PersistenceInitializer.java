// Stand-in for the maker's persistence library, which no registry serves: readies the database
// that database_params.conf names for RelationalAPI.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class PersistenceInitializer {

    /**
     * Reads drivername, url, username and password from database_params.conf in confDir and loads
     * the driver.
     */
    public static void initializeDB(String confDir) throws Exception {
        Properties params = new Properties();
        try (InputStream in = new FileInputStream(new File(confDir, "database_params.conf"))) {
            params.load(in);
        }
        Class.forName(params.getProperty("drivername"));
        RelationalAPI.getInstance().setDBParams(params);
    }

    /**
     * Forgets the database settings: later connections fail until initializeDB runs again.
     */
    public static void stopDB() {
        RelationalAPI.getInstance().setDBParams(null);
    }
}
