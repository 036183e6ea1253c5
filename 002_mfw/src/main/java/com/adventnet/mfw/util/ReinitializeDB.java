/*
 * Drops the database's tables, but only after a check that no server is running, and reports
 * success as 0 and failure as 1. reinitialize starts the DB from the conf directory under
 * app.home, loads the data dictionaries, updates ServerStatus, then has the DB adapter drop the
 * tables. Its finally blocks close the connection and stop the DB on every path, and main turns
 * the result into the process exit code.
 */
package com.adventnet.mfw.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.Starter;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.conf.Configuration;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Drops the tables of the DB (only the product tables unless all tables are requested).
 * Before reinitialization, a check is done for any running server instance. If it finds one it will not
 * do a reinitialization. The database parameters are read from configuration.
 *
 */
public class ReinitializeDB {

    private static final Logger LOG = Logger.getLogger(ReinitializeDB.class.getName());

    private static RelationalAPI relAPI = null;
    /**
     * @return int <code>0</code> if DB initialization is successful else returns <code>1</code>.
     */
    public static int reinitialize(boolean allTables) {

        Connection conn = null;
        try {
            // A false result is taken to mean a server is running, so 1 is returned before any DB
            // work; the finally block still runs, with conn null, and calls stopDB.
            if (!Starter.checkShutdownListenerPort()) {
                LOG.fine("\nServer seems to be running. Please shutdown server and then reinitialize\n");
                return 1;
            }
            String confFileDir = Configuration.getString("app.home") + File.separator + "conf"+File.separator;
            PersistenceInitializer.initializeDB(confFileDir);
            initializePersistence();
            relAPI = RelationalAPI.getInstance();
            // A failed status update is logged and ignored, so the tables are still dropped.
            try {
                UpdateQuery uq = new UpdateQueryImpl("ServerStatus");
                uq.setUpdateColumn("STATUS", 5);
                DataAccess.update(uq);
            }
            catch (Exception e) {
                LOG.log(Level.INFO, "Ignoring this exception because DB is already reinitialized. - {0}", e);
            }
            // With allTables false, only the product tables are dropped.
            boolean onlyProductTables = !allTables;
            conn = relAPI.getConnection();
            relAPI.getDBAdapter().dropAllTables(conn, onlyProductTables);
        }
        catch (Exception e) {
            LOG.fine("Problem while reinitializing the DB");
            // A null message or one not starting with this text is logged at SEVERE.
            if (e.getMessage() == null || !e.getMessage().startsWith("Already Server seems to be running")) {
                LOG.log(Level.SEVERE, e.getMessage(), e);
            }
            return 1;
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception e) {
                LOG.log(Level.SEVERE, "Problem while closing the Database Connection..", e);
                // A return inside finally replaces a pending return of 0 or 1, while the inner
                // finally still stops the DB.
                return 1;
            }
            finally {
                try {
                    PersistenceInitializer.stopDB();
                }
                catch (Exception e) {
                   LOG.log(Level.INFO, "Problem in stopping db - {0}", e);
                }
            }
        }
        return 0;
    }

    private static void initializePersistence() throws Exception {
        URL ddUrl = DataDictionary.class.getResource("conf/meta-dd.xml");
        MetaDataUtil.loadDataDictionary(ddUrl, false);
        ddUrl = DataDictionary.class.getResource("conf/data-dictionary.xml");
        MetaDataUtil.loadDataDictionary(ddUrl, false);
    }

    public static void main(String args[]) {
         // args[0] is required; with no argument this throws before reinitialize runs. "true" in
         // any case selects all tables, and any other value selects only product tables.
         String forceful=args[0];
         boolean allTables=false;
         if(forceful.equalsIgnoreCase("true")) {
             allTables=true;
         }
         int result = reinitialize(allTables);
         // The exit status matches reinitialize's result: 0 on success, 1 otherwise.
         if (result == 0) {
           System.exit(0);
         }
         else {
           System.exit(1);
         }
    }


}
