package edu.valdezo.my.storage;

import edu.valdezo.my.storage.tests.BasicFunctionality;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestResult;

public class ProgramsTest extends StorageTestSupport {

    /**
     * The suite's programs print what they catch instead of failing, so their output is read too.
     */
    public void testBasicFunctionalitySuite() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        TestResult result = new TestResult();
        try {
            System.setOut(new PrintStream(printed, true));
            System.setErr(new PrintStream(printed, true));
            BasicFunctionality.suite().run(result);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String output = printed.toString();
        assertEquals(output, 5, result.runCount());
        assertTrue(output, result.wasSuccessful());
        assertTrue(output, output.indexOf("Exception") < 0 && output.indexOf("\tat ") < 0);
        assertTrue(output, output.indexOf("Moving folder to itself failed successfully") >= 0);
    }
}
