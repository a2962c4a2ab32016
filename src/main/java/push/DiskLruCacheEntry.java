package push;

import java.io.File;

/**
 * One key of the cache. Value i lives in the clean file "key.i"; an edit writes "key.i.tmp" first.
 */
final class DiskLruCacheEntry {
	final DiskLruCache cache;
	final String key;
	final long[] lengths;
	boolean readable;
	CacheEditor currentEditor;

	DiskLruCacheEntry(DiskLruCache cache, String key) {
		this.cache = cache;
		this.key = key;
		this.lengths = new long[cache.valueCount];
	}

	File getCleanFile(int index) {
		return new File(cache.directory, key + "." + index);
	}

	File getDirtyFile(int index) {
		return new File(cache.directory, key + "." + index + ".tmp");
	}

	String getLengths() {
		StringBuilder result = new StringBuilder();
		for (long length : lengths) {
			result.append(' ').append(length);
		}
		return result.toString();
	}
}
