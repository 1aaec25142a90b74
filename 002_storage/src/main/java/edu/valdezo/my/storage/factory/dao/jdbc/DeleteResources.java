/*
 * Deletes a fixed-size batch of resources. For each id it first removes the parameter rows and
 * data chunks through the single-id statements, then deletes all the resource rows in one IN
 * statement. The IN list gets numResources placeholders at construction, so an instance only
 * accepts id arrays of exactly that length.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class DeleteResources
{
    private final DeleteResourcesUpdate deleteResources;
    private final DeleteParameters deleteResourceParams;
    private final DeleteDocumentContents deleteResourceDocs;

    public DeleteResources(DataSource ds, int numResources)
    {
        //create resource delete statement
        this.deleteResources = new DeleteResourcesUpdate(this, ds, numResources);
        this.deleteResourceParams = new DeleteParameters(ds);
        this.deleteResourceDocs = new DeleteDocumentContents(ds);
    }
    
    /**
     * Rows that refer to each id in the parameter and chunk tables go first, and the resource rows
     * are deleted last. A null element stops the loop with a NullPointerException before the
     * resource rows are touched.
     */
    public void deleteResources(Long resourceIds[]) {
        for(int index=0;index<resourceIds.length;index++) {
            this.deleteResourceParams.update(resourceIds[index].longValue());
            this.deleteResourceDocs.update(resourceIds[index].longValue());
        }
        // The Long array serves as the Object[] of placeholder values. Spring rejects it if its
        // length differs from the declared parameter count.
        deleteResources.update(resourceIds);
    }
    
    static class DeleteResourcesUpdate extends SqlUpdate implements IJdbcConstants {
        
        final DeleteResources outer;
        
        public DeleteResourcesUpdate(DeleteResources outer, DataSource ds, int numResources)
        {
            this.outer=outer;
            
            //Set the DB
            this.setDataSource(ds);
            
            //Create the query
            final StringBuffer sql = new StringBuffer();
            sql.append("delete from ").append(RESOURCE_TABLE);
            sql.append(" where resource_id in (");
            // One placeholder and one BIGINT declaration per resource. For numResources 3 the
            // clause becomes in (?,?,?).
            for(int i=0;i<numResources;i++)
            {
                if(i>0) sql.append(',');
                sql.append('?');
                this.declareParameter(new SqlParameter(Types.BIGINT));
            }
            sql.append(')');
            
            //declare the query and compile
            this.setSql(sql.toString());
            this.compile();
        }
    }
}
