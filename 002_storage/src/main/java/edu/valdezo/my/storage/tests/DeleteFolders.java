package edu.valdezo.my.storage.tests;

import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.ResourceScope;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.logging.LogConfigurationException;

/**
 * This test is setup to clean the repository before the CreateFolders
 * test is run. The folders left behind by CreateFolders will be removed
 * by this test case.
 */
public class DeleteFolders extends ResourceFactoryTestCase {
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Empties the root of every scope. Assertion failures fail the test, and other exceptions are
   * printed and fail it too.
   */
  protected void runTest() throws Throwable {
    try {
      ResourceScope[] scopes = this.getScopes();
      IResourceFactory factory;
      IFolder rootFolder;
      IResource[] folders;
      for (int i=0;i<scopes.length;i++) {
        factory = getResourceFactory(scopes[i]);
        Assert.assertNotNull("Could not create factory with scope: " + scopes[i],
           factory);
        System.out.println(factory.toString());
        rootFolder = factory.getRoot();
        // Only the root's direct children are deleted. The check after the loop therefore expects
        // each delete to remove the whole subtree under that resource.
        folders = rootFolder.getContents();
        for (int j=0;j<folders.length;j++) {
          System.out.println("Deleting resource: "+folders[j].getPathAsString("/"));
          folders[j].delete();
        }
        // Reads the root again from the factory rather than reusing the earlier listing.
        Assert.assertEquals(0,factory.getRoot().getContents().length);
      }
    } catch (LogConfigurationException ex) {ex.printStackTrace(); throw ex;}
      catch (Exception e) {e.printStackTrace(); throw e;}
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public DeleteFolders (String name) {
    super(name);
  }

  public static void main(String args[]) {
    TestRunner.run(DeleteFolders.suite());
    System.exit(0);
  }

  public static Test suite() {
    TestSuite suite = new TestSuite("DeleteFolders");
    suite.addTest(new DeleteFolders("DeleteFolders"));
    suite.addTest(new DumpResources("Dump Resources"));
    return (suite);
  }
}
