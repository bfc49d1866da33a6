/*
 * Robolectric tests that drive SlateActivity as a user would and then check the result. Clicks and
 * long presses go to toolbar views, synthetic touch sequences go to the first child of
 * container_slate, and pixels are read from the activity's private bitmap field by reflection.
 * Every test gets a fresh, visible activity from start(), and every helper idles the main looper
 * after acting so that posted work has run before anything is asserted. Dialogs, popups, toasts
 * and snackbars are reached through Robolectric shadows, a custom shadow records wallpapers, and
 * the last test checks BitmapHistory on its own.
 */
package com.norvavik.slate.slate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.norvavik.slate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlateActivityTest {
    /**
     * Parallel to NAMES: index i is a tool button and NAMES[i] is the name its long press must
     * show; the eraser sits last, so loops over the first five skip it.
     */
    private static final int[] TOOLS = {R.id.image_blur_radial, R.id.image_blur, R.id.image_pencil,
            R.id.image_brush, R.id.image_chocolate, R.id.image_eraser};
    private static final int[] NAMES = {R.string.radial_glow, R.string.glow, R.string.pencil,
            R.string.brush, R.string.chocolate, R.string.eraser};

    private ActivityController<SlateActivity> controller;
    private SlateActivity activity;

    /**
     * Also called a second time by drawingOutlivesTheActivity to build a new activity; visible()
     * attaches the window so views are laid out and sized before any touch.
     */
    @Before
    public void start() {
        controller = Robolectric.buildActivity(SlateActivity.class).setup().visible();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Down and event times are 0, and the event goes straight to the drawing view, so x and y are
     * in its coordinates; idling the looper is left to the callers that end a gesture.
     */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        ((ViewGroup) activity.findViewById(R.id.container_slate)).getChildAt(0).dispatchTouchEvent(event);
        event.recycle();
    }

    /** Along from (x1, y1) to (x2, y1), then down to (x2, y2): an L, which the brush fills. */
    private void stroke(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // Ten equal steps per leg: stroke(20, 20, 120, 50) passes x = 30, 40 ... 120 at y = 20,
        // then y = 23, 26 ... 50 at x = 120; when y1 equals y2 the second leg stays on one point.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, x2, y1 + (y2 - y1) * i / 10);
        touch(MotionEvent.ACTION_UP, x2, y2);
        ShadowLooper.idleMainLooper();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reflection ties the tests to the activity's private field names, so a rename fails at run
     * time with NoSuchFieldException, not at compile time.
     */
    private Object field(String name) throws Exception {
        Field field = SlateActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private Bitmap bitmap() throws Exception {
        return (Bitmap) field("bitmap");
    }

    /**
     * bitmap() is the live object the activity keeps drawing into, so a before-image must be an
     * immutable copy; compared with the live bitmap it would always match.
     */
    private Bitmap snapshot() throws Exception {
        return bitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * findViewHolderForAdapterPosition gives null for an item that is not laid out, so only
     * swatches visible in the list can be tapped.
     */
    private void tapSwatch(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_color1);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_color_item).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void answer(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the popup through its button, then calls its item listener directly with the chosen
     * item instead of clicking a menu row.
     */
    private void menu(int item) {
        click(R.id.image_more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachToolDrawsStrokesAndDotsAndTheEraserClearsThem() throws Exception {
        // Rows are 45 pixels apart and each stroke is 30 tall, so tool i draws in its own band at
        // y = 20, 65, 110, 155, 200; the pencil, i = 2, owns y = 110, which the eraser part
        // reuses.
        for (int i = 0; i < 5; i++) {
            if (i > 0) click(TOOLS[i]); // radial glow is the default
            int y = 20 + 45 * i;
            Bitmap before = snapshot();
            stroke(20, y, 120, y + 30);
            assertFalse("tool " + i, before.sameAs(bitmap()));
            // The stroke ends at x = 120, so the tap at x = 200 lands apart from it; alpha is read
            // first so the dot must add to whatever was there.
            int alpha = Color.alpha(bitmap().getPixel(200, y));
            tap(200, y);
            assertTrue("dot of tool " + i, Color.alpha(bitmap().getPixel(200, y)) > alpha);
        }
        click(R.id.image_eraser); // over the pencil's stroke and dot, at y = 110
        // The pencil's line must be fully opaque before erasing, so the drop below 128 has a clear
        // start.
        assertEquals(255, Color.alpha(bitmap().getPixel(60, 110)));
        stroke(20, 110, 100, 110);
        assertTrue(Color.alpha(bitmap().getPixel(60, 110)) < 128);
        int dot = Color.alpha(bitmap().getPixel(200, 110));
        tap(200, 110);
        assertTrue(Color.alpha(bitmap().getPixel(200, 110)) < dot);
    }

    @Test
    public void toolButtonsHighlightTheirToolAndNameItOnLongPress() throws Exception {
        for (int i = 0; i < TOOLS.length; i++) {
            click(TOOLS[i]);
            for (int j = 0; j < TOOLS.length; j++) {
                // Only the chosen tool's background takes the brush colour, read from the private
                // field; all others must be transparent, and every background must be a
                // ColorDrawable or the cast fails.
                int expected = i == j ? (int) field("brushColor") : Color.TRANSPARENT;
                assertEquals(i + "," + j, expected, ((ColorDrawable) activity.findViewById(TOOLS[j]).getBackground()).getColor());
            }
            assertTrue("long press " + i, activity.findViewById(TOOLS[i]).performLongClick());
            ShadowLooper.idleMainLooper();
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(activity.getString(NAMES[i]), text.getText().toString());
            // Advances the looper clock five seconds so the snackbar's delayed work runs before
            // the next tool's snackbar text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    @Test
    public void swatchSetsTheColourAndLeavesTheEraserForTheToolBefore() throws Exception {
        click(R.id.image_pencil);
        // The pencil must draw swatch 4 exactly, without blending, at a point on its stroke.
        tapSwatch(4);
        stroke(20, 40, 120, 60);
        assertEquals(Color.parseColor(ColorPalette.SWATCHES[4]), bitmap().getPixel(60, 40));
        click(R.id.image_eraser);
        // A second eraser click must not make the eraser the tool to return to: the swatch tap
        // below still brings back the pencil, highlighted in the new colour.
        click(R.id.image_eraser);
        tapSwatch(1);
        int red = Color.parseColor(ColorPalette.SWATCHES[1]);
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.image_pencil).getBackground()).getColor());
        stroke(20, 100, 120, 120);
        assertEquals(red, bitmap().getPixel(60, 100));
    }

    @Test
    public void colourPickedBecomesTheBrushColour() throws Exception {
        click(R.id.image_pencil);
        click(R.id.image_color_picker);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = find((ViewGroup) dialog.getWindow().getDecorView());
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
        // Straight below the centre, two pixels from the edge: with y growing downward atan2 gives
        // hue 90, and this point lies beyond the wheel radius, which is shorter by the marker
        // size, so saturation clamps to 1. Hue 90 is halfway from yellow to green, so red is half
        // of 255, expected as 128.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, wheel.getHeight() - 2, 0);
        wheel.dispatchTouchEvent(event); // straight down: hue 90, full saturation
        event.setAction(MotionEvent.ACTION_UP);
        wheel.dispatchTouchEvent(event);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        stroke(20, 40, 120, 60);
        assertEquals(Color.rgb(128, 255, 0), bitmap().getPixel(60, 40));
    }

    /**
     * Depth-first search of the dialog's views for the first ColorPickerView; a matching subtree
     * is searched twice, and null means none was found.
     */
    private static View find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorPickerView) return child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void undoGoesBackUpToFiveStrokesThenToastsOnce() throws Exception {
        // before[i] is the image before stroke i; six strokes against five undo steps leave
        // before[0] out of reach.
        Bitmap[] before = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            before[i] = snapshot();
            stroke(20, 20 + 30 * i, 150, 30 + 30 * i);
        }
        for (int i = 5; i >= 1; i--) {
            click(R.id.image_undo);
            assertTrue("undo to before stroke " + i, before[i].sameAs(bitmap()));
        }
        // A sixth undo changes nothing and shows the no_undo toast; the seventh below shows none,
        // so the count stays 1.
        click(R.id.image_undo);
        assertTrue(before[1].sameAs(bitmap()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.no_undo), ShadowToast.getTextOfLatestToast());
        click(R.id.image_undo);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void clearAsksThenCleansOnlyOnClean() throws Exception {
        stroke(20, 40, 120, 60);
        Bitmap drawn = snapshot();
        click(R.id.image_delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(drawn.sameAs(bitmap()));
        click(R.id.image_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A new ARGB_8888 bitmap of the same size is fully transparent, so the positive answer
        // must clear every pixel.
        Bitmap blank = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        assertTrue(blank.sameAs(bitmap()));
    }

    /** Robolectric's own wallpaper shadow needs a class that SDK 35 lacks; this one records the bitmap. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        static Bitmap set;

        /**
         * Returns a nonzero id because WallpaperManager reports 0 for a failed set; nothing
         * reaches the real wallpaper service.
         */
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            set = bitmap;
            return 1;
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void moreMenuSetsWallpaperAndSavesOnceStorageIsGranted() throws Exception {
        stroke(20, 40, 120, 60);
        menu(R.id.menu_set_as_wallpaper);
        assertTrue(bitmap().sameAs(Wallpaper.set));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "slate_images");
        menu(R.id.menu_save);
        // Without the permission, saving must ask for it first and write nothing.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // listFiles gives null while the folder does not exist, which also counts as nothing
        // saved.
        assertTrue(dir.listFiles() == null || dir.listFiles().length == 0);
        // Replies with the first permission denied and the rest 0, which is PERMISSION_GRANTED;
        // the activity must answer with the storage_permission_required toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(activity.getString(R.string.storage_permission_required), ShadowToast.getTextOfLatestToast());

        Application app = RuntimeEnvironment.getApplication();
        // Granting through the application's shadow lets the next save write without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(R.id.menu_save);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        // Default options decode the whole file and fill outMimeType and outWidth, showing a real
        // JPEG as wide as the drawing.
        BitmapFactory.decodeFile(saved[0].getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertEquals(bitmap().getWidth(), jpeg.outWidth);
        assertEquals(activity.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawingOutlivesTheActivity() throws Exception {
        stroke(20, 40, 120, 60);
        Bitmap drawn = snapshot();
        // The first activity is fully destroyed and start() builds a new one, so the drawing must
        // be kept outside the old instance and restored on create.
        controller.pause().stop().destroy();
        start();
        assertTrue(drawn.sameAs(bitmap()));
    }

    @Test
    public void backAsksThenOpensMoreAppsOrExits() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.hashcap.armor", store.getDataString());
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyKeepsTheNewestUpToItsCapacity() {
        // Six pushes into a capacity of five evict the oldest, pushed[0]; pops return the same
        // objects newest first, then null once empty.
        BitmapHistory history = new BitmapHistory(5);
        Bitmap[] pushed = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            pushed[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            history.push(pushed[i]);
        }
        for (int i = 5; i >= 1; i--) assertSame(pushed[i], history.pop());
        assertNull(history.pop());
    }
}
