/*
 * Command-line tool that empties the configured database by dropping its tables. main turns the
 * first argument into a force flag and passes it to reinitialize. reinitialize stops early unless
 * forced when the server looks active, starts the DB, loads the data dictionaries, drops every
 * table over one connection and stops the DB. Its 0 or 1 result becomes the process exit status.
 */
package com.adventnet.mfw.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.Starter;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.PersistenceInitializer;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReinitializeDB {

    private static final Logger LOG = Logger.getLogger(ReinitializeDB.class.getName());

    /**
     * Holds the flag from the most recent reinitialize call.
     */
    private static boolean forceful_reinit = false;
    /**
     * Stays null until reinitialize assigns it, just before the tables are dropped.
     */
    private static RelationalAPI relAPI = null;

    /**
     * Drops all the tables in the configured database.
     *
     * @param forceful_reinit proceed even if the server seems to be running
     * @return 0 on success, 1 otherwise
     */
    public static int reinitialize(boolean forceful_reinit) {
        ReinitializeDB.forceful_reinit = forceful_reinit;
        Connection conn = null;

        try {

            // A false result is treated as a running server. With the force flag the message is
            // still printed, but execution continues to the drop.
            if (!Starter.checkShutdownListenerPort()) {
                System.out.println("\nServer seems to be running. Please shutdown server and then reinitialize\n");
                if (!forceful_reinit) {
                    return 1;
                }
            }

            // Built from the server.home system property. If that property is unset, string
            // concatenation makes the path start with "null".
            String confFileDir = System.getProperty("server.home") + File.separator + "conf" + File.separator;
            PersistenceInitializer.initializeDB(confFileDir);
            // Runs after the DB is started and before any table is dropped.
            initializePersistence();

            relAPI = RelationalAPI.getInstance();
            boolean onlyProductTables = false;
            conn = relAPI.getConnection();
            // Passing false asks the adapter to drop every table in the database, not only product
            // tables.
            relAPI.getDBAdapter().dropAllTables(conn, onlyProductTables);
            PersistenceInitializer.stopDB();
        } catch (Exception e) {
            System.out.println("Problem while reinitializing the DB");
            // The null check keeps startsWith from throwing. A message starting with the quoted
            // text is reported without a stack trace.
            if (e.getMessage() == null || !e.getMessage().startsWith("Already Server seems to be running")) { //No I18N
                e.printStackTrace();
            }
            // The DB is stopped on failure as well, so a failed run does not leave it started.
            PersistenceInitializer.stopDB();
            return 1;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LOG.log(Level.SEVERE, "Problem while closing the Database Connection..\n");
                // A return inside finally replaces the method's result. A failed close therefore
                // turns an otherwise successful run into 1.
                return 1;
            }
        }

        return 0;

    }

    private static void initializePersistence() throws Exception {
        // Both paths resolve relative to DataDictionary's package; meta-dd.xml is loaded first,
        // then data-dictionary.xml.
        URL ddUrl = DataDictionary.class.getResource("conf/meta-dd.xml");
        MetaDataUtil.loadDataDictionary(ddUrl, false);
        ddUrl = DataDictionary.class.getResource("conf/data-dictionary.xml");
        MetaDataUtil.loadDataDictionary(ddUrl, false);
    }

    private static boolean checkForNormalReInit() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = relAPI.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SHOW TABLES LIKE 'ServerStatus'");  //No I18N
            if (rs.next()) {
                SelectQuery sq = new SelectQueryImpl(new Table("ServerStatus"));  //No I18N
                sq.addSelectColumn(new Column("ServerStatus", "*"));  //No I18N
                int status = (Integer) DataAccess.get(sq).getRow("ServerStatus").get("STATUS");  //No I18N
                if (status == 3) {
                    return true;
                } else {
                    System.out.println("\n\nNo proper Shutdown in previous start (or) Exception occured while previous start.");
                }
            }
            try {
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            rs = stmt.executeQuery("SHOW TABLES"); //No I18N
            if (rs.next()) {
                System.out.println("\n\nUse [-f] option to reinitialize forcefully (drops all the tables in that DB).");
            } else {
                System.out.println("\n\nAlready Reinitialized.");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return false;
    }

    public static void main(String[] args) {
        // At least one argument is required; with none, args[0] throws. Only "true", in any case,
        // forces; every other value means false.
        String forceful = args[0];
        boolean forceful_reinit = forceful.equalsIgnoreCase("true");
        int status = reinitialize(forceful_reinit);

        if (status == 0) {
            System.exit(0);
        } else {
            System.exit(1);
        }
    }
}
