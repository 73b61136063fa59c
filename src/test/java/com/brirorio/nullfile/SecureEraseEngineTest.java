package com.brirorio.nullfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SecureEraseEngineTest {
    private static final long MIB = 1024L * 1024L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = new File(context.getCacheDir(), "storage");
    private final WipeAlgorithm zeros = WipeAlgorithm.defaults(context).get(0);

    @Test
    public void freeSpaceTargetKeepsAReserveThatGrowsWithTheFreeSpace() throws Exception {
        String folder = new File(root, "NullFileWipe").getAbsolutePath();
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
        assertTrue(new File(wipeFolder, "nullfile_wipe_left_over.bin").createNewFile());
        registerFreeSpace(10 * MIB);
        List<String> details = new ArrayList<>();

        new SecureEraseEngine(context, root, -1L).wipeFreeSpace(zeros, new AtomicBoolean(false),
                (percent, title, detail) -> details.add(percent + " " + detail));

        assertTrue(details.contains("100 " + context.getString(R.string.engine_free_written, "8.0 MB", "8.0 MB")));
        assertEquals("100 " + context.getString(R.string.engine_free_complete_detail), details.get(details.size() - 1));
        assertArrayEquals(new String[] { "keep.txt" }, wipeFolder.list());
    }

    /** Starts a wipe with the given free space and stops it at its first report: the plan. */
    private String plannedWipe(long freeBytes) throws Exception {
        registerFreeSpace(freeBytes);
        AtomicBoolean stop = new AtomicBoolean(false);
        List<String> details = new ArrayList<>();
        try {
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
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, blocks * 2, blocks, blocks);
    }
}
