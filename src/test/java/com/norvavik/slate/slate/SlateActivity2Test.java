/*
 * Drives SlateActivity2 under Robolectric through its buttons and through touch events on the
 * drawing view. Results are read back by drawing the slate into a bitmap and counting pixels by
 * column range. Strokes are arcs centred at x 60, 160 or 260, so shown() can tell which of three
 * strokes are visible, and count() can tell colours apart. Looper time moves only when a test
 * calls pass, so delayed work such as replay steps runs exactly then.
 */
package com.norvavik.slate.slate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvavik.slate.R;
import com.norvavik.slate.c.BrushFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlateActivity2Test {
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<SlateActivity2> controller;
    private SlateActivity2 activity;
    private DrawingView slate;
    private View brushButton;

    @Before
    public void setUp() {
        // Media info for any source lets the shadow players accept the activity's sounds, and the
        // create listener keeps every player so a test can find one by its resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(SlateActivity2.class).setup().visible();
        activity = controller.get();
        slate = activity.findViewById(R.id.drawing_view);
        // Taken before the brush grid fills: its items reuse the id image_brush.
        brushButton = activity.findViewById(R.id.image_brush);
    }

    @Test
    public void eachBrushDrawsInTheChosenColour() {
        int chosen = Color.parseColor(ColorPalette.COLORS[2]); // the swatch chosen at start
        int[] brushes = BrushFactory.getBrushIcons();
        for (int i = 0; i < brushes.length; i++) {
            pickBrush(i);
            slate.clear();
            stroke(160);
            assertEquals(brushes[i], slate.getBrush().getIconResId());
            // Each brush must paint over 1000 pixels, and all but the emboss brush must put more
            // than a quarter of them within 24 of the chosen colour.
            int painted = count(0, 0, 320);
            assertTrue("brush " + i, painted > 1000);
            // The emboss brush shades its colour; every other one draws it plainly.
            if (brushes[i] != R.drawable.brush_logo_chocholate) {
                assertTrue("brush " + i, count(chosen, 0, 320) * 4 > painted);
            }
        }
    }

    @Test
    public void swatchAndPickerColourTheNextStrokes() {
        int blue = Color.parseColor(ColorPalette.COLORS[4]);
        RecyclerView swatches = activity.findViewById(R.id.recycler_color1);
        // Position 4 of the swatch list is the blue of COLORS[4]; the stroke at 60 is drawn in it
        // before the picker opens.
        swatches.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.view_color_item).performClick();
        stroke(60);
        click(R.id.image_color_picker);
        pass(0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // r is half the wheel's smaller side less 8 dp. The touch lands 4 px beyond r at 120
        // degrees, and since y grows downward the point lies below and left of centre; the test
        // expects this point to choose pure green.
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 8 * activity.getResources().getDisplayMetrics().density;
        double hue = Math.toRadians(120);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f + (float) ((r + 4) * Math.cos(hue)),
                wheel.getHeight() / 2f + (float) ((r + 4) * Math.sin(hue)));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(0);
        stroke(260);
        // The arcs at 60 and 260 span x 30 to 90 and 230 to 290, so the ranges 0 to 110 and 210 to
        // 320 each see only one stroke.
        assertTrue(count(blue, 0, 110) > 300);
        assertEquals(0, count(Color.GREEN, 0, 110));
        assertTrue(count(Color.GREEN, 210, 320) > 300);
        assertEquals(0, count(blue, 210, 320));
    }

    @Test
    public void eraserErasesAndAnyOtherClickRestoresTheBrushBeforeIt() {
        // Brush 2 is the brush whose icon, brush_logo_plain, the later checks expect back.
        pickBrush(2);
        stroke(160);
        click(R.id.image_eraser);
        stroke(160);
        // The eraser stroke over the same arc must clear every pixel that the earlier stroke made.
        assertEquals(0, count(0, 0, 320));
        View swatch = activity.findViewById(R.id.view_color_item);
        // A redo click and a swatch click must each put back the brush that was in use before the
        // eraser.
        for (View other : new View[]{activity.findViewById(R.id.image_redo), swatch}) {
            click(R.id.image_eraser);
            other.performClick();
            stroke(160);
            assertEquals(R.drawable.brush_logo_plain, slate.getBrush().getIconResId());
            assertTrue(count(0, 110, 210) > 500);
            slate.clear();
        }
    }

    @Test
    public void undoAndRedoWalkTheStrokesInOrder() {
        stroke(60);
        stroke(260);
        click(R.id.image_undo);
        // The stroke at 260 was added last, so the first undo removes it.
        assertEquals("100", shown());
        click(R.id.image_undo);
        assertEquals("000", shown());
        click(R.id.image_redo);
        assertEquals("100", shown());
        click(R.id.image_redo);
        assertEquals("101", shown());
    }

    @Test
    public void strokeAfterUndoDropsTheRedo() {
        stroke(60);
        click(R.id.image_undo);
        stroke(160);
        click(R.id.image_redo);
        // The stroke at 160 emptied the redo list, so the undone stroke at 60 does not come back.
        assertEquals("010", shown());
    }

    @Test
    public void playReplaysStrokesInTurnUntilStopped() {
        stroke(60);
        stroke(160);
        stroke(260);
        click(R.id.image_play);
        // A replay starts blank and shows one more stroke every 300 ms; at 900 ms all three show
        // and the replay ends.
        assertEquals("000", shown());
        pass(300);
        assertEquals("100", shown());
        pass(300);
        assertEquals("110", shown());
        pass(600);
        assertEquals("111", shown());
        // A second play click followed by redo, and later a pause, must each leave the whole
        // drawing showing, with no replay resuming.
        click(R.id.image_play);
        click(R.id.image_redo);
        assertEquals("111", shown());
        pass(600);
        assertEquals("111", shown());
        click(R.id.image_play);
        controller.pause();
        assertEquals("111", shown());
    }

    @Test
    public void clearAsksThenWipesWithSwirlAndVibration() {
        // The players were created during setUp, and the one whose source is water_swirl is the
        // clear sound.
        MediaPlayer swirl = null;
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == R.raw.water_swirl) {
                swirl = player;
            }
        }
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        stroke(160);
        // Cancel runs first, so the stroke is still there for the confirming pass.
        for (int button : new int[]{R.id.btn_cancel, R.id.btn_next}) {
            click(R.id.image_delete);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.confirm_clean),
                    ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
            // 100 ms with the dialog open must not start vibration; only confirming does.
            pass(100);
            assertFalse(shadowOf(vibrator).isVibrating());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            boolean cleared = button == R.id.btn_next;
            assertEquals(cleared ? "000" : "010", shown());
            assertEquals(cleared, shadowOf(vibrator).isVibrating());
            assertEquals(cleared, swirl.isPlaying());
        }
    }

    @Test
    public void longPressShowsTheButtonName() {
        int[] ids = {R.id.image_pick, R.id.image_save, R.id.image_play, R.id.image_undo, R.id.image_redo,
                R.id.image_brush, R.id.image_eraser, R.id.image_color_picker, R.id.image_delete};
        for (int id : ids) {
            View button = id == R.id.image_brush ? brushButton : activity.findViewById(id);
            ShadowToast.reset();
            assertTrue(button.performLongClick());
            assertEquals(button.getContentDescription().toString(), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void slateBackgroundLoads() throws InterruptedException {
        ImageView background = activity.findViewById(R.id.image_slate_background);
        // Polls up to 100 times at 50 ms, about 5 s of real time, and runs main-looper work in
        // between so a background load can post its result.
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(background.getDrawable());
    }

    private void pickBrush(int position) {
        View container = activity.findViewById(R.id.container_brush);
        brushButton.performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        // Idling lets the grid lay out its items, so that a holder exists at the position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_brushes);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals(View.GONE, container.getVisibility());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An arc below the point (cx, 120), drawn on the slate. */
    private void stroke(float cx) {
        // Starts at (cx+30, 120) and steps t from pi/12 to pi, so the arc dips to (cx, 150) and
        // ends at (cx-30, 120); for cx 60 it covers x 30 to 90.
        touch(slate, MotionEvent.ACTION_DOWN, cx + 30, 120);
        for (int k = 1; k <= 12; k++) {
            double t = Math.PI * k / 12;
            touch(slate, MotionEvent.ACTION_MOVE, cx + 30 * (float) Math.cos(t), 120 + 30 * (float) Math.sin(t));
        }
        touch(slate, MotionEvent.ACTION_UP, cx - 30, 120);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time of 0 are enough here, because DrawingView reads only the action
        // and the position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** 1 or 0 for each stroke at 60, 160 and 260: whether the slate shows it. */
    private String shown() {
        // Each window holds the 30 columns around one arc's centre, inside its 60-column span, and
        // min turns any count into 0 or 1.
        return "" + Math.min(1, count(0, 45, 75)) + Math.min(1, count(0, 145, 175)) + Math.min(1, count(0, 245, 275));
    }

    /** Pixels that the slate shows in columns left to right: any, or near colour when it is not 0. */
    private int count(int colour, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(slate.getWidth(), slate.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn afresh on each call, so the count reflects the current strokes and any
        // running replay.
        slate.draw(new Canvas(bitmap));
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = left; x < right; x++) {
                int p = bitmap.getPixel(x, y);
                // off is the summed distance over r, g and b; a pixel of (0, 250, 10) is 15 from
                // pure green and counts.
                int off = Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour));
                // A colour of 0 means any pixel that isn't fully transparent counts, whatever its
                // colour.
                if (Color.alpha(p) > 0 && (colour == 0 || off < 24)) {
                    n++;
                }
            }
        }
        return n;
    }
}
