/*
 * Table names shared by the JDBC query and update classes, which implement this interface so they
 * can use the names unqualified in the SQL they build.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

/**
 * Contains constants related to tables used by this implementation.
 */
public interface IJdbcConstants {
	
	
    public static final String RESOURCE_TABLE 
         = "storage_resource";
    
    public static final String RESOURCE_FACTORY_TABLE 
         = "storage_resource_factory";
    
    public static final String DATA_CHUNK_TABLE
         = "storage_document_chunk";
    
    public static final String PARAMETERS_TABLE
         = "storage_parameters";

}
