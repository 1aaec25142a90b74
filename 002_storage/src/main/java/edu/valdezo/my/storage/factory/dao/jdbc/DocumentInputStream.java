/*
 * Streams a stored document's bytes out of the data chunk table, holding one chunk row at a time.
 * Callers set the document and the data source before reading, because setDataSource builds the
 * two queries that reading depends on. The first read fetches all of the document's chunk ids in
 * ascending order, and each later chunk is loaded by id when the previous one is used up. With
 * validating on, each loaded chunk's MD5 is checked against its stored hash, and database failures
 * reach the caller as IOException.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.OperationFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

public class DocumentInputStream extends InputStream implements IJdbcConstants
{
    /**
     * Document whose content is streamed. Its id selects the chunk rows and appears in error
     * messages, so it must be set before the first read.
     */
    private IDocument document;
    /**
     * Chunk being read from. It is null before the first read and again after the last chunk has
     * been used up.
     */
    private DocumentChunk documentChunk = null;
    private int pos = 0;
    /**
     * Set when a read finishes the last chunk; from then on every read returns -1 at once.
     */
    private boolean eof = false;
    /**
     * Iterator over the document's chunk ids in ascending order, or null when the document has no
     * chunk rows.
     */
    private Iterator chunkIterator = null;
    /**
     * One MD5 digest is reused for every chunk check. digest() resets it after each hash, and the
     * explicit reset before each update clears anything left over.
     */
    private MessageDigest digest;
    private DataSource dataSource;
    private GetNextDocumentChunk getNextDocumentChunkQuery;
    private GetChunkIds getChunkIdsQuery;
    /**
     * When true, each chunk is hashed and compared to its stored hash before any of its bytes are
     * handed out.
     */
    private boolean validating = false;
    
    public DocumentInputStream()
    {
        try {
            // A missing MD5 provider cannot be handled here, so construction fails with an
            // unchecked exception.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    public boolean isValidating()
    {
        return validating;
    }
    public void setValidating(boolean validating)
    {
        this.validating = validating;
    }
    public IDocument getDocument()
    {
        return document;
    }
    public void setDocument(IDocument document)
    {
        this.document = document;
    }
    public DataSource getDataSource()
    {
        return dataSource;
    }
    /**
     * Setting the data source also builds both chunk queries on it, so this setter must run before
     * any read; calling it again replaces both queries.
     */
    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
        
        this.getChunkIdsQuery = new GetChunkIds(this, this.dataSource);
        this.getNextDocumentChunkQuery = new GetNextDocumentChunk(this, this.dataSource);
    }
    public int read() throws java.io.IOException
    {
        final byte b[] = new byte[1];
        // Delegates to the array read, so chunk loading and end-of-stream handling live in one
        // place. The byte is masked with 0xFF so that a stored byte of -1 comes back as 255 and
        // cannot be mistaken for the -1 end marker.
        final int numRead = this.read(b, 0, 1);
        
        //No byte read means the end of the document was reached
        if(numRead<=0)
            return -1;
        else
            return b[0] & 0xFF;
    }

    public int read(byte[] b) throws java.io.IOException
    {
        return this.read(b, 0, b.length);
    }

    /**
     * Fills b from off with up to len bytes, drawing on as many chunks as needed. With chunks of 4
     * and 3 bytes, a read of 5 returns 4+1 bytes, the next read returns the last 2 and sets eof,
     * and the call after that returns -1. A document with no chunks returns 0 on the first call
     * and -1 afterwards.
     */
    public int read(byte[] b, int off, int len) throws java.io.IOException
    {
        if (eof)
            return -1;
        
        int numRead = 0;
        int numMoreRead = 0;
        
        try
        {
            //If there is no current chunk or it is finished attempt to get the next 
            if (this.documentChunk == null || !this.documentChunk.hasMore())
                this.getNewChunk();
            
            // The loop stops when the request is filled or no chunk remains. A chunk that runs out
            // mid-request is replaced, so the rest of the bytes come from the next one.
            while (this.documentChunk != null && this.documentChunk.hasMore() && numRead < len) {
                numMoreRead = this.documentChunk.read(b, off+numRead, len-numRead);
                // DocumentChunk.read returns -1 only when it has nothing left, so the guard keeps
                // that value from lowering the count.
                if(numMoreRead>=0) numRead += numMoreRead;
                
                //If the current chunk has finished reading try to get the next
                if (!this.documentChunk.hasMore())
                    this.getNewChunk();
            }
        }
        catch (OperationFailedException e)
        {
            // read may only throw IOException, so the failure's full stack trace is carried as the
            // message text.
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            throw new IOException(sw.toString());
        }
        
        //If this object was marked as EOF before reading don't update it
        if (this.eof)
            return -1;
        
        // End of stream is recorded here, but this call still returns the bytes it collected; only
        // the next call reports -1.
        if (this.documentChunk == null || !this.documentChunk.hasMore())
            this.eof = true;
        
        return numRead;
    }

    /**
     * Moves to the next chunk, fetching the id list first when no chunk is loaded yet, then
     * validates the chunk if enabled. Leaves documentChunk null when nothing remains.
     */
    private void getNewChunk() throws OperationFailedException
    {
        //Get a list of all the document chunk ids
        if (this.documentChunk == null)
        {
            this.getAllChunkIds();
            
            // No chunk rows means the document has no stored content, so the stream ends without
            // running the chunk query.
            if(this.chunkIterator==null)
            {
                this.documentChunk = null;
                return;
            }
        }
                    
        //Once all the chunk ids have been fetched try to fetch the next chunk
        this.getNextChunk();

        //If the document chunk is null then no more chunks exist so just give up
        if (this.documentChunk == null)
            return;
        
        //If the document chunk verification is enabled verify the chunks contents
        if (this.validating)
        {
            this.digest.reset();
            this.digest.update(this.documentChunk.getChunk());
            final byte[] contentHash = digest.digest();

            // A mismatch fails the read with OperationFailedException naming the document id, and
            // so does a stored hash that is null.
            if (!Arrays.equals(contentHash, this.documentChunk.getHash()))
            {
                final StringBuffer msg = new StringBuffer();
                msg.append("RdbmsResourceFactory : corrupted document ");
                msg.append("content for resource: ");
                msg.append(this.document.getId());
                throw new OperationFailedException(msg);
            }
        }
    }
    
    /**
     * Loads the chunk for the next id with a query of its own, so only one chunk's bytes are in
     * memory at a time.
     */
    private void getNextChunk() throws OperationFailedException
    {
        //Check if there are no chunks left
        if (!this.chunkIterator.hasNext())
        {
            this.documentChunk = null;
            return;
        }

        //Get the id of the next chunk to query for
        Long nextChunkId = (Long)this.chunkIterator.next();
        
        //Get the next document chunk and see if it was found
        final Object[] params = {nextChunkId};
        final List rows = this.getNextDocumentChunkQuery.execute(params);
        // The id came from the id query, so a missing row is reported as a failure rather than as
        // end of stream. The message carries the chunk id, the document id and the scope.
        if (rows.size() == 0)
        {
            final StringBuffer msg = new StringBuffer();
            msg.append("RdbmsResourceFactory : missing ");
            msg.append("content fragment (").append(nextChunkId);
            msg.append(") for resource: ");
            msg.append(this.document.getId()).append(" for scope: ");
            msg.append(this.document.getResourceScope());
            throw new OperationFailedException(msg);
        }
        
        // Only the first returned row is used as the chunk.
        this.documentChunk = (DocumentChunk)rows.get(0);
    }
    
    /**
     * In normal use this runs once per stream. documentChunk is null only before the first chunk
     * and after the last, and by then eof stops further reads.
     */
    private void getAllChunkIds() throws OperationFailedException
    {
        //Get the resource id of the provided document
        final Long resourceId = new Long(this.document.getId());
        
        //Execute the query to get a list of document_chunk_id's
        final Object[] params = {resourceId};
        // Each mapped row is a Long chunk id, which is what getNextChunk casts the iterator's
        // values to.
        final List rows = this.getChunkIdsQuery.execute(params);
        
        //If no chunks are found clear the chunkIterator
        if(rows.size()>0)
            this.chunkIterator = rows.iterator();
        else
            this.chunkIterator = null;
    }
    
    
    
    
    /**
     * Lists a document's chunk ids. Ordering by document_chunk_id sets the order in which chunks
     * are joined into the stream.
     */
    protected static class GetChunkIds extends MappingSqlQuery implements IJdbcConstants
    {
        final DocumentInputStream outer;
        
        public GetChunkIds(DocumentInputStream outer, DataSource ds)
        {
            this.outer=outer;
            
            this.setDataSource(ds);
            
            //Create query
            final StringBuffer sql = new StringBuffer();
            sql.append("select document_chunk_id, hash from ");
            sql.append(DATA_CHUNK_TABLE);
            sql.append(" where resource_id = ? order by document_chunk_id");
            this.setSql(sql.toString());
            this.declareParameter(new SqlParameter(Types.BIGINT));
            
            //Compile query
            this.compile();
        }
        
        protected Object mapRow(ResultSet rs, int rownum) throws SQLException
        {
            // The hash column is selected but only the id is mapped; each chunk's hash comes later
            // with the per-chunk query.
            return new Long(rs.getLong("document_chunk_id"));
        }
    }

    /**
     * Fetches one chunk by id, with its bytes and its stored hash.
     */
    protected static class GetNextDocumentChunk extends MappingSqlQuery implements IJdbcConstants
    {
        final DocumentInputStream outer;
        
        public GetNextDocumentChunk(DocumentInputStream outer, DataSource ds)
        {
            this.outer=outer;
            
            this.setDataSource(ds);
            
            //Create query
            final StringBuffer sql = new StringBuffer();
            sql.append("select document_chunk_id, hash, chunk from ");
            sql.append(DATA_CHUNK_TABLE);
            sql.append(" where document_chunk_id = ?");
            this.setSql(sql.toString());
            this.declareParameter(new SqlParameter(Types.BIGINT));
            
            //Compile query
            this.compile();
        }
        
        protected Object mapRow(ResultSet rs, int rownum) throws SQLException
        {
            // DocumentChunk is an inner class, so it has to be created through the enclosing
            // stream held in outer.
            return this.outer.new DocumentChunk(rs.getLong("document_chunk_id"),
                    rs.getBytes("chunk"),
                    rs.getBytes("hash"));
        }
    }
    
    /**
     * Holds one chunk's bytes with its own read position, handing them out across as many read
     * calls as needed.
     */
    protected class DocumentChunk
    {
        long chunkId;
        private byte[] chunk;
        private byte[] hash;
        private int pos = 0;
        
        public DocumentChunk(long chunkId, byte[] chunk, byte[] hash)
        {
            super();
            this.chunkId = chunkId;
            this.chunk = chunk;
            this.hash = hash;
        }
        
        public long getChunkId()
        {
            return chunkId;
        }
        public byte[] getChunk()
        {
            return chunk;
        }
        public byte[] getHash()
        {
            return hash;
        }
        public int getPos()
        {
            return pos;
        }
        /**
         * Copies the smaller of len and the bytes left. With a 10-byte chunk at position 8 and len
         * 5, it copies 2 and moves pos to 10, after which hasMore is false.
         */
        public int read(byte[] b, int off, int len)
        {
            if (!this.hasMore()) return -1;
            
            int numRead = 0;
            if (len <= this.chunk.length - this.pos)
            {
                System.arraycopy(this.chunk, this.pos, b, off, len);
                numRead = len;
            }
            else
            {
                System.arraycopy(this.chunk, this.pos, b, off, this.chunk.length - this.pos);
                numRead = this.chunk.length - this.pos;
            }
            this.pos += numRead; 
            return numRead;
        }
        /**
         * A chunk with null or zero-length bytes has nothing to read, and read treats reaching
         * such a chunk as the end of the stream.
         */
        public boolean hasMore() {
            if (this.chunk != null && this.pos < this.chunk.length) return true;
            
            return false;
        }
    }
}
