package edu.valdezo.my.storage.factory.cache.oscache;

import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.EntryRefreshPolicy;

import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.ResourceType;

import java.util.Date;

/**
 * Marks a cached document stale once its owner's current time is past its expiration date. Folders
 * and other content never expire under this policy.
 */
public class ResourceRefreshPolicy implements EntryRefreshPolicy
{
    /* (non-Javadoc)
     * @see com.opensymphony.oscache.base.EntryRefreshPolicy#needsRefresh(com.opensymphony.oscache.base.CacheEntry)
     */
    public boolean needsRefresh(CacheEntry entry)
    {
        final Object content = entry.getContent();
        
        //If the entry is a document make sure it hasn't expired
        if(content instanceof IResource)
        {
            final IResource resource = (IResource)content;
            if(resource.getType().equals(ResourceType.DOCUMENT))
            {
                final IDocument document = (IDocument)resource;
                final Date expDate = document.getExpirationDate();
                // Time comes from the owning factory rather than the local clock.
                final Date now = resource.getOwner().getCurrentTime();
                
                // The comparison is strictly greater, so a document at exactly its expiration time
                // is still fresh. A document without an expiration date never needs a refresh.
                if(expDate != null && now.getTime() > expDate.getTime())
                    return true;
                else
                    return false;
            }
        }
        
        return false;
    }
}
