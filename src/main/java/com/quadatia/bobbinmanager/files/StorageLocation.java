package com.quadatia.bobbinmanager.files;

import android.os.Environment;

import com.quadatia.bobbinmanager.filesystem.LocalFile;
import com.quadatia.bobbinmanager.filesystem.StorageFile;

/**
 * The fixed locations are resolved once, when the class is first loaded. usbRoot, the mounted USB
 * root, is mutable and stays null until something assigns it.
 */
public class StorageLocation {

	//Special storage Locations
	public final static StorageFile externalRoot = new LocalFile(Environment.getExternalStorageDirectory());
	public final static StorageFile musicDir = new LocalFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
	public final static StorageFile downloadsDir = new LocalFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
	public final static StorageFile cameraDir = new LocalFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
	public final static StorageFile bluetoothDir = new LocalFile(externalRoot, "Bluetooth");
	public static StorageFile usbRoot = null;
}
