/*
 * Checks that the ResourceFactoryAccess singleton creates one factory per scope on first lookup
 * and returns it again on later lookups. The global scope (null user) and a user scope get
 * different ids, and each factory keeps the scope it was made for. The factory list and the DAO
 * lookup must match these ids.
 */
package edu.valdezo.my.storage;

public class ResourceFactoryAccessTest extends StorageTestSupport {

    public void testGlobalAndUserFactoriesAreCreatedOnFirstUse() throws Exception {
        ResourceFactoryAccess access = ResourceFactoryAccess.getInstance();
        IResourceFactory global = access.getResourceFactory(scope(null));
        IResourceFactory user = access.getResourceFactory(scope("someone"));

        assertEquals(scope(null), global.getResourceScope());
        assertEquals(scope("someone"), user.getResourceScope());
        assertTrue(global.getId() != user.getId());
        // A repeated lookup must give the same id, so the factory is reused rather than created
        // again.
        assertEquals(global.getId(), access.getResourceFactory(scope(null)).getId());
        assertEquals(user.getId(), access.getResourceFactory(scope("someone")).getId());
    }

    public void testAllResourceFactoriesKeepTheirUserScope() throws Exception {
        ResourceFactoryAccess access = ResourceFactoryAccess.getInstance();
        IResourceFactory global = access.getResourceFactory(scope(null));
        IResourceFactory user = access.getResourceFactory(scope("someone"));

        // The list can also hold factories of other scopes. Only entries matching the two ids are
        // counted, and together they must come to exactly 2.
        IResourceFactory[] all = access.getAllResourceFactories();
        int found = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].getId() == global.getId()) {
                assertEquals(scope(null), all[i].getResourceScope());
                found++;
            } else if (all[i].getId() == user.getId()) {
                assertEquals(scope("someone"), all[i].getResourceScope());
                found++;
            }
        }
        assertEquals(2, found);
    }

    public void testDaoFindsTheFactoryIdOfAUserScope() throws Exception {
        IResourceFactory user = ResourceFactoryAccess.getInstance().getResourceFactory(scope("someone"));
        // The id is wrapped in a Long so that assertEquals compares it as an object with the Long
        // the DAO returns.
        assertEquals(new Long(user.getId()), user.getDao().getResourceFactoryId(scope("someone")));
    }
}
