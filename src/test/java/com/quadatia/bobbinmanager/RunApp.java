/*
 * Drives OtgFileManager under Robolectric the way a person would and reports the screen as text.
 * run reads the folder, steps and promo system properties, launches through launch, applies each
 * step through step and prints screen after each one; PromoMessageTest and UsbTest reuse these
 * same static helpers. step turns one step string into a click, a key, typed text or a USB event
 * from usb, then calls settle. settle lets other threads post their results and idles the main
 * looper. screen and entry both read the view tree through texts, so only visible, non-empty text
 * is ever asserted.
 */
package com.quadatia.bobbinmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadatia.bobbinmanager.http.UsbFileHttpServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import promo.PromoDispatchServer;

/**
 * The start: Robolectric, the host here, launches OtgFileManager as Android would (storage
 * permission granted, the app's own service bound), opens -Dfolder through the app's
 * "currentDirectory" preference, performs the -Dsteps a user would (comma separated: an id name
 * clicks that button, tap:NAME / hold:NAME an entry, tab:N a tab, type:TEXT fills the dialog's
 * field, item:N picks a dialog list item, back the back key, usb:attach|grant|detach the stick) and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // -Dpromo="code;headline": the replacement promo server answers on port 80 during the run.
        String promo = System.getProperty("promo");
        // Without the property no server is started, and every server line below is skipped.
        PromoDispatchServer server = promo == null ? null : new PromoDispatchServer(80, promo);
        if (server != null) server.start();
        try {
            OtgFileManager app = launch(System.getProperty("folder"));
            // The fetch is asynchronous: wait a bounded time for the message button (a bad answer never shows it).
            if (server != null) await(() -> app.findViewById(R.id.action_message).getVisibility() == View.VISIBLE);
            System.out.println(screen(app));
            String steps = System.getProperty("steps", "");
            // The empty check matters: splitting "" yields one empty step, which would then be
            // looked up as a view id.
            for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
                step(app, step);
                System.out.println("> " + step + "\n" + screen(app));
            }
            if (server != null) System.out.println("promo server acknowledged: " + server.acknowledged());
        } finally {
            // Stopped in finally so port 80 is released even when a step throws.
            if (server != null) server.stop();
        }
    }

    static OtgFileManager launch(String folder) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app never shows a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent service = new Intent(app, UsbFileHttpServerService.class);
        // bindService on the app's service intent now returns the binder of a service Robolectric
        // has created, as if Android had started it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, UsbFileHttpServerService.class),
                Robolectric.setupService(UsbFileHttpServerService.class).onBind(service));
        if (folder != null) {
            // Written before the activity is built so that it opens in this folder; commit, unlike
            // apply, finishes the write first.
            app.getSharedPreferences("OtgFileManager", 0).edit().putString("currentDirectory", folder).commit();
        }
        // Background tasks run at once, their results reach the screen when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup runs the activity through create, start and resume.
        OtgFileManager activity = Robolectric.buildActivity(OtgFileManager.class).setup().get();
        settle();
        return activity;
    }

    static void settle() {
        // Each of five rounds runs what is queued on the main looper, then sleeps 20 ms so other
        // threads (server replies, fetches) can post more. The final idle delivers whatever
        // arrived during the last sleep. An interrupt only restores the flag, and the loop carries
        // on.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Settles until done holds, for at most about 12 seconds; returns done's last value. */
    static boolean await(BooleanSupplier done) {
        // The condition is checked before each settle, so one that already holds returns at once,
        // and it is checked once more after the loop so the caller gets its final state.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) settle();
        return done.getAsBoolean();
    }

    static void step(OtgFileManager app, String step) {
        // Text after the first colon, e.g. "type:a:b" gives "a:b"; a step with no colon has
        // indexOf -1, so arg is the whole step and goes unused.
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("tap:")) {
            entry(app, arg).findViewById(R.id.rippleLayout).performClick();
        } else if (step.startsWith("hold:")) {
            entry(app, arg).findViewById(R.id.rippleLayout).performLongClick();
        } else if (step.startsWith("tab:")) {
            ((ViewGroup) ((ViewGroup) app.findViewById(R.id.tabPage)).getChildAt(0)).getChildAt(Integer.parseInt(arg)).performClick();
        } else if (step.startsWith("type:")) {
            ((com.rey.material.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit_text)).setText(arg);
        } else if (step.startsWith("item:")) {
            // N counts from 0 in the latest alert dialog's list.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(arg));
        } else if (step.startsWith("usb:")) {
            usb(app, arg);
        } else if (step.equals("back")) {
            app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            // Any other step is a view id name: the activity is searched first, then the latest
            // dialog.
            int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
            View view = app.findViewById(id);
            if (view == null) view = ShadowDialog.getLatestDialog().findViewById(id);
            view.performClick();
        }
        // Every step settles, so its results are on screen before the next step or assertion.
        settle();
    }

    /**
     * One fixed device shared by attach, grant and detach, and by UsbTest, so the app sees the
     * same device each time.
     */
    static final UsbDevice STICK = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x781, 0x5567, 0, 0, 0, "SanDisk",
            "Cruzer", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());

    /**
     * As Android does: attach / detach change UsbManager's device list and broadcast it; grant
     * sends the PendingIntent the app gave to requestPermission with the granted device.
     */
    static void usb(OtgFileManager app, String what) {
        UsbManager manager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Only attach picks ATTACHED; detach and grant both build a DETACHED intent, but for grant
        // it only fills extras into the PendingIntent, whose own action is kept.
        Intent intent = new Intent(what.equals("attach") ? UsbManager.ACTION_USB_DEVICE_ATTACHED
                : UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, STICK);
        if (what.equals("grant")) {
            // FLAG_NO_CREATE returns an existing PendingIntent with the same request code and
            // action, or null, so this finds only the one the app created for requestPermission.
            PendingIntent asked = PendingIntent.getBroadcast(app, 0,
                    new Intent("com.quadatia.otgfilemanager.USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE);
            if (asked == null) throw new AssertionError("the app asked no USB permission");
            // The device is recorded as permitted before the grant is delivered, so the app can
            // open it while handling the result.
            shadowOf(manager).addOrUpdateUsbDevice(STICK, true);
            try {
                asked.send(app, 0, intent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
            return;
        }
        // Attach adds the device without permission and detach removes it; the broadcast comes
        // after, so the app finds UsbManager already updated.
        if (what.equals("attach")) shadowOf(manager).addOrUpdateUsbDevice(STICK, false);
        else shadowOf(manager).removeUsbDevice(STICK);
        app.sendBroadcast(intent);
    }

    /** The shown page's list of entries. */
    static ViewGroup page(OtgFileManager app) {
        // Returns the first visible child of the pager, or null when none is visible.
        ViewGroup pager = app.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) return (ViewGroup) pager.getChildAt(i);
        }
        return null;
    }

    static View entry(OtgFileManager app, String name) {
        ViewGroup page = page(app);
        for (int i = 0; i < page.getChildCount(); i++) {
            List<String> texts = texts(page.getChildAt(i));
            // texts adds " [selected]" to activated entries, so both forms are matched and a name
            // is found in or out of selection.
            if (texts.contains(name) || texts.contains(name + " [selected]")) return page.getChildAt(i);
        }
        throw new AssertionError("no entry " + name);
    }

    /** Texts of the views under root that are not hidden, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree; nothing under it is collected.
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            // Empty TextViews are skipped; activated ones get the suffix that entry matches.
            out.add(((TextView) root).getText() + (root.isActivated() ? " [selected]" : ""));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    static String screen(OtgFileManager app) {
        StringBuilder out = new StringBuilder();
        ViewGroup pager = app.findViewById(R.id.viewPager);
        out.append("tabs: ").append(texts(app.findViewById(R.id.tabPage))).append(" current ").append(((android.support.v4.view.ViewPager) pager).getCurrentItem());
        // A null page prints as [] rather than failing.
        out.append("\nentries: ").append(page(app) == null ? "[]" : texts(page(app)));
        // Only the first child of the actions container is read; its texts are the action labels,
        // such as the leading "USB Connect" that UsbTest asserts.
        out.append("\nactions: ").append(texts(((com.quadatia.bobbinmanager.widgets.ActionsContentViewFb) app.findViewById(R.id.actionsView)).getActionsContainer().getChildAt(0)));
        out.append("\nsnack bar: ").append(texts(app.findViewById(R.id.snackBar)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is reported only while it is still showing, so a dismissed one leaves
        // no dialog line.
        if (dialog != null && dialog.isShowing()) out.append("\ndialog: ").append(texts(dialog.getWindow().getDecorView()));
        // Drains the started-activity queue: each started intent is printed once, so a caller that
        // wants to inspect one must take it before calling screen.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            out.append("\nstarted: ").append(started).append(started.getExtras() == null ? "" : " " + started.getExtras());
        }
        if (app.isFinishing()) out.append("\nfinished");
        return out.toString();
    }
}
