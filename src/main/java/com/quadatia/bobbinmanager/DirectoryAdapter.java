/*
 * Shows the children of one storage directory in a RecyclerView, as a list or a fixed four-column
 * grid, and routes taps either into a shared multi-selection or out to a DirectoryListener. The
 * constructor picks the directory, then restores the layout manager, selection and sorter from
 * StateStore. It sets up the process-wide ImageLoader once and calls reload, which lists, filters
 * and sorts the children into bobbins. Binding installs a glyph or sized placeholder and may then
 * start an asynchronous image load. saveState writes the same fields back for a later constructor
 * call to restore.
 */
package com.quadatia.bobbinmanager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a.e;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.quadatia.bobbinmanager.files.FileIcons;
import com.quadatia.bobbinmanager.files.FileSorter;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.fonts.FontCache;
import com.quadatia.bobbinmanager.util.StateStore;
import com.quadatia.bobbinmanager.widgets.RippleRelativeLayout;
import com.quadatia.bobbinmanager.widgets.SizedPlaceholderDrawable;
import com.quadatia.bobbinmanager.widgets.TextDrawableCache;
import com.quadatia.bobbinmanager.widgets.TextIconDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter {

    /**
     * -1 means plain browsing of the given directory. Any other value makes a nested page: it
     * lists the parent of the given file, keeps only children whose FileIcons colorIndex equals
     * this value, and uses the image item layout.
     */
    private final int level;
    private final DisplayImageOptions thumbOptions;
    private final DisplayImageOptions iconOptions;
    /**
     * Children in display order after filtering and sorting. It stays null until reload runs, and
     * every position given to bind, the selection and the listener indexes into it.
     */
    private StorageFile[] bobbins;
    private StorageFile directory;
    /**
     * The file a nested page was opened with, or null at level -1; after the first reload its row
     * is found by name.
     */
    private StorageFile openedFile;
    private final RecyclerView recyclerView;
    private DirectoryListener listener;
    private com.a.a.a.a_2 selection = new com.a.a.a.a_2();
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so no click fires after it;
                        // every long press ends in listener.onChanged.
                        int position = positionOf(v);
                        selection.a(true);
                        selection.a(position, 0l, true);
                        listener.onChanged();
                        return true;
                    }
                };
    private View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = positionOf(v);
                        // One branch updates the selection and reports onChanged; the other
                        // forwards the file at this position, with nested true for any level other
                        // than -1.
                        if (selection.a()) {
                            selection.b(position, 0l);
                            if (selection.b().isEmpty()) selection.a(false);
                            listener.onChanged();
                        } else {
                            listener.onItemClicked(bobbins[position], level != -1);
                        }

                    }
                };
    /**
     * Set from saved state in the constructor; in this class it is applied to bobbins only in
     * reload.
     */
    FileSorter sorter;

    /**
     * Both listeners sit on the ripple layout rather than the row root. The lookup therefore
     * passes the ripple layout's parent at level -1, and its grandparent on image pages, whose
     * layout nests it one level deeper.
     */
    private int positionOf(View v) {
        return level == -1 ? recyclerView.d((View) v.getParent())
                : recyclerView.d((View) v.getParent().getParent());
    }

    /**
     * Image pages use R.layout.image whatever layout manager is active, unlike
     * createDirectoryHolder.
     */
    private ItemViewHolder createImageHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.image, parent, false);
        RippleRelativeLayout layout = (RippleRelativeLayout) view.findViewById(R.id.rippleLayout);
        layout.setOnClickListener(clickListener);
        layout.setOnLongClickListener(longClickListener);
        return new ItemViewHolder(view, (TextView) view.findViewById(R.id.imageTitle), (ImageView) view.findViewById(R.id.imageView), layout);
    }

    private void setLayout(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public DirectoryAdapter(StorageFile directory, int level, RecyclerView recyclerView, DirectoryListener listener) {
        this.directory = directory;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.level = level;
        openedFile = null;
        // State is keyed by directory path. A nested page re-reads it under its parent's path, so
        // it shares one entry with the plain page of that parent.
        StateStore.ListState savedState = StateStore.getInstance().getState(directory.getPath());
        if (level != -1) {
            this.directory = directory.getAncestor(1);
            savedState = StateStore.getInstance().getState(this.directory.getPath());
            openedFile = directory;
        }
        sorter = new FileSorter();

        // The adapter is attached first; the manager type chosen from the saved state then decides
        // whether gridState or listState is restored into it.
        recyclerView.setAdapter(this);
        if (savedState.expanded) {
            setLayout(gridLayoutManager());
            if (savedState.gridState != null) layoutManager().onRestoreInstanceState(savedState.gridState);
        } else {
            setLayout(linearLayoutManager());
            if (savedState.listState != null) layoutManager().onRestoreInstanceState(savedState.listState);
        }
        // Saved positions are replayed in stored order after the layout is restored; a null or
        // empty list leaves the selection as created.
        if (savedState.selectedPositions != null) {
            if (!savedState.selectedPositions.isEmpty()) selection.a(true);
            for (int i = 0; i < savedState.selectedPositions.size(); i ++) {
                getSelection().a(savedState.selectedPositions.get(i), 0l, true);
            }
        }
        sorter.setVisible(savedState.visible);
        sorter.setSpanCount(savedState.spanCount);

        // thumbOptions (memory and disk cache, 400 ms fade) serve level -1, and iconOptions
        // (memory only, 600 ms fade) serve nested pages, as chosen in bindDirectoryItem.
        thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(400)).build();
        iconOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false).considerExifParams(true).displayer(new FadeInBitmapDisplayer(600)).build();

        int iconSize = (int) recyclerView.getContext().getResources().getDimension(R.dimen.directory_item_grid_icon_size);
        // ImageLoader is a singleton, so only the first adapter built configures it: disk-cached
        // images are bounded by the grid icon dimension in both directions, with four loader
        // threads.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(recyclerView.getContext())
                .diskCacheExtraOptions(iconSize, iconSize, null)
                .threadPoolSize(4)
                .build();
            ImageLoader.getInstance().init(config);
        }
        reload();
        if (this.level != -1) {
            // Finds the opened file's index by name in the filtered, sorted list. For example, if
            // it sorts third, selectedPosition is 2, and that index goes to the layout manager.
            int selectedPosition = 0;
            for (StorageFile file : bobbins) {
                if (file.getName().equals(openedFile.getName())) {
                    break;
                }
                selectedPosition ++;
            }
            layoutManager().e(selectedPosition);
        }
    }

    public void saveState(StateStore.ListState outState) {
        // Mirrors the constructor: the manager type decides whether gridState or listState is
        // written, and the other field keeps whatever outState already held.
        outState.expanded = layoutManager() instanceof GridLayoutManager;
        if (outState.expanded)
            outState.gridState = (LinearLayoutManager.SavedState) layoutManager().c();
        else
            outState.listState = (LinearLayoutManager.SavedState) layoutManager().c();
        outState.selectedPositions = getSelection().b();
        outState.visible = sorter.getVisible();
        outState.spanCount = sorter.getSpanCount();
    }

    public void selectByName(String name) {
        // Earlier marks are cleared first. position is the index of the first name match in the
        // sorted bobbins, and the same index is passed to the RecyclerView.
        clearSelection();
        int position = 0;
        for (StorageFile file : bobbins) {
            if (file.getName().equals(name)) break;
            position ++;
        }
        selection.a(position, 0, true);
        recyclerView.a(position);
    }

    private GridLayoutManager gridLayoutManager() {
        // Always four columns; the sorter's span count is saved and restored separately and is not
        // read here.
        return new GridLayoutManager(recyclerView.getContext(), 4);
    }

    private LinearLayoutManager linearLayoutManager() {
        return new LinearLayoutManager(recyclerView.getContext());
    }

    @Override
    public int getItemCount() {
        // Depends on reload having filled bobbins; the constructor calls it before returning.
        return bobbins.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    private RecyclerView.LayoutManager layoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        bindDirectoryItem(holder, position);
    }

    private void clearSelection() {
        // The list is taken once, and each entry in it is marked false.
        List<Integer> selectedPositions = selection.b();
        for (int i = 0; i < selectedPositions.size(); i ++) {
            selection.a(selectedPositions.get(i), 0l, false);
        }
    }

    private void setAllSelected(boolean selected) {
        // Covers positions 0 through getItemCount() - 1, for example 0 to 11 for twelve files,
        // whether or not those rows are bound on screen.
        for (int i = 0; i < getItemCount(); i ++) {
            selection.a(i, 0l, selected);
        }
    }

    private void bindDirectoryItem(ItemViewHolder holder, int position) {
        // Each bind installs a placeholder first, then cancels any pending load on this ImageView
        // before possibly starting a new one. This keeps a recycled holder from receiving a bitmap
        // started for its previous position.
        StorageFile file = bobbins[position];
        String name = file.getName();
        holder.title.setText(name);
        Context ctx = holder.icon.getContext();

        // The icon size follows the current layout manager, so holders must be rebound after
        // toggleLayout switches it.
        int iconSizeResource = recyclerView.getLayoutManager() instanceof GridLayoutManager ? R.dimen.directory_item_grid_icon_size : R.dimen.directory_item_icon_size;
        // Directories share one icon key and files are keyed by extension. The returned font,
        // glyph and colorIndex drive both the placeholder and the thumbnail decision.
        FileIcons.IconInfo icon = FileIcons.iconFor(file.isDirectory() ? "directory" : FileUtils.getExtension(name));
        Typeface iconTypeface = FontCache.getInstance().getTypeface(icon.fontFile, ctx);
        int iconColor = ctx.getResources().getColor(R.color.directory_item_icon_color);
        // Obtained from TextDrawableCache with the typeface, glyph, size resource and color, so
        // equal icons on one layout share the same inputs.
        TextIconDrawable placeHolder = TextDrawableCache.getInstance().getDrawable(ctx, iconTypeface, icon.glyph, iconSizeResource, iconColor);
        if (level == -1) {
            holder.icon.setImageDrawable(placeHolder);
        } else {
            // Only the image bounds are decoded, so the placeholder keeps the image's aspect ratio
            // before the real bitmap arrives. This opens and closes a stream for every bind.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream input = file.openInputStream()) {
                BitmapFactory.decodeStream(input, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            SizedPlaceholderDrawable defaultDrawable = new SizedPlaceholderDrawable(imageWidth, imageHeight);
            holder.icon.setImageDrawable(defaultDrawable);
        }
        holder.layout.addRipple();
        ImageLoader.getInstance().cancelDisplayTask(holder.icon);
        // A load starts for colorIndex 1, or for colorIndex 0 when the file has no backing node;
        // every other file keeps only its placeholder.
        boolean loadImageThumbnail = icon.colorIndex == 1 || (icon.colorIndex == 0 && file.getBackingNode() == null);
        if (loadImageThumbnail) {
            DisplayImageOptions options = level == -1 ? thumbOptions : iconOptions;
            // The file's URI string is the address handed to ImageLoader, and no listener is
            // passed.
            ImageLoader.getInstance().displayImage(file.toUri().toString(), holder.icon, options, null);
        }
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; level alone picks the image or the directory holder.
        return level != -1 ? createImageHolder(parent) : createDirectoryHolder(parent);
    }

    private ItemViewHolder createDirectoryHolder(ViewGroup parent) {
        // The item layout is chosen when the holder is created. toggleLayout reattaches the
        // adapter so holders are rebuilt with the new layout.
        int layoutId = recyclerView.getLayoutManager() instanceof GridLayoutManager ? R.layout.directory_item_grid : R.layout.directory_item;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(layoutId, parent, false);
        RippleRelativeLayout layout = (RippleRelativeLayout) view.findViewById(R.id.rippleLayout);
        layout.setOnClickListener(clickListener);
        layout.setOnLongClickListener(longClickListener);
        return new ItemViewHolder(view, (TextView) view.findViewById(R.id.directoryItemName), (ImageView) view.findViewById(R.id.directoryItemImage), layout);
    }

    public void setSortOrder(int sortBy) {
        // Only the mode changes here; rows take the new order when reload next runs sorter.sort.
        sorter.setSortMode(sortBy);
    }

    public FileSorter getSorter() {
        return sorter;
    }

    public void toggleLayout() {
        // setLayout must run before the adapter is reattached, because holder creation and binding
        // read the manager type at the moment they run.
        if (layoutManager() instanceof GridLayoutManager)
            setLayout(linearLayoutManager());
        else
            setLayout(gridLayoutManager());
        recyclerView.setAdapter(this);
    }

    public boolean isNested() {
        return level != -1;
    }

    public void startMultiselect() {
        // Like deselectAll and toggleSelectAll, this ends with listener.onChanged so the owner
        // hears of the change.
        selection.a(true);
        listener.onChanged();
    }

    public void deselectAll() {
        // The selection is switched off first, then each listed position is unmarked, and only
        // then is the listener told.
        selection.a(false);
        clearSelection();
        listener.onChanged();
    }

    public void toggleSelectAll() {
        // Choosing by whether the list is empty means that with one of five files selected, the
        // toggle marks all five false rather than filling in the rest.
        if (selection.b().isEmpty()) {
            setAllSelected(true);
        } else {
            setAllSelected(false);
        }
        listener.onChanged();
    }

    public StorageFile[] getSelectedBobbins() {
        // Maps each listed position to bobbins in list order. If any position is beyond the
        // current array, for example [2, 7] with five files, the selection is cleared and an empty
        // array is returned.
        StorageFile[] files = new StorageFile[selection.b().size()];
        int count = 0;
        for (Integer position : selection.b()) {
            if (position >= bobbins.length) {
                clearSelection();
                files = new StorageFile[0];
                break;
            }
            files[count] = bobbins[position];
            count ++;
        }
        return files;
    }

    public StorageFile getDirectory() {
        return directory;
    }

    public com.a.a.a.a_2 getSelection() {
        return selection;
    }

    public void reload() {
        // A fresh listing on every call; the adapter keeps no cache besides bobbins.
        StorageFile[] _bobbins = directory.listChildren();
        if (_bobbins != null && bobbins != null) {
            // The selection is cleared only when both arrays exist and their lengths differ, for
            // example 10 children before and 11 now. The constructor's first call has no old
            // array, so restored marks survive it.
            if (_bobbins.length != bobbins.length) {
                clearSelection();
            }
        }
        if (level != -1) {
            // Filter files to those matching this pager level
            ArrayList<StorageFile> files = new ArrayList<>();
            // Each child's extension is looked up; with level 1, only children whose colorIndex is
            // 1 remain.
            for (StorageFile file : _bobbins) {
                if (FileIcons.iconFor(file.getExtension()).colorIndex == level)
                    files.add(file);
            }
            bobbins = files.toArray(new StorageFile[files.size()]);
        } else {
            bobbins = _bobbins;
        }
        // Sorting after filtering keeps bobbins in the same order that is bound, selected and
        // saved.
        sorter.sort(bobbins);
        notifyDataSetChanged();
    }

    /**
     * onItemClicked gets nested true for any level other than -1. onChanged follows selection
     * changes from clicks, long clicks and the public multiselect methods, but not from
     * selectByName or the constructor's restore.
     */
    interface DirectoryListener {
        public void onItemClicked(StorageFile file, boolean nested);
        public void onChanged();
    }

    /**
     * Hands the adapter's own selection object to its superclass, so all holders of one adapter
     * work against the same selection.
     */
    public class ItemViewHolder extends e {
        private TextView title;
        private final ImageView icon;
        private final RippleRelativeLayout layout;

        public ItemViewHolder(View itemView, TextView title, ImageView icon, RippleRelativeLayout layout) {
            super(itemView, selection);
            this.title = title;
            this.icon = icon;
            this.layout = layout;

            a(z());
            a(A());
        }
    }
}
