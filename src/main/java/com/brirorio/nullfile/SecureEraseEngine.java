/*
 * Overwrites chosen documents with a WipeAlgorithm's passes and then truncates, renames and
 * deletes them, and separately fills free storage with throwaway wipe files, one pass at a time,
 * so that freed blocks get overwritten. Both operations run the passes in order and check a shared
 * AtomicBoolean before each buffer and pass, aborting with EraseCancelledException. They report
 * clamped percentages through an optional ProgressListener. Free-space wiping writes through a
 * FreeSpaceWipeStore picked per run: plain files when a root override is set or below Android Q,
 * and MediaStore Downloads rows otherwise. Work totals use saturating long arithmetic so that huge
 * sizes cannot wrap.
 */
package com.brirorio.nullfile;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instances keep no per-run state apart from the random generator; each wipe call builds its own
 * store, totals and result.
 */
final class SecureEraseEngine {
    /**
     * One MiB, used as the stream buffer size and as the largest chunk per write, so progress is
     * emitted at most once per MiB.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    /**
     * Caps each generated file. A 1.2 GiB pass target becomes files of 512, 512 and about 200 MiB.
     */
    private static final long TEMP_FILE_LIMIT = 512L * 1024L * 1024L;
    /**
     * Smallest free-space target a run accepts. calculateReserve also never leaves less than this
     * amount to write when more is available.
     */
    private static final long MIN_OPERATION_BYTES = 8L * 1024L * 1024L;
    /**
     * Lower and upper bounds applied to the 5% reserve when at least 256 MiB is free.
     */
    private static final long MIN_RESERVE_BYTES = 64L * 1024L * 1024L;
    private static final long MAX_RESERVE_BYTES = 512L * 1024L * 1024L;
    /**
     * Marks generated files. Both stores delete only names starting with this prefix, so other
     * files in the wipe folder survive.
     */
    private static final String TEMP_FILE_PREFIX = "nullfile_wipe_";
    private static final String PUBLIC_WIPE_FOLDER_NAME = "NullFileWipe";
    /**
     * Trailing slash included because this exact string is both the RELATIVE_PATH inserted into
     * MediaStore and the value the cleanup query compares with "=".
     */
    private static final String PUBLIC_WIPE_RELATIVE_PATH =
            Environment.DIRECTORY_DOWNLOADS + "/" + PUBLIC_WIPE_FOLDER_NAME + "/";
    private static final String PUBLIC_WIPE_DISPLAY_PATH =
            Environment.DIRECTORY_DOWNLOADS + "/" + PUBLIC_WIPE_FOLDER_NAME;

    private final Context context;
    private final ContentResolver resolver;
    /**
     * One generator shared by every pass and chunk; each Pass.fill receives it.
     */
    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * When non-null, replaces shared storage as the root and forces the plain-file store, even on
     * Q and later.
     */
    private final File storageRootOverride;
    /**
     * A positive value caps the free-space target; the public constructors pass -1, meaning no
     * cap.
     */
    private final long maxWipeBytesForTests;

    /**
     * Called on the thread running the wipe, once per chunk and at phase changes, with percent
     * already clamped to 0..100.
     */
    interface ProgressListener {
        void onProgress(int percent, String title, String detail);
    }

    SecureEraseEngine(Context context) {
        this(context, null, -1L);
    }

    SecureEraseEngine(Context context, long maxWipeBytes) {
        this(context, null, maxWipeBytes);
    }

    /**
     * Keeps the application context rather than the caller's, and resolves the ContentResolver
     * once for all queries, opens and deletes.
     */
    SecureEraseEngine(Context context, File storageRootOverride, long maxWipeBytesForTests) {
        this.context = context.getApplicationContext();
        this.resolver = this.context.getContentResolver();
        this.storageRootOverride = storageRootOverride;
        this.maxWipeBytesForTests = maxWipeBytesForTests;
    }

    /**
     * Measures the same root free-space wiping uses when no override is set, creating the override
     * directory first if it is given.
     */
    String getStorageSummary() {
        File root = getStorageRoot();
        StatFs statFs = new StatFs(root.getAbsolutePath());
        return context.getString(R.string.storage_summary,
                formatBytes(statFs.getAvailableBytes()),
                formatBytes(statFs.getTotalBytes()));
    }

    /**
     * Returns one entry per URI in input order; each entry costs a provider query, plus a
     * descriptor open when the size column is missing.
     */
    List<FileMetadata> describeUris(List<Uri> uris) {
        List<FileMetadata> metadata = new ArrayList<>();
        for (Uri uri : uris) {
            metadata.add(describeUri(uri));
        }
        return metadata;
    }

