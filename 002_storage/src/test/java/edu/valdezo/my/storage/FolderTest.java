package edu.valdezo.my.storage;

import javax.naming.CompositeName;
import javax.naming.Name;

public class FolderTest extends StorageTestSupport {

    public void testRootFoldersAndContents() throws Exception {
        IResourceFactory factory = factory();
        IFolder root = factory.getRoot();
        assertTrue(root.isRoot());
        assertNull(root.getParent());
        assertEquals(root.getId(), factory().getRoot().getId());

        IFolder a = root.createFolder("A");
        IFolder b = a.createFolder("B");
        a.storeDocument("Doc", "text");
        assertFalse(a.isRoot());
        assertEquals("A/B", b.getPathAsString(null));
        assertEquals(a, b.getParent());
        assertEquals(1, a.getNumFolders());
        assertEquals(1, a.getNumDocuments());
        assertEquals(2, a.getContents().length);
        IResource[] documents = a.getContents(new ResourceType[] {ResourceType.DOCUMENT});
        assertEquals(1, documents.length);
        assertEquals("Doc", documents[0].getName());

        assertEquals(b, a.getFolder("B"));
        assertNull(a.getFolder("Doc"));
        assertNull(a.getDocument("B"));
        assertNull(a.getFolder("None"));
    }

    public void testLookupByPath() throws Exception {
        IResourceFactory factory = factory();
        IDocument doc = factory.getRoot().createFolder("A").createFolder("B").storeDocument("Doc", "text");

        assertEquals(doc, factory.getResource(new String[] {"A", "B", "Doc"}));
        assertEquals(doc, factory.getResource(new CompositeName("A/B/Doc")));
        assertEquals(factory.getRoot(), factory.getResource(new String[0]));
        assertNull(factory.getResource(new CompositeName("A/Doc")));
    }

    public void testCacheIsKeyedByPath() throws Exception {
        IResourceFactory factory = factory();
        factory.getRoot().createFolder("A").createFolder("X");

        assertNull(factory.getResource(new CompositeName("X")));
        Name path = new CompositeName("A/X");
        assertSame(factory.getResource(path), factory.getResource(path));
    }

    public void testDeletingAFolderRemovesItsSubtree() throws Exception {
        IResourceFactory factory = factory();
        IFolder a = factory.getRoot().createFolder("A");
        a.createFolder("B").storeDocument("Doc", "text");
        a.storeDocument("Top", "text").delete();
        assertNull(a.getDocument("Top"));
        assertNotNull(factory.getResource(new CompositeName("A/B/Doc")));

        a.delete();
        assertNull(factory.getResource(new CompositeName("A/B/Doc")));
        assertNull(factory.getResource(new CompositeName("A/B")));
        assertEquals(0, factory.getRoot().getContents().length);
        assertEquals(1, jdbc().queryForInt("select count(*) from storage_resource where resource_factory_id = ?",
                new Object[] {new Long(factory.getId())}));
    }

    public void testCopyingAFolderCopiesItsContents() throws Exception {
        IResourceFactory factory = factory();
        IFolder root = factory.getRoot();
        IFolder a = root.createFolder("A");
        a.createFolder("B").storeDocument("Inner", "xy".toCharArray());
        a.storeDocument("Doc", "text");
        IFolder target = root.createFolder("T");

        a.copyTo(target);
        assertEquals(1, target.getNumFolders());
        IFolder copy = target.getFolder("A");
        assertTrue(copy.getId() != a.getId());
        assertEquals(1, copy.getNumFolders());
        assertEquals(1, copy.getNumDocuments());
        IDocument inner = (IDocument) factory.getResource(new CompositeName("T/A/B/Inner"));
        assertEquals(DocumentType.CHAR_ARRAY, inner.getDocumentType());
        assertEquals("xy", new String(inner.getContentAsCharArray()));
        assertEquals("text", copy.getDocument("Doc").getContentAsString());
        assertNotNull(factory.getResource(new CompositeName("A/B/Inner")));
    }

    public void testTakenAndInvalidNamesAreRefused() throws Exception {
        IFolder root = factory().getRoot();
        root.createFolder("A");
        root.storeDocument("Doc", "text");
        assertRefused(root, "A");
        assertRefused(root, "Doc");
        assertRefused(root, "x/y");
        assertRefused(root, "");
        try {
            root.storeDocument("A", "text");
            fail("a document stored under a folder's name");
        } catch (OperationFailedException expected) {
        }
        assertEquals(1, root.getNumFolders());
    }

    private void assertRefused(IFolder parent, String name) throws Exception {
        try {
            parent.createFolder(name);
            fail("folder '" + name + "' was created");
        } catch (OperationFailedException expected) {
        }
    }
}
