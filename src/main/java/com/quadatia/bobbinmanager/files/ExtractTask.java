/*
 * Unpacks a zip archive into a target directory on a background thread and reports progress as a
 * fraction of the total uncompressed size. runExtract takes the archive from the first argument
 * and the destination path from the second. extract sums the entry sizes, then writes each entry
 * in archive order, creating parent folders as needed. Any exception, including an entry that
 * resolves outside the target, ends the run with false, and cancellation is checked after each
 * buffer and each entry.
 */
package com.quadatia.bobbinmanager.files;

import android.os.AsyncTask;
import android.util.Log;

import com.quadatia.bobbinmanager.filesystem.StorageFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExtractTask extends AsyncTask<StorageFile, Float, Boolean>
{

    ExtractListener listener;
    /**
     * A 10 KiB copy buffer reused for every entry; entries are written one at a time, so it is
     * never in use twice at once.
     */
    byte[] buffer = new byte[10 * 1024];
    private long totalBytes;
    private long extractedBytes;

    public ExtractTask(ExtractListener resultListener)
    {
        listener = resultListener;
    }

    private long totalSize(ZipFile zipFile)
    {
        long total = 0;
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); )
        {
            ZipEntry entry = e.nextElement();
            // Directory entries carry no data, so only file sizes count toward the progress total.
            if (!entry.isDirectory()) total += entry.getSize();
        }
        return total;
    }

    private void ensureDir(File path)
    {
        if (!path.exists())
        {
            Log.i("ExtractFileTask", "Creating dir " + path.getName());
            // The RuntimeException is caught in extract, which logs it and returns false.
            if (!path.mkdirs()) throw new RuntimeException("Can not create dir " + path);
        }
    }

    private void extractEntry(ZipFile zipFile, ZipEntry entry, String targetDir) throws IOException
    {
        // Reject entries that would end up outside the target directory
        if (!new File(targetDir, entry.getName()).getCanonicalPath()
                .startsWith(new File(targetDir).getCanonicalPath() + File.separator))
            throw new IOException("Zip entry outside target dir: " + entry.getName());
        // E.g. with targetDir /sdcard/out, an entry named ../x resolves to /sdcard/x and the check
        // above throws; the trailing separator also rejects a sibling such as /sdcard/outside.
        if (entry.isDirectory())
        {
            ensureDir(new File(targetDir, entry.getName()));
        }
        else
        {
            File targeFile = new File(targetDir, entry.getName());
            if (!targeFile.getParentFile().exists()) ensureDir(targeFile.getParentFile());
            Log.i("ExtractFileTask", "Extracting: " + entry);
            // Output is closed first so buffered bytes reach the file even when reading failed,
            // and the input is closed also when the output can't be opened.
            try (BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                 BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(targeFile)))
            {
                int n;
                // read returns -1 at the end of the entry, which ends the loop; e.g. 5,120 of
                // 20,480 total bytes publishes 0.25.
                while ((n = is.read(buffer)) > 0)
                {
                    os.write(buffer, 0, n);
                    extractedBytes += n;
                    publishProgress((float) extractedBytes / totalBytes);
                    // After this break, extract sees isCancelled and returns false without reading
                    // further entries.
                    if (isCancelled()) break;
                }
            }
        }

    }

    protected Boolean runExtract(StorageFile... files)
    {
        // When files[0] has a backing node, nothing is extracted and the result is false;
        // otherwise files[0] must be a java.io.File at runtime for the cast to succeed.
        return files[0].getBackingNode() != null ? false : extract((File) files[0], files[1].getPath());
    }

    protected void notifyResult(Boolean result)
    {
        listener.onFinished(result, isCancelled());
    }

    protected void notifyProgress(Float... progress)
    {
        listener.onProgress(progress[0]);
    }

    public boolean extract(File zipFileName, String targetDir)
    {
        // An archive with no entries leaves ok true.
        boolean ok = true;

        try (ZipFile zipFile = new ZipFile(zipFileName))
        {
            totalBytes = totalSize(zipFile);
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); )
            {
                ZipEntry entry = e.nextElement();
                extractEntry(zipFile, entry, targetDir);
                if (isCancelled())
                {
                    ok = false;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("ExtractFileTask", "Error while extracting file " + zipFileName, e);
            ok = false;
        }

        return ok;
    }

    protected void notifyCancelled(Boolean result)
    {
        listener.onFinished(result, true);
    }

    @Override
    protected Boolean doInBackground(StorageFile... files)
    {
        return runExtract(files);
    }

    @Override
    protected void onCancelled(Boolean result)
    {
        notifyCancelled(result);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        notifyResult(result);
    }

    @Override
    protected void onProgressUpdate(Float... progress)
    {
        notifyProgress(progress);
    }

    public interface ExtractListener
    {
        void onFinished(boolean result, boolean cancelled);

        void onProgress(float progress);
    }
}
