/*
 * Checks DefaultFormatter's pattern tokens against a LogRecord, and the FormatterUtil round trip
 * between a message with parameters and its encoded form.
 */
package com.adventnet.mfw.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.logging.DefaultFormatter.FormatterUtil;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class DefaultFormatterTest {

    private final DefaultFormatter formatter = new DefaultFormatter();

    @Test
    void formatSubstitutesEachFieldOfThePattern() {
        LogRecord rec = new LogRecord(Level.WARNING, "hello {0}");
        rec.setParameters(new Object[] {"world"});
        rec.setLoggerName("app.Log");
        rec.setSourceClassName("app.Source");
        rec.setSourceMethodName("run");
        // Read against the expected line, the tokens are: %T the time as HH:mm:ss:SSS, %long a
        // number, %D the date as dd-MM-yyyy, %N the logger, %L the level, %S and %mth the source
        // class and method, %Th a number, %M the message with its parameters filled in, and %K the
        // raw message and parameters in XML tags. Each line ends in a newline.
        formatter.setPattern("%T|%long|%D|%N|%L|%S|%mth|%Th|%M|%K");
        String line = formatter.format(rec);
        assertTrue(line.matches("\\d\\d:\\d\\d:\\d\\d:\\d{3}\\|\\d+\\|\\d\\d-\\d\\d-\\d{4}\\|app\\.Log\\|WARNING\\|app\\.Source\\|run\\|\\d+"
                + "\\|hello world\\|<message>hello \\{0\\}</message><param>world</param>\n"), line);
    }

    @Test
    void threadIdBeforeTheTimeIsNotTakenForTheTime() {
        // %Th starts with %T, so this checks that the thread token is not replaced by the time.
        formatter.setPattern("%Th %T");
        assertTrue(formatter.format(new LogRecord(Level.INFO, "m")).matches("\\d+ \\d\\d:\\d\\d:\\d\\d:\\d{3}\n"));
    }

    @Test
    void dollarTildeAndBackslashComeOutAsWritten() {
        // $ and \ are special in regex replacement strings, so the test checks that they come out
        // literally.
        LogRecord rec = new LogRecord(Level.INFO, "costs $1 ~ C:\\dir");
        rec.setLoggerName("Outer$Inner~");
        formatter.setPattern("%N:%M");
        assertEquals("Outer$Inner~:costs $1 ~ C:\\dir\n", formatter.format(rec));
    }

    @Test
    void thrownStackTraceFollowsTheLine() {
        LogRecord rec = new LogRecord(Level.SEVERE, "failed");
        rec.setThrown(new IllegalStateException("boom"));
        formatter.setPattern("%L:%M");
        String out = formatter.format(rec);
        assertTrue(out.startsWith("SEVERE:failed"), out);
        assertTrue(out.contains("java.lang.IllegalStateException: boom") && out.contains("\tat "), out);
    }

    @Test
    void formattedMessageDecodesBackToTheMessageAndItsValues() {
        String message = "User {0} logged in at {1}";
        String formatted = FormatterUtil.formatLogMsg(message, new Object[] {"john doe", "12:58 PM"});
        assertEquals(message, FormatterUtil.getOriginalMsg(formatted));
        assertArrayEquals(new Object[] {"john doe", "12:58 PM"}, FormatterUtil.getParamsFromMsg(formatted));
        // Commas and full stops right after placeholders must not upset the decoding.
        String punctuated = FormatterUtil.formatLogMsg("User {0}, at {1}.", new Object[] {"john doe", "noon"});
        assertEquals("User {0}, at {1}.", FormatterUtil.getOriginalMsg(punctuated));
    }
}
