package push;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A cache of string values on disk, bounded in bytes, that evicts the least recently used keys.
 *
 * <p>The journal is plain text, one operation a line: a header "push.DiskLruCache 1 valueCount",
 * then "DIRTY key" when an edit starts, "CLEAN key length..." when it is published and "REMOVE
 * key" when it is thrown away or the key is removed. Opening the cache replays the journal.
 */
public final class DiskLruCache {
	static final String JOURNAL_HEADER = "push.DiskLruCache 1";
	static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;
	static final OutputStream NULL_OUTPUT_STREAM = new NullOutputStream();

	final File directory;
	final int valueCount;
	final long maxSize;
	private final File journalFile;
	private final File journalFileTmp;
	final LinkedHashMap<String, DiskLruCacheEntry> lruEntries =
			new LinkedHashMap<String, DiskLruCacheEntry>(0, 0.75f, true);
	long size;
	Writer journalWriter;
	int redundantOpCount;
	private final ThreadPoolExecutor executorService =
			new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private DiskLruCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
		this.journalFile = new File(directory, "journal");
		this.journalFileTmp = new File(directory, "journal.tmp");
	}

	/**
	 * Opens the cache in directory, reading back the journal left there.
	 */
	public static DiskLruCache open(File directory, int valueCount, long maxSize) throws IOException {
		directory.mkdirs();
		DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
		if (cache.journalFile.exists() && cache.readJournal()) {
			cache.processJournal();
			cache.journalWriter = new OutputStreamWriter(new FileOutputStream(cache.journalFile, true), IoUtils.UTF_8);
		} else {
			cache.rebuildJournal();
		}
		return cache;
	}

	/**
	 * Replays the journal; false when its header doesn't match this cache.
	 */
	private boolean readJournal() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), IoUtils.UTF_8));
		try {
			if (!(JOURNAL_HEADER + " " + valueCount).equals(reader.readLine())) {
				return false;
			}
			int lineCount = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts.length < 2) {
					continue;
				}
				lineCount++;
				String key = parts[1];
				if ("REMOVE".equals(parts[0])) {
					lruEntries.remove(key);
					continue;
				}
				DiskLruCacheEntry entry = lruEntries.get(key);
				if (entry == null) {
					entry = new DiskLruCacheEntry(this, key);
					lruEntries.put(key, entry);
				}
				if ("CLEAN".equals(parts[0]) && parts.length == 2 + valueCount) {
					entry.readable = true;
					for (int i = 0; i < valueCount; i++) {
						entry.lengths[i] = Long.parseLong(parts[2 + i]);
					}
				}
			}
			redundantOpCount = lineCount - lruEntries.size();
			return true;
		} finally {
			IoUtils.closeQuietly(reader);
		}
	}

	/**
	 * Counts the size of the published values and deletes what no edit will finish: the dirty
	 * files of entries not being edited, and entries that were never published.
	 */
	void processJournal() {
		journalFileTmp.delete();
		size = 0;
		for (Iterator<DiskLruCacheEntry> i = lruEntries.values().iterator(); i.hasNext(); ) {
			DiskLruCacheEntry entry = i.next();
			if (entry.currentEditor != null) {
				continue;
			}
			for (int t = 0; t < valueCount; t++) {
				entry.getDirtyFile(t).delete();
				size += entry.readable ? entry.lengths[t] : 0;
			}
			if (!entry.readable) {
				i.remove();
			}
		}
	}

	/**
	 * Writes a journal holding only the current state, and replaces the old one with it.
	 */
	synchronized void rebuildJournal() throws IOException {
		IoUtils.closeQuietly(journalWriter);
		Writer writer = new OutputStreamWriter(new FileOutputStream(journalFileTmp), IoUtils.UTF_8);
		try {
			writer.write(JOURNAL_HEADER + " " + valueCount + "\n");
			for (DiskLruCacheEntry entry : lruEntries.values()) {
				writer.write(entry.currentEditor != null ? "DIRTY " + entry.key + "\n"
						: "CLEAN " + entry.key + entry.getLengths() + "\n");
			}
		} finally {
			writer.close();
		}
		if (!journalFileTmp.renameTo(journalFile)) {
			throw new IOException("can't replace " + journalFile);
		}
		journalWriter = new OutputStreamWriter(new FileOutputStream(journalFile, true), IoUtils.UTF_8);
	}

	/**
	 * An editor for key, or null while another edit of key is open.
	 */
	public synchronized CacheEditor edit(String key) throws IOException {
		DiskLruCacheEntry entry = lruEntries.get(key);
		if (entry == null) {
			entry = new DiskLruCacheEntry(this, key);
			lruEntries.put(key, entry);
		} else if (entry.currentEditor != null) {
			return null;
		}
		CacheEditor editor = new CacheEditor(this, entry);
		entry.currentEditor = editor;
		writeJournal("DIRTY " + key);
		return editor;
	}

	/**
	 * Publishes the edit's dirty files when success is true and a new entry got all its values;
	 * otherwise deletes them, and drops an entry that was never published.
	 */
	synchronized void completeEdit(CacheEditor editor, boolean success) throws IOException {
		DiskLruCacheEntry entry = editor.entry;
		if (entry.currentEditor != editor) {
			throw new IllegalStateException();
		}
		for (int i = 0; success && !entry.readable && i < valueCount; i++) {
			success = editor.written[i] && entry.getDirtyFile(i).exists();
		}
		for (int i = 0; i < valueCount; i++) {
			File dirty = entry.getDirtyFile(i);
			if (success && dirty.exists()) {
				File clean = entry.getCleanFile(i);
				clean.delete();
				dirty.renameTo(clean);
				size += clean.length() - entry.lengths[i];
				entry.lengths[i] = clean.length();
			} else {
				dirty.delete();
			}
		}
		redundantOpCount++;
		entry.currentEditor = null;
		if (entry.readable || success) {
			entry.readable = true;
			writeJournal("CLEAN " + entry.key + entry.getLengths());
		} else {
			lruEntries.remove(entry.key);
			writeJournal("REMOVE " + entry.key);
		}
		scheduleTrimIfNeeded();
	}

	/**
	 * Removes key and its files; false when it is absent or being edited.
	 */
	public synchronized boolean remove(String key) throws IOException {
		DiskLruCacheEntry entry = lruEntries.get(key);
		if (entry == null || entry.currentEditor != null) {
			return false;
		}
		for (int i = 0; i < valueCount; i++) {
			entry.getCleanFile(i).delete();
			size -= entry.lengths[i];
			entry.lengths[i] = 0;
		}
		redundantOpCount++;
		lruEntries.remove(key);
		writeJournal("REMOVE " + key);
		scheduleTrimIfNeeded();
		return true;
	}

	/**
	 * Evicts the least recently used keys until the values fit in maxSize.
	 */
	void trimToSize() throws IOException {
		for (String key : new ArrayList<String>(lruEntries.keySet())) {
			if (size <= maxSize) {
				break;
			}
			remove(key);
		}
	}

	/**
	 * True when at least half the journal's lines, and no fewer than 2000, are redundant.
	 */
	boolean journalRebuildRequired() {
		return redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= lruEntries.size();
	}

	private void writeJournal(String line) throws IOException {
		journalWriter.write(line + "\n");
		journalWriter.flush();
	}

	private void scheduleTrimIfNeeded() {
		if (size > maxSize || journalRebuildRequired()) {
			executorService.submit(new CacheTrimTask(this));
		}
	}
}