    void wipeFreeSpace(
            WipeAlgorithm algorithm,
            AtomicBoolean stopRequested,
            ProgressListener listener
    ) throws IOException, EraseCancelledException {
        // Leftover prefixed files from an earlier interrupted run are deleted before StatFs is
        // read, so they neither shrink the measured space nor linger.
        FreeSpaceWipeStore store = createFreeSpaceWipeStore();
        store.prepareFolder();
        store.deleteGeneratedFiles();

        try {
            File root = store.getStorageRoot();
            StatFs statFs = new StatFs(root.getAbsolutePath());
            // Free space is measured once, so every pass writes the same target even if other apps
            // change usage meanwhile.
            long initialAvailable = statFs.getAvailableBytes();
            // With 10 GiB available, the reserve is 5% = 512 MiB, within the 64..512 MiB bounds,
            // so the target is about 9.5 GiB.
            long reserve = calculateReserve(initialAvailable);
            long maxOperationBytes = Math.max(0L, initialAvailable - reserve);
            long targetBytes = maxWipeBytesForTests > 0
                    ? Math.min(maxOperationBytes, maxWipeBytesForTests)
                    : maxOperationBytes;

            // Also triggered when the reserve leaves under 8 MiB to write, for example when only 6
            // MiB is free and the reserve is zero.
            if (targetBytes < MIN_OPERATION_BYTES) {
                throw new IOException(context.getString(R.string.engine_low_space_error));
            }

            int totalPasses = algorithm.getPassCount();
            emit(listener, 0, context.getString(R.string.engine_free_title),
                    context.getString(R.string.engine_free_detail,
                            store.getDisplayPath(),
                            formatBytes(targetBytes),
                            formatBytes(reserve)));

            for (int passIndex = 0; passIndex < totalPasses; passIndex++) {
                throwIfCancelled(stopRequested);
                WipeAlgorithm.Pass pass = algorithm.getPasses().get(passIndex);
                // Re-run each pass so a folder removed meanwhile is recreated; the MediaStore
                // store skips the probe after its first success.
                store.prepareFolder();
                // Clearing the previous pass's files frees their space, so this pass rewrites the
                // same blocks with its own pattern.
                store.deleteGeneratedFiles();

                int passStartPercent = progressForPass(passIndex, 0, targetBytes, totalPasses);
                emit(listener, passStartPercent,
                        context.getString(R.string.engine_pass_title, passIndex + 1, totalPasses),
                        context.getString(R.string.engine_pass_start, pass.getLabel()));

                // Counts only completed files; it is handed on as previousPassWritten, so
                // per-chunk progress covers the whole pass and not just one file.
                long passWritten = 0L;
                int fileNumber = 0;
                while (passWritten < targetBytes) {
                    throwIfCancelled(stopRequested);
                    long fileTarget = Math.min(TEMP_FILE_LIMIT, targetBytes - passWritten);
                    // Pass index 1 and its fourth file give "nullfile_wipe_p1_3.bin"; names stay
                    // unique within a run.
                    String fileName = TEMP_FILE_PREFIX + "p" + passIndex + "_" + fileNumber + ".bin";

                    try {
                        long written = store.writeGeneratedFile(
                                fileName,
                                fileTarget,
                                pass,
                                passWritten,
                                targetBytes,
                                passIndex,
                                totalPasses,
                                stopRequested,
                                listener
                        );
                        passWritten += written;
                        fileNumber++;
                    } catch (IOException exception) {
                        // Running out of space after at least one file is complete ends the pass
                        // as if the target were reached. A full-disk error inside the first file,
                        // or any other error, is rethrown. The MediaStore store has already
                        // deleted the partial row, and the file store leaves its partial file for
                        // deleteGeneratedFiles.
                        if (isStorageFull(exception) && passWritten > 0L) {
                            emit(listener, progressForPass(passIndex, targetBytes, targetBytes, totalPasses),
                                    context.getString(R.string.engine_pass_title, passIndex + 1, totalPasses),
                                    context.getString(R.string.engine_storage_full));
                            break;
                        }
                        throw exception;
                    }
                }

                // Reported as full progress for this pass even when the loop ended early on full
                // storage.
                int passEndPercent = progressForPass(passIndex, targetBytes, targetBytes, totalPasses);
                emit(listener, passEndPercent,
                        context.getString(R.string.engine_pass_title, passIndex + 1, totalPasses),
                        context.getString(R.string.engine_temp_delete));
                // Frees the space at the end of every pass so the next pass can fill it again.
                store.deleteGeneratedFiles();
            }

            emit(listener, 100,
                    context.getString(R.string.engine_free_complete_title),
                    context.getString(R.string.engine_free_complete_detail));
        } finally {
            // Runs on completion, error and cancellation, so generated files are removed in every
            // case.
            store.deleteGeneratedFiles();
        }
    }

