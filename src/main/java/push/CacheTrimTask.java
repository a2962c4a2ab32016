/*
 * Background job that runs under the cache lock. It replays the journal, trims the cache to its
 * size limit, and rebuilds the journal when needed, then resets the redundant-operation count.
 */
package push;

import java.io.IOException;
import java.util.concurrent.Callable;

class CacheTrimTask implements Callable<Void>
{
    final DiskLruCache cache;

    CacheTrimTask(DiskLruCache cache)
    {
        this.cache = cache;
    }

    public Void call()
        throws IOException
    {
        synchronized (this.cache) {
            // Nothing is done once journalWriter is null.
            if (this.cache.journalWriter == null) {
                return null;
            }
            this.cache.processJournal();
            this.cache.trimToSize();
            if (this.cache.journalRebuildRequired()) {
                this.cache.rebuildJournal();
                this.cache.redundantOpCount = 0;
            }
            return null;
        }
    }
}
