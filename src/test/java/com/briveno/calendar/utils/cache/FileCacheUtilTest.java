/*
 * Tests a paged, file-backed cache that stores byte entries under string keys in a file named
 * CACHE_ plus the cache name, here with 64-byte pages. Most checks read through a newly built
 * instance on the same folder, so they prove what was written to the file rather than what one
 * instance holds in memory. The first test covers entries spanning several pages, deletion and
 * reuse of freed pages; the second covers the 32-entry limit and a backing file deleted under an
 * open cache.
 */
package com.briveno.calendar.utils.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The paged file cache the coupon screens keep their lists in. */
public class FileCacheUtilTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void entriesAreReadBackAcrossPagesAndOpensAndFreedPagesAreReusedWithoutOverlap() throws Exception {
        String dir = folder.getRoot().getPath();
        FileCacheUtil cache = new FileCacheUtil(dir, "T", 64);
        byte[] a = fill(180, 'a'), b = fill(10, 'b');
        assertTrue(cache.setFile("first", fill(10, '0')));
        assertTrue(cache.setFile("a", a)); // 3 whole pages of 60 bytes each: freed, just those 3
        assertTrue(cache.setFile("b", b));
        FileCacheUtil again = new FileCacheUtil(dir, "T", 64);
        assertArrayEquals(a, again.getFile("a"));
        assertArrayEquals(b, again.getFile("b"));
        assertNull(again.getFile("none"));

        // a's pages are freed; short entries come and go in them
        long size = new File(dir, "CACHE_T").length();
        again.delFile("a");
        again.setFile("c", fill(10, 'c'));
        again.delFile("c");
        for (char k = 'd'; k <= 'g'; k++) {
            again.setFile(String.valueOf(k), fill(10, k));
        }
        FileCacheUtil third = new FileCacheUtil(dir, "T", 64);
        assertNull(third.getFile("a"));
        assertArrayEquals(b, third.getFile("b"));
        for (char k = 'd'; k <= 'g'; k++) {
            assertArrayEquals("entry " + k, fill(10, k), third.getFile(String.valueOf(k)));
        }
        // Of the four 10-byte entries d to g, three go into a's freed pages and one needs a new
        // page, so the file grows by exactly one 64-byte page; c's page, freed again, adds
        // nothing.
        assertEquals("a's 3 pages hold 3 of the 4 new entries", size + 64, new File(dir, "CACHE_T").length());
    }

    @Test public void moreThan32EntriesOrALostFileEvictEveryEntry() throws Exception {
        String dir = folder.getRoot().getPath();
        FileCacheUtil cache = new FileCacheUtil(dir, "T", 64);
        for (int i = 0; i < 32; i++) {
            cache.setFile("k" + i, fill(5, 'x'));
        }
        // All 32 entries are still kept, since the last one reads back from a fresh instance.
        assertArrayEquals(fill(5, 'x'), new FileCacheUtil(dir, "T", 64).getFile("k31"));
        cache.setFile("k32", fill(5, 'y'));
        FileCacheUtil opened = new FileCacheUtil(dir, "T", 64);
        // The 33rd setFile empties the cache, and the new entry is lost with the others.
        assertNull(opened.getFile("k0"));
        assertNull(opened.getFile("k32"));

        opened.setFile("kept", fill(5, 'z'));
        assertTrue(new File(dir, "CACHE_T").delete());
        // Once the file is gone the open instance finds nothing, yet its next setFile succeeds and
        // is readable after reopening.
        assertNull(opened.getFile("kept"));
        assertTrue(opened.setFile("new", fill(5, 'n')));
        assertArrayEquals(fill(5, 'n'), new FileCacheUtil(dir, "T", 64).getFile("new"));
    }

    private static byte[] fill(int n, char c) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) c);
        return b;
    }
}
