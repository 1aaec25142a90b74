/*
 * Checks that moving and renaming a folder rewrites the paths of everything below it, both in the
 * cached factory and when the tree is read back through an uncached factory from the store. Each
 * test builds its tree with tree, acts on it, and then calls assertMoved with the old and new
 * paths. It also checks that a refused move or rename throws OperationFailedException and leaves
 * the folder under its old name. Every test works in its own scope, so trees from different tests
 * do not clash.
 */
package edu.valdezo.my.storage;

import javax.naming.CompositeName;

public class MoveRenameTest extends StorageTestSupport {

    /**
     * Builds A with A/Sub and A/Doc, and reads the children so that the cache holds them.
     */
    private IFolder tree(IResourceFactory factory) throws Exception {
        IFolder a = factory.getRoot().createFolder("A");
        a.createFolder("Sub");
        a.storeDocument("Doc", "text");
        assertNotNull(factory.getResource(new CompositeName("A/Sub")));
        assertNotNull(factory.getResource(new CompositeName("A/Doc")));
        return a;
    }

    /**
     * Checks both sides of a move: the old path and both child paths resolve to null, and the new
     * ones resolve. For "A" to "B/A", this expects "B/A/Sub" as the folder's path and "text" as
     * the content of "B/A/Doc".
     */
    private void assertMoved(IResourceFactory factory, String from, String to) throws Exception {
        assertNull(factory.getResource(new CompositeName(from)));
        assertNull(factory.getResource(new CompositeName(from + "/Sub")));
        assertNull(factory.getResource(new CompositeName(from + "/Doc")));
        assertEquals(to + "/Sub", factory.getResource(new CompositeName(to + "/Sub")).getPathAsString(null));
        IDocument doc = (IDocument) factory.getResource(new CompositeName(to + "/Doc"));
        assertEquals("text", doc.getContentAsString());
    }

    public void testMoveRewritesThePathsBelow() throws Exception {
        IResourceFactory factory = factory();
        IFolder root = factory.getRoot();
        IFolder a = tree(factory);
        IFolder b = root.createFolder("B");

        a.moveTo(b);
        // The moved object itself must report its new path, as well as the lookups made through
        // the factory.
        assertEquals("B/A", a.getPathAsString(null));
        assertNull(root.getFolder("A"));
        assertEquals(1, b.getNumFolders());
        assertMoved(factory, "A", "B/A");
        // The second check reads the store rather than the cache, so the rewritten paths must have
        // been saved and not only patched in memory.
        assertMoved(uncachedFactory(), "A", "B/A");
    }

    public void testMovingAFolderIntoItselfIsRefused() throws Exception {
        IFolder a = tree(factory());
        try {
            a.moveTo(a);
            fail("a folder was moved into itself");
        } catch (OperationFailedException expected) {
        }
        // The failed move must leave the folder where it was, so its path is still "A".
        assertEquals("A", a.getPathAsString(null));
    }

    public void testRenameRewritesThePathsBelow() throws Exception {
        IResourceFactory factory = factory();
        IFolder a = tree(factory);

        a.rename("Renamed");
        assertEquals("Renamed", a.getName());
        assertEquals("Renamed", a.getPathAsString(null));
        assertNull(factory.getRoot().getFolder("A"));
        // The root must return the renamed folder under its new name, compared with equals, and
        // find nothing under the old one.
        assertEquals(a, factory.getRoot().getFolder("Renamed"));
        assertMoved(factory, "A", "Renamed");
        IResourceFactory store = uncachedFactory();
        assertMoved(store, "A", "Renamed");
        assertEquals("Renamed", store.getResource(new CompositeName("Renamed")).getName());

        // The document is renamed through a fresh path lookup, but the change must show in the
        // folder object a: the old name is gone, and the single document is found under "Note".
        factory.getResource(new CompositeName("Renamed/Doc")).rename("Note");
        assertNull(a.getDocument("Doc"));
        assertEquals("text", a.getDocument("Note").getContentAsString());
        assertEquals(1, a.getNumDocuments());
    }

    public void testRenameIsRefusedForTheRootAndBadNames() throws Exception {
        IResourceFactory factory = factory();
        IFolder a = tree(factory);
        factory.getRoot().createFolder("B");
        // These are an empty name, a name with a slash, and the name of the sibling folder B; each
        // must be refused.
        String[] names = {"", "x/y", "B"};
        for (int i = 0; i < names.length; i++) {
            try {
                a.rename(names[i]);
                fail("renamed to '" + names[i] + "'");
            } catch (OperationFailedException expected) {
            }
        }
        try {
            factory.getRoot().rename("X");
            fail("the root was renamed");
        } catch (OperationFailedException expected) {
        }
        assertEquals("A", a.getName());
        // Reading from the store after the refused attempts shows that none of them changed the
        // saved tree.
        assertNotNull(uncachedFactory().getResource(new CompositeName("A/Doc")));
    }
}
