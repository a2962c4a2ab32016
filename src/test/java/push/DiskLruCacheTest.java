/*
 * Tests a disk cache opened with two values per key, whose values land in files named key.0 and
 * key.1, which tracks its entries and their total byte size and evicts entries once that size
 * passes the limit. Each test opens the cache on a fresh temporary folder, so nothing carries over
 * between tests.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskLruCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes values 0 and 1 of the key through one editor and commits them together, giving each
     * test a readable entry to start from.
     */
    static void store(DiskLruCache cache, String key, String first, String second) throws Exception {
        CacheEditor editor = cache.edit(key);
        editor.set(0, first);
        editor.set(1, second);
        editor.commit();
    }

    @Test
    public void committedValuesArePublishedAndSurviveReopening() throws Exception {
        File dir = folder.getRoot();
        DiskLruCache cache = DiskLruCache.open(dir, 2, 1000);
        store(cache, "k1", "héllo", "world");
        assertEquals("héllo", read(new File(dir, "k1.0")));
        assertEquals("world", read(new File(dir, "k1.1")));

        // An aborted edit must leave neither an entry nor its k2.0.tmp file behind, both now and
        // after the cache is reopened from disk.
        CacheEditor aborted = cache.edit("k2");
        aborted.set(0, "gone");
        aborted.abort();
        assertFalse(cache.lruEntries.containsKey("k2"));
        assertFalse(new File(dir, "k2.0.tmp").exists());

        DiskLruCache reopened = DiskLruCache.open(dir, 2, 1000);
        assertTrue(reopened.lruEntries.get("k1").readable);
        assertFalse(reopened.lruEntries.containsKey("k2"));
        // The size counts UTF-8 bytes, not characters: héllo is 6 bytes because é takes two, plus
        // 5 for world, so the reopened cache must report 11.
        assertEquals("héllo".getBytes(StandardCharsets.UTF_8).length + 5, reopened.size);
    }

    @Test
    public void commitAfterAFailedWriteRemovesTheKey() throws Exception {
        File dir = folder.getRoot();
        DiskLruCache cache = DiskLruCache.open(dir, 2, 1000);
        store(cache, "k", "a", "b");
        CacheEditor editor = cache.edit("k");
        OutputStream out = editor.newOutputStream(0);
        // Writing after close makes the stream fail, and the editor records that in hasErrors
        // instead of throwing to the test.
        out.close();
        out.write('x');
        assertTrue(editor.hasErrors);
        // Committing an editor with errors drops the whole key, so the old a and b values are
        // deleted and the size falls from 2 to 0.
        editor.commit();
        assertFalse(cache.lruEntries.containsKey("k"));
        assertFalse(new File(dir, "k.0").exists());
        assertEquals(0, cache.size);
    }

    @Test
    public void growingPastTheSizeEvictsTheLeastRecentlyUsed() throws Exception {
        File dir = folder.getRoot();
        // The limit is 10 bytes and a and b take 6 bytes each, so after b the total is 12 and a,
        // the least recently used, must go, leaving 6.
        DiskLruCache cache = DiskLruCache.open(dir, 2, 10);
        store(cache, "a", "aaa", "aaa");
        store(cache, "b", "bbb", "bbb");
        // Polls for up to five seconds because the eviction may still be pending when store
        // returns.
        long end = System.currentTimeMillis() + 5000;
        while (cache.lruEntries.containsKey("a") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Reading under the cache's monitor keeps any synchronized cache code from changing the
        // map, the files or the size between these asserts.
        synchronized (cache) {
            assertFalse(cache.lruEntries.containsKey("a"));
            assertFalse(new File(dir, "a.0").exists());
            assertTrue(cache.lruEntries.containsKey("b"));
            assertEquals(6, cache.size);
        }
    }
}
