/*
 * Runs a file browser screen that pages through directories, with a tab strip and a panel of
 * action buttons whose clicks go to a FileActionHandler. The handler reads the selection through
 * dataSource and drives the pages through controllerListener. USB mount callbacks set or clear the
 * static StorageLocation.usbRoot, refresh the buttons and restart a bound HTTP service on the USB
 * root. The current directory is saved to private preferences and reopened on the next launch,
 * falling back to external storage when a saved USB path has no mounted drive. onCreate builds the
 * pager and tabs before creating the handler, and refreshActions skips work until the handler
 * exists.
 */
package com.quadatia.bobbinmanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quadatia.bobbinmanager.usb.UsbMountController;
import com.quadatia.bobbinmanager.util.PromoMessageChecker;
import com.quadatia.bobbinmanager.util.SnackBarHelper;
import com.quadatia.bobbinmanager.util.StateStore;
import com.quadatia.bobbinmanager.files.FileIcons;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.files.StorageLocation;
import com.quadatia.bobbinmanager.filesystem.LocalFile;
import com.quadatia.bobbinmanager.filesystem.StorageFile;
import com.quadatia.bobbinmanager.fonts.FontCache;
import com.quadatia.bobbinmanager.http.UsbFileHttpServerService;
import com.quadatia.bobbinmanager.widgets.ActionButton;
import com.quadatia.bobbinmanager.widgets.ActionImageButton;
import com.quadatia.bobbinmanager.widgets.ActionsContentViewFb;
import com.quadatia.bobbinmanager.widgets.TextDrawableCache;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.rey.material.widget.Button;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TabIndicatorView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class OtgFileManager extends Activity {
    /**
     * Checked as a pair: hasStoragePermission needs each one granted, and shouldShowRationale is
     * true if either needs a rationale. Every request for this array uses code 1, which
     * onRequestPermissionsResult matches.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private DirectoryPagerAdapter pageAdapter;
    private ViewPager viewPager;
    private TabIndicatorView tabIndicator;
    /**
     * Built in onCreate as an anonymous subclass whose overrides are shown there; scrollToTab
     * calls its c() before moving the tab and the pager.
     */
    private TabIndicatorView.d tabFactory;
    private FileActionHandler actionController;
    private ViewGroup actionsContainer;
    /**
     * Most of these callbacks use currentPage() without a null check, so they rely on the pager
     * already existing; onCreate builds it before the FileActionHandler that calls them.
     */
    private FileActionHandler.BrowserActions controllerListener = new FileActionHandler.BrowserActions() {
        @Override
        public void startMultiselect() {
            currentPage().startMultiselect();
        }

        @Override
        public void setSortType(int type) {
            // A new sort order only reorders the list once the page reloads.
            currentPage().setSortOrder(type);
            reloadCurrentPage();
        }

        @Override
        public void setCurrentFile(StorageFile dir) {
            pageAdapter.openDirectory(dir);
        }

        @Override
        public void saveListState(StateStore.ListState state, String key) {
            // The page writes its state into the object first, and that object is then persisted
            // under the key in the activity's private preferences.
            currentPage().saveState(state);
            StateStore.getInstance().save(getPreferences(MODE_PRIVATE), key, state);
        }

        @Override
        public void onRenamed(String newFileName) {
            DirectoryAdapter adapter = currentPage();
            if (adapter != null) {
                // After a rename the entry is selected again by its new name; nothing happens when
                // there is no page.
                adapter.selectByName(newFileName);
            }
        }

        @Override
        public void setSortAscending(boolean asc) {
            currentPage().getSorter().setAscending(asc);
            reloadCurrentPage();
        }

        @Override
        public void clearSelection() {
            currentPage().deselectAll();
        }

        @Override
        public void goBack() {
            // Steps back one page index, e.g. from page 2 to switchPage(1); on page 0 nothing
            // happens.
            int cu = viewPager.getCurrentItem();
            if (cu > 0)
                switchPage(cu - 1);
        }

        @Override
        public void toggleViewType() {
            currentPage().toggleLayout();
        }

        @Override
        public void exitApp() {
            // Releases the USB mount before finishing, the same order the double back press uses.
            UsbMountController.getInstance().release();
            finish();
        }

        @Override
        public void selectAll() {
            currentPage().toggleSelectAll();
        }

        @Override
        public void refresh() {
            reloadCurrentPage();
        }

        @Override
        public boolean isSortAscending() {
            return currentPage().getSorter().isAscending();
        }

        @Override
        public boolean isUsbConnected() {
            // Connection is judged only by the static usbRoot, which onMounted sets and onReleased
            // and onError clear.
            return StorageLocation.usbRoot != null;
        }

        @Override
        public void connectUsb() {
            UsbMountController.getInstance().start();
        }

        @Override
        public void disconnectUsb() {
            UsbMountController.getInstance().release();
        }

        @Override
        public void onPromoRedeemed() {
            // Acknowledging and clearing the message means getMessage returns an empty string
            // before the buttons are redrawn.
            promoChecker.acknowledgeMessage();
            promoMessage = "";
            refreshActions();
        }
    };
    /**
     * A read-only view of the current page for FileActionHandler; each getter copes with a missing
     * page by returning null, -1 or false.
     */
    private FileActionHandler.SelectionSource dataSource = new FileActionHandler.SelectionSource() {
        @Override
        public StorageFile getCurrentFolder() {
            DirectoryAdapter adapter = OtgFileManager.this.currentPage();
            return adapter == null ? null : adapter.getDirectory();
        }

        @Override
        public StorageFile[] getSelectedFiles() {
            DirectoryAdapter adapter = OtgFileManager.this.currentPage();
            return adapter == null ? null : adapter.getSelectedBobbins();
        }

        @Override
        public int getSelectionCount() {
            DirectoryAdapter adapter = OtgFileManager.this.currentPage();
            // -1 tells the caller there is no page, which is different from an empty selection of
            // size 0.
            return adapter == null ? -1 : adapter.getSelection().b().size();
        }

        @Override
        public boolean isMultiselectMode() {
            DirectoryAdapter adapter = OtgFileManager.this.currentPage();
            return adapter == null ? false : adapter.getSelection().a();
        }

        @Override
        public String getMessage() {
            return promoMessage;
        }
    };
    /**
     * Set by the first back press at a root directory and cleared by a timer after 2000 ms.
     */
    private boolean backPressedOnce = false;
    /**
     * Starts empty, is filled by the promo checker's listener, and is emptied again when the promo
     * is redeemed.
     */
    private String promoMessage = "";
    private ActionsContentViewFb actionsView;
    /**
     * Attached by bindClickListeners to each action button; passes the clicked view and the
     * snackbar to the handler.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionController.handleClick(v, (SnackBar)findViewById(R.id.snackBar));
        }
    };
    /**
     * Null until the service binds and set back to null when it disconnects, so each USB callback
     * checks it before use.
     */
    private UsbFileHttpServerService httpServer;
    private Intent serviceIntent;
    /**
     * On connect it stops any serving in progress and, if a USB root is mounted, serves it. This
     * covers a drive that mounted before binding finished, because onMounted skips the server
     * while httpServer is null.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            UsbFileHttpServerService.LocalBinder binder = (UsbFileHttpServerService.LocalBinder)service;
            httpServer = binder.getService();

            if (httpServer.isServing()) {
                httpServer.stopServing();
            }

            if (StorageLocation.usbRoot != null) {
                try {
                    httpServer.startServing(StorageLocation.usbRoot.getBackingNode());
                } catch (IOException e) {
                    // A failed start is shown; the service stays bound and the next mount tries
                    // again.
                    e.printStackTrace();
                    httpServer.stopServing();
                    SnackBarHelper.show(getString(R.string.cannot_serve_usb) + e.getMessage(), (SnackBar) findViewById(R.id.snackBar));
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            httpServer = null;
        }
    };
    private PromoMessageChecker promoChecker;

    /**
     * saveCurrentDirectory reads currentPage(), so it runs after the pager index has moved; the
     * buttons refresh last so they reflect the new page.
     */
    private void switchPage(int page) {
        scrollToTab(page);
        saveCurrentDirectory();
        refreshActions();
    }

    /**
     * Walks the tree recursively; only ActionButton, ActionImageButton and Button leaves get the
     * listener, and other views are left as they are.
     */
    private void bindClickListeners(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            if (child instanceof ViewGroup) {
                bindClickListeners((ViewGroup) child);
            } else if (child instanceof ActionButton || child instanceof ActionImageButton || child instanceof Button) {
                child.setOnClickListener(menuClickListener);
            }
        }
    }

    /**
     * Returns null until onCreate assigns viewPager, and afterwards returns the page at the
     * pager's current index.
     */
    private DirectoryAdapter currentPage() {
        if (viewPager == null)
            return null;

        int cu = viewPager.getCurrentItem();
        return pageAdapter.getPage(cu);
    }

    private void scrollToTab(int page) {
        tabFactory.c();
        tabIndicator.setCurrentTab(page);
        // Passing true animates the scroll instead of jumping straight to the page.
        viewPager.setCurrentItem(page, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg_file_manager);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
        // The banner loads with a default request built without extra options.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Kept in a field so that onStart can reuse the same intent for starting and binding the
        // service.
        serviceIntent = new Intent(this, UsbFileHttpServerService.class);
        // The controller is a singleton, so this listener replaces any listener set before; every
        // callback updates usbRoot, the snackbar, the server and the buttons.
        UsbMountController.getInstance().setListener(new UsbMountController.UsbMountListener() {
            @Override
            public void onReleased() {
                // Cleared first, so later checks such as isUsbConnected already see the drive as
                // gone.
                StorageLocation.usbRoot = null;
                Log.d("OtgFileManager", "Disconnected!");
                SnackBar snackBar = (SnackBar)findViewById(R.id.snackBar);
                SnackBarHelper.show(getString(R.string.usb_unmounted), snackBar);

                DirectoryAdapter currentPage = currentPage();
                // A page showing a directory with a backing node is moved to the external storage
                // root; a page without one stays where it is.
                if (currentPage != null && currentPage.getDirectory().getBackingNode() != null) {
                    pageAdapter.openDirectory(StorageLocation.externalRoot);
                }

                if (httpServer != null && httpServer.isServing()) {
                    httpServer.stopServing();
                }

                // onUsbStateChanged and the button refresh run after the USB root is cleared, so
                // the action buttons see the disconnected state.
                actionController.onUsbStateChanged();
                refreshActions();
            }

            @Override
            public void onMounted(StorageFile usbRoot) {
                SnackBar snackBar = (SnackBar) findViewById(R.id.snackBar);
                SnackBarHelper.show(getString(R.string.usb_mounted), snackBar);
                // Set before the button refresh, so the buttons see the drive as connected.
                StorageLocation.usbRoot = usbRoot;

                actionController.onUsbStateChanged();
                refreshActions();

                // The server is restarted here only when it is bound; otherwise onServiceConnected
                // starts it later.
                if (httpServer != null) {
                    if (httpServer.isServing()) {
                        httpServer.stopServing();
                    }

                    try {
                        httpServer.startServing(usbRoot.getBackingNode());
                    } catch (IOException e) {
                        e.printStackTrace();
                        httpServer.stopServing();
                        SnackBarHelper.show(getString(R.string.cannot_serve_usb) + e.getMessage(), snackBar);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A failed mount is treated like a release: usbRoot is cleared and serving stops,
                // but the current page is not moved.
                StorageLocation.usbRoot = null;
                SnackBar snackBar = (SnackBar)findViewById(R.id.snackBar);
                SnackBarHelper.show(getString(R.string.cannot_mount_usb) + error, snackBar);

                if (httpServer != null && httpServer.isServing()) {
                    httpServer.stopServing();
                }

                actionController.onUsbStateChanged();
                refreshActions();

            }

            @Override
            public Activity getActivity() {
                return OtgFileManager.this;
            }
        });

        // The saved list states load before any page is built.
        StateStore.load(getPreferences(MODE_PRIVATE));
        // onCreate goes on building the UI while the request is pending; the answer arrives in
        // onRequestPermissionsResult.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }

        actionsView = (ActionsContentViewFb)findViewById(R.id.actionsView);
        actionsContainer = actionsView.getActionsContainer();
        bindClickListeners(actionsContainer);
        findViewById(R.id.action_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsView.toggleActions();
            }
        });

        // Defaults to the external storage path when no directory has been saved yet.
        String lastFolder = getPreferences(MODE_PRIVATE).getString("currentDirectory", Environment.getExternalStorageDirectory().getPath());
        StorageFile root;

        // For example, "/usb/Photos" with no drive mounted opens externalRoot, with a drive it is
        // resolved against usbRoot, and "/sdcard/Download" becomes a LocalFile.
        if (lastFolder.startsWith("/usb")) {
            if (StorageLocation.usbRoot == null) {
                root = StorageLocation.externalRoot;
            } else {
                root = FileUtils.resolve(StorageLocation.usbRoot, lastFolder);
            }
        } else {
            root = new LocalFile(lastFolder);
        }

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // Pager events are routed back here: leaving a list saves its state, and selection changes
        // refresh the buttons.
        pageAdapter = new DirectoryPagerAdapter(root, new DirectoryPagerAdapter.PagerListener() {
            @Override
            public void onNavigating() {
                actionController.saveListState();
            }

            @Override
            public void onPageSelected(int page) {
                switchPage(page);
            }

            @Override
            public void onSelectionChanged() {
                refreshActions();
            }

            @Override
            public void onOpenRequested() {
                reloadCurrentPage();
            }
        }, (SnackBar)findViewById(R.id.snackBar));
        viewPager.setAdapter(pageAdapter);

        tabIndicator = (TabIndicatorView) findViewById(R.id.tabPage);
        // c returns true only for position 0. d draws an icon for position 0 only, using the glyph
        // and font picked from the root title, and returns null elsewhere. e saves the list state
        // before the default handling.
        tabFactory = new TabIndicatorView.d(viewPager) {
            @Override
            public boolean c(int pos) {
                return pos == 0;
            }

            @Override
            public Drawable d(int pos) {
                if (pos == 0) {
                    FileIcons.IconInfo info = FileIcons.iconFor(pageAdapter.getRootTitle());
                    Typeface font = FontCache.getInstance().getTypeface(info.fontFile, OtgFileManager.this);
                    // The icon color comes from the same resource the directory item icons use.
                    int color = getResources().getColor(R.color.directory_item_icon_color);
                    return TextDrawableCache.getInstance().getDrawable(OtgFileManager.this, font, info.glyph, R.dimen.home_item_icon_size, color);
                }

                return null;
            }

            @Override
            public void e(int pos) {
                actionController.saveListState();
                super.e(pos);
            }
        };
        // b saves the state when dragging starts, the three-argument a does nothing, and the
        // one-argument a refreshes the buttons, reloads the page and saves its directory.
        viewPager.a(new ViewPager.f() {
            @Override
            public void b(int state) {
                // Dragging between pages saves the list state before the new page is shown.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    actionController.saveListState();
                }
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void a(int position) {
                refreshActions();

                DirectoryAdapter adapter = currentPage();
                if (adapter != null) {
                    // The page reloads before its directory is saved; with no page both steps are
                    // skipped.
                    adapter.reload();
                    saveCurrentDirectory();
                }
            }
        });

        tabIndicator.setTabIndicatorFactory(tabFactory);

        // Created only after the pager and tabs exist; until then refreshActions does nothing
        // because of its null check.
        actionController = new FileActionHandler(controllerListener, dataSource);
        // Posted, so the first button refresh runs from the UI thread's queue after this setup has
        // finished.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                refreshActions();
            }
        });
        // Opens on the last page, e.g. with 3 pages it shows index 2.
        scrollToTab(pageAdapter.getCount() - 1);
        // Created after the handler exists, so a message that arrives can safely trigger
        // refreshActions.
        promoChecker = new PromoMessageChecker(getPreferences(MODE_PRIVATE), new PromoMessageChecker.MessageListener() {
            @Override
            public void onMessageReceived(String message) {
                promoMessage = message;
                refreshActions();
            }
        });
        promoChecker.checkPromo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: close the action panel, clear a selection, exit from a
        // top-level root, or go to the previous page. It is consumed whenever a page exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DirectoryAdapter adapter = currentPage();
            boolean callSuper = adapter == null;
            if (!callSuper) {
                if (actionsView.isActionsShown()) {
                    actionsView.hideActions();
                } else if (adapter.getSelection().a()) {
                    adapter.deselectAll();
                } else if (adapter.getDirectory().isRoot() && !adapter.isNested()) {
                    // a second back press within two seconds exits the app
                    if (!backPressedOnce) {
                        SnackBar snackBar = (SnackBar)findViewById(R.id.snackBar);
                        SnackBarHelper.show(getString(R.string.press_to_exit), snackBar);

                        backPressedOnce = true;
                        // Example: a first press at 0 s arms the exit, a second press at 1.5 s
                        // finishes, and a press at 2.5 s only shows the hint again.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                backPressedOnce = false;
                            }
                        }, 2000);
                    } else {
                        UsbMountController.getInstance().release();
                        finish();
                    }
                } else {
                    // On page 0 of a non-root directory nothing moves, but the key is still
                    // consumed.
                    int cu = viewPager.getCurrentItem();
                    if (cu > 0)
                        switchPage(cu - 1);
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without storage access the screen cannot work, so the activity closes after the toast.
     */
    private void showPermissionDenied() {
        Toast.makeText(this, R.string.permissions, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Stops at the first permission that needs a rationale, since one is enough to show the
     * dialog.
     */
    private boolean shouldShowRationale() {
        boolean show = false;

        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                show = true;
                break;
            }
        }

        return show;
    }

    /**
     * The dialog explains the need first and makes the same request from its OK button; otherwise
     * the system prompt appears right away.
     */
    private void requestStoragePermission() {
        if (shouldShowRationale()) {
            PermissionRationaleDialog.newInstance().show(getFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    private boolean hasStoragePermission() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * OK requests PERMISSIONS with code 1 from the host activity; Cancel finishes that activity.
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        public static PermissionRationaleDialog newInstance() {
            return new PermissionRationaleDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permissions)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            })
                    .create();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list state is saved whenever the activity leaves the foreground.
        actionController.saveListState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Any denied result shows the toast and closes the activity; a granted result, once every
        // permission is held, recreates the activity so onCreate runs again with storage access.
        if (requestCode == 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDenied();
                    break;
                } else if (hasStoragePermission()) {
                    recreate();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started before binding, so unbinding in onStop does not by itself destroy
        // it.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // The screen registers for USB events only while visible; onStop undoes this.
        UsbMountController.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The USB listener is unregistered before the service is unbound.
        UsbMountController.getInstance().unregister(this);
        unbindService(serviceConnection);
    }

    /**
     * Does nothing when there is no page yet.
     */
    private void reloadCurrentPage() {
        DirectoryAdapter adapter = currentPage();
        if (adapter == null) {
            return;
        }
        adapter.reload();
    }

    private void refreshActions() {
        // Routed through runOnUiThread, so callers on any thread can ask for a button refresh
        // safely.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionController != null)
                    actionController.updateButtons(actionsContainer);
            }
        });
    }

    /**
     * Needs a current page. The path is stored under "currentDirectory", which onCreate reads
     * back, and commit writes it at once.
     */
    private void saveCurrentDirectory() {
        StorageFile directory = currentPage().getDirectory();
        String path = directory.getPath();
        SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
        edit.putString("currentDirectory", path);
        edit.commit();
    }
}
