/*
 * Covers the screens around the browser: the buy/rate dialog, the credits activity, the ad banner
 * and the storage permission flow. The permission tests start the activity through start, which
 * withholds the grant, then call onRequestPermissionsResult themselves with request code 1 and
 * Android's result codes, 0 for granted and -1 for denied.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.quadatia.bobbinmanager.http.UsbFileHttpServerService;
import com.quadatia.bobbinmanager.widgets.Credits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Buy / rate, credits, storage permission, ad banner. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * Read first, write second; the result arrays passed below follow this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String next(OtgFileManager app) {
        // Returns the data of the next started intent as a string.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void buyOpensTheNoAdsPageRateThisAppsPageCancelThanks() {
        OtgFileManager app = RunApp.launch(null);
        RunApp.step(app, "action_buy");
        RunApp.step(app, "dialog_buy");
        // Each dialog choice starts a view of a market: link, read back as its data.
        assertEquals("market://details?id=com.example.filebrowser.noads", next(app));
        RunApp.step(app, "action_buy");
        RunApp.step(app, "dialog_rate");
        assertEquals("market://details?id=com.quadatia.bobbinmanager", next(app));
        RunApp.step(app, "action_buy");
        // Cancelling the dialog, rather than pressing a button, shows the thanks snack bar once
        // pending work runs.
        ShadowDialog.getLatestDialog().cancel();
        RunApp.settle();
        assertTrue(RunApp.screen(app).contains("snack bar: [Thank you]"));
    }

    @Test
    public void creditsShowNameVersionAndLinks() {
        OtgFileManager app = RunApp.launch(null);
        RunApp.step(app, "action_credits");
        // Credits is built from the intent the app started, so it gets the same input.
        Credits credits = Robolectric.buildActivity(Credits.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView text = credits.findViewById(R.id.creditsTextView);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Bobbin Manager 1.0"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // Ten links, the first to the website; the link movement method makes them tappable.
        assertEquals(10, links.length);
        assertEquals("http://www.threadline.example", links[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void adBannerIsLoaded() {
        OtgFileManager app = RunApp.launch(null);
        // In tests the banner is a TextView reading "Ad".
        assertEquals("Ad", ((TextView) app.findViewById(R.id.adView)).getText().toString());
    }

    /** RunApp.launch without the storage grant. */
    private static ActivityController<OtgFileManager> start(boolean rationale, String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants only the listed permissions and sets whether write asks for a rationale.
        shadowOf(app).grantPermissions(granted);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], rationale);
        Intent service = new Intent(app, UsbFileHttpServerService.class);
        // Binding the service intent returns the real service's binder, so the activity's bind
        // succeeds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, UsbFileHttpServerService.class),
                Robolectric.setupService(UsbFileHttpServerService.class).onBind(service));
        // AsyncTasks run inline on the calling thread, so settle leaves no background work behind.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<OtgFileManager> controller = Robolectric.buildActivity(OtgFileManager.class).setup();
        RunApp.settle();
        return controller;
    }

    @Test
    public void withoutStorageAccessTheAppAsksAndADenialCloses() {
        OtgFileManager app = start(false).get();
        // With no grant and no rationale due, both permissions are requested at once.
        assertArrayEquals(STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions);
        // Both denied: a toast explains why and the activity finishes.
        app.onRequestPermissionsResult(1, STORAGE, new int[] {-1, -1});
        assertEquals("Storage permission is needed to browse files", ShadowToast.getTextOfLatestToast());
        assertTrue(app.isFinishing());
    }

    @Test
    public void aFullGrantRecreatesAPartialOneCloses() {
        ActivityController<OtgFileManager> controller = start(false, STORAGE[0]);
        OtgFileManager app = controller.get();
        // Only one of the two granted still closes, and the controller keeps the same instance.
        app.onRequestPermissionsResult(1, STORAGE, new int[] {0, -1});
        RunApp.settle();
        assertTrue(app.isFinishing());
        assertSame(app, controller.get());
        controller = start(false);
        app = controller.get();
        // The grant is made before the result arrives, so the recreated activity finds both
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        app.onRequestPermissionsResult(1, STORAGE, new int[] {0, 0});
        RunApp.settle();
        // A full grant destroys the old instance, and the controller now holds a new one that
        // keeps running.
        assertTrue(app.isDestroyed());
        assertNotSame(app, controller.get());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theRationaleAsksFirstItsOkRequestsItsCancelCloses() {
        // With a rationale due, a dialog shows first and nothing is requested yet.
        OtgFileManager app = start(true).get();
        assertNull(shadowOf(app).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(RunApp.texts(dialog.getWindow().getDecorView()).contains("Storage permission is needed to browse files"));
        // Its OK button requests both permissions and keeps the activity open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunApp.settle();
        assertArrayEquals(STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions);
        assertFalse(app.isFinishing());
        app = start(true).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        RunApp.settle();
        // The negative button closes the app without requesting anything.
        assertTrue(app.isFinishing());
        assertNull(shadowOf(app).getLastRequestedPermission());
    }
}
