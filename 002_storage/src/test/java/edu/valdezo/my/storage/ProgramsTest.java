/*
 * Runs the JUnit suites of the tests package as programs and checks their results and printed
 * text. The run method swaps System.out and System.err for one buffer and restores both in a
 * finally block, so a suite that throws still leaves the streams restored for later tests. The
 * captured text is kept in output and passed as the assertion message, so a failed check shows
 * what the suite printed.
 */
package edu.valdezo.my.storage;

import edu.valdezo.my.storage.tests.BasicFunctionality;
import edu.valdezo.my.storage.tests.CreateDocuments;
import edu.valdezo.my.storage.tests.CreateFolders;
import edu.valdezo.my.storage.tests.DeleteFolders;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

public class ProgramsTest extends StorageTestSupport {

    /**
     * Holds the text printed by the most recent run call, so it is only meaningful right after
     * that call.
     */
    private String output;

    /**
     * Runs a suite with what it prints kept in output.
     */
    private TestResult run(Test suite) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        TestResult result = new TestResult();
        try {
            System.setOut(new PrintStream(printed, true));
            System.setErr(new PrintStream(printed, true));
            suite.run(result);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        output = printed.toString();
        return result;
    }

    public void testBasicFunctionalitySuite() throws Exception {
        TestResult result = run(BasicFunctionality.suite());
        // Expects five tests to run with no stack trace printed; the tab followed by "at " matches
        // the frame lines of a printed Java stack trace.
        assertEquals(output, 5, result.runCount());
        assertTrue(output, result.wasSuccessful());
        assertTrue(output, output.indexOf("Exception") < 0 && output.indexOf("\tat ") < 0);
        assertTrue(output, output.indexOf("Moving folder to itself failed successfully") >= 0);
    }

    /**
     * A storage call that throws fails the program: folders made twice, a document stored over a
     * folder of its name, and the checks run on an emptied store.
     */
    public void testProgramsFailOnWhatTheyCatch() throws Exception {
        TestSuite suite = new TestSuite();
        suite.addTest(new DeleteFolders("Delete Folders"));
        suite.addTest(new CreateFolders("Create Folders"));
        // After the folders are deleted, the first CreateFolders succeeds and the second fails
        // with "already exists", which gives exactly one error.
        suite.addTest(new CreateFolders("Create Folders again"));
        assertEquals(1, run(suite).errorCount());
        assertTrue(output, output.indexOf("already exists") >= 0);

        // Creates "DocA String" as a folder in the programs' first scope before CreateDocuments
        // runs.
        ResourceScope first = new DeleteFolders("Scopes").getScopes()[0];
        ResourceFactoryAccess.getInstance().getResourceFactory(first).getRoot()
                .getFolder("LevelOneA").createFolder("DocA String");
        assertEquals(1, run(new CreateDocuments("Create Documents")).errorCount());

        suite = new TestSuite();
        suite.addTest(new DeleteFolders("Delete Folders"));
        suite.addTest(new BasicFunctionality("Basic Functionality"));
        // DeleteFolders runs first, so BasicFunctionality works on an emptied store.
        assertEquals(1, run(suite).errorCount());
    }
}
