/*
 * Runs a second stage of storage tests for each scope from getScopes(), on the folders and
 * documents that CreateFolders and CreateDocuments leave behind when suite() runs them first.
 * runTest enters testResourceFactory, which tries once to move a folder onto itself. Then, per
 * scope, it checks factory properties, path lookups, document deletion, expiration, deletion of
 * everything under the root and clearing of the root's parameters. Path lookups need LevelOneA to
 * still exist, so the folder-wide deletion must come after them.
 */
package edu.valdezo.my.storage.tests;

import edu.valdezo.my.storage.DocumentType;
import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.factory.ResourceFactory;

import java.util.Date;
import java.util.Iterator;

import javax.naming.CompositeName;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.logging.LogConfigurationException;

public class BasicFunctionality extends ResourceFactoryTestCase
{
 
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#runTest()
	 */
	protected void runTest() throws Throwable
	{
		// Exceptions are printed and thrown on, so they fail the test as assertion failures do.
		try 
		{
		    // Checked and runtime exceptions reach the catch blocks below; assertion failures are
		    // Errors, so they pass straight through to JUnit.
		    testResourceFactory();	
		}
		catch (LogConfigurationException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private void testResourceFactory()  throws Exception 
	{
	    ResourceScope[] scopes = getScopes();			
		
	    // Runs with the first scope only and needs LevelOneB to exist, which is why it comes
	    // before the loop that deletes the root's contents.
	    testMovingFolderToItself(scopes[0]);
		
		for(int i = 0; i < scopes.length; i++) 
		{	    
		    testIResourceFactory(scopes[i]);			
			testPathRetrievals(scopes[i]);
			testDocumentDeletion(scopes[i]);
			testExpirationDate(scopes[i]);
			testFolderDeletion(scopes[i]);	
			testParameterRemoval(scopes[i]);	
		}
	}
	
	private void testParameterRemoval(ResourceScope scope) throws Exception 
	{
	    IResourceFactory factory = getResourceFactory(scope); 

	    System.out.println("Testing removing parameters from root folder for: " + scope); 
	    
        // Every parameter name on the root is removed and update() then persists the change; with
        // no parameters the loop is skipped and update still runs.
        Iterator itr = factory.getRoot().getParameterNames();
        while (itr.hasNext())
        {
        	String name = (String)itr.next();
        	factory.getRoot().removeParameter(name);
        }
        
        factory.getRoot().update();
	}
	
	private void testMovingFolderToItself(ResourceScope scope) throws Exception 
	{
	    IResourceFactory factory = getResourceFactory(scope); 
	    try {
		    //Move folder to itself should fail
    		IFolder sourceFolder = (IFolder)factory.getResource(new CompositeName("LevelOneB"));		
    		// Both references come from the same path, so moveTo is asked to move LevelOneB onto
    		// itself.
    		IFolder targetFolder = (IFolder)factory.getResource(new CompositeName("LevelOneB"));		

    		System.out.println("Testing moving folder to itself: " + sourceFolder.getPath().toString());
    		
    		sourceFolder.moveTo(targetFolder);
    		// Assert.fail throws an AssertionFailedError, which is not an
    		// OperationFailedException, so it escapes the catch below and fails the test.
    		Assert.fail(sourceFolder.getPath().toString() + " moving to itself didn't fail");
	    }
	    catch (OperationFailedException ofe) 
	    {
	        // Exception is good...
	        System.out.println("Moving folder to itself failed successfully. :)");
	    }
	}
	
	private void testFolderDeletion(ResourceScope scope) throws Exception 
	{
	    IResourceFactory factory = getResourceFactory(scope); 

	    System.out.println("Testing folder deletion for: " + scope); 
	    
        // Deletes each top-level resource and then expects the root to list none, which removes
        // the tree built by the earlier tests for this scope.
        IResource[] resources = factory.getRoot().getContents();
        for (int i = 0; i < resources.length; i++)
        {
            resources[i].delete();
        }
        
        resources = factory.getRoot().getContents();
        Assert.assertEquals(resources.length, 0);
	}
	/**
	 * @param scope
	 * @throws Exception
	 */
	private void testExpirationDate(ResourceScope scope) throws Exception 
	{
	    IResourceFactory factory = getResourceFactory(scope); 

	    System.out.println("Testing document expiration date for: " + scope); 

		String docData = new StringBuffer().append(scope).append(" Expiring DocA").toString();
		factory.getRoot().storeDocument("Expiring DocA", docData);
		IDocument savedDoc = factory.getRoot().getDocument("Expiring DocA");
		verifyDocument(savedDoc, "Expiring DocA", "Expiring DocA",  
		        scope, DocumentType.STRING, docData.getBytes().length,
				docData.getBytes(), null, false);
		
		// Expiration 0 is set and persisted, then the test waits a second before looking the name
		// up again; that lookup must treat the document as gone.
		savedDoc.setExpiration(0);
		savedDoc.update();
		Thread.sleep(1000);

		IDocument doc = factory.getRoot().getDocument("Expiring DocA");
		Assert.assertNull(doc);
	}
	
	/**
	 * @param scope
	 * @throws Exception
	 */
	private void testDocumentDeletion(ResourceScope scope) throws Exception 
	{
	    IResourceFactory factory = getResourceFactory(scope); 
	    
	    System.out.println("Testing document deletion for: " + scope); 
	    
		String docData = new StringBuffer().append(scope).append(" Deleting Doc").toString();
		factory.getRoot().storeDocument("Deleting Doc", docData);
		IDocument doc = factory.getRoot().getDocument("Deleting Doc");
		verifyDocument(doc, "Deleting Doc", "Deleting Doc",  
		        scope, DocumentType.STRING, docData.getBytes().length,
				docData.getBytes(), null, false);
		
		// The test expects getDocument to return null, not throw, for a name whose document was
		// deleted.
		doc.delete();
		doc = factory.getRoot().getDocument("Deleting Doc");
		Assert.assertNull(doc);
	}
	
	/**
	 * @param scope
	 */
	private void testIResourceFactory(ResourceScope scope) throws Exception 
	{
		System.out.println("Testing IResourceFactory methods for: " + scope);
		IResourceFactory factory = getResourceFactory(scope); 
		
		Assert.assertEquals(factory.getId() > 0, true);
		
		// Root must hold two folders, LevelOneA and LevelOneB, and no documents; the same argument
		// pattern in CreateDocuments puts the subfolder count before the document count.
		verifyFolder(factory.getRoot(), true, "", "", scope, 2, 0, true);
		Assert.assertEquals(scope, factory.getResourceScope());
		Assert.assertEquals(factory.getMaxDocumentSize() > 0, true);
		Assert.assertEquals(factory.getMaxConcreteDocumentSize() > 0, true);
		Assert.assertEquals(factory.getMaxResourceParameterSize() > 0, true);
		Assert.assertNotNull(factory.getDao());
		Date now = new Date();
		// Passes only if the factory's clock is not behind the local Date taken just before; for
		// example, factory 1000 ms and local 1005 ms would fail.
		Assert.assertEquals((factory.getCurrentTime().getTime() - now.getTime()) >= 0, true);
	}
	
	/**
	 * @param scope
	 */
	private void testPathRetrievals(ResourceScope scope) throws Exception 
	{
		System.out.println("Testing path retrievals for: " + scope);
		
		IResourceFactory factory = getResourceFactory(scope); 
		
		// The same path is resolved once as a CompositeName and once as a converted string array,
		// and both results must pass the same checks.
		IDocument docByNamePath = (IDocument)factory.getResource(new CompositeName("LevelOneA/LevelTwoA/DocC chars"));
		IDocument docByStringPath = (IDocument)factory.getResource(ResourceFactory.convertStringPathToArray("LevelOneA/LevelTwoA/DocC chars"));
		
		// Expected size is the scope name's character count, matching the char array that
		// CreateDocuments stored as DocC chars.
		verifyDocument(docByNamePath, "DocC chars", "LevelOneA/LevelTwoA/DocC chars",  
		        scope, DocumentType.CHAR_ARRAY, 
				scope.toString().length(), scope.toString().getBytes(), null, true);

		verifyDocument(docByStringPath, "DocC chars", "LevelOneA/LevelTwoA/DocC chars",  
		        scope, DocumentType.CHAR_ARRAY, 
				scope.toString().length(), scope.toString().getBytes(), null, true);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Constructor for BasicFunctionality.
	 * @param name
	 */
	public BasicFunctionality(String name) { super(name); }

	public static void main(String[] args) {
        TestRunner.run(suite());
		System.exit(0);
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("TestResourceFactory");
	       // Order matters: folders are cleared and rebuilt and documents are created before these
	       // checks run, and DumpResources runs last.
	       suite.addTest(new DeleteFolders("Delete Folders"));
         suite.addTest(new CreateFolders("Create Folders"));
         suite.addTest(new CreateDocuments("Create Documents"));
        suite.addTest(new BasicFunctionality("Basic Functionality"));
		suite.addTest(new DumpResources("Dump Resources"));
		return suite;
	}	
	
}
