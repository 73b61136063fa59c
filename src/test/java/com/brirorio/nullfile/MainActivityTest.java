/*
 * Drives the app's main screen end to end under Robolectric. Each test starts from the launcher
 * intent, clicks views, answers pickers and confirmation dialogs, then checks the resulting texts,
 * visibilities and files. Wipes finish on their own schedule, so waitFor repeatedly sleeps and
 * drains the main looper until the progress label reaches a final title. A recording MediaStore
 * provider is installed before each launch. It stores what every temp ".bin" file held at its
 * deletion in a static list, which the free-space tests compare with the chosen algorithm's
 * passes. ShadowStatFs stats registered per test decide how much free space a wipe sees.
 */
package com.brirorio.nullfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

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
    /**
     * Number of StatFs blocks in one MiB, so stats can be registered in MiB; for example 10 *
     * MIB_BLOCKS reports 10 MiB.
     */
    private static final int MIB_BLOCKS = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
    /** "name size byte" of each temp file the wipe deleted, its byte "mixed" where they differ, "empty" if none. */
    private static final List<String> deletedTempFiles = new ArrayList<>();

    /**
     * The folder the free-space wipe fills under external storage; the tests expect it empty
     * afterwards, whether the wipe ended in success, error or cancellation.
     */
    private final File wipeFolder = new File(Environment.getExternalStorageDirectory(), "Download/NullFileWipe");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The host's MediaStore, noting what each temp file held when the engine deletes it. */
    public static final class RecordingDownloadsProvider extends DownloadsProvider {
        /**
         * Maps each row inserted here to its file on disk, built from the row's relative path and
         * display name, so delete can find and read it; rows inserted elsewhere have no entry.
         */
        private final Map<Uri, File> files = new HashMap<>();

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // The parent inserts first, so the row Uri it returns is the key that delete later
            // receives.
            Uri row = super.insert(uri, values);
            files.put(row, new File(new File(Environment.getExternalStorageDirectory(),
                    values.getAsString(MediaStore.Downloads.RELATIVE_PATH)),
                    values.getAsString(MediaStore.Downloads.DISPLAY_NAME)));
            return row;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            File file = files.get(uri);
            // Unknown rows and files not ending in ".bin" pass straight to the parent unrecorded.
            if (file != null && file.getName().endsWith(".bin")) {
                try {
                    // The bytes are read before the parent delete is called, so the record
                    // reflects the file's content at the moment of deletion.
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    // The pattern starts as the first byte in two-digit hex. A file of all 0xFF
                    // bytes ends as "ff", while any byte unlike the first turns it to "mixed". It
                    // stays "mixed" after that, since matching bytes keep the current value.
                    String pattern = bytes.length == 0 ? "empty" : String.format("%02x", bytes[0]);
                    for (byte value : bytes) {
                        pattern = value == bytes[0] ? pattern : "mixed";
                    }
                    // An entry reads like "nullfile_wipe_p1_0.bin 8388608 ff": name, length in
                    // bytes, pattern.
                    deletedTempFiles.add(file.getName() + " " + bytes.length + " " + pattern);
                } catch (IOException error) {
                    // Rethrown unchecked because delete's signature allows no IOException, so a
                    // read failure surfaces instead of leaving a silent gap in the record.
                    throw new IllegalStateException(error);
                }
            }
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Before
    public void launch() {
        deletedTempFiles.clear();
        // Registered under the MediaStore authority before the activity is built, so every insert
        // and delete a wipe makes through that authority reaches the recording provider.
        Robolectric.setupContentProvider(RecordingDownloadsProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // Taking the intent from the package manager means the test also relies on MainActivity
        // being the package's launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        FrameLayout banner = activity.findViewById(R.id.adViewContainer);
        // Waiting for the banner's first child means every test begins with the ad view in place,
        // which the banner checks below rely on.
        waitFor(() -> banner.getChildCount() > 0);
    }

    @Test
    public void launcherOpensTheMainScreen() {
        Spinner spinner = activity.findViewById(R.id.algorithmSpinner);
        // Ten entries, matching WipeAlgorithmTest; position 2 is "Random (1 pass)" there, so
        // random is preselected and its description shows.
        assertEquals(10, spinner.getCount());
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.algo_random_description), text(R.id.algorithmDescription));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.freePanel).getVisibility());
        assertEquals("0%", text(R.id.progressPercent));
        assertEquals(activity.getString(R.string.progress_ready), text(R.id.progressLabel));
        assertEquals(activity.getString(R.string.progress_ready_detail), text(R.id.statusText));
        assertEquals(activity.getString(R.string.files_empty), text(R.id.selectedFilesText));
        // Only the prefix is checked, since the amount shown depends on the storage stats in
        // effect.
        assertTrue(text(R.id.storageText).startsWith("Free: "));

        FrameLayout banner = activity.findViewById(R.id.adViewContainer);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void bannerIsRemovedWhenTheScreenCloses() {
        FrameLayout banner = activity.findViewById(R.id.adViewContainer);
        // Runs the lifecycle through destroy; afterwards the container must hold no child.
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void modeToggleShowsOnePanelAtATime() {
        activity.findViewById(R.id.filesModeButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.freePanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filesPanel).getVisibility());

        activity.findViewById(R.id.freeModeButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.freePanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.filesPanel).getVisibility());
    }

    @Test
    public void pickedFilesJoinTheSelectionOnce() throws IOException {
        activity.findViewById(R.id.filesModeButton).performClick();
        activity.findViewById(R.id.pickFilesButton).performClick();
        // The pick button starts a chooser whose EXTRA_INTENT carries the actual document request,
        // so the test unwraps it to check the action and multi-select.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Six 1 KB files arrive as ClipData, then file "1" arrives again as plain data. This
        // checks that both result shapes are read and that a repeated Uri is not added twice.
        ClipData several = ClipData.newRawUri(null, Uri.fromFile(file("1", 1024)));
        for (int i = 2; i <= 6; i++) {
            several.addItem(new ClipData.Item(Uri.fromFile(file(String.valueOf(i), 1024))));
        }
        Intent answer = new Intent();
        answer.setClipData(several);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("1", 1024))));

        // Six files of 1024 bytes total 6.0 KB. Five names are listed and the sixth is folded into
        // "and 1 more". Each shows as "File", the name a file Uri gets, as SecureEraseEngineTest
        // also expects.
        assertEquals("6 file(s) - 6.0 KB\n- File (1.0 KB)\n- File (1.0 KB)\n- File (1.0 KB)\n- File (1.0 KB)"
                + "\n- File (1.0 KB)\n- and 1 more", text(R.id.selectedFilesText));
        assertEquals(activity.getString(R.string.files_selected_title), text(R.id.progressLabel));
        assertEquals(activity.getString(R.string.files_selected_detail, 6), text(R.id.statusText));
    }

    @Test
    public void eraseFilesOverwritesAndDeletesThemThenReportsFailures() throws IOException {
        activity.findViewById(R.id.filesModeButton).performClick();
        // With nothing selected, erase only shows a toast and no dialog.
        activity.findViewById(R.id.eraseFilesButton).performClick();
        assertEquals(activity.getString(R.string.toast_select_files), ShadowToast.getTextOfLatestToast());

        File secret = file("secret", 3000);
        File folder = new File(activity.getCacheDir(), "folder");
        assertTrue(new File(folder, "inside").mkdirs()); // a folder has no file size: it is neither overwritten nor deleted
        pick(secret, folder);
        activity.findViewById(R.id.eraseFilesButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_files_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.progressLabel).equals(activity.getString(R.string.done_title)));

        assertFalse(secret.exists());
        assertTrue(folder.exists());
        // One success (the secret file) and one failure (the folder), so the mixed summary names
        // the failure by its display name "File". The selection is emptied afterwards.
        assertEquals(activity.getString(R.string.engine_summary_mixed, 1, 1) + "\n- File : "
                + activity.getString(R.string.engine_file_failed_title), text(R.id.statusText));
        assertEquals(activity.getString(R.string.files_empty), text(R.id.selectedFilesText));
    }

    @Test
    public void infoShowsThePrivacyOptionsTheConsentAsksFor() {
        activity.findViewById(R.id.infoButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.info_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The privacy options entry sits on the dialog's neutral button.
        android.widget.Button privacy = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.privacy_options), privacy.getText().toString());

        privacy.performClick();
        // Drains posted work so that any dialog change or toast caused by the click has happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void brandLinkOpensTheSiteOrSaysNothingCan() {
        activity.findViewById(R.id.brandLink).performClick();
        // The first click goes through under Robolectric's default, which records any started
        // intent without resolving it.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.brand_url)), view.getData());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity handles, so the second click takes the toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.brandLink).performClick();
        assertEquals(activity.getString(R.string.toast_no_file_manager), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wipeFreeSpaceRunsTheChosenAlgorithmPassByPassThenDeletesItsFiles() {
        // 64 MiB total with 10 MiB free and available. SecureEraseEngineTest shows that 10 MiB
        // plans an 8.0 MB write with 2.0 MB kept back, which is why each temp file below holds
        // 8388608 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 * MIB_BLOCKS, 10 * MIB_BLOCKS, 10 * MIB_BLOCKS);
        chooseAlgorithm(4); // DoD: zeros, ones, random
        assertEquals(activity.getString(R.string.algo_dod_description), text(R.id.algorithmDescription));

        startFreeSpaceWipe();
        waitFor(() -> text(R.id.progressLabel).equals(activity.getString(R.string.done_title)));

        assertEquals("100%", text(R.id.progressPercent));
        assertEquals(activity.getString(R.string.free_done), text(R.id.statusText));
        // One temp file per pass, in pass order: p0 all zeros, p1 all 0xFF, and p2 random, hence
        // "mixed".
        assertEquals(Arrays.asList(
                "nullfile_wipe_p0_0.bin 8388608 00",
                "nullfile_wipe_p1_0.bin 8388608 ff",
                "nullfile_wipe_p2_0.bin 8388608 mixed"), deletedTempFiles);
        assertEquals(0, wipeFolder.list().length);
    }

    @Test
    public void wipeFreeSpaceWithTooLittleSpaceEndsInAnError() {
        // With only 4 MiB free the run must end in the low-space error, leave no temp file and
        // re-enable the start button.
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
        // Clicked right after the start while passes remain; the label shows the cancel-requested
        // title straight from the click, and only later the cancelled title.
        cancelButton.performClick();
        assertEquals(activity.getString(R.string.cancel_requested_title), text(R.id.progressLabel));
        waitFor(() -> text(R.id.progressLabel).equals(activity.getString(R.string.cancelled_title)));

        assertEquals(activity.getString(R.string.cancelled_detail), text(R.id.statusText));
        assertEquals(0, wipeFolder.list().length);
        assertTrue(activity.findViewById(R.id.wipeFreeButton).isEnabled());
        assertFalse(cancelButton.isEnabled());
        // After cancellation the cancel button is both disabled and invisible.
        assertEquals(View.INVISIBLE, cancelButton.getVisibility());
    }

    /**
     * Writes size zero bytes into the cache dir, replacing any file of that name; a size of 0
     * gives an empty file.
     */
    private File file(String name, int size) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Needs at least one file, since the first one seeds the ClipData. All files are delivered as
     * one multi-select result to the request the click started.
     */
    private void pick(File... files) {
        activity.findViewById(R.id.pickFilesButton).performClick();
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent answer = new Intent();
        answer.setClipData(picked);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    private void chooseAlgorithm(int position) {
        Spinner spinner = activity.findViewById(R.id.algorithmSpinner);
        spinner.setSelection(position);
        // Idling lets the spinner's selection callback run, so the description and chosen
        // algorithm update before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startFreeSpaceWipe() {
        activity.findViewById(R.id.wipeFreeButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_free_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled once after confirming, so the running state, such as the visible cancel button, is
        // on screen before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) {
        // At most 3000 rounds of 10 ms, about 30 seconds. Each round idles the main looper so
        // results posted by the running wipe reach the views.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException error) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(error);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the failure message carries the progress label and status text, showing where
        // the run stopped.
        assertTrue(text(R.id.progressLabel) + " | " + text(R.id.statusText), condition.getAsBoolean());
    }

    private String text(int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
