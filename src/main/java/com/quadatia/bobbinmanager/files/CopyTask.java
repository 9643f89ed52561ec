/*
 * Copies a set of files to a target on a background thread, reporting byte-level progress and a
 * final TransferProgress to a CopyTaskListener on the UI thread. copyAll first totals the sizes of
 * the non-directory inputs. It then copies each one relative to the source path, updating one
 * shared TransferProgress from the copy callback. A failed copy cancels the task, so the listener
 * sees it as cancelled; directory inputs are skipped entirely.
 */
package com.quadatia.bobbinmanager.files;

import android.os.AsyncTask;

import com.quadatia.bobbinmanager.filesystem.StorageFile;

public class CopyTask extends AsyncTask<StorageFile, TransferProgress, TransferProgress>
{
    CopyTaskListener listener;
    private final StorageFile source;
    private final StorageFile target;
    private long copiedBytes;
    private long startTime;

    public CopyTask(CopyTaskListener resultListener, StorageFile source, StorageFile target)
    {
        listener = resultListener;
        this.source = source;
        this.target = target;
    }

    private void copyEntry(StorageFile file, final TransferProgress progress)
    {
        if (!file.isDirectory())
        {
            String relativePath = FileUtils.relativePath(this.source.getPath(), file.getPath());

            // A false return from copyToPath calls cancel(true), which also stops the loop in
            // copyAll and makes the result arrive through onCancelled with cancelled set to true.
            if (!FileUtils.copyToPath(file, this.target, relativePath, new StorageFile.CopyListener()
            {
                @Override
                public void onProgress(long bytes)
                {
                    copiedBytes += bytes;
                    progress.fraction = (float) copiedBytes / progress.totalBytes;
                    progress.elapsedMillis = System.currentTimeMillis() - startTime;
                    // Math.max keeps a zero-millisecond start from dividing by zero; e.g.
                    // 5,000,000 bytes in 2,000 ms gives 2,500,000 bytes per second.
                    progress.bytesPerSecond = copiedBytes * 1000 / Math.max(1, progress.elapsedMillis);
                    // The same progress object is published every time, so the listener receives
                    // the instance the worker keeps updating.
                    publishProgress(progress);
                }

                @Override
                public boolean isCancelled()
                {
                    return CopyTask.this.isCancelled();
                }
            })) this.cancel(true);
        }
    }

    protected TransferProgress copyAll(StorageFile... files)
    {
        TransferProgress progress = new TransferProgress();
        startTime = System.currentTimeMillis();

        for (StorageFile file : files)
            if (!file.isDirectory()) progress.totalBytes += file.length();
        for (StorageFile file : files)
        {
            copyEntry(file, progress);
            if (isCancelled()) break;
        }
        // Directories are skipped
        return progress;
    }

    protected void notifyDone(TransferProgress result)
    {
        listener.onResult(result, isCancelled());
    }

    protected void notifyProgress(TransferProgress... progress)
    {
        // Progress updates go to onProgress; the final outcome goes to onResult.
        listener.onProgress(progress[0]);
    }

    protected void notifyCancelled(TransferProgress result)
    {
        listener.onResult(result, true);
    }

    @Override
    protected TransferProgress doInBackground(StorageFile... files)
    {
        return copyAll(files);
    }

    @Override
    protected void onCancelled(TransferProgress result)
    {
        notifyCancelled(result);
    }

    @Override
    protected void onPostExecute(TransferProgress result)
    {
        notifyDone(result);
    }

    @Override
    protected void onProgressUpdate(TransferProgress... progress)
    {
        notifyProgress(progress);
    }

    public interface CopyTaskListener
    {
        void onResult(TransferProgress result, boolean cancelled);

        void onProgress(TransferProgress progress);
    }
}
