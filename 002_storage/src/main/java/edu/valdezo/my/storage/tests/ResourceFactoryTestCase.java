/*
 * Shared scaffolding for resource-factory tests. A fixed scope identifier feeds eight
 * ResourceScope fields: four levels, each once plain and once with a user id. Subclasses loop over
 * them with getScopes and turn each into a factory through getResourceFactory. addParameters
 * writes ten name/value pairs that verifyResource later reads back by the same naming rule, so a
 * resource checked with checkParameters true must first pass through addParameters. verifyFolder
 * and verifyDocument add type-specific checks on top of verifyResource, while
 * breadthOrderTraversal and showHierarchy print a factory's tree to standard output.
 */
package edu.valdezo.my.storage.tests;

import edu.valdezo.my.apilayer.portlet.IScopeIdentifier;
import edu.valdezo.my.storage.DocumentType;
import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceFactoryAccess;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.ResourceType;
import edu.valdezo.my.storage.ScopeLevel;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Assert;

import org.custommonkey.xmlunit.XMLTestCase;
import org.w3c.dom.Document;

/**
 * General test scaffolding for resource factories and resources.
 * Most of these test verify IResource/IResourceFactory's attribute like behaviors.
 */
public class ResourceFactoryTestCase extends XMLTestCase {

  /**
   * Every scope field below shares this one identifier, so the scopes differ only by level and by
   * the optional user id.
   */
  private IScopeIdentifier scopeIdentifier = new IScopeIdentifier(){
    public String getSystemIdentifier(){return "TestSystemId";}
    public String getApplicationIdentifier(){return "TestApplicationId";}
    public String getPublishedIdentifier(){return "TestPublishedId";}
    public String getInstanceIdentifier(){return "TestInstanceId";}
    public String getUserIdentifier(){return "TestUserId";}
    };

