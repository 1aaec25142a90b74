package edu.valdezo.my.storage;

import edu.valdezo.my.apilayer.portlet.IScopeIdentifier;

import javax.sql.DataSource;

import junit.framework.TestCase;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Gives each test a scope of its own, through the shipped beans file and the database.
 */
public abstract class StorageTestSupport extends TestCase {

    private static final String RUN = Long.toString(System.currentTimeMillis());

    /**
     * @return the scope of this test and run, for the given user or none
     */
    protected ResourceScope scope(String user) {
        final String published = getClass().getName();
        final String instance = getName() + "-" + RUN;
        IScopeIdentifier identifier = new IScopeIdentifier() {
            public String getSystemIdentifier() { return "JUnit"; }
            public String getApplicationIdentifier() { return "storage"; }
            public String getPublishedIdentifier() { return published; }
            public String getInstanceIdentifier() { return instance; }
            public String getUserIdentifier() { return null; }
        };
        return new ResourceScope(identifier, ScopeLevel.INSTANCE, user);
    }

    /**
     * @return a factory of this test's global scope, looked up anew
     */
    protected IResourceFactory factory() throws Exception {
        return ResourceFactoryAccess.getInstance().getResourceFactory(scope(null));
    }

    /**
     * @return a factory of this test's global scope that reads the store, not the cache
     */
    protected IResourceFactory uncachedFactory() throws Exception {
        IResourceFactory factory = factory();
        factory.setUseCache(false);
        return factory;
    }

    protected JdbcTemplate jdbc() {
        return new JdbcTemplate((DataSource) ResourceFactoryAccess.getBeanFactory().getBean("dataSource"));
    }
}
