/*
 * Calls ReinitializeDB.reinitialize inside this JVM against a scratch PostgreSQL database and
 * checks its return code and which tables remain. Setup runs once for the class: it creates the
 * database, writes a conf naming it under a temporary server.home, and sets shutdown.port to a
 * port found free. Each test creates the same two tables and ends with none left, so the tests can
 * run in either order.
 */
package com.adventnet.mfw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReinitializeDBTest {

    private static final String DB = "mfw_reinit1_" + System.currentTimeMillis();
    private static final String URL = "jdbc:postgresql://localhost:5432/";
    private static int shutdownPort;

    @BeforeAll
    static void createDatabase(@TempDir Path home) throws Exception {
        execute(URL + "postgres", "CREATE DATABASE " + DB);
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/database_params.conf"),
                "drivername=org.postgresql.Driver\nusername=postgres\npassword=\nurl=" + URL + DB + "\n");
        // System properties are global to the JVM, so this home stays in force for every test of
        // the class.
        System.setProperty("server.home", home.toString());
        try (ServerSocket socket = new ServerSocket(0)) {
            shutdownPort = socket.getLocalPort();
        }
        System.setProperty("shutdown.port", String.valueOf(shutdownPort));
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        // FORCE ends sessions that still hold the database, which DROP DATABASE would otherwise
        // refuse.
        execute(URL + "postgres", "DROP DATABASE " + DB + " WITH (FORCE)");
    }

    private static void execute(String url, String... statements) throws Exception {
        try (Connection conn = DriverManager.getConnection(url, "postgres", ""); Statement stmt = conn.createStatement()) {
            for (String sql : statements) {
                stmt.execute(sql);
            }
        }
    }

    private static List<String> tables() throws Exception {
        List<String> tables = new ArrayList<>();
        // PostgreSQL folds unquoted names to lower case, so ServerStatus is listed as
        // serverstatus, and ORDER BY 1 sorts the list by name.
        try (Connection conn = DriverManager.getConnection(URL + DB, "postgres", "");
             ResultSet rs = conn.createStatement().executeQuery(
                     "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' ORDER BY 1")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        return tables;
    }

    private static void createTables() throws Exception {
        execute(URL + DB, "CREATE TABLE ServerStatus (STATUS INTEGER)", "CREATE TABLE Other (ID INTEGER)");
    }

    @Test
    void dropsEveryTable() throws Exception {
        createTables();
        assertEquals(0, ReinitializeDB.reinitialize(false));
        assertEquals(List.of(), tables());
    }

    @Test
    void refusesWhileTheShutdownPortIsTakenUnlessForced() throws Exception {
        createTables();
        // While the shutdown port is held, reinitialize(false) must return 1 and leave both
        // tables, but reinitialize(true) must return 0 and drop them despite the taken port.
        try (ServerSocket taken = new ServerSocket(shutdownPort)) {
            assertEquals(1, ReinitializeDB.reinitialize(false));
            assertEquals(List.of("other", "serverstatus"), tables());
            assertEquals(0, ReinitializeDB.reinitialize(true));
            assertEquals(List.of(), tables());
        }
    }
}