  /** Base scopes used for most tests */
  protected ResourceScope systemScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.SYSTEM);
  protected ResourceScope applicationScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.APPLICATION);
  protected ResourceScope publishedScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.PUBLISHED);
  protected ResourceScope instanceScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.INSTANCE);

  /** User defined scopes */
  protected ResourceScope userDefinedSystemScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.SYSTEM,"testUser2Id");
  protected ResourceScope userDefinedApplicationScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.APPLICATION,"testUser2Id");
  protected ResourceScope userDefinedPublishedScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.PUBLISHED,"testUser2Id");
  protected ResourceScope userDefinedInstanceScopeId =
    new ResourceScope(scopeIdentifier,ScopeLevel.INSTANCE,"testUser2Id");

  /**
   * Java runs instance initializers in textual order, so this array must stay below the eight
   * scope fields; placed above them it would hold only nulls.
   */
  protected ResourceScope[] scopes = {
    this.systemScopeId,this.applicationScopeId,this.publishedScopeId,this.instanceScopeId,
    this.userDefinedSystemScopeId,this.userDefinedApplicationScopeId,
    this.userDefinedPublishedScopeId,this.userDefinedInstanceScopeId};

  /**
   * Returns the field itself, so a caller that changes an element changes what later calls see.
   */
  public ResourceScope[] getScopes(){return scopes;}

  public IResourceFactory getResourceFactory(ResourceScope scope)
    throws Exception {
    return ResourceFactoryAccess.getInstance().getResourceFactory(scope);
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public ResourceFactoryTestCase(String name){
    super(name);
  }

  /**
   * Subclasses override this; a plain instance runs nothing and passes.
   */
  protected void runTest() throws Throwable {}

  /**
   * Adds ten paramters to the resource. The names and values are the resource's
   * name followed by " name" or " value" and the integer value of the counter.
   */
  public void addParameters(IResource resource) throws OperationFailedException{
    // For a resource named "LevelOneA" the first pair is "LevelOneA name1" mapped to "LevelOneA
    // value1". update is called once, after all ten set calls.
    for (int i=1;i<=10;i++)
      resource.setParameter(resource.getName()+" name"+i,resource.getName()+" value"+i);
    resource.update();
  }

  public void verifyResource(IResource resource,
    String name,
    String path,
    ResourceScope scope,
    ResourceType resType,
    boolean checkParameters){
    // Test basic resource methods
    Assert.assertNotNull(resource);
    Assert.assertEquals(resource.getName(),name);
    // Both path forms must give the same string; CreateFolders passes "" for the root and
    // "LevelOneA/LevelTwoA" for a second-level folder.
    Assert.assertEquals(resource.getPath().toString(),path);
    Assert.assertEquals(resource.getPathAsString("/"),path);
    // Test paramters implementation while we're here.
    for (int i=1;checkParameters && i<=10;i++)
      Assert.assertEquals(resource.getParameter(name+" name"+i),name+" value"+i);
  }

  public void verifyFolder(IFolder folder,
  boolean isRoot,
  String name,
  String path,
  ResourceScope scope,
  int numFolders,
  int numDocuments,
  boolean checkParameters) throws Exception {
    verifyResource(folder,name,path,scope,ResourceType.FOLDER,checkParameters);
    // The counts reported by getNumFolders and getNumDocuments must match the lengths of the
    // type-filtered getContents calls below.
    Assert.assertEquals(folder.isRoot(),isRoot);
    Assert.assertEquals(folder.getNumFolders(),numFolders);
    Assert.assertEquals(folder.getNumDocuments(),numDocuments);

    // Verify contents by type
    ResourceType[] folderType = {ResourceType.FOLDER};
    // A one-element type array asks for folders only; the next call asks for documents only.
    IResource[] folders = folder.getContents(folderType);
    Assert.assertEquals(folders.length,numFolders);

    ResourceType[] docType = {ResourceType.DOCUMENT};
    IResource[] documents = folder.getContents(docType);
    Assert.assertEquals(documents.length,numDocuments);
  }

  public void verifyDocument(IDocument doc,
    String name,
    String path,
    ResourceScope scope,
    DocumentType docType,
    int size,
    byte[] content,
    Object obj,
    boolean checkParameters) throws Exception {
    verifyResource(doc,name,path,scope,ResourceType.DOCUMENT,checkParameters);
    Assert.assertEquals(true,docType.equals(doc.getDocumentType()));
    Assert.assertEquals(size,doc.getSize());
    // Typed content is compared only for documents no larger than the owner's max concrete size;
    // larger ones get only the stream check further down.
    if (size<=doc.getOwner().getMaxConcreteDocumentSize()) {
      if (docType.equals(DocumentType.BYTE_ARRAY)) {
        Assert.assertEquals(
          java.util.Arrays.equals(content,doc.getContentAsByteArray()),
          true);
      } else if (docType.equals(DocumentType.STRING)) {
        // getBytes uses the platform default charset. The char check casts each byte to a char, so
        // it matches only content where each byte stands for one character of the same value, such
        // as ASCII text.
        Assert.assertEquals(true,Arrays.equals(content,doc.getContentAsString().getBytes()));
        char[] chars = new char[size];
        for (int i=0;i<size;i++)
          chars[i]=(char)content[i];
        Assert.assertEquals(true,Arrays.equals(chars,doc.getContentAsCharArray()));

        Assert.assertEquals(
          Arrays.equals(content,doc.getContentAsByteArray()),
          true);
        // String-based content has no XML form, so the DOM view must be null.
        Assert.assertNull(doc.getContentAsDocument());
      } else if (docType.equals(DocumentType.CHAR_ARRAY)) {
        // Character-array documents are checked exactly as string documents are.
        Assert.assertEquals(true,Arrays.equals(content,doc.getContentAsString().getBytes()));
        char[] chars = new char[size];
        for (int i=0;i<size;i++)
          chars[i]=(char)content[i];
        Assert.assertEquals(true,Arrays.equals(chars,doc.getContentAsCharArray()));

        Assert.assertEquals(
          Arrays.equals(content,doc.getContentAsByteArray()),
          true);
        Assert.assertNull(doc.getContentAsDocument());
      } else if (docType.equals(DocumentType.DOCUMENT)) {
        // XMLUnit compares the expected DOM passed in obj with the stored one.
        this.assertXMLEqual((Document)obj,doc.getContentAsDocument());
        Assert.assertNull(doc.getContentAsCharArray());
        Assert.assertNull(doc.getContentAsString());
      } else if (docType.equals(DocumentType.OBJECT)) {
        // For OBJECT documents only the text views are checked for null; the object itself is not
        // compared.
        Assert.assertNull(doc.getContentAsCharArray());
        Assert.assertNull(doc.getContentAsString());
      }
    }

    // Byte-based types are read back as a stream whatever their size. Reads go on until size
    // bytes are in or the stream ends, and the bytes are compared with the expected content.
    if (!docType.equals(DocumentType.DOCUMENT) && !docType.equals(DocumentType.OBJECT)) {
      byte[] docBuf = new byte[size];
      InputStream is = null;
      try {
        is = doc.getContentAsInputStream();
        int numRead = 0;
        int n;
        // With size 10 and a first read of 6 bytes, the next read asks for the remaining 4 at
        // offset 6. The loop also stops when read returns 0 or -1.
        while (numRead < size && (n = is.read(docBuf,numRead,size-numRead)) > 0)
          numRead += n;
        Assert.assertEquals(Arrays.equals(content,docBuf),true);
      } finally {
        // Closing in finally releases the stream even when the assertion above fails.
        if (is!=null)
          is.close();
      }
    }
  }

  /**
   * Prints each item of the folder, with document content by type, and gathers subfolders. It then
   * recurses into each one after a separator, so each subfolder's whole subtree is printed before
   * its next sibling. HashSet iteration leaves sibling order unspecified.
   */
  public void breadthOrderTraversal(IFolder folder, IResourceFactory factory) throws Exception {
    IResource[] contents = folder.getContents();
    Set folders = new HashSet();
    IDocument doc;
    for (int i=0;i<contents.length;i++) {
      System.out.println(contents[i]);
      if (contents[i].getType().equals(ResourceType.DOCUMENT)) {
        doc = (IDocument)contents[i];
        System.out.println("Contents:");
        // Oversized documents are compared against the factory's limit here, not the owner's, and
        // their content is not loaded.
        if (doc.getSize() > factory.getMaxConcreteDocumentSize()) {
          System.out.println("Too large to display.");
        } else
          // Document type ids: 1 string, 2 byte array, 3 char array, 4 object, 5 XML document
          switch (doc.getDocumentType().getId()) {
            // An id outside 1 to 5 matches no case, so only the "Contents:" header is printed.
            case 1:
              System.out.println(doc.getContentAsString());
              break;
            case 2:
              System.out.println(Arrays.toString(doc.getContentAsByteArray()));
              break;
            case 3:
              // println(char[]) prints the characters as text, unlike the byte case, which needs
              // Arrays.toString.
              System.out.println(doc.getContentAsCharArray());
              break;
            case 4:
              System.out.println(doc.getContentAsObject());
              break;
            case 5:
              System.out.println(doc.getContentAsDocument());
              break;
          }
      }
      else
        folders.add(contents[i]);
    }
    System.out.println("\n------\n");
    Iterator itr = folders.iterator();
    while (itr.hasNext())
      breadthOrderTraversal((IFolder)itr.next(),factory);
  }

  public void showHierarchy(IResource resource) throws Exception {
    // "LevelOneA" splits into 1 part, so no prefix; "LevelOneA/LevelTwoA" splits into 2, giving
    // one "|----". The root's "" splits into one empty element, so depth is 1.
    int depth = resource.getPathAsString("/").split("/").length;
    for (int i=0;i<depth-1;i++)
      System.out.print("|----");
    if (depth==0)
      System.out.println("/");
    else
      System.out.println(resource.getName());
    IResource[] contents;
    // Subfolders are shown before documents at each level; a document reaching this call prints
    // only its own line.
    if (resource.getType().equals(ResourceType.FOLDER)) {
      IFolder folder = (IFolder)resource;
      ResourceType[] folderType = {ResourceType.FOLDER};
      contents = folder.getContents(folderType);
      for (int i=0;i<contents.length;i++)
        showHierarchy(contents[i]);
      ResourceType[] docType = {ResourceType.DOCUMENT};
      contents = folder.getContents(docType);
      for (int i=0;i<contents.length;i++)
        showHierarchy(contents[i]);
    }
  }
}
