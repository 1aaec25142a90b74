package edu.valdezo.my.storage.tests;

import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.ResourceScope;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.logging.LogConfigurationException;

/**
 * This test case is meant to traverses a resource factory
 * in breadth first order and print the resources' name,
 * content, and various attribute values.
 */
public class DumpResources extends ResourceFactoryTestCase {
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * For each scope this prints the factory and its root, then the contents folder by folder, then
   * an indented tree. A missing factory fails the test, and so does any exception, once printed.
   */
  protected void runTest() throws Throwable {
    ResourceScope[] scopes = this.getScopes();
    try {
    IResourceFactory factory;
      for (int i=0;i<scopes.length;i++) {
        factory = getResourceFactory(scopes[i]);
        Assert.assertNotNull("Could not create factory with scope: " + scopes[i],
           factory);
        System.out.println(factory.toString());
        System.out.println(factory.getRoot());
        System.out.println("");
        breadthOrderTraversal(factory.getRoot(),factory);
        showHierarchy(factory.getRoot());
      }
    } catch (LogConfigurationException ex) {ex.printStackTrace(); throw ex;}
      catch (Exception e) {e.printStackTrace(); throw e;}
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public DumpResources (String name) {
    super(name);
  }

  public static void main(String args[]) {
    TestRunner.run(DumpResources.suite());
  }

  public static Test suite() {
    TestSuite suite = new TestSuite("TestDumpResources");
    suite.addTest(new DumpResources("Dump Resources"));
    return (suite);
  }
}
