/*
 * Lets one editor write new values for a single cache entry. newOutputStream opens streams onto
 * the entry's dirty files, and commit or abort hands the editor back to the cache's completeEdit
 * to finish the edit.
 */
package push;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class CacheEditor {

    final DiskLruCacheEntry entry;
    /**
     * Null for entries that are already readable; otherwise it holds one flag per value slot, set
     * as each slot's stream is opened.
     */
    final boolean[] written;
    final DiskLruCache cache;
    private boolean closed;
    boolean hasErrors;

    CacheEditor(DiskLruCache cache, DiskLruCacheEntry entry) {
        this.cache = cache;
        this.entry = entry;
        this.written = (entry.readable ? null : new boolean[cache.valueCount]);
    }

    public OutputStream newOutputStream(int index) {
        synchronized (this.cache) {
            // Rejects any editor that the entry no longer lists as its current one.
            if (this.entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!this.entry.readable) {
                this.written[index] = true;
            }
            File dirtyFile = this.entry.getDirtyFile(index);
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(dirtyFile);
            } catch (FileNotFoundException e) {
                // A missing directory makes the open fail, so the directory is created and the
                // open is retried once. If that also fails, writes go to a sink that discards
                // them.
                this.cache.directory.mkdirs();
                try {
                    outputStream = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException e1) {
                    return DiskLruCache.NULL_OUTPUT_STREAM;
                }
            }
            return new CacheOutputStream(this, outputStream);
        }
    }

    public void set(int index, String value)
            throws IOException {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(newOutputStream(index), IoUtils.UTF_8);
            writer.write(value);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    public void commit()
            throws IOException {
        if (this.hasErrors) {
            this.cache.completeEdit(this, false);
            this.cache.remove(this.entry.key);
        } else {
            this.cache.completeEdit(this, true);
        }
        this.closed = true;
    }

    public void abort()
            throws IOException {
        this.cache.completeEdit(this, false);
    }
}
