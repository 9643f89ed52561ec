package com.quadatia.bobbinmanager;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadatia.bobbinmanager.files.FileIcons;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.filesystem.StorageUtils;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one page per path segment of the current directory. A level of -1 means normal
 * browsing; another value opens the image page for that level.
 */
public class DirectoryPagerAdapter extends PagerAdapter {
    private final SnackBar snackBar;
    StorageFile currentDirectory;
    ArrayList<String> titles = new ArrayList<String>();
    /**
     * Pages are keyed by position and replaced each time a position is instantiated again.
     */
    HashMap<Integer, DirectoryAdapter> pages = new HashMap<Integer, DirectoryAdapter>();
    private int level = -1;
    PagerListener listener;

    public DirectoryPagerAdapter(StorageFile root, PagerListener listener, SnackBar snackBar) {
        setDirectory(root, -1);
        this.snackBar = snackBar;
        this.listener = listener;
    }

    /**
     * A path under external storage gets the storage path as its first title, and only the rest is
     * split into segments. A path equal to the storage path gives a single page; a sibling that
     * only shares the prefix is split like any other path.
     */
    private void setDirectory(StorageFile directory, int level) {
        titles.clear();
        currentDirectory = directory;
        this.level = level;
        String storagePath = StorageUtils.getExternalStoragePath();
        String currentPath = currentDirectory.getPath();
        if (currentPath.equals(storagePath) || currentPath.startsWith(storagePath + "/")) {
            currentPath = currentPath.substring(storagePath.length());
            titles.add(storagePath);
        }
        if (!currentPath.isEmpty()) {
            for (String part : FileUtils.splitPath(currentPath)) {
                titles.add(part);
            }
            // In picture mode, the last element is shown as "PICTURES"
            if (level != -1) {
                titles.remove(titles.size() - 1);
                titles.add("PICTURES");
            }
        }
    }

    public DirectoryAdapter getPage(int position) {
        return pages.get(position);
    }

    public String getRootTitle() {
        return titles.get(0);
    }

    public void openDirectory(StorageFile directory) {
        navigateTo(directory, -1);
    }

    /**
     * The listener is told before the titles change, and after the data change it is
     * asked to select the new last page.
     */
    public void navigateTo(StorageFile directory, int level) {
        listener.onNavigating();
        setDirectory(directory, level);
        notifyDataSetChanged();
        listener.onPageSelected(getCount() - 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    /**
     * POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, since titles
     * and directories change together.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.directory_view, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.directoryItems);
        // Page i shows the ancestor that is count-1-i levels up, so the last page is the current
        // directory.
        StorageFile directory = currentDirectory.getAncestor(getCount() - 1 - position);
        int level = -1;
        // On the last page in image mode the file itself is passed, and DirectoryAdapter lists its
        // parent filtered by the level.
        if (position == getCount() - 1 && this.level != -1) {
            level = this.level;
            directory = currentDirectory;
        }
        DirectoryAdapter adapter = new DirectoryAdapter(directory, level, recyclerView, new DirectoryAdapter.DirectoryListener() {
            @Override
            public void onItemClicked(StorageFile file, boolean nested) {
                if (file.isDirectory()) {
                    openDirectory(file);
                } else if (FileIcons.iconFor(file.getExtension()).colorIndex == 1 && !nested) {
                    navigateTo(file, 1);
                } else {
                    FileUtils.openFile(file, container.getContext(), snackBar, new FileUtils.OperationListener() {
                        @Override
                        public void onComplete() {
                            listener.onOpenRequested();
                        }
                    });
                }
            }

            @Override
            public void onChanged() {
                listener.onSelectionChanged();
            }
        });

        pages.put(position, adapter);


        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    interface PagerListener {
        public void onPageSelected(int position);
        public void onNavigating();
        public void onOpenRequested();
        public void onSelectionChanged();
    }
}
