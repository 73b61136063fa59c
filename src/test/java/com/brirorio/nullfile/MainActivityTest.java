package com.brirorio.nullfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.DownloadsProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int MIB_BLOCKS = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
    /** "name size byte" of each temp file the wipe deleted, its byte "mixed" where they differ. */
    private static final List<String> deletedTempFiles = new ArrayList<>();

    private final File wipeFolder = new File(Environment.getExternalStorageDirectory(), "Download/NullFileWipe");
    private MainActivity activity;

    /** The host's MediaStore, noting what each temp file held when the engine deletes it. */
    public static final class RecordingDownloadsProvider extends DownloadsProvider {
        private final Map<Uri, File> files = new HashMap<>();

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            Uri row = super.insert(uri, values);
            files.put(row, new File(new File(Environment.getExternalStorageDirectory(),
                    values.getAsString(MediaStore.Downloads.RELATIVE_PATH)),
                    values.getAsString(MediaStore.Downloads.DISPLAY_NAME)));
            return row;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            File file = files.get(uri);
            if (file != null && file.getName().endsWith(".bin")) {
                try {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    boolean same = true;
                    for (byte value : bytes) {
                        same &= value == bytes[0];
                    }
                    deletedTempFiles.add(file.getName() + " " + bytes.length + " " + (same ? String.format("%02x", bytes[0]) : "mixed"));
                } catch (IOException error) {
                    throw new IllegalStateException(error);
                }
            }
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Before
    public void launch() {
        deletedTempFiles.clear();
        Robolectric.setupContentProvider(RecordingDownloadsProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void startShowsTheMainScreen() {
        Spinner spinner = activity.findViewById(R.id.algorithmSpinner);
        assertEquals(10, spinner.getCount());
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.algo_random_description), text(R.id.algorithmDescription));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.freePanel).getVisibility());
        assertEquals("0%", text(R.id.progressPercent));
        assertEquals(activity.getString(R.string.progress_ready), text(R.id.progressLabel));
        assertEquals(activity.getString(R.string.progress_ready_detail), text(R.id.statusText));
        assertEquals(activity.getString(R.string.files_empty), text(R.id.selectedFilesText));
        assertTrue(text(R.id.storageText).startsWith("Free: "));

        FrameLayout banner = activity.findViewById(R.id.adViewContainer);
        waitFor(() -> banner.getChildCount() > 0);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void wipeFreeSpaceWritesEachPassThenDeletesItsFiles() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 * MIB_BLOCKS, 10 * MIB_BLOCKS, 10 * MIB_BLOCKS);
        chooseAlgorithm(4); // DoD: zeros, ones, random

        startFreeSpaceWipe();
        waitFor(() -> text(R.id.progressLabel).equals(activity.getString(R.string.done_title)));

        assertEquals("100%", text(R.id.progressPercent));
        assertEquals(activity.getString(R.string.free_done), text(R.id.statusText));
        assertEquals(Arrays.asList(
                "nullfile_wipe_p0_0.bin 8388608 00",
                "nullfile_wipe_p1_0.bin 8388608 ff",
                "nullfile_wipe_p2_0.bin 8388608 mixed"), deletedTempFiles);
        assertEquals(0, wipeFolder.list().length);
    }

    @Test
    public void wipeFreeSpaceWithTooLittleSpaceEndsInAnError() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 * MIB_BLOCKS, 4 * MIB_BLOCKS, 4 * MIB_BLOCKS);

        startFreeSpaceWipe();
        waitFor(() -> text(R.id.progressLabel).equals(activity.getString(R.string.error_title)));

        assertEquals(activity.getString(R.string.engine_low_space_error), text(R.id.statusText));
        assertEquals(0, wipeFolder.list().length);
        assertTrue(activity.findViewById(R.id.wipeFreeButton).isEnabled());
    }

    @Test
    public void cancelStopsARunningWipe() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 * MIB_BLOCKS, 10 * MIB_BLOCKS, 10 * MIB_BLOCKS);
        chooseAlgorithm(9); // Gutmann-inspired: 35 passes, far longer than the click below takes

        startFreeSpaceWipe();
        View cancelButton = activity.findViewById(R.id.cancelButton);
        assertEquals(View.VISIBLE, cancelButton.getVisibility());
        cancelButton.performClick();
        assertEquals(activity.getString(R.string.cancel_requested_title), text(R.id.progressLabel));
        waitFor(() -> text(R.id.progressLabel).equals(activity.getString(R.string.cancelled_title)));

        assertEquals(activity.getString(R.string.cancelled_detail), text(R.id.statusText));
        assertEquals(0, wipeFolder.list().length);
        assertTrue(activity.findViewById(R.id.wipeFreeButton).isEnabled());
        assertFalse(cancelButton.isEnabled());
        assertEquals(View.INVISIBLE, cancelButton.getVisibility());
    }

    private void chooseAlgorithm(int position) {
        Spinner spinner = activity.findViewById(R.id.algorithmSpinner);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startFreeSpaceWipe() {
        activity.findViewById(R.id.wipeFreeButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_free_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException error) {
                throw new AssertionError(error);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
