/*
 * Builds the test documents under the folders CreateFolders made, for each resource scope, and
 * checks that each one reads back as stored. runTest stores a string document in LevelOneA, byte
 * documents of sizes around getMaxConcreteDocumentSize() plus a char array document in LevelTwoA,
 * and an XML DOM in LevelTwoB. It then adds parameters to these documents and verifies folder
 * counts and document contents. Byte content comes from getDoc, which caches generated arrays by
 * size in docMap, so the later verification compares against the same bytes that were stored.
 * testStoringDocument also times each write and read and logs them with memory figures and a
 * thread count from getThreadCount.
 */
package edu.valdezo.my.storage.tests;

import edu.valdezo.my.storage.DocumentType;
import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.ResourceScope;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.logging.LogConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class CreateDocuments extends ResourceFactoryTestCase
{
    /**
     * Keys are Integer sizes and values are ByteArray wrappers; getDoc fills it lazily and it
     * lasts as long as this test instance.
     */
    Map docMap = new HashMap();
    
	protected void setUp() throws Exception
	{
		super.setUp();
	}
	
	private byte[] getDoc(int size)
		throws Exception
	{
	    Integer key = new Integer(size);
	    ByteArray bytes = (ByteArray)docMap.get(key);
	    // Only the first request for a size generates content; later requests for the same size
	    // return the very same array.
	    if (bytes == null)
	    {
	        bytes = new ByteArray(createDoc(size));
	        docMap.put(key, bytes);
	    }
		return bytes.getBytes();
	}
	
	private byte[] createDoc(int size)
		throws Exception
	{
		byte[] byteData = new byte[size];
		
		int chunkSize = 1000;
		int fromIndex = 0;
		int toIndex = chunkSize;
		
		int i = 0;
		// Fills the array in 1000-byte blocks that alternate between 0 and 1. For example, size
		// 2500 gives three blocks starting at 0, 1000 and 2000, filled with 0, 1 and 0, and the
		// last is shorter because fewer than 1000 bytes remain. Size 0 skips the loop and returns
		// an empty array.
		for (int j = 0; j < size; j+=chunkSize)
		{
			fromIndex = j;
			if ((size - j) < chunkSize)
				toIndex = size - 1;
			else
				toIndex = j + chunkSize - 1;
	
			if ((i++ % 2) == 0)
			{
				Arrays.fill (byteData, fromIndex, toIndex, (byte) 0); 
			}
			else
			{
				Arrays.fill (byteData, fromIndex, toIndex, (byte) 1);
			}
		}
		
		return byteData;
	}
	
	private boolean documentValid(byte[] content, IDocument doc)
		throws Exception
	{		
		// The buffer is sized from the stored document's reported size, so a size mismatch makes
		// Arrays.equals fail even if the bytes that do exist agree.
		byte[] docBuf = new byte[doc.getSize()];
		InputStream inputStream = null;
		try 
		{
			inputStream = doc.getContentAsInputStream();
			int numRead = 0;
			int n;
			// read may return fewer bytes than asked for, so this loops until the buffer is full
			// or read reports end of stream; any unread tail stays zero.
			while (numRead < docBuf.length && (n = inputStream.read(docBuf, numRead, docBuf.length - numRead)) > 0)
				numRead += n;
		}
		finally 
		{
			if (inputStream != null)
				inputStream.close();
		}
		
		return Arrays.equals(content, docBuf);
	}
	
	private IDocument testStoringDocument(IFolder target, String docName, int size)
		throws Exception
	{
		IDocument doc = null;
		long firstTime = -1l;
		Runtime rt = Runtime.getRuntime();
		long maxHeap = rt.maxMemory();
		String tmpDir = "c:/temp";
		new File(tmpDir).mkdirs();
		PrintWriter log =
			new PrintWriter(new FileWriter(tmpDir+"/createDocuments.log"));
        
        byte[] newDoc = getDoc(size);		
        long t1 = System.currentTimeMillis();
		long t2 = t1;
        System.out.println("Storing doc: "+docName+", " + newDoc.length);
        target.storeDocument(docName, newDoc);
        // Write time covers only storeDocument; the read time measured next includes the lookup
        // and the full content comparison in documentValid.
        long writeTime = System.currentTimeMillis()-t2;
        t2 = System.currentTimeMillis();
        doc = target.getDocument(docName);
        if(!documentValid(newDoc, doc))
        {
            Assert.fail("Emtpy document failed");
        }
        long readTime = System.currentTimeMillis()-t2;
        System.out.println("Successfully stored "+docName);
        if (firstTime<0)
		{
			firstTime=t1;
		}	
		long time=t1-firstTime;
		// Writes one pipe-separated line: elapsed time, thread count, max heap, free heap, write
		// ms and read ms.
		StringBuffer sb = new StringBuffer();
		sb.append(time).append('|');
		sb.append(getThreadCount(false)).append('|');
		sb.append(maxHeap).append('|');
		sb.append(rt.freeMemory()).append('|');
		sb.append(writeTime).append('|');
		sb.append(readTime);
		log.println(sb);
        log.close();
        return doc;
	}
	
	
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#runTest()
	 */
	protected void runTest() throws Throwable
	{
	    // Exceptions are printed and thrown on, so they fail the test as assertion failures do.
	    ResourceScope[] scopes = getScopes();
		try
		{
			// assemble a list of documents for later verification
			List documents = new ArrayList();
		    // documents is created before this loop, so on each later scope addParameters runs
		    // again on the earlier scopes' documents as well.
		    for(int i = 0; i < scopes.length; i++) 
		    {
		        IResourceFactory factory = getResourceFactory(scopes[i]); 
		        Assert.assertNotNull("Could not create factory with scope: " + scopes[i], factory);

		        System.out.println(factory.toString());
		        
		        IFolder rootFolder = factory.getRoot();
		        Assert.assertNotNull("Root folder did not exist: " + scopes[i], rootFolder);
		        
		        IFolder levelOneA = rootFolder.getFolder("LevelOneA");
		        Assert.assertNotNull("Could not retrieve /levelOneA folder:" + scopes[i], levelOneA);
		        
		        IFolder levelTwoA = levelOneA.getFolder("LevelTwoA");
		        Assert.assertNotNull("Could not retrieve /levelOneA/LevelTwoA folder:" + scopes[i], levelTwoA);
		        
		        IFolder levelTwoB = levelOneA.getFolder("LevelTwoB");
		        Assert.assertNotNull("Could not retrieve /levelOneA/LevelTwoB folder:" + scopes[i], levelTwoB);
		        
		        IFolder levelOneB = rootFolder.getFolder("LevelOneB");
		        Assert.assertNotNull("Could not retrieve /levelOneB folder:" + scopes[i], levelOneB);
		        
		        IFolder levelTwoC = levelOneB.getFolder("LevelTwoC");
		        Assert.assertNotNull("Could not retrieve /levelOneB/LevelTwoC folder:" + scopes[i], levelTwoC);
		        
		        IFolder levelTwoD = levelOneB.getFolder("LevelTwoD");
		        Assert.assertNotNull("Could not retrieve /levelOneB/LevelTwoD folder:" + scopes[i], levelTwoD);
		        
		        // LevelOneA
		        String docName = "DocA String";
		    	String stringData = new StringBuffer(scopes[i].toString()).append(" document string data").toString();
		    	
		    	levelOneA.storeDocument(docName, stringData);
		    	
		        IDocument doc = levelOneA.getDocument(docName);
                documents.add(doc);

		    	// LevelTwoA
                int maxConcreteDocSize = factory.getMaxConcreteDocumentSize();
				// Sizes straddle the concrete-document limit; a limit of 1000 would give 0, 1,
				// 100, 999, 1000 and 1001 bytes, each stored under a name like Doc 999 bytes.
				int[] sizes = {0,1,100, maxConcreteDocSize-1, maxConcreteDocSize, maxConcreteDocSize+1};
				for (int j = 0; j < sizes.length; j++)
				{
				    docName = "Doc " + sizes[j]+ " bytes";
					documents.add(testStoringDocument(levelTwoA, docName, sizes[j]));
				}
		    	
		    	int charDataSize = scopes[i].toString().length();
		    	char[] charData = new char[charDataSize];
		    	// Copies the scope name's characters into a separate array, which is stored as
		    	// DocC chars and later compared with getContentAsCharArray.
		    	System.arraycopy(scopes[i].toString().toCharArray(), 0, charData, 0, charDataSize);

		        docName = "DocC chars";
				levelTwoA.storeDocument(docName, charData);
				
				doc = levelTwoA.getDocument(docName);
		        documents.add(doc);
	            if (!Arrays.equals(charData, doc.getContentAsCharArray()))
		        	Assert.fail("Char array document failed");

	    	    System.out.println("Successfully stored "+docName);
		        
		    	// LevelTwoB
		    	Document dom = this.getResourceAsDocument("/edu/valdezo/my/storage/tests/TestDocument.xml");
		    	docName = "DocD DOM";
		    	levelTwoB.storeDocument(docName, dom);

				doc = levelTwoB.getDocument(docName);
				
				documents.add(doc);
				
		        assertXMLEqual(dom, doc.getContentAsDocument());
		        
		        // adding test parameters
		        Iterator itr = documents.iterator();
		        while (itr.hasNext())
		        {
		        	doc = (IDocument)itr.next();
		        	addParameters(doc);
		        }
		        
		        // verify retrieving the folders
		        verifyFolder(rootFolder, true, "", "", scopes[i], 2, 0, true);
		        // Expected counts follow from what was stored: LevelOneA has two subfolders and
		        // DocA String, LevelTwoA holds the six sized documents plus DocC chars, hence
		        // sizes.length+1, and LevelTwoB holds only DocD DOM.
		        verifyFolder(levelOneA, false, "LevelOneA", "LevelOneA", scopes[i], 2, 1, true);
		        verifyFolder(levelOneB, false, "LevelOneB", "LevelOneB", scopes[i], 2, 0, true);
		        verifyFolder(levelTwoA, false, "LevelTwoA", "LevelOneA/LevelTwoA", scopes[i], 0, sizes.length+1, true);
		        verifyFolder(levelTwoB, false, "LevelTwoB", "LevelOneA/LevelTwoB", scopes[i], 0, 1, true);
		        verifyFolder(levelTwoC, false, "LevelTwoC", "LevelOneB/LevelTwoC", scopes[i], 0, 0, true);
		        verifyFolder(levelTwoD, false, "LevelTwoD", "LevelOneB/LevelTwoD", scopes[i], 0, 0, true);

		        // verify retrieving the documents for each scope
		        docName = "DocA String";
				String	docData = scopes[i].toString().concat(" document string data");
				doc = levelOneA.getDocument(docName);
				verifyDocument(doc, docName, levelOneA.getPath().add(docName).toString(), 
				        scopes[i], DocumentType.STRING, 
						docData.getBytes().length, docData.getBytes(), null, true);
				
				for (int j = 0; j < sizes.length; j++)
				{
				    docName = "Doc " + sizes[j]+ " bytes";
					doc = levelTwoA.getDocument(docName);
					// getDoc returns the cached array stored earlier for this size, so the
					// expected content is identical to what was written.
					byte[] content = getDoc(sizes[j]);
					verifyDocument(doc, docName, levelTwoA.getPath().add(docName).toString(), 
				        scopes[i], DocumentType.BYTE_ARRAY, 
						content.length, content, null, true);
				}
	
				// Class.getResourceAsStream resolves this relative name against the class's
				// package, edu/valdezo/my/storage/tests, so it loads the same file as the absolute
				// path used when storing.
				dom = this.getResourceAsDocument("TestDocument.xml");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				TransformerFactory tFactory = TransformerFactory.newInstance();
				Transformer emptytr = tFactory.newTransformer();
				// An identity Transformer serializes the DOM, and its byte length and bytes serve
				// as the expected size and content of the DOCUMENT-type entry.
				emptytr.transform(new DOMSource(dom), new StreamResult(bytes));		
				docName = "DocD DOM";
				doc = levelTwoB.getDocument(docName);
				verifyDocument(doc, docName, levelTwoB.getPath().add(docName).toString(), 
				        scopes[i], DocumentType.DOCUMENT, 
						bytes.toByteArray().length, bytes.toByteArray(), dom, true);
		    }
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

	
	/**
	 * @param threadGroup
	 * @return int
	 */
	public int getThreadCountInGroup(ThreadGroup threadGroup)
	{
		// activeCount is an estimate of live threads in the group and its subgroups, and it is
		// used only to size the array enumerated in getThreadCount.
		return threadGroup.activeCount();
	}
	/**
	 * Method getThreadCount.
	 * @return int
	 */
	 public int getThreadCount(boolean bVerbose)
	 {
	
		int threadCount = 0;
	
		StringBuffer sb = new StringBuffer(1024*10);
	
		// Any exception in the walk is printed and the method returns 0; for example, when the
		// root has no subgroups, index 0 is out of range.
		try
		{
			ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
			ThreadGroup parentThread = threadGroup.getParent();
	
			// Climbs parent links up to the root thread group, the one whose getParent is null.
			while (parentThread != null)
			{
				threadGroup = parentThread;
				parentThread = threadGroup.getParent();
			}
	
			int threadGroupCount = threadGroup.activeCount();
			ThreadGroup[] threadGroupList = new ThreadGroup[threadGroupCount];
			// Collects all subgroups recursively; the count is then taken only from the first
			// group in that list, not from the root itself.
			threadGroupCount = threadGroup.enumerate(threadGroupList, true);
	
			int threadCountInGroup = getThreadCountInGroup(threadGroupList[0]);
			Thread[] threads = new Thread[threadCountInGroup];
			// enumerate returns how many threads were actually copied; that number replaces the
			// earlier estimate and bounds the listing loop.
			threadCountInGroup = threadGroupList[0].enumerate(threads);
			
			if(bVerbose) 
			{
			    sb.append("Thread details:<br><pre>");
			    for (int j=0;j<threadCountInGroup;j++)
				{
					String threadName =
						threads[j].getThreadGroup().getName() + ":" + threads[j].getName();
					if (threadName==null)
					{
						threadName = "unnamed";
					}
					sb.append( threadName + "\n");
				}
			    sb.append("</pre>");
		    }
	
			threadCount += threadCountInGroup;
		}
		catch(Exception ex) {ex.printStackTrace();}

		if(bVerbose) {
		    System.out.println(sb.toString());
		}
		
		return threadCount;
	 }


	
	
	
	
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Constructor for CreateDocuments.
	 * @param name
	 */
	public CreateDocuments(String name)
	{
		super(name);
	}

	public static void main(String[] args)
	{
		TestRunner.run(suite());
		System.exit(0);
	}

	public static Test suite()
	{
		// Running this class alone still deletes and recreates the folders first, and it dumps
		// resources after the documents are made.
		TestSuite suite = new TestSuite("TestResourceFactory");
		suite.addTest(new DeleteFolders("Delete Folders"));
		suite.addTest(new CreateFolders("Create Folders"));
		suite.addTest(new CreateDocuments("Create Documents"));
 		suite.addTest(new DumpResources("Dump Resources"));
		return suite;
	}

	private org.w3c.dom.Document getResourceAsDocument(String resource) 
		throws IOException, ParserConfigurationException, SAXException
	{
		org.w3c.dom.Document document = null;
		InputStream inputStream = null;
		
		try 
		{
			// getResourceAsStream returns null for a missing resource, and DocumentBuilder.parse
			// then throws IllegalArgumentException instead of returning a document.
			inputStream = this.getClass().getResourceAsStream(resource);
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Parsing is namespace aware, so element and attribute namespaces carry over into the
			// DOM that gets stored.
			f.setNamespaceAware(true);
			document = f.newDocumentBuilder().parse(inputStream);
		}
		finally 
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
		return document;
	}
	
	/**
	 * Wraps a byte array for storage in docMap; getBytes hands out the wrapped array itself, so
	 * all callers share one instance per size.
	 */
	protected class ByteArray
	{
        private byte[] bytes;
        
        public ByteArray(byte[] bytes)
		{
            this.bytes = bytes;
		}
        /**
         * @return Returns the bytes.
         */
        public byte[] getBytes() {
            return this.bytes;
        }
	}
}
