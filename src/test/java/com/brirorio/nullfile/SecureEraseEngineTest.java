/*
 * Tests the erase engine directly, with no screen. It covers free-space planning and runs against
 * a storage folder under the cache dir whose size ShadowStatFs fakes, file erasure across file and
 * content Uris, metadata lookup and byte formatting. Progress callbacks of percent, title and
 * detail are collected into lists and compared with formatted string resources. A local document
 * provider, registered per test under the "documents" authority, supplies names and sizes for
 * content Uris.
 */
package com.brirorio.nullfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SecureEraseEngineTest {
    /**
     * A long, so products such as 2048L * 1024 * 1024 * MIB are computed without int overflow.
     */
    private static final long MIB = 1024L * 1024L;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Passed to the engine as its storage root; the tests expect the wipe folder "NullFileWipe"
     * under it.
     */
    private final File root = new File(context.getCacheDir(), "storage");
    /**
     * The first default algorithm, a single pass, used where the pattern written does not matter.
     */
    private final WipeAlgorithm zeros = WipeAlgorithm.defaults(context).get(0);

    @Test
    public void freeSpaceTargetKeepsAReserveThatGrowsWithTheFreeSpace() throws Exception {
        String folder = new File(root, "NullFileWipe").getAbsolutePath();
        // The planned write plus the reserve always equals the free space: 8.0 + 2.0 = 10 MB, 75 +
        // 25 = 100 MB, 960 + 64 = 1024 MB, and 19.5 GB + 512 MB = 20 GB. Meanwhile the reserve's
        // share falls from 20% to 2.5%.
        assertEquals(context.getString(R.string.engine_free_detail, folder, "8.0 MB", "2.0 MB"), plannedWipe(10 * MIB));
        assertEquals(context.getString(R.string.engine_free_detail, folder, "75.0 MB", "25.0 MB"), plannedWipe(100 * MIB));
        assertEquals(context.getString(R.string.engine_free_detail, folder, "960.0 MB", "64.0 MB"), plannedWipe(1024 * MIB));
        assertEquals(context.getString(R.string.engine_free_detail, folder, "19.5 GB", "512.0 MB"), plannedWipe(20 * 1024 * MIB));
    }

    @Test
    public void fileStoreFillsItsFolderThenRemovesOnlyItsTempFiles() throws Exception {
        File wipeFolder = new File(root, "NullFileWipe");
        wipeFolder.mkdirs();
        assertTrue(new File(wipeFolder, "keep.txt").createNewFile());
        // A leftover file with the temp-file prefix, placed beside a file the engine must leave
        // alone.
        assertTrue(new File(wipeFolder, "nullfile_wipe_left_over.bin").createNewFile());
        registerFreeSpace(10 * MIB);
        List<String> details = new ArrayList<>();

        new SecureEraseEngine(context, root, -1L).wipeFreeSpace(zeros, new AtomicBoolean(false),
                (percent, title, detail) -> details.add(percent + " " + detail));

        // With 10 MiB free, one report shows 8.0 MB of 8.0 MB written at 100%, and the very last
        // report is the completion detail.
        assertTrue(details.contains("100 " + context.getString(R.string.engine_free_written, "8.0 MB", "8.0 MB")));
        assertEquals("100 " + context.getString(R.string.engine_free_complete_detail), details.get(details.size() - 1));
        // Only keep.txt survives: the leftover and the wipe's own temp file are both gone.
        assertArrayEquals(new String[] { "keep.txt" }, wipeFolder.list());
    }

    @Test
    public void wipeFilesOverwritesOncePerPassButAnEmptyFileNotAtAllAndOneOfUnknownSizeFails() throws Exception {
        Robolectric.setupContentProvider(DocumentProvider.class, "documents");
        File data = file("data", 3000);
        File empty = file("empty", 0);
        List<String> overwrites = new ArrayList<>();
        List<String> empties = new ArrayList<>();

        // Three Uris: a 3000-byte file, an empty file, and a content stream whose provider reports
        // no size.
        SecureEraseEngine.WipeResult result = new SecureEraseEngine(context).wipeFiles(
                Arrays.asList(Uri.fromFile(data), Uri.fromFile(empty), Uri.parse("content://documents/stream/clip.mp4")),
                WipeAlgorithm.defaults(context).get(4),
                new AtomicBoolean(false), (percent, title, detail) -> {
                    // Reports are sorted by title into the two lists; all other titles are
                    // dropped.
                    if (title.equals(context.getString(R.string.engine_overwrite_title))) {
                        overwrites.add(detail);
                    } else if (title.equals(context.getString(R.string.engine_empty_file_title))) {
                        empties.add(detail);
                    }
                });

        // Algorithm 4 has three passes, so the 3000-byte file gets one complete overwrite report
        // per pass; 3000 bytes shows as 2.9 KB (3000 / 1024 ≈ 2.93).
        assertEquals(Arrays.asList(
                context.getString(R.string.engine_overwrite_detail, "File", "Zeros (0x00)", "2.9 KB", "2.9 KB"),
                context.getString(R.string.engine_overwrite_detail, "File", "Ones (0xFF)", "2.9 KB", "2.9 KB"),
                context.getString(R.string.engine_overwrite_detail, "File", "Random data", "2.9 KB", "2.9 KB")), overwrites);
        // The empty file is reported once as empty and never overwritten.
        assertEquals(Arrays.asList(context.getString(R.string.engine_empty_file_detail, "File")), empties);
        // The empty file counts as a success alongside the data file, while the stream fails under
        // its provider name.
        assertEquals(2, result.successCount);
        assertEquals(Arrays.asList("clip.mp4 : " + context.getString(R.string.engine_file_failed_title)), result.failures);
        assertFalse(data.exists() || empty.exists());
    }

    /**
     * A document provider that names every document after its Uri's last segment, 42 bytes long, or of no
     * known size under "stream/". It opens none and deletes any.
     */
    public static final class DocumentProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            // A null size under /stream/ leaves the size unknown; every other Uri reports 42
            // bytes.
            cursor.addRow(new Object[] { uri.getLastPathSegment(), uri.getPath().startsWith("/stream/") ? null : 42L });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports one row deleted for any Uri.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void describeUrisTakesNamesAndSizesFromTheProviderElseFromTheFile() throws Exception {
        Robolectric.setupContentProvider(DocumentProvider.class, "documents");
        List<Uri> uris = Arrays.asList(Uri.parse("content://documents/report.pdf"),
                Uri.fromFile(file("plain", 2048)), Uri.fromFile(new File(context.getCacheDir(), "missing")));

        List<String> described = new ArrayList<>();
        for (SecureEraseEngine.FileMetadata metadata : new SecureEraseEngine(context).describeUris(uris)) {
            described.add(metadata.name + " " + metadata.size);
        }
        // The provider's name and size are used for the content Uri. A file Uri shows as "File"
        // with its length on disk, and a missing file as "File" with -1.
        assertEquals(Arrays.asList("report.pdf 42", "File 2048", "File -1"), described);
    }

    @Test
    public void formatBytesUsesTheLargestUnitBelow1024() {
        // Below 1024 the plain count shows with "o". TB is the largest unit reached, so 2048 TB
        // stays "2048.0 TB" rather than moving up.
        assertEquals("1023 o", SecureEraseEngine.formatBytes(1023));
        assertEquals("1.0 KB", SecureEraseEngine.formatBytes(1024));
        assertEquals("1.5 MB", SecureEraseEngine.formatBytes(3 * MIB / 2));
        assertEquals("2.0 GB", SecureEraseEngine.formatBytes(2048 * MIB));
        assertEquals("2048.0 TB", SecureEraseEngine.formatBytes(2048L * 1024 * 1024 * MIB));
    }

    private File file(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Starts a wipe with the given free space and stops it at its first report: the plan. */
    private String plannedWipe(long freeBytes) throws Exception {
        registerFreeSpace(freeBytes);
        AtomicBoolean stop = new AtomicBoolean(false);
        List<String> details = new ArrayList<>();
        try {
            // The callback stops the wipe at its first report, which carries the plan, so the
            // planned size is read without writing anything.
            new SecureEraseEngine(context, root, -1L).wipeFreeSpace(zeros, stop, (percent, title, detail) -> {
                details.add(detail);
                stop.set(true);
            });
        } catch (SecureEraseEngine.EraseCancelledException expected) {
            // The wipe stops before it writes.
        }
        return details.get(0);
    }

    private void registerFreeSpace(long bytes) {
        // Converts bytes to StatFs blocks; free and available are both set to that count and total
        // to twice it.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, blocks * 2, blocks, blocks);
    }
}
