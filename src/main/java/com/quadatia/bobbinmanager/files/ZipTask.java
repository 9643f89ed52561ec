/*
 * Writes the given files and directory trees into one zip archive on a background thread. The
 * first parameter is the target and every later one a source; entry names are paths relative to
 * getAncestor(1) of the first source. Progress is bytes written over the caller-supplied
 * totalSize, and the outcome reaches ZipListener.onResult from onPostExecute, or from onCancelled
 * with canceled true.
 */
package com.quadatia.bobbinmanager.files;

import android.os.AsyncTask;

import com.quadatia.bobbinmanager.filesystem.StorageFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTask extends AsyncTask<StorageFile, Float, Boolean> {

	byte[] buffer = new byte[10*1024];
	ZipListener listener;
	private StorageFile baseDir;
	private long bytesDone;
	private long totalSize;

	public interface ZipListener{
		public void onProgress(float progress);
		public void onResult(boolean successfull, boolean canceled);
	}

	public ZipTask(long totalSize, ZipListener listener){
		super();
		this.totalSize = totalSize;
		this.listener = listener;
	}

	private void addToZip(StorageFile file, ZipOutputStream zip) throws IOException{
		// Only regular files get entries; directories are just recursed into, so empty ones are
		// left out of the archive.
		if(!file.isDirectory()){
			// With baseDir "/sdcard" and file "/sdcard/docs/a.txt" the entry name is
			// "/docs/a.txt", leading slash included.
			String name = FileUtils.relativePath(baseDir.getPath(), file.getPath());

			ZipEntry entry = new ZipEntry(name);
			zip.putNextEntry(entry);

			try (BufferedInputStream input = new BufferedInputStream(file.openInputStream())) {
				int len;
				// Cancellation is checked after each chunk, so a cancelled task stops mid-file;
				// the input stream still closes through try-with-resources.
				do {
					len = input.read(buffer);
					if(len==-1){
						zip.closeEntry();
						return;
					}

					zip.write(buffer, 0, len);
					bytesDone += len;
					publishProgress((float)bytesDone/(float)totalSize);
				} while(!isCancelled());
			}
		}
		else if(file.isDirectory()){
			StorageFile[] children = file.listChildren();
			for(int i=0; i < children.length; i++){
				addToZip(children[i], zip);
				if(isCancelled())
					break;
			}
		}

	}

	@Override
	protected Boolean doInBackground(StorageFile... params) {
		StorageFile targetFile = params[0];
		// Needs at least two parameters; the base directory is set by the first source alone.
		baseDir = params[1].getAncestor(1);

		// openOutputStream gives null when the target can't be opened for writing.
		OutputStream output = targetFile.openOutputStream();
		if (output == null)
			return false;

		try (ZipOutputStream zipStream = new ZipOutputStream(
					new BufferedOutputStream(output, 2048))) {

			for(int i=1; i < params.length; i++)
			{
				addToZip(params[i], zipStream);

				// Cancelling between sources ends with false; the zip stream is still closed on
				// return.
				if(isCancelled())
				{
					return false;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Runs on the UI thread after doInBackground(Params...).
	 */
	@Override
	protected void onPostExecute(Boolean result){
		listener.onResult(result, isCancelled());
	}

	/**
	 * Runs on the UI thread after publishProgress(Progress...) is invoked.
	 */
	@Override
	protected void onProgressUpdate(Float... values){
		listener.onProgress(values[0]);
	}

	/**
	 * Runs on the UI thread after cancel(boolean) is invoked.
	 */
	@Override
	protected void onCancelled(Boolean result){
		listener.onResult(result, true);
	}
}
