/*
 * Runs ConfigureDB as a child JVM against a temporary server home, then checks the exit status and
 * the conf files it rewrites. configureDB first seeds that home with two conf files copied from
 * ../home. It then launches java with this test's class path and with server.home pointing at the
 * copy. The tests expect a PostgreSQL server on localhost:5432 whose postgres user has an empty
 * password, and a MySQL-protocol server on localhost:3306.
 */
package com.adventnet.mfw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ConfigureDBTest {

    /**
     * JUnit gives each test method a fresh directory here, so seeded conf files never carry over
     * from one test to the next.
     */
    @TempDir
    Path home;

    /** Runs ConfigureDB's main in a child JVM on a copy of the server home and returns its exit status. */
    private int configureDB(String... args) throws Exception {
        // A file is copied only when it is not there yet, so a second call in the same test runs
        // on the conf that the first run rewrote.
        for (String conf : List.of("conf/database_params.conf", "conf/Persistence/persistence-configurations.xml")) {
            if (!Files.exists(home.resolve(conf))) {
                Files.createDirectories(home.resolve(conf).getParent());
                Files.copy(Path.of("../home").resolve(conf), home.resolve(conf));
            }
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dserver.home=" + home, ConfigureDB.class.getName()));
        command.addAll(List.of(args));
        // inheritIO sends the child's output to the test log, and waitFor blocks until the child
        // ends and yields its exit status.
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    void createsPostgresDatabaseAndPointsTheConfAtIt() throws Exception {
        // The timestamp keeps the name from clashing with a database left behind by an earlier
        // run.
        String newDB = "mfw_configure_" + System.currentTimeMillis();
        try {
            // The password argument is the literal string "null", which the conf check below
            // expects to come out as an empty password; this first run must exit with 1.
            assertEquals(1, configureDB("postgres", "localhost", "postgres", "null", "5432", newDB));

            Properties params = new Properties();
            try (Reader reader = Files.newBufferedReader(home.resolve("conf/database_params.conf"))) {
                params.load(reader);
            }
            assertEquals("org.postgresql.Driver", params.getProperty("drivername"));
            assertEquals("jdbc:postgresql://localhost:5432/" + newDB, params.getProperty("url"));
            assertEquals("", params.getProperty("password"));
            assertEquals(List.of("1", "20", "TRANSACTION_READ_COMMITTED"), List.of(params.getProperty("minsize"),
                    params.getProperty("maxsize"), params.getProperty("transaction_isolation")));

            NodeList configurations = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(home.resolve("conf/Persistence/persistence-configurations.xml").toFile()).getElementsByTagName("configuration");
            Map<String, String> values = new HashMap<>();
            for (int i = 0; i < configurations.getLength(); i++) {
                Element configuration = (Element) configurations.item(i);
                values.put(configuration.getAttribute("name"), configuration.getAttribute("value"));
            }
            // Comparing whole maps means the XML must hold exactly these three configuration
            // names: an extra one fails the test, and a repeated name keeps its last value.
            assertEquals(Map.of("DBName", "postgres", "StartDBServer", "false", "DSAdapter", "postgres"), values);

            // The same arguments again, now with the database already present, must give 3.
            assertEquals(3, configureDB("postgres", "localhost", "postgres", "null", "5432", newDB));
        } finally {
            // This runs even when an assertion failed. IF EXISTS covers a run that never created
            // the database, and FORCE closes connections still open on it.
            try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "postgres", "");
                 Statement stmt = conn.createStatement()) {
                stmt.execute("DROP DATABASE IF EXISTS " + newDB + " WITH (FORCE)");
            }
        }
    }

    @Test
    void portThatNobodyListensOnExits5() throws Exception {
        int port;
        // Binding port 0 gets a free port from the OS, and closing it at once leaves a port that
        // is almost surely unused when the child connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals(5, configureDB("postgres", "localhost", "postgres", "null", String.valueOf(port), "mfw_unreached"));
    }

    @Test
    void mariaDBIsRefusedByVersionAndByWrongPassword() throws Exception {
        // Status 2 is expected with password "null" and 6 with "wrong" against the server on 3306.
        assertEquals(2, configureDB("mysql", "localhost", "root", "null", "3306", "mfw_configure"));
        assertEquals(6, configureDB("mysql", "localhost", "root", "wrong", "3306", "mfw_configure"));
    }
}
