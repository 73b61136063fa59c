/*
 * Runs the main screen of a secure erase tool, where the user picks a mode (wiping free space or
 * erasing chosen files) and a wipe algorithm, then starts a job that the SecureEraseEngine runs on
 * one background thread. Each start goes through a confirmation dialog, then runJob, which resets
 * the shared cancel flag and progress throttle, disables the controls, and submits the task.
 * Engine progress comes back through a throttled listener and is posted to the main thread, and
 * every job outcome posts one final block that restores the idle controls. Chosen file URIs build
 * up across picker results and are copied before a job uses them.
 */
package com.brirorio.nullfile;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity {
    /**
     * The two request codes only need to differ so the picker result and the permission result can
     * be told apart in their callbacks.
     */
    private static final int REQUEST_PICK_FILES = 7001;
    private static final int REQUEST_LEGACY_STORAGE_PERMISSION = 7002;

    /**
     * Background results are posted through this handler because the views may only be touched on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the main thread (cancel button, onDestroy) and the worker through the engine;
     * runJob resets it to false before each job starts.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * Holds no duplicates and keeps pick order, because onActivityResult rebuilds it from a
     * LinkedHashSet; a running job works on a copy, not on this list.
     */
    private final ArrayList<Uri> selectedUris = new ArrayList<>();

    private SecureEraseEngine eraseEngine;
    /**
     * Single-thread executor, so jobs never overlap on the worker side and run in submission
     * order.
     */
    private ExecutorService executorService;
    private List<WipeAlgorithm> algorithms;

    private Spinner algorithmSpinner;
    private TextView algorithmDescription;
    private TextView storageText;
    private TextView progressLabel;
    private TextView progressPercent;
    private TextView statusText;
    private TextView selectedFilesText;
    private TextView brandLink;
    private View freePanel;
    private View filesPanel;
    private LinearProgressIndicator progressIndicator;
    private MaterialButton infoButton;
    private MaterialButton freeModeButton;
    private MaterialButton filesModeButton;
    private MaterialButton wipeFreeButton;
    private MaterialButton pickFilesButton;
    private MaterialButton eraseFilesButton;
    private MaterialButton cancelButton;
    private MaterialButtonToggleGroup modeToggle;

    /**
     * Read and written only on the main thread; runJob uses it to drop a second start while one
     * job is active.
     */
    private boolean operationRunning;
    /**
     * Written by the worker inside the progress listener and reset by runJob on the main thread,
     * hence volatile; -1 makes sure the first report of a job is always posted.
     */
    private volatile long lastProgressUpdateAt;
    private volatile int lastProgressValue = -1;
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the delegate applies the night mode while the activity is
        // created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        getWindow().setStatusBarColor(getColor(R.color.void_deep));
        getWindow().setNavigationBarColor(getColor(R.color.void_deep));
        setContentView(R.layout.activity_main);
        // Must run after setContentView, since the root view has to exist before the insets
        // listener can be attached to it.
        applySystemBarPadding(findViewById(R.id.rootLayout));

        // Order matters: the engine must exist before refreshStorageSummary and
        // updateSelectedFiles, and the views must be bound before the ads manager takes its
        // container and the algorithm and progress setup touch them.
        eraseEngine = new SecureEraseEngine(this);
        executorService = Executors.newSingleThreadExecutor();
        bindViews();
        adsManager = new AdsManager(this, findViewById(R.id.adViewContainer));
        adsManager.initialize();
        setupAlgorithms();
        setupActions();
        refreshStorageSummary();
        updateSelectedFiles();
        updateProgress(0, getString(R.string.progress_ready), getString(R.string.progress_ready_detail));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Free space can change while the app is in the background, so the summary is recomputed
        // each time the screen returns.
        refreshStorageSummary();
    }

    @Override
    protected void onDestroy() {
        // Raising the flag lets an engine loop that checks it stop, and shutdownNow interrupts the
        // worker thread so no queued job runs later.
        cancelRequested.set(true);
        executorService.shutdownNow();
        adsManager.destroy();
        super.onDestroy();
    }

    private void bindViews() {
        algorithmSpinner = findViewById(R.id.algorithmSpinner);
        algorithmDescription = findViewById(R.id.algorithmDescription);
        storageText = findViewById(R.id.storageText);
        progressLabel = findViewById(R.id.progressLabel);
        progressPercent = findViewById(R.id.progressPercent);
        statusText = findViewById(R.id.statusText);
        selectedFilesText = findViewById(R.id.selectedFilesText);
        brandLink = findViewById(R.id.brandLink);
        freePanel = findViewById(R.id.freePanel);
        filesPanel = findViewById(R.id.filesPanel);
        progressIndicator = findViewById(R.id.progressIndicator);
        infoButton = findViewById(R.id.infoButton);
        freeModeButton = findViewById(R.id.freeModeButton);
        filesModeButton = findViewById(R.id.filesModeButton);
        wipeFreeButton = findViewById(R.id.wipeFreeButton);
        pickFilesButton = findViewById(R.id.pickFilesButton);
        eraseFilesButton = findViewById(R.id.eraseFilesButton);
        cancelButton = findViewById(R.id.cancelButton);
        modeToggle = findViewById(R.id.modeToggle);
        // The maximum of 100 matches the 0..100 clamp in updateProgress, so the value shown as a
        // percentage maps directly to the bar.
        progressIndicator.setMax(100);
    }

    private void applySystemBarPadding(View rootLayout) {
        // The layout's own padding is captured once, so each inset dispatch adds the bar sizes to
        // the base value instead of piling up; with a top padding of 16 and a 24 pixel status bar
        // the top stays 40 after any number of dispatches.
        int leftPadding = rootLayout.getPaddingLeft();
        int topPadding = rootLayout.getPaddingTop();
        int rightPadding = rootLayout.getPaddingRight();
        int bottomPadding = rootLayout.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    leftPadding + bars.left,
                    topPadding + bars.top,
                    rightPadding + bars.right,
                    bottomPadding + bars.bottom
            );
            // Insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    private void setupAlgorithms() {
        algorithms = WipeAlgorithm.defaults(this);
        ArrayAdapter<WipeAlgorithm> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, algorithms);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        algorithmSpinner.setAdapter(adapter);
        // Index 2 is the default selection, which requires WipeAlgorithm.defaults to return at
        // least three entries; with fewer, setSelection and get(2) would fail.
        algorithmSpinner.setSelection(2);
        algorithmDescription.setText(algorithms.get(2).getDescription());

        algorithmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into algorithms because the adapter is backed by
                // that same list.
                algorithmDescription.setText(algorithms.get(position).getDescription());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                algorithmDescription.setText("");
            }
        });
    }

    private void setupActions() {
        wipeFreeButton.setOnClickListener(view -> confirmFreeSpaceWipe());
        pickFilesButton.setOnClickListener(view -> openFilePicker());
        eraseFilesButton.setOnClickListener(view -> confirmFileErase());
        infoButton.setOnClickListener(view -> showInfoDialog());
        brandLink.setOnClickListener(view -> openBrandSite());
        modeToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The toggle group reports buttons being unchecked as well as checked, and ignoring
            // the unchecked events makes each switch act once; any checked id other than the files
            // button shows the free-space panel.
            if (!isChecked) {
                return;
            }
            if (checkedId == R.id.filesModeButton) {
                showFilesMode();
            } else {
                showFreeMode();
            }
        });
        cancelButton.setOnClickListener(view -> {
            // Cancelling only raises the flag and keeps the current bar value; the final cancelled
            // state is shown later by runJob when the engine throws its cancellation exception.
            cancelRequested.set(true);
            updateProgress(progressIndicator.getProgress(), getString(R.string.cancel_requested_title), getString(R.string.cancel_requested_detail));
        });
    }

    private void confirmFreeSpaceWipe() {
        // On API 28 and below without write permission, the request is made and nothing else
        // happens; if it is granted, onRequestPermissionsResult calls this method again and the
        // dialog then appears.
        if (needsLegacyStoragePermission()) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_LEGACY_STORAGE_PERMISSION
            );
            return;
        }

        // The free-space wipe only starts from the ads manager's callback after the dialog's start
        // button, while the file erase starts directly from its dialog.
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.dialog_free_title)
                .setMessage(R.string.dialog_free_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_start, (dialog, which) ->
                        adsManager.showInterstitialThen(this::startFreeSpaceWipe))
                .show();
    }

    private void confirmFileErase() {
        // Repeats the empty check even though the erase button is disabled when nothing is
        // selected.
        if (selectedUris.isEmpty()) {
            Toast.makeText(this, R.string.toast_select_files, Toast.LENGTH_SHORT).show();
            return;
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.dialog_files_title)
                .setMessage(R.string.dialog_files_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_erase, (dialog, which) -> startFileErase())
                .show();
    }

    private void startFreeSpaceWipe() {
        pulse();
        // The spinner is read here on the main thread, and only the chosen algorithm object is
        // handed to the worker lambda.
        WipeAlgorithm algorithm = selectedAlgorithm();
        runJob(() -> {
            eraseEngine.wipeFreeSpace(algorithm, cancelRequested, createProgressListener());
            return getString(R.string.free_done);
        }, null);
    }

    private boolean needsLegacyStoragePermission() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void startFileErase() {
        pulse();
        WipeAlgorithm algorithm = selectedAlgorithm();
        // Snapshot of the selection, so later picks or the clear in the success callback do not
        // change the list the worker is going through.
        ArrayList<Uri> filesToWipe = new ArrayList<>(selectedUris);
        runJob(() -> {
            SecureEraseEngine.WipeResult result = eraseEngine.wipeFiles(
                    filesToWipe,
                    algorithm,
                    cancelRequested,
                    createProgressListener()
            );
            // The summary lists at most three failures and then a count of the rest; with five
            // failures it shows three lines and a line for the remaining two.
            StringBuilder summary = new StringBuilder(result.toSummary(this));
            if (!result.failures.isEmpty()) {
                int shown = Math.min(3, result.failures.size());
                for (int i = 0; i < shown; i++) {
                    summary.append("\n- ").append(result.failures.get(i));
                }
                if (result.failures.size() > shown) {
                    summary.append("\n- ").append(getString(R.string.failures_more, result.failures.size() - shown));
                }
            }
            return summary.toString();
        }, () -> {
            selectedUris.clear();
            updateSelectedFiles();
        });
    }

    private void runJob(Callable<String> task, Runnable onSuccess) {
        // A start while a job is active is silently dropped; the start buttons are also disabled
        // while one runs.
        if (operationRunning) {
            return;
        }

        // Cancel and throttle state from an earlier job is cleared before submitting, so a
        // leftover cancel cannot stop the new job at once and its first progress report gets
        // through.
        cancelRequested.set(false);
        lastProgressUpdateAt = 0L;
        lastProgressValue = -1;
        setOperationRunning(true);
        updateProgress(0, getString(R.string.prepare_title), getString(R.string.prepare_detail));

        // Each of the three outcomes posts one main-thread block that clears operationRunning and
        // refreshes storage, so the screen always returns to idle.
        executorService.execute(() -> {
            try {
                String summary = task.call();
                mainHandler.post(() -> {
                    // The success callback runs before the done text is set, so the file list is
                    // already cleared when the summary appears.
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    updateProgress(100, getString(R.string.done_title), summary);
                    setOperationRunning(false);
                    refreshStorageSummary();
                    pulse();
                });
            } catch (SecureEraseEngine.EraseCancelledException cancelled) {
                mainHandler.post(() -> {
                    updateProgress(progressIndicator.getProgress(), getString(R.string.cancelled_title), getString(R.string.cancelled_detail));
                    setOperationRunning(false);
                    refreshStorageSummary();
                });
            } catch (Exception error) {
                mainHandler.post(() -> {
                    // A null exception message falls back to the exception's simple class name, so
                    // the status line is never left blank.
                    updateProgress(progressIndicator.getProgress(), getString(R.string.error_title), error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage());
                    setOperationRunning(false);
                    refreshStorageSummary();
                });
            }
        });
    }

    private SecureEraseEngine.ProgressListener createProgressListener() {
        // Runs on the worker thread and posts only when the percentage changes, 350 ms have passed
        // since the last post, or the job reaches 100; repeated reports of 42 within 350 ms are
        // dropped after the first, and one at 400 ms posts again to refresh the title and detail.
        return (progress, title, detail) -> {
            long now = SystemClock.uptimeMillis();
            boolean shouldPost = progress != lastProgressValue
                    || now - lastProgressUpdateAt >= 350L
                    || progress >= 100;
            if (!shouldPost) {
                return;
            }
            lastProgressValue = progress;
            lastProgressUpdateAt = now;
            mainHandler.post(() -> updateProgress(progress, title, detail));
        };
    }

    private void openFilePicker() {
        // Asks the document picker for any type with multiple selection allowed, together with
        // read, write and persistable grant flags.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            // Opened through a chooser; a missing picker raises ActivityNotFoundException, which
            // becomes a toast instead of a crash.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser_title)), REQUEST_PICK_FILES);
        } catch (ActivityNotFoundException error) {
            Toast.makeText(this, R.string.toast_no_file_manager, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_FILES || resultCode != RESULT_OK || data == null) {
            return;
        }

        // New picks are added to the existing selection, with duplicates dropped and order kept; a
        // selection of [a, b] plus a pick of [b, c] gives [a, b, c].
        LinkedHashSet<Uri> nextSelection = new LinkedHashSet<>(selectedUris);
        // A multi-select result arrives as ClipData and a single pick as getData, so both forms
        // are handled.
        if (data.getClipData() != null) {
            for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                Uri uri = data.getClipData().getItemAt(index).getUri();
                takePersistablePermission(data, uri);
                nextSelection.add(uri);
            }
        } else if (data.getData() != null) {
            Uri uri = data.getData();
            takePersistablePermission(data, uri);
            nextSelection.add(uri);
        }

        selectedUris.clear();
        selectedUris.addAll(nextSelection);
        updateSelectedFiles();
        // The count shown is the whole merged selection, not only the files just picked.
        updateProgress(0, getString(R.string.files_selected_title), getString(R.string.files_selected_detail, selectedUris.size()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LEGACY_STORAGE_PERMISSION) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, is treated like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            confirmFreeSpaceWipe();
        } else {
            Toast.makeText(this, R.string.toast_storage_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void takePersistablePermission(Intent data, Uri uri) {
        // Only the grants the result intent actually carries are persisted, and read and write are
        // taken in separate calls.
        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            if ((takeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if ((takeFlags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } catch (SecurityException ignored) {
            // Failing to persist the grant is ignored.
        }
    }

    private void updateSelectedFiles() {
        // The erase button state is updated first, so it is correct even on the early return for
        // an empty selection.
        updateEraseButtonState();
        if (selectedUris.isEmpty()) {
            selectedFilesText.setText(R.string.files_empty);
            return;
        }

        List<SecureEraseEngine.FileMetadata> metadata = eraseEngine.describeUris(selectedUris);
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.files_count, metadata.size()));
        long totalBytes = 0L;
        for (SecureEraseEngine.FileMetadata item : metadata) {
            // Negative sizes are clamped to zero, so they cannot lower the total; sizes of 100, -1
            // and 50 bytes give 150.
            totalBytes += Math.max(0L, item.size);
        }
        builder.append(" - ").append(SecureEraseEngine.formatBytes(totalBytes));

        // Up to five files are named, followed by a line counting the rest.
        int shown = Math.min(5, metadata.size());
        for (int i = 0; i < shown; i++) {
            SecureEraseEngine.FileMetadata item = metadata.get(i);
            builder.append("\n- ").append(item.name).append(" (").append(SecureEraseEngine.formatBytes(Math.max(0L, item.size))).append(")");
        }
        if (metadata.size() > shown) {
            builder.append("\n- ").append(getString(R.string.files_more, metadata.size() - shown));
        }
        selectedFilesText.setText(builder.toString());
    }

    private void updateProgress(int progress, String title, String detail) {
        // Clamps to 0..100 for both the bar and the label; 120 shows as 100% and -5 as 0%.
        int safeProgress = Math.max(0, Math.min(100, progress));
        progressIndicator.setProgressCompat(safeProgress, true);
        progressPercent.setText(safeProgress + "%");
        progressLabel.setText(title);
        statusText.setText(detail);
    }

    private void setOperationRunning(boolean running) {
        operationRunning = running;
        wipeFreeButton.setEnabled(!running);
        pickFilesButton.setEnabled(!running);
        algorithmSpinner.setEnabled(!running);
        freeModeButton.setEnabled(!running);
        filesModeButton.setEnabled(!running);
        infoButton.setEnabled(!running);
        // The cancel button is usable and visible only while a job runs; INVISIBLE rather than
        // GONE keeps its space in the layout.
        cancelButton.setEnabled(running);
        cancelButton.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
        // The erase button depends on both the running flag and the selection, so it is recomputed
        // here and not set from running alone.
        updateEraseButtonState();
    }

    private void updateEraseButtonState() {
        boolean canErase = !operationRunning && !selectedUris.isEmpty();
        eraseFilesButton.setEnabled(canErase);
        // Besides being disabled, the erase button is dimmed to 48% opacity whenever erasing is
        // not possible.
        eraseFilesButton.setAlpha(canErase ? 1.0f : 0.48f);
    }

    private void refreshStorageSummary() {
        try {
            // Any RuntimeException from the engine leaves a fixed unavailable message instead of
            // crashing onCreate or onResume.
            storageText.setText(eraseEngine.getStorageSummary());
        } catch (RuntimeException error) {
            storageText.setText(R.string.storage_unavailable);
        }
    }

    private void openBrandSite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.brand_url)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException error) {
            Toast.makeText(this, R.string.toast_no_file_manager, Toast.LENGTH_LONG).show();
        }
    }

    private void showInfoDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.info_title)
                .setMessage(R.string.info_message)
                .setPositiveButton(R.string.close, null);
        // The privacy options button is added only when the ads manager reports that it is
        // required.
        if (adsManager.isPrivacyOptionsRequired()) {
            dialogBuilder.setNeutralButton(R.string.privacy_options, (dialog, which) -> adsManager.showPrivacyOptions());
        }
        dialogBuilder.show();
    }

    private void showFreeMode() {
        freePanel.setVisibility(View.VISIBLE);
        filesPanel.setVisibility(View.GONE);
    }

    private void showFilesMode() {
        freePanel.setVisibility(View.GONE);
        filesPanel.setVisibility(View.VISIBLE);
    }

    private WipeAlgorithm selectedAlgorithm() {
        Object selected = algorithmSpinner.getSelectedItem();
        // Falls back to the first algorithm when the spinner has no WipeAlgorithm selected.
        if (selected instanceof WipeAlgorithm) {
            return (WipeAlgorithm) selected;
        }
        return algorithms.get(0);
    }

    private void pulse() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // API 26 and above use a 35 ms one-shot VibrationEffect at default amplitude, while older
        // versions use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(35);
        }
    }
}
