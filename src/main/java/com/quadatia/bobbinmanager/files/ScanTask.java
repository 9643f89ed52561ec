/*
 * Walks files and directories recursively on a background thread. It sums file sizes and counts
 * files and subdirectories into one FileStats, which is published after every file.
 */
package com.quadatia.bobbinmanager.files;

import android.os.AsyncTask;

import com.quadatia.bobbinmanager.filesystem.StorageFile;

public class ScanTask extends AsyncTask<StorageFile, FileStats, FileStats>
{
    ScanListener listener;

    public ScanTask(ScanListener resultListener)
    {
        listener = resultListener;
    }

    private void scanEntry(StorageFile file, FileStats stats)
    {
        // E.g. scanning directory A, which holds file f and subdirectory B with file g, gives
        // fileCount 2 and dirCount 1, because only directories met as children are counted, not
        // the roots.
        if (!file.isDirectory())
        {
            long size = file.length();
            stats.fileCount += 1;
            stats.totalSize += size;
            publishProgress(stats);
        }
        else
        {
            StorageFile[] files = file.listChildren();
            // A null child list is treated as empty; cancellation is checked before each child, so
            // a cancelled scan unwinds without visiting more children.
            if (files != null) for (StorageFile child : files)
            {
                if (isCancelled()) return;
                if (child.isDirectory()) ++stats.dirCount;
                scanEntry(child, stats);
            }
        }
    }

    protected FileStats scanAll(StorageFile... files)
    {
        FileStats stats = new FileStats();
        for (StorageFile file : files)
            scanEntry(file, stats);
        return stats;
    }

    protected void notifyDone(FileStats result)
    {
        listener.onResult(result, isCancelled());
    }

    protected void notifyProgress(FileStats... stats)
    {
        listener.onProgress(stats[0]);
    }

    @Override
    protected FileStats doInBackground(StorageFile... files)
    {
        return scanAll(files);
    }

    @Override
    protected void onPostExecute(FileStats result)
    {
        notifyDone(result);
    }

    @Override
    protected void onProgressUpdate(FileStats... stats)
    {
        notifyProgress(stats);
    }

    public interface ScanListener
    {
        void onResult(FileStats result, boolean cancelled);

        void onProgress(FileStats fileStats);
    }
}
