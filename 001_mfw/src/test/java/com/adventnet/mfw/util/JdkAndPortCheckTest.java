/*
 * Checks JdkAndPortCheck's Java version gate, which reads the java.version system property, and
 * its port probe, which reads port.check.
 */
package com.adventnet.mfw.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JdkAndPortCheckTest {

    private static final String JAVA_VERSION = System.getProperty("java.version");

    private final JdkAndPortCheck check = new JdkAndPortCheck();

    @AfterEach
    void restoreProperties() {
        // Puts back the real version and clears port.check, so later tests in the JVM see the
        // normal properties.
        System.setProperty("java.version", JAVA_VERSION);
        System.clearProperty("port.check");
    }

    @Test
    void acceptsJava1_5Only() {
        System.setProperty("java.version", "1.5.0_22");
        assertTrue(check.checkVersion());
        System.setProperty("java.version", "1.6.0");
        // A 1.6 version is refused.
        assertFalse(check.checkVersion());
    }

    @Test
    void checkPortTellsAFreePortFromATakenOrMissingOne() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            System.setProperty("port.check", String.valueOf(taken.getLocalPort()));
            assertFalse(check.checkPort());
        }
        // After the socket closes, the same port binds again, so checkPort turns true; with no
        // port.check set it is false.
        assertTrue(check.checkPort());
        System.clearProperty("port.check");
        assertFalse(check.checkPort());
    }
}
