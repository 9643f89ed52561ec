/*
 * Static helpers for the file browser: walking a path down from a root, splitting and relativising
 * path strings, opening a file with an external app or an extract dialog, running extraction
 * behind a progress dialog, and recursive flatten, delete, copy, move and name-conflict checks
 * over StorageFile trees. Path strings are "/"-separated and taken to start with one separator
 * character, which splitPath drops. Extraction runs through ExtractTask, whose listener updates
 * the shared ProgressDialog and reports back through OperationListener.
 */
package com.quadatia.bobbinmanager.files;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.quadatia.bobbinmanager.R;
import com.quadatia.bobbinmanager.dialog.ProgressDialog;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.util.SnackBarHelper;
import com.rey.material.widget.SnackBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileUtils {
	public final static byte[] BUFFER = new byte[4 * 1024 * 1024];

	public interface OperationListener{
		public void onComplete();
	}

	/**
	 * Walks one path component at a time from root and stops at the first one with no child,
	 * returning the deepest match, so "/usb/a/missing/b" against a root holding a yields root/a. A
	 * "usb" component is ignored only in first position.
	 */
	public static StorageFile resolve(StorageFile root, String path) {
		StorageFile file = root;
		boolean first = true;
		for(String component: splitPath(path)) {
			if(first && "usb".equals(component)) {
				// the leading "usb" component is skipped
			}else {
				StorageFile child = file.getChild(component);
				if(child != null)
					file = child;
				else return file;
			}
			first = false;
		}
		return file;
	}

	public static String formatSize(Context context, long size){
		return Formatter.formatFileSize(context, size);
	}

	public static String stripExtension(String file){
		// Keeps everything before the last dot, so "a.b.txt" gives "a.b"; the name must contain a
		// dot.
		return file.substring(0, file.lastIndexOf("."));
	}

	public static String relativePath(String parentName, String childName){
		String relPath="";
		String[] childParts = childName.split("/");
		String[] parentParts = parentName.split("/");
		int pos=0;

		// Skips the leading segments both paths share, then prefixes each remaining child segment
		// with "/": parent "/sdcard/docs" and child "/sdcard/docs/x/a.txt" give "/x/a.txt".
		while(pos < childParts.length && pos < parentParts.length && parentParts[pos].equals(childParts[pos]))
			pos++;

		while(pos<childParts.length){
			relPath+="/";
			relPath+=childParts[pos];
			pos++;
		}
		return relPath;
	}

	public static void openFile(final StorageFile file, final Context context, final SnackBar sb, final OperationListener callback){
		final String fileExtension = file.getExtension();
		Uri uri = file.toUri();

		String mimeType = null;
		// A .zip without a backing node gets a choice dialog: item 0 extracts into
		// file.getAncestor(1), item 1 hands it to a viewer as application/zip.
		if(file.getBackingNode() == null && fileExtension.equalsIgnoreCase(".zip")){
			CharSequence items[] = {
					context.getString(R.string.extract_here),
					context.getString(R.string.open)};

			android.support.v7.a.c.a_2 builder = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme);
			builder.a(context.getString(R.string.choose_option));
			builder.a(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
						case 0:
							FileUtils.extractArchive(file, file.getAncestor(1), context, sb, callback);
							break;
						case 1:
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(file.toUri(), "application/zip");
							// Exceptions from startActivity, such as no app handling the intent,
							// are only printed, here and in the branches below.
							try {
								context.startActivity(intent);
							}catch (Exception e){
								e.printStackTrace();
							}
							break;
					}
				}
			});

			builder.b().show();
		}
		else if(fileExtension.equalsIgnoreCase(".mp3") || fileExtension.equalsIgnoreCase(".wav")){
			try {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "audio/*");
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		else if(fileExtension.equalsIgnoreCase(".pdf")) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			try {
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		else{
			if (fileExtension.length() > 1) {
				String extension = fileExtension.substring(1).toLowerCase();
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimeType = mime.getMimeTypeFromExtension(extension);
			}
			if (mimeType == null)
				mimeType = "*/*";

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			try {
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public static void extractArchive(final StorageFile zip, final StorageFile extractTo, final Context context, final SnackBar sb, final OperationListener callback){
		// The task starts before the progress dialog is shown, and cancelling the dialog cancels
		// the task; when the task reports onFinished, the listener dismisses the dialog, shows one
		// of three messages and calls callback, which must not be null.
		final AsyncTask task = new ExtractTask(new ExtractTask.ExtractListener() {
			@Override
			public void onProgress(float progress) {
				ProgressDialog.setProgress(context, progress);
			}

			@Override
			public void onFinished(final boolean successfull, final boolean canceled){
				ProgressDialog.dismiss();
				if(successfull) SnackBarHelper.show(context.getString(R.string.extract_successfull), sb);
				else if(canceled) SnackBarHelper.show(context.getString(R.string.extract_canceled), sb);
				else SnackBarHelper.show(context.getString(R.string.extract_failed), sb);
				callback.onComplete();
			}
		}).execute(zip, extractTo);

		ProgressDialog.show(context, context.getString(R.string.extracting_files_dialog), new ProgressDialog.ProgressCancelListener() {
			@Override
			public void onCancel() {
					task.cancel(true);
			}
		});
	}

	/**
	 * Post-order: a directory's descendants are added before the directory itself, so dir holding
	 * a.txt yields a.txt, then dir.
	 */
	private static void collectFiles(StorageFile parent, ArrayList<StorageFile> list){
		if(parent.isDirectory()){
			StorageFile[] children = parent.listChildren();
			for(StorageFile child : children){
				collectFiles(child, list);
			}
			list.add(parent);
		}
		else{
			list.add(parent);
		}
	}

	/**
	 * Keeps deleting after a child fails and still tries the directory itself; returns false if
	 * any single delete failed.
	 */
	public static boolean deleteRecursive(StorageFile fileOrDirectory) {
		boolean result = true;
		if (fileOrDirectory.isDirectory()) {
			boolean success = true;
			for (StorageFile child : fileOrDirectory.listChildren()){
				if(!deleteRecursive(child))
					success = false;
			}
			if(!fileOrDirectory.delete())
				success = false;

			result = success;
		}else {
			result = fileOrDirectory.delete();
		}

		return result;
	}

	/**
	 * Treats each non-empty segment of newDestPath, except the last one, the file's own name, as a
	 * directory under parent. Missing ones are created. "/x/y/f.txt" for f.txt copies into
	 * parent/x/y. Returns false if a directory cannot be created.
	 */
	public static boolean copyToPath(StorageFile file, StorageFile parent, String newDestPath, StorageFile.CopyListener callback){
		boolean success;
		HashMap<String, StorageFile> filesMap = new HashMap<>();
		StorageFile destParent = parent;
		// Only the part up to the last "/" names directories; for "f.txt" with no slash it is
		// empty, split yields one empty segment that is skipped, and the copy goes straight into
		// parent.
		for(String name : newDestPath.substring(0, newDestPath.lastIndexOf("/") + 1).split("/")){
			if(name.length()==0)
				continue;
			StorageFile cached = filesMap.get(destParent.getPath() + "/" + name);
			if(cached == null) {
				cached = destParent.getChild(name);
				if(cached != null)
					filesMap.put(destParent.getPath() + "/" + name, cached);
			}
			if(cached == null) {
				cached = destParent.createDirectory(name);
				filesMap.put(destParent.getPath() + "/" + name, cached);
			}
			if(cached == null)
				return false;
			destParent = cached;
		}

		try {
			// An IOException from the copy is printed and reported as false.
			file.copyTo(destParent, callback);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public static boolean hasNameConflict(StorageFile[] filesA, StorageFile parentB){
		// Compares exact, case-sensitive names and lists parentB's children again for each entry
		// of filesA; an empty filesA gives false.
		for(StorageFile fileA : filesA){
			for(StorageFile fileB: parentB.listChildren()){
				if (fileB.getName().equals(fileA.getName()))
					return true;
			}
		}
		return false;
	}

	public static StorageFile[] flatten(StorageFile[] files) {
		ArrayList<StorageFile> list = new ArrayList<>();
		for (StorageFile child : files)
			collectFiles(child, list);
		return list.toArray(new StorageFile[list.size()]);
	}


	/**
	 * Returns the suffix from the last dot, dot included: "a.txt" gives ".txt", no dot gives "",
	 * null gives null, and a suffix containing a space, as in "v1.2 final", counts as none.
	 */
	public static String getExtension(String name) {
		String extension;
		if (name == null) {
			extension = null;
		} else {
			int extensionIndex = name.lastIndexOf(".");
			if (extensionIndex < 0) {
				extension = "";
			} else {
				extension = name.substring(extensionIndex);
				if (extension.contains(" ")) {
					extension = "";
				}
			}
		}
		return extension;
	}

	/**
	 * Stops at the first failure, and files moved before it stay moved.
	 */
	public static boolean moveAll(StorageFile[] files, StorageFile parent){
		for(int i = 0; i < files.length; i++){
			if(!files[i].moveTo(parent))
				return false;
		}
		return true;
	}

	public static String[] splitPath(String name){
		// Drops the first character before splitting, so "/a/b" gives [a, b] and "/" gives a
		// single empty string.
		return name.substring(1).split("/");
	}
}
