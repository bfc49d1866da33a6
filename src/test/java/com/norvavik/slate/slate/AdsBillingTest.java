/*
 * Drives SlateActivity2 under Robolectric to check banner ads, the no-ads purchase, the rating
 * prompt, exit and back handling, and the privacy link. Each test starts a fresh activity.
 * Purchase state lives in the default shared preferences, in a static flag on SlateApplication and
 * in the billing client's purchase history, and the flag and the history are reset around every
 * test. Menu items are chosen by opening the overflow popup and passing its item to
 * onMenuItemClick, and dialogs, toasts and started intents are read back from Robolectric shadows.
 */
package com.norvavik.slate.slate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.norvavik.slate.R;
import com.norvavik.slate.SlateApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {
    /**
     * Product id of the no-ads purchase; a purchase that carries it is what the activity must
     * treat as bought.
     */
    private static final String NO_ADS = "app_magic_slate_no_ads";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SlateActivity2 activity;

    /**
     * Runs both before and after each test, so no test sees a purchase left over from another.
     */
    @Before
    @After
    public void resetPurchase() {
        SlateApplication.isEnabled = false;
        BillingClient.clearPurchaseHistory();
    }

    private void start() {
        activity = Robolectric.buildActivity(SlateActivity2.class).setup().visible().get();
    }

    private void menu(int id) {
        activity.findViewById(R.id.image_more).performClick();
        // The popup must be opened by a click first, so that the latest popup is this activity's
        // menu.
        activity.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id));
    }

    private boolean menuHasNoAds() {
        activity.findViewById(R.id.image_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_no_ads) != null;
    }

    private static void assertAds(int visibility, View container) {
        assertEquals(visibility, container.getVisibility());
        // The banner stays the container's first child whether it is shown or hidden; only the
        // visibility changes.
        assertTrue(((ViewGroup) container).getChildAt(0) instanceof AdView);
    }

    private void assertDialogAds(int visibility) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertAds(visibility, dialog.findViewById(R.id.container_dialog_ads));
        dialog.dismiss();
    }

    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private Dialog rating(int openCount) {
        // commit, not apply, so the count is written before the activity reads it at start.
        prefs.edit().putInt("app.open.count", openCount).commit();
        start();
        // The rating dialog is posted with a delay, so a second of looper time lets it appear.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Another dialog could be the latest one, so only a showing dialog with star views counts
        // as the rating prompt.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.image_star_1) != null ? dialog : null;
    }

    private void assertExitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.ask_exit), ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
    }

    private void assertView(String uri) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith(uri));
    }

    @Test
    public void bannerAdsShowOnScreenAndInEachDialog() {
        start();
        assertAds(View.VISIBLE, activity.findViewById(R.id.container_ads));
        activity.findViewById(R.id.image_delete).performClick();
        assertDialogAds(View.VISIBLE);
        for (int item : new int[]{R.id.menu_save, R.id.menu_set_as_wallpaper, R.id.menu_exit}) {
            menu(item);
            assertDialogAds(View.VISIBLE);
        }
    }

    @Test
    public void noAdsPurchaseRefusedShowsError() {
        start();
        menu(R.id.menu_no_ads);
        assertToast(R.string.error_can_not_purchage);
    }

    @Test
    public void completedPurchaseIsStoredHidesAdsAndDropsMenuItem() {
        start();
        assertTrue(menuHasNoAds());
        // Response code 0 with the no-ads purchase must store the flag, hide every banner and drop
        // the menu item.
        activity.onPurchasesUpdated(0, List.of(new Purchase(NO_ADS)));
        assertTrue(prefs.getBoolean("bought_no_ads_app", false));
        assertAds(View.GONE, activity.findViewById(R.id.container_ads));
        menu(R.id.menu_save);
        assertDialogAds(View.GONE);
        assertFalse(menuHasNoAds());
    }

    @Test
    public void purchaseInHistoryAtStartRemovesAds() {
        // A purchase already in the history must be found during start, without any purchase flow.
        BillingClient.addPurchaseHistoryRecord(new Purchase(NO_ADS));
        start();
        assertTrue(prefs.getBoolean("bought_no_ads_app", false));
        assertAds(View.GONE, activity.findViewById(R.id.container_ads));
        assertFalse(menuHasNoAds());
    }

    @Test
    public void canceledAndFailedPurchasesShowTheirMessages() {
        start();
        // Codes 1 and 6 must each give their own toast and leave the ads showing.
        activity.onPurchasesUpdated(1, null);
        assertToast(R.string.purchase_canceled);
        activity.onPurchasesUpdated(6, null);
        assertToast(R.string.purchase_error);
        assertAds(View.VISIBLE, activity.findViewById(R.id.container_ads));
    }

    @Test
    public void ratingAsksOnEvenOpensUntilRatedWellAndOnEveryEighth() {
        // {opens before, stars, asks}
        int[][] cases = {{0, 1, 0}, {1, 1, 1}, {2, 1, 0}, {3, 1, 1}, {3, 4, 0}, {5, 5, 0}, {7, 5, 1}, {15, 4, 1}};
        // Read each case by the next open count: an even count asks while fewer than 4 stars are
        // stored, and a multiple of 8 asks whatever the stars. So open 6 with 5 stars stays quiet,
        // but open 8 with 5 stars and open 16 with 4 stars ask.
        for (int[] c : cases) {
            prefs.edit().putInt("app.star.count", c[1]).commit();
            Dialog dialog = rating(c[0]);
            assertEquals("open " + (c[0] + 1) + ", stars " + c[1], c[2] == 1, dialog != null);
            // Every start must raise the stored open count by exactly one, whether it asked or
            // not.
            assertEquals(c[0] + 1, prefs.getInt("app.open.count", 0));
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Test
    public void ratingWaitsOneSecond() {
        prefs.edit().putInt("app.open.count", 1).commit();
        start();
        // 900 ms is not enough and the last 100 ms is, which pins the delay at one second to
        // within the looper's step.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image_star_1));
    }

    @Test
    public void fourStarsOpenStorePageAndStopEvenAsking() {
        Dialog dialog = rating(1);
        // Four stars must close the dialog, open the store page and keep the next even open from
        // asking.
        dialog.findViewById(R.id.image_star_4).performClick();
        assertFalse(dialog.isShowing());
        assertView("market://details?id=com.norvavik.slate");
        assertNull(rating(3));
    }

    @Test
    public void threeStarsOnlyCloseRating() {
        Dialog dialog = rating(1);
        // Three stars must close the dialog without starting anything, and the next even open must
        // ask again.
        dialog.findViewById(R.id.image_star_3).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(rating(3));
    }

    @Test
    public void exitFromMenuFinishesAfterDelay() {
        start();
        menu(R.id.menu_exit);
        assertExitDialog();
        // btn_next confirms the exit; the finish comes 500 ms later, so at 499 ms the activity
        // must still be running.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesBrushGridBeforeAskingToExit() {
        start();
        View grid = activity.findViewById(R.id.container_brush);
        // With the brush grid open, the first back must only close it and show no dialog; only the
        // second back asks to exit.
        activity.findViewById(R.id.image_brush).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        back();
        assertEquals(View.GONE, grid.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        back();
        assertExitDialog();
    }

    private void back() {
        // Sends a full press, down and then up, as the key itself would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        start();
        menu(R.id.menu_privacy_policy);
        // Only the scheme is checked, so the page's address can change without breaking the test.
        assertView("https://");
    }
}
