package edu.valdezo.my.storage.tests;

import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.ResourceScope;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.logging.LogConfigurationException;

/**
 * CreateFolders tests IResourceFactory's ability to create folders.
 * This test creates a folder structure with folders at two levels and
 * then uses the getContents(ResourceType[]) to retrieve sub-folders. The
 * folders created here as as follows:
 *
 * /LevelOneA
 * /LevelOneA/LevelTwoA
 * /LevelOneA/LevelTwoB
 * /LevelOneB
 * /LevelOneB/LevelTwoC
 * /LevelOneB/LevelTwoD
 *
 * A folder is considered created 'well enough' if a ResourceType[] with only
 * ResourceType.FOLDER in the array yields the correct number of sub-folders when
 * getContents(ResourceType[] folderType) is called.
 *
 */
public class CreateFolders extends ResourceFactoryTestCase {

  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Runs the same tree build and checks for every scope. Assertion failures fail the test, and
   * any other exception is printed and fails it too, stopping the loop at that scope.
   */
  protected void runTest() throws Throwable {
    try {
      ResourceScope[] scopes = this.getScopes();
      IResourceFactory factory;
      IFolder rootFolder;
      IFolder levelOneA;
      IFolder levelOneB;
      IFolder levelTwoA;
      IFolder levelTwoB;
      IFolder levelTwoC;
      IFolder levelTwoD;

      // Each level-one folder gets exactly two sub-folders, which is the count later checked at
      // both level-one folders.
      boolean checkParameters = true;
      int numChildren = 2;

      for (int i=0;i<scopes.length;i++) {
        factory = getResourceFactory(scopes[i]);
        Assert.assertNotNull("Could not create factory with scope: " + scopes[i],
           factory);
        System.out.println(factory.toString());
        rootFolder = factory.getRoot();
        // The root gets parameters too, because verifyFolder checks parameters on every folder,
        // including the root.
        addParameters(rootFolder);

        levelOneA = rootFolder.createFolder("LevelOneA");
        Assert.assertNotNull("Could not create /levelOneA folder:"
           + scopes[i], levelOneA);
        addParameters(levelOneA);

        levelTwoA = levelOneA.createFolder("LevelTwoA");
        Assert.assertNotNull("Could not create /levelOneA/LevelTwoA folder:"
           + scopes[i], levelTwoA);
        addParameters(levelTwoA);

        levelTwoB = levelOneA.createFolder("LevelTwoB");
        Assert.assertNotNull("Could not create /levelOneA/LevelTwoB folder:"
           + scopes[i], levelTwoB);
        addParameters(levelTwoB);

        levelOneB = rootFolder.createFolder("LevelOneB");
        Assert.assertNotNull("Could not create /levelOneB folder:"
           + scopes[i], levelOneB);
        addParameters(levelOneB);

        levelTwoC = levelOneB.createFolder("LevelTwoC");
        Assert.assertNotNull("Could not create /levelOneB/LevelTwoC folder:"
           + scopes[i], levelTwoC);
        addParameters(levelTwoC);

        levelTwoD = levelOneB.createFolder("LevelTwoD");
        Assert.assertNotNull("Could not create /levelOneB/LevelTwoD folder:"
           + scopes[i], levelTwoD);
        addParameters(levelTwoD);

        // The root must hold exactly two folders. Anything left from an earlier run would break
        // this count, so the suite runs DeleteFolders first.
        verifyFolder(rootFolder, true, "", "", scopes[i], 2, 0, checkParameters);
        verifyFolder(levelOneA, false, "LevelOneA", "LevelOneA", scopes[i], numChildren, 0, checkParameters);
        verifyFolder(levelOneB, false, "LevelOneB", "LevelOneB", scopes[i], numChildren, 0, checkParameters);

        // Expected paths are relative with no leading slash, and names are joined by "/".
        verifyFolder(levelTwoA, false, "LevelTwoA", "LevelOneA/LevelTwoA", scopes[i], 0, 0, checkParameters);
        verifyFolder(levelTwoB, false, "LevelTwoB", "LevelOneA/LevelTwoB", scopes[i], 0, 0, checkParameters);
        verifyFolder(levelTwoC, false, "LevelTwoC", "LevelOneB/LevelTwoC", scopes[i], 0, 0, checkParameters);
        verifyFolder(levelTwoD, false, "LevelTwoD", "LevelOneB/LevelTwoD", scopes[i], 0, 0, checkParameters);
      }
    } catch (LogConfigurationException ex) {ex.printStackTrace(); throw ex;}
      catch (Exception e) {e.printStackTrace(); throw e;}
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public CreateFolders (String name) {
    super(name);
  }

  public static void main(String args[]) {
    TestRunner.run(CreateFolders.suite());
    // Exits the VM once the text runner returns.
    System.exit(0);
  }

  public static Test suite() {
    // Order matters: DeleteFolders empties each scope's root, CreateFolders then builds into the
    // empty roots, and DumpResources prints what was stored.
    TestSuite suite = new TestSuite("TestResourceFactory");
    suite.addTest(new DeleteFolders("Delete Folders"));
    suite.addTest(new CreateFolders("Create Folders"));
    suite.addTest(new DumpResources("Dump Resources"));
    return (suite);
  }
}