    /**
     * Each file's IOException or SecurityException is recorded in the result and the loop
     * continues; cancellation propagates to the caller.
     */
    WipeResult wipeFiles(
            List<Uri> uris,
            WipeAlgorithm algorithm,
            AtomicBoolean stopRequested,
            ProgressListener listener
    ) throws EraseCancelledException {
        WipeResult result = new WipeResult();
        // The total is computed up front from its own describeUri calls, so every file is queried
        // again inside the loop.
        long totalWork = calculateTotalFileWork(uris, algorithm);
        long completedWork = 0L;

        emit(listener, 0,
                context.getString(R.string.engine_files_title),
                context.getString(R.string.engine_files_ready, uris.size()));

        for (Uri uri : uris) {
            throwIfCancelled(stopRequested);
            FileMetadata metadata = describeUri(uri);
            long size = Math.max(0L, metadata.size);
            // Empty or unknown files still weigh one unit per pass, matching
            // calculateTotalFileWork; with 3 passes an empty file counts 3.
            long scaledSize = Math.max(1L, size);
            long fileWork = algorithm.getPassCount() * scaledSize;

            try {
                // An unknown size (-1) fails the file before any write, so nothing of unknown
                // length is touched.
                if (metadata.size < 0L) {
                    throw new IOException(context.getString(R.string.engine_file_failed_title));
                }
                // Each pass rewrites the full reported size from offset zero, and progress
                // advances by that size per pass.
                if (size > 0L) {
                    for (int passIndex = 0; passIndex < algorithm.getPassCount(); passIndex++) {
                        throwIfCancelled(stopRequested);
                        WipeAlgorithm.Pass pass = algorithm.getPasses().get(passIndex);
                        overwriteUri(
                                uri,
                                size,
                                pass,
                                completedWork,
                                totalWork,
                                listener,
                                metadata.name,
                                stopRequested
                        );
                        completedWork = safeAdd(completedWork, size);
                    }
                } else {
                    // An empty file skips writing but still goes through truncation, rename and
                    // deletion below.
                    completedWork = safeAdd(completedWork, fileWork);
                    emit(listener,
                            percentFromWork(completedWork, totalWork),
                            context.getString(R.string.engine_empty_file_title),
                            context.getString(R.string.engine_empty_file_detail, metadata.name));
                }

                // Truncation and renaming swallow their own failures, so among these last steps
                // only a refused deletion marks the file as failed.
                tryTruncateToZero(uri);
                // Deletion targets the URI returned by the rename, because a renamed document can
                // get a new URI.
                Uri operationalUri = tryRenameBeforeDeletion(uri);
                boolean deleted = deleteDocument(operationalUri);
                if (!deleted) {
                    throw new IOException(context.getString(R.string.engine_provider_delete_refused));
                }

                result.successCount++;
                emit(listener,
                        percentFromWork(completedWork, totalWork),
                        context.getString(R.string.engine_file_deleted_title),
                        context.getString(R.string.engine_file_deleted_detail, metadata.name));
            } catch (IOException | SecurityException exception) {
                // Adds the file's full weight even if some passes were already counted, so
                // progress still moves past the failed file.
                completedWork = safeAdd(completedWork, fileWork);
                result.failureCount++;
                // Each failure line is the display name, " : ", then the exception message or the
                // exception's class name.
                result.failures.add(metadata.name + " : " + cleanMessage(exception));
                emit(listener,
                        percentFromWork(completedWork, totalWork),
                        context.getString(R.string.engine_file_failed_title),
                        context.getString(R.string.engine_file_failed_detail, metadata.name));
            }
        }

        emit(listener, 100,
                context.getString(R.string.engine_files_complete_title),
                result.toSummary(context));
        return result;
    }

