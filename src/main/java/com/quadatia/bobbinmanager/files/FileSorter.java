/*
 * Holds the file list's sort settings and sorts StorageFile arrays in place with whichever
 * comparator setSortMode picked: by name, by directory, extension and name, or by last-modified
 * time. Every comparator reads the ascending flag at compare time, so setAscending takes effect on
 * the next sort without picking the mode again. Visibility and span count are only stored and
 * returned.
 */
package com.quadatia.bobbinmanager.files;

import com.quadatia.bobbinmanager.filesystem.StorageFile;

import java.util.Arrays;
import java.util.Comparator;

public class FileSorter{
	/**
	 * Starts as typeComparator in the constructor; setSortMode replaces it.
	 */
	Comparator<StorageFile> comparator;
	private int sortMode;
	private boolean ascending = true;
	private boolean visible = true;
	private int spanCount = 1;

	private final Comparator<StorageFile> nameComparator = new Comparator<StorageFile>() {
		// Parameters arrive as (f2, f1) and are swapped back when ascending. So with ascending
		// true (the default) this gives A before Z, and reverse order otherwise.
		public int compare(StorageFile f2, StorageFile f1) {
			if(ascending){
				StorageFile tmpF = f1;
				f1 = f2;
				f2 = tmpF;
			}
			return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
		}
	};

	private final Comparator<StorageFile> typeComparator = new Comparator<StorageFile>() {
		// After the ascending swap, directories come before files; when descending the whole order
		// reverses, so files lead instead.
		public int compare(StorageFile f2, StorageFile f1) {
			if(ascending){
				StorageFile tmpF = f1;
				f1 = f2;
				f2 = tmpF;
			}
			if(f1.isDirectory() && !f2.isDirectory())
				return -1;
			else if(!f1.isDirectory() && f2.isDirectory())
				return 1;
			else {
				String file1, file2;
				// If reading either extension throws, the pair is treated as equal.
				try {
					file1 = f1.getExtension();
					file2 = f2.getExtension();
				}catch (IndexOutOfBoundsException ex){
					return 0;
				}
				int result = file1.toLowerCase().compareTo(file2.toLowerCase());
				// Equal extensions fall back to the lower-cased name; differing extensions decide
				// the order unless exactly one name starts with a dot, which then goes first.
				if(result == 0) result = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());

				else if(f1.getName().startsWith(".") && !f2.getName().startsWith(".")) result = -1;
				else if(!f1.getName().startsWith(".") && f2.getName().startsWith(".")) result = 1;
				return result;
			}
		}
	};

	private final Comparator<StorageFile> dateComparator = new Comparator<StorageFile>() {
		@Override
		public int compare(StorageFile f2, StorageFile f1) {
			if(ascending){
				StorageFile tmpF = f1;
				f1 = f2;
				f2 = tmpF;
			}
			// Smaller timestamps sort first when ascending, so older files lead.
			Long f1l = f1.lastModified();
			Long f2l = f2.lastModified();
			return f1l.compareTo(f2l);
		}
	};

	public FileSorter(){
		super();
		comparator = typeComparator;
	}

	public void setSortMode(int mode){
		sortMode = mode;

		// Modes other than 0, 1 and 2 are stored but leave the current comparator in place.
		switch (sortMode){
			case 0:
				comparator = nameComparator;
				break;

			case 1:
				comparator = typeComparator;
				break;

			case 2:
				comparator = dateComparator;
				break;
		}
	}

	public void setAscending(boolean ascending){
		this.ascending = ascending;
	}

	public void sort(StorageFile[] files){
		Arrays.sort(files, comparator);
	}

	public boolean isAscending(){
		return ascending;
	}

	public int getSortMode(){
		return sortMode;
	}

	public void setVisible(boolean visible){
		this.visible = visible;
	}

	public boolean getVisible(){
		return visible;
	}

	public void setSpanCount(int spanCount){
		this.spanCount = spanCount;
	}

	public int getSpanCount(){
		return spanCount;
	}
}
