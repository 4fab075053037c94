/*
 * Runs the network test suite's main against localhost with System.out captured, then checks the
 * printed report for the expected result lines.
 */
package com.dorviza.server.diagnostics.clienttests;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class DI_TNetworkTestSuiteTest {
    @Test
    public void reportsBgmdOfThisMachine() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // With autoflush, each println reaches the buffer at once. The finally block restores
            // the real System.out even if main throws.
            System.setOut(new PrintStream(printed, true));
            DI_TNetworkTestSuite.main(new String[] {"localhost"});
        } finally {
            System.setOut(out);
        }
        String report = printed.toString();
        assertTrue(report, report.contains("OK BgmdTest clienttests.bgmd_ready"));
        assertTrue(report, report.contains("OK BgmdRtt2Test clienttests.info.connection_good"));
        // Only the test name is checked here, whatever its status.
        assertTrue(report, report.contains(" DirectInternetTest "));
    }
}