    /**
     * FileOutputStream creates or truncates targetFile. Both streams are closed after
     * writeWipeBytes has flushed and synced, and a full-disk error from close also reaches
     * wipeFreeSpace's catch.
     */
    private long writeTemporaryFile(
            File targetFile,
            long targetBytes,
            WipeAlgorithm.Pass pass,
            long previousPassWritten,
            long totalWorkBytes,
            int passIndex,
            int totalPasses,
            AtomicBoolean stopRequested,
            ProgressListener listener
    ) throws IOException, EraseCancelledException {
        try (FileOutputStream outputStream = new FileOutputStream(targetFile);
             BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream, BUFFER_SIZE)) {
            return writeWipeBytes(bufferedOutput, outputStream, targetBytes, pass, previousPassWritten,
                    totalWorkBytes, passIndex, totalPasses, stopRequested, listener);
        }
    }

    /**
     * Writes through the buffered stream but syncs the raw stream's descriptor. The flush must
     * come before the sync, or up to one buffer of bytes would miss the sync. Returns targetBytes
     * unless an exception stops it.
     */
    private long writeWipeBytes(
            BufferedOutputStream bufferedOutput,
            FileOutputStream outputStream,
            long targetBytes,
            WipeAlgorithm.Pass pass,
            long previousPassWritten,
            long totalWorkBytes,
            int passIndex,
            int totalPasses,
            AtomicBoolean stopRequested,
            ProgressListener listener
    ) throws IOException, EraseCancelledException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long writtenForFile = 0L;

        while (writtenForFile < targetBytes) {
            throwIfCancelled(stopRequested);
            // A 2.5 MiB target gives chunks of 1, 1 and 0.5 MiB; the cast is safe because the
            // value never exceeds the buffer length.
            int toWrite = (int) Math.min(buffer.length, targetBytes - writtenForFile);
            // Only the first toWrite bytes are refreshed, and only those are written.
            pass.fill(buffer, toWrite, secureRandom);
            bufferedOutput.write(buffer, 0, toWrite);
            writtenForFile += toWrite;

            // Prevents progress text from showing more than the pass target.
            long totalBytesWorkDone = Math.min(
                    totalWorkBytes,
                    previousPassWritten + writtenForFile
            );
            // Pass index 1 of 3, half written, gives (1 + 0.5) / 3 * 100 = 50%.
            int percent = progressForPass(passIndex, totalBytesWorkDone, totalWorkBytes, totalPasses);
            emit(listener, percent,
                    context.getString(R.string.engine_pass_title, passIndex + 1, totalPasses),
                    context.getString(R.string.engine_free_written,
                            formatBytes(totalBytesWorkDone),
                            formatBytes(totalWorkBytes)));
        }

        bufferedOutput.flush();
        // Forces the written bytes to the storage device before the file counts as written.
        outputStream.getFD().sync();
        return writtenForFile;
    }

    /**
     * Opens the document in "rw" mode and writes in place from offset zero, so the existing blocks
     * are overwritten rather than replaced by new ones.
     */
    private void overwriteUri(
            Uri uri,
            long size,
            WipeAlgorithm.Pass pass,
            long previousCompletedWork,
            long totalWorkBytes,
            ProgressListener listener,
            String fileName,
            AtomicBoolean stopRequested
    ) throws IOException, EraseCancelledException {
        byte[] buffer = new byte[BUFFER_SIZE];

        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "rw")) {
            if (descriptor == null) {
                // FileNotFoundException is an IOException, so wipeFiles records the file as
                // failed.
                throw new FileNotFoundException(context.getString(R.string.engine_file_failed_title));
            }

            try (FileOutputStream outputStream = new FileOutputStream(descriptor.getFileDescriptor());
                 FileChannel channel = outputStream.getChannel()) {
                // Explicit start at zero for every pass, since each pass opens a fresh descriptor
                // and must cover the same byte range.
                channel.position(0L);
                long written = 0L;

                while (written < size) {
                    throwIfCancelled(stopRequested);
                    int toWrite = (int) Math.min(buffer.length, size - written);
                    pass.fill(buffer, toWrite, secureRandom);
                    ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, toWrite);

                    // FileChannel.write may write fewer bytes than remain, so it repeats until the
                    // chunk is drained.
                    while (byteBuffer.hasRemaining()) {
                        channel.write(byteBuffer);
                    }

                    written += toWrite;
                    long completed = safeAdd(previousCompletedWork, written);
                    int percent = percentFromWork(completed, totalWorkBytes);
                    emit(listener, percent,
                            context.getString(R.string.engine_overwrite_title),
                            context.getString(R.string.engine_overwrite_detail,
                                    fileName,
                                    pass.getLabel(),
                                    formatBytes(written),
                                    formatBytes(size)));
                }

                try {
                    // Only shrinks a file that has grown beyond the overwritten size; a shorter or
                    // equal file is left unchanged.
                    channel.truncate(size);
                } catch (IOException ignored) {
                    // Truncation is best-effort.
                }
                // Forces both data and metadata out before the next pass reopens the file.
                channel.force(true);
            }
        }
    }

    /**
     * Drops the file length to zero after the overwrite passes, before rename and delete. A null
     * descriptor or any I/O or permission error is skipped.
     */
    private void tryTruncateToZero(Uri uri) {
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "rw")) {
            if (descriptor == null) {
                return;
            }

            try (FileOutputStream outputStream = new FileOutputStream(descriptor.getFileDescriptor());
                 FileChannel channel = outputStream.getChannel()) {
                channel.truncate(0L);
                channel.force(true);
            }
        } catch (IOException | SecurityException ignored) {
            // Deletion is still attempted.
        }
    }

    /**
     * Only document URIs are renamed; the new name comes from the current clock time. Any other
     * URI, a null result or a caught failure returns the original URI.
     */
    private Uri tryRenameBeforeDeletion(Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return uri;
        }

        try {
            Uri renamed = DocumentsContract.renameDocument(resolver, uri, "erased_" + System.currentTimeMillis() + ".tmp");
            return renamed != null ? renamed : uri;
        } catch (FileNotFoundException | SecurityException ignored) {
            return uri;
        }
    }

    /**
     * Tries in order: java.io delete for file: URIs, DocumentsContract deletion for document URIs,
     * then ContentResolver.delete. A file: URI never reaches the resolver, and a
     * FileNotFoundException or SecurityException from DocumentsContract returns false without the
     * resolver attempt.
     */
    private boolean deleteDocument(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            return new File(path).delete();
        }

        try {
            if (DocumentsContract.isDocumentUri(context, uri)
                    && DocumentsContract.deleteDocument(resolver, uri)) {
                return true;
            }
        } catch (FileNotFoundException | SecurityException exception) {
            return false;
        }

        try {
            return resolver.delete(uri, null, null) > 0;
        } catch (SecurityException exception) {
            return false;
        }
    }

    /**
     * Each file weighs max(1, size) times the pass count, with saturating math. Files of 10 and 0
     * bytes with 3 passes give 30 + 3 = 33. The result is at least 1, even for an empty list.
     */
    private long calculateTotalFileWork(List<Uri> uris, WipeAlgorithm algorithm) {
        long total = 0L;
        for (Uri uri : uris) {
            FileMetadata metadata = describeUri(uri);
            long size = Math.max(1L, metadata.size);
            total = safeAdd(total, safeMultiply(size, algorithm.getPassCount()));
        }
        return Math.max(1L, total);
    }

    private FileMetadata describeUri(Uri uri) {
        long size = -1L;
        // Used when the provider gives no display name or only a blank one.
        String name = context.getString(R.string.engine_generic_file);

        // A null projection asks for all columns; the columns used are read only if the provider
        // exposes them.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayNameIndex >= 0) {
                    String candidate = cursor.getString(displayNameIndex);
                    if (candidate != null && !candidate.trim().isEmpty()) {
                        name = candidate;
                    }
                }

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        } catch (SecurityException ignored) {
            // Fall back to the descriptor size below.
        }

        // Reached when the query failed, returned no row, or had a null or missing size column.
        if (size < 0L) {
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r")) {
                if (descriptor != null) {
                    size = descriptor.getStatSize();
                }
            } catch (IOException | SecurityException ignored) {
                // The size stays unknown.
            }
        }

        return new FileMetadata(uri, name, size);
    }

    /**
     * Chooses the store once per free-space run; the override takes priority over the API level
     * check.
     */
    private FreeSpaceWipeStore createFreeSpaceWipeStore() {
        if (storageRootOverride != null) {
            File pathRoot = getStorageRoot();
            // With an override, the wipe folder sits directly under the override root and its
            // absolute path is shown to the user.
            File wipeFolder = new File(pathRoot, PUBLIC_WIPE_FOLDER_NAME);
            return new FileFreeSpaceWipeStore(
                    pathRoot,
                    wipeFolder,
                    wipeFolder.getAbsolutePath()
            );
        }

        // From API 29 the wipe files are created as MediaStore Downloads rows instead of direct
        // file paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new MediaStoreFreeSpaceWipeStore();
        }

        File sharedRoot = getSharedStorageRoot();
        // Below API 29 the folder is built from the Downloads directory on the shared root,
        // matching the path shown to the user.
        File publicDownloads = new File(sharedRoot, Environment.DIRECTORY_DOWNLOADS);
        File wipeFolder = new File(publicDownloads, PUBLIC_WIPE_FOLDER_NAME);
        return new FileFreeSpaceWipeStore(
                sharedRoot,
                wipeFolder,
                PUBLIC_WIPE_DISPLAY_PATH
        );
    }

    /**
     * The result of mkdirs is ignored, so a root that cannot be created fails later at StatFs or
     * file creation.
     */
    private File getStorageRoot() {
        if (storageRootOverride != null) {
            if (!storageRootOverride.exists()) {
                storageRootOverride.mkdirs();
            }
            return storageRootOverride;
        }

        return getSharedStorageRoot();
    }

    /**
     * Falls back from shared external storage to app-specific external storage, then to internal
     * files, so a root is always returned.
     */
    private File getSharedStorageRoot() {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * Inserts a Downloads row, opens it for writing and streams the pass bytes into it. On any
     * failure, including cancellation, the row is deleted so no partial file survives. A
     * SecurityException is rethrown as an IOException so that wipeFreeSpace treats it like other
     * write errors.
     */
    private long writeMediaStoreTemporaryFile(
            String fileName,
            long targetBytes,
            WipeAlgorithm.Pass pass,
            long previousPassWritten,
            long totalWorkBytes,
            int passIndex,
            int totalPasses,
            AtomicBoolean stopRequested,
            ProgressListener listener
    ) throws IOException, EraseCancelledException {
        // Stays null if the insert throws, and deleteQuietly ignores null.
        Uri fileUri = null;

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            values.put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream");
            values.put(MediaStore.Downloads.RELATIVE_PATH, PUBLIC_WIPE_RELATIVE_PATH);

            fileUri = resolver.insert(downloadsCollection(), values);
            if (fileUri == null) {
                throw new IOException(context.getString(R.string.engine_prepare_temp_error));
            }

            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(fileUri, "w")) {
                if (descriptor == null) {
                    throw new FileNotFoundException(context.getString(R.string.engine_prepare_temp_error));
                }

                try (FileOutputStream outputStream = new FileOutputStream(descriptor.getFileDescriptor());
                     BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream, BUFFER_SIZE)) {
                    return writeWipeBytes(bufferedOutput, outputStream, targetBytes, pass, previousPassWritten,
                            totalWorkBytes, passIndex, totalPasses, stopRequested, listener);
                }
            }
        } catch (SecurityException exception) {
            deleteQuietly(fileUri);
            throw new IOException(context.getString(R.string.engine_prepare_temp_error), exception);
        } catch (IOException | EraseCancelledException exception) {
            deleteQuietly(fileUri);
            throw exception;
        }
    }

    /**
     * Inserts a probe row at the wipe relative path so that a failing insert surfaces as an
     * IOException before any data is written; prepareFolder deletes the row immediately
     * afterwards.
     */
    private Uri createMediaStorePlaceholder() throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.DISPLAY_NAME, "nullfile_wipe_folder_probe.tmp");
        values.put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream");
        values.put(MediaStore.Downloads.RELATIVE_PATH, PUBLIC_WIPE_RELATIVE_PATH);

        try {
            Uri uri = resolver.insert(downloadsCollection(), values);
            if (uri == null) {
                throw new IOException(context.getString(R.string.engine_prepare_temp_error));
            }
            return uri;
        } catch (SecurityException exception) {
            throw new IOException(context.getString(R.string.engine_prepare_temp_error), exception);
        }
    }

    private void deleteGeneratedMediaStoreFiles() throws IOException {
        String[] projection = new String[] { MediaStore.Downloads._ID };
        // Matches rows at exactly the wipe relative path whose names start with the temp prefix,
        // so the probe row and unrelated downloads are not selected.
        String selection = MediaStore.Downloads.RELATIVE_PATH + "=? AND "
                + MediaStore.Downloads.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = new String[] {
                PUBLIC_WIPE_RELATIVE_PATH,
                TEMP_FILE_PREFIX + "%"
        };

        try (Cursor cursor = resolver.query(downloadsCollection(), projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return;
            }

            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
            while (cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(downloadsCollection(), cursor.getLong(idIndex));
                // Results of the individual deletes are ignored; anything left over is retried by
                // the next cleanup call.
                resolver.delete(uri, null, null);
            }
        } catch (SecurityException exception) {
            throw new IOException(context.getString(R.string.engine_prepare_temp_error), exception);
        }
    }

    private Uri downloadsCollection() {
        // Every insert, query and delete uses the primary external volume's Downloads collection.
        return MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }

    /**
     * Cleanup only; a null URI or a permission refusal is ignored so that the original error can
     * propagate.
     */
    private void deleteQuietly(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            resolver.delete(uri, null, null);
        } catch (SecurityException ignored) {
            // Best-effort cleanup.
        }
    }

    /**
     * Call prepareFolder before writing; deleteGeneratedFiles removes only prefixed files, and
     * writeGeneratedFile returns the bytes written for one file.
     */
    private interface FreeSpaceWipeStore {
        File getStorageRoot();

        String getDisplayPath();

        void prepareFolder() throws IOException;

        void deleteGeneratedFiles() throws IOException;

        long writeGeneratedFile(
                String fileName,
                long targetBytes,
                WipeAlgorithm.Pass pass,
                long previousPassWritten,
                long totalWorkBytes,
                int passIndex,
                int totalPasses,
                AtomicBoolean stopRequested,
                ProgressListener listener
        ) throws IOException, EraseCancelledException;
    }

    /**
     * Backs wipe files with java.io files in a fixed folder; storageRoot is used only for StatFs.
     */
    private final class FileFreeSpaceWipeStore implements FreeSpaceWipeStore {
        private final File storageRoot;
        private final File wipeFolder;
        private final String displayPath;

        FileFreeSpaceWipeStore(File storageRoot, File wipeFolder, String displayPath) {
            this.storageRoot = storageRoot;
            this.wipeFolder = wipeFolder;
            this.displayPath = displayPath;
        }

        @Override
        public File getStorageRoot() {
            return storageRoot;
        }

        @Override
        public String getDisplayPath() {
            return displayPath;
        }

        @Override
        public void prepareFolder() throws IOException {
            // mkdirs returns false when the folder already exists, so the isDirectory check
            // accepts an existing folder.
            if (wipeFolder.mkdirs() || wipeFolder.isDirectory()) {
                return;
            }
            throw new IOException(context.getString(R.string.engine_temp_folder_error));
        }

        @Override
        public void deleteGeneratedFiles() {
            // listFiles returns null when the folder is missing or unreadable, and that case is
            // treated as nothing to delete.
            File[] files = wipeFolder.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.getName().startsWith(TEMP_FILE_PREFIX)) {
                    deleteRecursively(file);
                }
            }
        }

        @Override
        public long writeGeneratedFile(
                String fileName,
                long targetBytes,
                WipeAlgorithm.Pass pass,
                long previousPassWritten,
                long totalWorkBytes,
                int passIndex,
                int totalPasses,
                AtomicBoolean stopRequested,
                ProgressListener listener
        ) throws IOException, EraseCancelledException {
            return writeTemporaryFile(
                    new File(wipeFolder, fileName),
                    targetBytes,
                    pass,
                    previousPassWritten,
                    totalWorkBytes,
                    passIndex,
                    totalPasses,
                    stopRequested,
                    listener
            );
        }
    }

    /**
     * Folder preparation runs at most once per instance, and wipeFreeSpace builds a new instance
     * for each run.
     */
    private final class MediaStoreFreeSpaceWipeStore implements FreeSpaceWipeStore {
        private boolean folderPrepared;

        @Override
        public File getStorageRoot() {
            // Free space is measured at the shared root, while the data goes through MediaStore
            // into its Downloads folder.
            return getSharedStorageRoot();
        }

        @Override
        public String getDisplayPath() {
            return PUBLIC_WIPE_DISPLAY_PATH;
        }

        @Override
        public void prepareFolder() throws IOException {
            if (folderPrepared) {
                return;
            }
            Uri probe = createMediaStorePlaceholder();
            deleteQuietly(probe);
            // Set only after the probe insert succeeds, so a failed probe is retried on the next
            // prepareFolder call.
            folderPrepared = true;
        }

        @Override
        public void deleteGeneratedFiles() throws IOException {
            deleteGeneratedMediaStoreFiles();
        }

        @Override
        public long writeGeneratedFile(
                String fileName,
                long targetBytes,
                WipeAlgorithm.Pass pass,
                long previousPassWritten,
                long totalWorkBytes,
                int passIndex,
                int totalPasses,
                AtomicBoolean stopRequested,
                ProgressListener listener
        ) throws IOException, EraseCancelledException {
            return writeMediaStoreTemporaryFile(
                    fileName,
                    targetBytes,
                    pass,
                    previousPassWritten,
                    totalWorkBytes,
                    passIndex,
                    totalPasses,
                    stopRequested,
                    listener
            );
        }
    }

    /**
     * At most 8 MiB free gives 0. Below 256 MiB the reserve is max(16 MiB, a quarter). With 20 MiB
     * free, max(16, 5) = 16 MiB is cut to 20 - 8 = 12, leaving exactly 8 MiB to write. With 2 GiB
     * free, 5% gives about 102 MiB.
     */
    private static long calculateReserve(long initialAvailable) {
        if (initialAvailable <= MIN_OPERATION_BYTES) {
            return 0L;
        }

        long reserve = Math.min(MAX_RESERVE_BYTES, Math.max(MIN_RESERVE_BYTES, initialAvailable / 20L));
        if (initialAvailable < 256L * 1024L * 1024L) {
            reserve = Math.max(16L * 1024L * 1024L, initialAvailable / 4L);
        }
        // Caps the reserve so at least MIN_OPERATION_BYTES remain to write whenever more than that
        // is free.
        return Math.min(reserve, Math.max(0L, initialAvailable - MIN_OPERATION_BYTES));
    }

    /**
     * Adds the fraction done in this pass to the pass index, then scales by the pass count. A zero
     * total counts the pass as finished, and the result is floored and clamped.
     */
    private static int progressForPass(int passIndex, long done, long total, int totalPasses) {
        if (totalPasses <= 0) {
            return 0;
        }
        double fileProgress = total > 0L ? Math.min(1.0d, done / (double) total) : 1.0d;
        double global = (passIndex + fileProgress) / totalPasses * 100.0d;
        return clampPercent((int) Math.floor(global));
    }

    /**
     * Floors the percentage: 10 of 33 units gives 30. A non-positive total reports 0.
     */
    private static int percentFromWork(long done, long total) {
        if (total <= 0L) {
            return 0;
        }
        return clampPercent((int) Math.floor(done / (double) total * 100.0d));
    }

    private static int clampPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * A null listener is allowed, and percent is clamped again here for every caller.
     */
    private static void emit(ProgressListener listener, int percent, String title, String detail) {
        if (listener != null) {
            listener.onProgress(clampPercent(percent), title, detail);
        }
    }

    /**
     * A null flag means the run can never be cancelled.
     */
    private static void throwIfCancelled(AtomicBoolean stopRequested) throws EraseCancelledException {
        if (stopRequested != null && stopRequested.get()) {
            throw new EraseCancelledException();
        }
    }

    /**
     * Walks the whole cause chain, because wrapped exceptions carry the platform message in a
     * cause. It lowercases each message and checks it for four substrings.
     */
    private static boolean isStorageFull(IOException exception) {
        Throwable cursor = exception;
        while (cursor != null) {
            String message = cursor.getMessage();
            if (message != null) {
                String normalized = message.toLowerCase(Locale.US);
                if (normalized.contains("enospc")
                        || normalized.contains("no space")
                        || normalized.contains("space left")
                        || normalized.contains("espace")) {
                    return true;
                }
            }
            cursor = cursor.getCause();
        }
        return false;
    }

    /**
     * Children are deleted first because a directory must be empty before it can be deleted. Only
     * the top-level delete result is returned.
     */
    private static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }

        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }

        return file.delete();
    }

    /**
     * Saturates at Long.MAX_VALUE for non-negative values; a non-positive multiplier yields 0.
     */
    private static long safeMultiply(long value, int multiplier) {
        if (multiplier <= 0) {
            return 0L;
        }
        if (value > Long.MAX_VALUE / multiplier) {
            return Long.MAX_VALUE;
        }
        return value * multiplier;
    }

    /**
     * Saturates rather than wrapping: Long.MAX_VALUE - 5 plus 10 gives Long.MAX_VALUE.
     */
    private static long safeAdd(long a, long b) {
        if (Long.MAX_VALUE - a < b) {
            return Long.MAX_VALUE;
        }
        return a + b;
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank.
     */
    private static String cleanMessage(Exception exception) {
        String message = exception.getMessage();
        if (message == null || message.trim().isEmpty()) {
            return exception.getClass().getSimpleName();
        }
        return message;
    }

    /**
     * Below 1024 the raw count is shown with " o". Otherwise the value is divided by 1024 until it
     * drops under 1024 or reaches TB: 1536 gives "1.5 KB", and 5 GiB gives "5.0 GB".
     */
    static String formatBytes(long bytes) {
        if (bytes < 1024L) {
            return bytes + " o";
        }

        String[] units = new String[] { "KB", "MB", "GB", "TB" };
        double value = bytes;
        int unitIndex = -1;
        do {
            value /= 1024.0d;
            unitIndex++;
        } while (value >= 1024.0d && unitIndex < units.length - 1);
        return String.format(Locale.US, "%.1f %s", value, units[unitIndex]);
    }

    /**
     * Filled in by wipeFiles, which adds one failures entry each time it raises failureCount.
     */
    static final class WipeResult {
        int successCount;
        int failureCount;
        final List<String> failures = new ArrayList<>();

        String toSummary(Context context) {
            if (failureCount == 0) {
                return context.getString(R.string.engine_summary_success, successCount);
            }
            return context.getString(R.string.engine_summary_mixed, successCount, failureCount);
        }
    }

    static final class FileMetadata {
        final Uri uri;
        final String name;
        /**
         * -1 when neither the provider query nor the descriptor gave a size.
         */
        final long size;

        FileMetadata(Uri uri, String name, long size) {
            this.uri = uri;
            this.name = name;
            this.size = size;
        }
    }

    /**
     * Checked exception raised only by throwIfCancelled; the finally block in wipeFreeSpace still
     * removes generated files when it is thrown.
     */
    static final class EraseCancelledException extends Exception {
    }
}
