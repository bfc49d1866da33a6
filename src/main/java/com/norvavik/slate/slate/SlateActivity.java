/*
 * Runs a finger-drawing screen. A custom view records touch strokes into an off-screen bitmap
 * using one of six paint styles, while tool buttons, a horizontal swatch list and a color-wheel
 * dialog set the tool and color. Each touch-down pushes a snapshot of the bitmap onto a history,
 * and the undo button pops it back into place. The selected tool and color live in activity fields
 * that the view and the adapter both read and change, and selectTool rebuilds the view's paints so
 * they pick up new values. The bitmap is written to the cache directory in onDestroy and read back
 * in onCreate; it can also be saved as a JPEG in the public pictures folder or set as the
 * wallpaper.
 */
package com.norvavik.slate.slate;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norvavik.slate.R;
import com.norvavik.slate.StoreLauncher;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;

public class SlateActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * File name inside getCacheDir() under which the drawing is kept between runs; saveCacheBitmap
     * writes it and loadCacheBitmap reads it.
     */
    private static final String SLATE_BITMAP_CACHE = "bitmap.png";

    /**
     * Backing image holding every committed stroke. It is replaced whole on clear, on undo and at
     * first layout, so anything still holding an old reference draws into a stale image.
     */
    private Bitmap bitmap;
    /**
     * Draws into bitmap. It is rebuilt each time bitmap is replaced, since a Canvas stays bound to
     * the bitmap it was made with.
     */
    private Canvas canvas;
    /**
     * The stroke in progress. The view's touch handlers build it and onDraw draws it live until
     * finishStroke commits it to the bitmap and resets it.
     */
    private Path strokePath;
    private Paint bitmapPaint;
    private ColorAdapter colorAdapter;
    private RecyclerView colorList;
    /**
     * Current drawing color; the adapter, the picker dialog and initPaints all read or write it.
     */
    private int brushColor = Color.parseColor("#263238");
    /**
     * Set after an undo so that onDraw shows only the restored bitmap; any touch event clears it.
     */
    private boolean showingUndo = false;
    /**
     * Set when a snapshot is pushed and cleared by the first undo that finds nothing, so the
     * empty-history toast shows once per run of empty undos.
     */
    private boolean canUndo = false;

    private static final String LOG_TAG = "Slate Activity";

    /**
     * Tool codes kept in toolMode. selectTool maps them to buttons, and finishStroke and onDraw
     * map them to paints.
     */
    private static final int BLUR_RADIAL = 1;
    private static final int BLUR = 2;
    private static final int PENCIL = 3;
    private static final int ERASER = 4;
    private static final int BRUSH = 5;
    private static final int CHOCOLATE = 6;

    private int toolMode = BLUR_RADIAL;
    /**
     * Tool to return to when a swatch is tapped while erasing. Only selectTool(ERASER) updates it,
     * and only when leaving another tool.
     */
    private int lastToolMode = BLUR_RADIAL;

    private DrawingView canvasView;
    private Context appContext;
    private BitmapHistory history;
    private Path cursorPath;
    private Paint cursorPaint;
    /**
     * Touch-down point, compared with the touch-up point to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    private ImageView deleteButton;
    private ImageView blurRadialButton;
    private ImageView blurButton;
    private ImageView pencilButton;
    private ImageView eraserButton;
    private ImageView brushButton;
    private ImageView chocolateButton;

    /**
     * Writes as PNG so that transparent areas, such as those cleared by the eraser, are kept. Any
     * failure, including a null bitmap, is caught and only printed, leaving the drawing unsaved.
     */
    private void saveCacheBitmap(Bitmap bitmap) {
		/*Save the drawing to the cache directory*/
        File cache = new File(getCacheDir(), SLATE_BITMAP_CACHE);
        if (cache.exists()) cache.delete();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a JPEG, named from the current time in milliseconds, under a subfolder of the shared
     * pictures directory, then asks the media scanner to index it. Callers go through
     * saveIfPermitted so the storage permission is checked first.
     */
    private void saveToGallery(Bitmap bitmap) {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File location = new File(path + "/slate_images");
        // mkdirs returns false when the folder already exists; its result is ignored, and an
        // absent folder shows up as an exception when the stream opens.
        location.mkdirs();
        long time = System.currentTimeMillis();
        // Two saves in the same millisecond get the same name, and the delete below lets the later
        // one replace the earlier.
        String filename = "Image-" + time + ".jpg";
        File output = new File(location, filename);
        if (output.exists()) output.delete();

        //Save the image to the local gallery
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Toast toast = Toast.makeText(SlateActivity.this, R.string.image_saved, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the method returns here, so no toast is shown and the scanner is not
            // asked to index a file that was not written.
            return;
        }

		/*Tell the media scanner about the new file so that it shows up in the gallery*/

        MediaScannerConnection.scanFile(SlateActivity.this,
                new String[]{output.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i(LOG_TAG, "Scanned " + path + ":");
                        Log.i(LOG_TAG, "-> uri=" + uri);
                    }
                });
    }

    /**
     * Feeds the swatch list from COLORS. Selection is tracked two ways: brushColor decides which
     * swatch binds as selected, and the activity's selectedSwatch holds the view to deselect on
     * the next tap.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        int selectedIndex = -1;

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            View swatchView;

            public ColorViewHolder(View itemView) {
                super(itemView);
                swatchView = itemView.findViewById(R.id.view_color_item);
            }
        }

        /**
         * Builds a circle of the given color that gains a 12-pixel white ring while its view is
         * selected. The selected state must be added first, because StateListDrawable uses the
         * first matching entry and the empty state set matches every view; in the other order the
         * ring would never show.
         */
        public StateListDrawable createSwatchDrawable(int color) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);

            GradientDrawable selectedCircle = new GradientDrawable();
            selectedCircle.setShape(GradientDrawable.OVAL);
            selectedCircle.setColor(color);
            selectedCircle.setStroke(12, Color.WHITE);

            StateListDrawable selectorSpec = new StateListDrawable();

            selectorSpec.addState(new int[]{android.R.attr.state_selected}, selectedCircle);
            selectorSpec.addState(new int[0], circle);

            return selectorSpec;
        }

        @Override
        public int getItemCount() {
            // The list stays empty until setSelectedIndex gets a non-negative index; onCreate
            // passes 2, which fills it with every color.
            if (selectedIndex >= 0) {
                return COLORS.length;
            } else {
                return 0;
            }
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SlateActivity.this).inflate(R.layout.list_item_color, null);
            return new ColorViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ColorViewHolder holder, int position) {
            final String hexColor = COLORS[position];
            // setBackgroundDrawable is the older name of setBackground. A new drawable is built on
            // each bind.
            holder.swatchView.setBackgroundDrawable(createSwatchDrawable(Color.parseColor(hexColor)));

            holder.swatchView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at tap time rather than captured from the bind,
                            // since a recycled holder may have been rebound to another row. It is
                            // -1 if the row is gone, and selectColor ignores negatives.
                            selectColor(holder.getAdapterPosition());
                            // Make the one you just tapped selected (so only one is selected at a time)
                            v.setSelected(true);

                            // Deselect the old selected swatch
                            View oldView = selectedSwatch;
                            if (oldView != null && oldView != v) {
                                oldView.setSelected(false);
                            }
                            // Keep track of which one is selected now
                            selectedSwatch = v;

                            // Tapping a color while erasing leaves the eraser. selectColor has
                            // just re-selected ERASER, which leaves lastToolMode alone, and this
                            // call restores the tool used before erasing.
                            if(toolMode == ERASER){
                                selectTool(lastToolMode);
                            }

                        }
                    });

            // Rebinding marks the swatch whose color equals brushColor. After a color from the
            // picker that matches no swatch, none binds as selected.
            if (Color.parseColor(hexColor) == brushColor) {
                holder.swatchView.setSelected(true);
                selectedSwatch = holder.swatchView; // remember selected View
            } else {
                holder.swatchView.setSelected(false);
            }
        }

        /**
         * Sets brushColor from the palette, then calls selectTool with the current tool so the
         * paints are rebuilt and the highlighted button takes the new color. The tool buttons and
         * canvasView must already exist.
         */
        private void selectColor(int index) {
            if (index >= 0) {
                brushColor = Color.parseColor(COLORS[index]);
                selectTool(toolMode);
            }
        }

        /**
         * Stores the index, applies its color and redraws the list. The first call with a
         * non-negative index is what makes getItemCount report the full palette.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;

            selectColor(index);

            notifyDataSetChanged();
        }
    }

    public static final String[] COLORS = ColorPalette.SWATCHES;

    /**
     * The swatch view currently shown as selected. The adapter's click handler and the color
     * picker share it; the picker clears its selection when a custom color is chosen.
     */
    View selectedSwatch = null;

    /**
     * Draws the bitmap plus the live stroke and a ring cursor, and turns touch events into
     * strokes. Touch-down snapshots the bitmap and starts the path, move extends it, and up
     * commits it to the bitmap through the activity's canvas.
     */
    class DrawingView extends View {
        private float lastX;
        private float lastY;

        private Paint brushPaint;
        private Paint glowPaint;
        private Paint eraserPaint;
        private Paint embossPaint;
        private Paint fillPaint;

        public DrawingView(Context context) {
            super(context);

            // The activity itself is stored as appContext. The wallpaper and color picker code use
            // it later, so this view must have been built before they run.
            appContext = context;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Software rendering lets the blur and emboss mask filters on these paints take
                // effect; hardware-accelerated drawing does not apply mask filters on many Android
                // versions.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            initPaints();

            strokePath = new Path();
            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

            cursorPath = new Path();
            cursorPaint = new Paint();
            cursorPaint.setAntiAlias(true);
            cursorPaint.setColor(Color.WHITE);
            cursorPaint.setStyle(Paint.Style.STROKE);
            cursorPaint.setStrokeJoin(Paint.Join.MITER);
            cursorPaint.setStrokeWidth(4f);
        }

        /**
         * Moves under 4 pixels on both axes are dropped. Each accepted point becomes the control
         * of a quadratic curve ending at the midpoint between it and the previous point, which
         * rounds off corners. Example: last point (100,100) and touch (110,104) give dx 10, so a
         * curve controlled at (100,100) ends at (105,102), and (110,104) becomes the new last
         * point.
         */
        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;

                // Update cursor
                cursorPath.reset();
                // The cursor is a 30-pixel-radius ring around the last accepted point; onDraw
                // draws it and touch-up removes it.
                cursorPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        /**
         * Starts a new path at the touch point; lastX and lastY seed the 4-pixel test in
         * extendStroke.
         */
        private void startStroke(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * The path is finished with a line to the last accepted point, not to the lift-off point,
         * so a final movement under 4 pixels is not drawn. The stroke is then drawn once onto the
         * bitmap with the current tool's paints, repeating the live drawing in onDraw so what was
         * seen is kept. A lift exactly at the down point (float equality) counts as a tap and also
         * draws a dot with the same paints.
         */
        private void finishStroke(float x, float y) {
            strokePath.lineTo(lastX, lastY);
            // Update cursor
            cursorPath.reset();
            // Commit the stroke to the canvas
            if (toolMode == BLUR_RADIAL) {
                // Glow first, then core, so the core line sits on top of its halo.
                canvas.drawPath(strokePath, glowPaint);
                canvas.drawPath(strokePath, brushPaint);
                if (downX == x && downY == y) {
                    // Draw a dot on click with one tap
                    canvas.drawPoint(x, y, glowPaint);
                    canvas.drawPoint(x, y, brushPaint);
                }
            } else if (toolMode == BLUR) {
                canvas.drawPath(strokePath, glowPaint);
                if (downX == x && downY == y) {
                    canvas.drawPoint(x, y, glowPaint);
                }
            } else if(toolMode == PENCIL){
                canvas.drawPath(strokePath, brushPaint);
                if (downX == x && downY == y) {
                    canvas.drawPoint(x, y, brushPaint);
                }
            } else if(toolMode == BRUSH){
                canvas.drawPath(strokePath, fillPaint);
                if (downX == x && downY == y) {
                    canvas.drawPoint(x, y, fillPaint);
                }
            } else if(toolMode == CHOCOLATE){
                canvas.drawPath(strokePath, embossPaint);
                if (downX == x && downY == y) {
                    canvas.drawPoint(x, y, embossPaint);
                }
            } else if(toolMode == ERASER){
                canvas.drawPath(strokePath, eraserPaint);
                if (downX == x && downY == y) {
                    canvas.drawPoint(x, y, eraserPaint);
                }
            }

            // Resetting empties the live path, so onDraw stops drawing it over the bitmap that now
            // holds the stroke.
            strokePath.reset();
        }

        /**
         * Rebuilds all five paints from the current brushColor and toolMode, so callers must set
         * toolMode first, as selectTool does. The glow is a solid 20-pixel blur, a sharp body with
         * an outer halo, for BLUR_RADIAL, and a normal 30-pixel blur otherwise. The per-stroke
         * colors are set again in onTouchEvent.
         */
        public void initPaints() {
            brushPaint = new Paint();
            brushPaint.setAntiAlias(true);
            brushPaint.setDither(true);
            brushPaint.setColor(brushColor);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setStrokeWidth(8);

            glowPaint = new Paint();
            glowPaint.setAntiAlias(true);
            glowPaint.setDither(true);
            glowPaint.setColor(brushColor);
            glowPaint.setStyle(Paint.Style.STROKE);
            glowPaint.setStrokeJoin(Paint.Join.ROUND);
            glowPaint.setStrokeCap(Paint.Cap.ROUND);
            glowPaint.setStrokeWidth(15);
            if (toolMode == BLUR_RADIAL) {
                glowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
            } else {
                glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
            }


            eraserPaint = new Paint();
            eraserPaint.setAntiAlias(true);
            eraserPaint.setDither(true);
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setStrokeWidth(50);
            eraserPaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
            // CLEAR makes the covered pixels transparent, so the eraser removes strokes instead of
            // painting a color; the blur softens the edge of the 50-pixel band.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));



            embossPaint = new Paint();
            embossPaint.setAntiAlias(true);
            embossPaint.setDither(true);
            embossPaint.setStyle(Paint.Style.STROKE);
            embossPaint.setStrokeJoin(Paint.Join.ROUND);
            embossPaint.setStrokeCap(Paint.Cap.ROUND);
            embossPaint.setStrokeWidth(50);
            // Raking light
            float[] direction = new float[]{0.3f, 1, 1};
            float light = 0.3f;
            float specular = 2;
            float blur = 20;
            embossPaint.setMaskFilter(new EmbossMaskFilter(direction, light, specular, blur));


            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            // Fill style paints the area enclosed by the path rather than a line along it, and
            // this paint has no stroke width set.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStrokeJoin(Paint.Join.ROUND);
            fillPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // After an undo only the restored bitmap is shown, with no live stroke or cursor,
            // until the next touch.
            if (showingUndo) {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                return;
            }

            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            if (toolMode == BLUR_RADIAL) {
                canvas.drawPath(strokePath, glowPaint);
                canvas.drawPath(strokePath, brushPaint);
            } else if (toolMode == BLUR) {
                canvas.drawPath(strokePath, glowPaint);
            } else if(toolMode == PENCIL){
                canvas.drawPath(strokePath, brushPaint);
            } else if(toolMode == BRUSH){
                // The brush is drawn straight into the bitmap
                SlateActivity.this.canvas.drawPath(strokePath, fillPaint);
            } else if(toolMode == CHOCOLATE){
                canvas.drawPath(strokePath, embossPaint);
            } else if(toolMode == ERASER){
                canvas.drawPath(strokePath, eraserPaint);
            }
            // The cursor is drawn last so it stays above the stroke.
            canvas.drawPath(cursorPath, cursorPaint);
        }

        @Override
        protected void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
            super.onSizeChanged(width, height, previousWidth, previousHeight);

            // The bitmap is made only when none exists, so a drawing restored from the cache in
            // onCreate keeps its own size instead of being replaced at first layout. The canvas is
            // always rebuilt around the current bitmap. A zero width or height makes createBitmap
            // throw, which is logged and leaves canvas unchanged.
            try {
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(bitmap);
                canvas.setBitmap(bitmap);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error onSizeChanged(): " + e);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Any touch ends the undo display, so onDraw goes back to drawing the live stroke.
            SlateActivity.this.showingUndo = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        // The snapshot is taken before the stroke starts, so popping it removes
                        // exactly that stroke. The copy is immutable; undo copies it again as
                        // mutable before drawing on it.
                        history.push(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                        canUndo = true;
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error! while copy bitmap, it may effect undo. " + e);
                    }

                    downX = x;
                    downY = y;

                    // In every tool except PENCIL the core line paint is white, so BLUR_RADIAL
                    // draws a white core over a halo of brushColor.
                    brushPaint.setColor(toolMode == PENCIL ? brushColor : Color.WHITE);

                    if (toolMode == BRUSH){
                        fillPaint.setColor(brushColor);
                    }

                    if (toolMode == CHOCOLATE){
                        embossPaint.setColor(brushColor);
                    }

                    // eraserPaint is not recolored because CLEAR ignores color.
                    glowPaint.setColor(brushColor);



                    startStroke(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke(x, y);
                    break;
                default:
                    // Other actions, including a cancel, are consumed without a redraw and leave
                    // the current path as it is.
                    return true;
            }
            invalidate();
            return true;
        }
    }

    /**
     * Returns true only when writing to shared storage is already allowed. On API 23 and later,
     * without the grant it requests that permission plus two location permissions under request
     * code 1 and returns false; onRequestPermissionsResult then retries the save.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(LOG_TAG, "Permission is granted");
                return true;
            } else {
                Log.v(LOG_TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            }
        } else { //permissions are granted at install time below API 23
            Log.v(LOG_TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Saves right away when allowed; otherwise the save happens later from
     * onRequestPermissionsResult if the user grants.
     */
    private void saveIfPermitted() {
        if (checkStoragePermission()) {
            saveToGallery(bitmap);
        }
    }

    /**
     * A null bitmap, which exists before first layout when nothing was cached, does nothing and
     * shows no message. Failures from the wallpaper service are caught and reported by toast.
     */
    private void setAsWallpaper() {
        if (bitmap != null) {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(appContext);
            try {
                myWallpaperManager.setBitmap(bitmap);
                Toast toast = Toast.makeText(this, "Successfully set wallpaper!", Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(this, "Unable to set wallpaper!", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * The dialog always opens at a fixed light grey rather than the current brushColor. Picking a
     * color only logs it; the OK button applies it.
     */
    private void showColorPicker() {

        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(appContext);
        builder.setTitle("Select a color");
        builder.initialColor(Color.parseColor("#d1d1d1"));
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                // Handle on color selected
                Log.i(LOG_TAG, "onColorSelected: 0x" + Integer.toHexString(selectedColor));
            }
        });
        builder.setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] colors) {
                // Handle the choose color button action
                brushColor = selectedColor;
                // Re-running the current tool rebuilds the paints and recolors the highlighted
                // button. The swatch is deselected because the new color may not be one of them.
                selectTool(toolMode);
                if(selectedSwatch != null){
                    selectedSwatch.setSelected(false);
                }
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Handle the cancel button action
            }
        });
        builder.build().show();
    }

    /**
     * Clears every tool button, then fills the one matching the view id with brushColor. When that
     * color is white, a black multiply filter darkens the white icon so it stays visible on the
     * white background. Ids not listed leave all buttons cleared.
     */
    private void highlightTool(int id) {
        resetToolButtons();

        ImageView tool = null;
        switch (id) {
            case R.id.image_blur_radial: //BLUR_RADIAL
                tool = blurRadialButton;
                break;
            case R.id.image_blur: //BLUR
                tool = blurButton;
                break;
            case R.id.image_pencil: //PENCIL
                tool = pencilButton;
                break;
            case R.id.image_eraser: //ERASER
                tool = eraserButton;
                break;
            case R.id.image_brush: //BRUSH
                tool = brushButton;
                break;
            case R.id.image_chocolate: //CHOCOLATE
                tool = chocolateButton;
                break;
        }
        if (tool != null) {
            tool.setBackgroundColor(brushColor);
            if(brushColor == Color.WHITE) tool.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Highlights the button, stores the mode and rebuilds the paints, in that order, because
     * initPaints reads toolMode. ERASER skips initPaints, since the eraser paint built there uses
     * neither color nor mode. It records the tool being left unless already erasing, so selecting
     * it twice keeps the earlier tool. Unknown codes do nothing.
     */
    private void selectTool(int tool) {
        switch (tool) {
            case BLUR_RADIAL:
                highlightTool(R.id.image_blur_radial);
                toolMode = BLUR_RADIAL;
                canvasView.initPaints();
                break;
            case BLUR:
                highlightTool(R.id.image_blur);
                toolMode = BLUR;
                canvasView.initPaints();
                break;
            case PENCIL:
                highlightTool(R.id.image_pencil);
                toolMode = PENCIL;
                canvasView.initPaints();
                break;
            case ERASER:
                highlightTool(R.id.image_eraser);
                if (toolMode != ERASER) lastToolMode = toolMode;
                toolMode = ERASER;
                break;
            case BRUSH:
                highlightTool(R.id.image_brush);
                toolMode = BRUSH;
                canvasView.initPaints();
                break;
            case CHOCOLATE:
                highlightTool(R.id.image_chocolate);
                toolMode = CHOCOLATE;
                canvasView.initPaints();
                break;
            default:
                break;
        }
    }

    /**
     * Multiplying by white leaves the icons as drawn, and it replaces the black filter that
     * highlightTool may have added. The delete button is not touched.
     */
    private void resetToolButtons() {
        blurRadialButton.setBackgroundColor(Color.TRANSPARENT);
        blurButton.setBackgroundColor(Color.TRANSPARENT);
        pencilButton.setBackgroundColor(Color.TRANSPARENT);
        eraserButton.setBackgroundColor(Color.TRANSPARENT);
        brushButton.setBackgroundColor(Color.TRANSPARENT);
        chocolateButton.setBackgroundColor(Color.TRANSPARENT);
        blurRadialButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        blurButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        pencilButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        eraserButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        brushButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        chocolateButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Swaps in a new transparent bitmap of the canvas's size. The history is left alone, so undo
     * still restores snapshots taken before the clear. Nothing happens before the first layout,
     * while canvas is null.
     */
    private void clearCanvas() {
        try {
            if (canvas != null) {
                bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvasView.invalidate();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error! clearCanvas. " + e);
        }
    }

    private void setupLayout() {
    }

    /**
     * Returns a mutable copy of the cached drawing, or null when the file is absent or cannot be
     * decoded. The copy is needed because decoded bitmaps are immutable by default, and a Canvas
     * cannot wrap an immutable bitmap.
     */
    private Bitmap loadCacheBitmap() {
		/*Loads the drawing saved in the cache directory*/
        Bitmap loaded = null;
        try {
            File in = new File(getCacheDir(), SLATE_BITMAP_CACHE);
            loaded = BitmapFactory.decodeFile(in.getAbsolutePath());
            if (loaded != null) {
                return loaded.copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error, openCacheBitmap . " + e);
        }
        return null;
    }

    /**
     * Routes long presses on the delete button and the six tool buttons to onLongClick, which
     * shows each button's name.
     */
    private void setLongClickListeners() {
        deleteButton.setOnLongClickListener(this);
        blurRadialButton.setOnLongClickListener(this);
        blurButton.setOnLongClickListener(this);
        pencilButton.setOnLongClickListener(this);
        eraserButton.setOnLongClickListener(this);
        brushButton.setOnLongClickListener(this);
        chocolateButton.setOnLongClickListener(this);
    }

    /**
     * Back asks for confirmation instead of closing at once. The negative button opens a store
     * page through StoreLauncher with a fixed package name and keeps the activity open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_exit);
        builder.setMessage(R.string.exit_message);

        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        builder.setNegativeButton(R.string.more_apps, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StoreLauncher.open(SlateActivity.this, "com.hashcap.armor");
            }

        });
        builder.create().show();
    }

    /**
     * Dispatches toolbar clicks by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.confirm_clean);
                builder.setMessage(R.string.clean_msg);

                // The canvas is cleared only when the user confirms.
                builder.setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCanvas();
                    }

                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
                break;
            case R.id.image_undo:
                try {
                    // Each pop gives the bitmap as it was before the most recent stroke not yet
                    // undone. It is copied as mutable and given a new canvas so that later strokes
                    // draw into it. A null pop counts as an empty history.
                    Bitmap undo = history.pop();
                    if (undo != null) {
                        showingUndo = true;
                        bitmap = undo.copy(Bitmap.Config.ARGB_8888, true);
                        canvas = new Canvas(bitmap);
                        canvasView.invalidate();
                    } else {
                        if (canUndo) {
                            canUndo = false;
                            Toast toast = Toast.makeText(this, R.string.no_undo, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error! Undo . " + e);
                }
                break;
            case R.id.image_more:
                // The popup's items are handled in onMenuItemClick.
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.slate_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
            case R.id.image_color_picker:
                showColorPicker();
                break;


            case R.id.image_blur_radial:
                selectTool(BLUR_RADIAL);
                break;
            case R.id.image_blur:
                selectTool(BLUR);
                break;
            case R.id.image_pencil:
                selectTool(PENCIL);
                break;
            case R.id.image_eraser:
                selectTool(ERASER);
                break;
            case R.id.image_brush:
                selectTool(BRUSH);
                break;
            case R.id.image_chocolate:
                selectTool(CHOCOLATE);
                break;


        }
    }

    /**
     * Handles the overflow popup and returns true for the two items it acts on.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.menu_save:
                saveIfPermitted();
                return true;
            default:
                return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slate);

        // Starts the mobile ads library with a fixed application id.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Created with the argument 5; each touch-down pushes into it and each undo pops from it.
        history = new BitmapHistory(5);
        // The buttons must be looked up before setSelectedIndex below, which reaches highlightTool
        // and resetToolButtons through selectTool.
        deleteButton = findViewById(R.id.image_delete);
        blurRadialButton = findViewById(R.id.image_blur_radial);
        blurButton = findViewById(R.id.image_blur);
        pencilButton = findViewById(R.id.image_pencil);
        eraserButton = findViewById(R.id.image_eraser);
        brushButton = findViewById(R.id.image_brush);
        chocolateButton = findViewById(R.id.image_chocolate);

        /*
         * Setup the drawing area. This is where the user draws
		 * with their fingers.
		 */
        canvasView = new DrawingView(this);
        colorList = findViewById(R.id.recycler_color1);
        LinearLayout drawingArea = findViewById(R.id.container_slate);
        // The view's first onSizeChanged creates the bitmap if none was loaded from the cache.
        drawingArea.addView(canvasView);

        // Color swatches
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Display the color swatches in the recycler view
        colorAdapter.setSelectedIndex(2);

        setupLayout();
        setLongClickListeners();
        resetToolButtons();
        // The radial glow button is highlighted to match toolMode's initial value.
        highlightTool(R.id.image_blur_radial);

        // The cached drawing, if any, is set before the first layout so that onSizeChanged keeps
        // it instead of making a blank bitmap; a null leaves that to onSizeChanged.
        Bitmap cached = loadCacheBitmap();
        bitmap = cached;
        if (cached != null) {
            canvasView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /*Save the drawing to the cache directory*/
        saveCacheBitmap(bitmap);
        // The drawing is cached before the snapshots are dropped. Because onDestroy also runs when
        // a configuration change such as rotation recreates the activity, the drawing carries over
        // to the new instance through the cache.
        history.clear();
    }

    /**
     * Shows the pressed button's name in a short snackbar anchored to that button; unknown ids are
     * consumed with no message.
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        Snackbar bar;
        View anchor = null;
        int message = 0;
        switch (id) {
            case R.id.image_delete:
                message = R.string.clean;
                // Looking the view up by its own id gives the snackbar a view in this layout to
                // attach to.
                anchor = findViewById(view.getId());
                break;

            case R.id.image_blur_radial:
                message = R.string.radial_glow;
                anchor = findViewById(view.getId());
                break;
            case R.id.image_blur:
                message = R.string.glow;
                anchor = findViewById(view.getId());
                break;
            case R.id.image_pencil:
                message = R.string.pencil;
                anchor = findViewById(view.getId());
                break;
            case R.id.image_eraser:
                message = R.string.eraser;
                anchor = findViewById(view.getId());
                break;
            case R.id.image_brush:
                message = R.string.brush;
                anchor = findViewById(view.getId());
                break;
            case R.id.image_chocolate:
                message = R.string.chocolate;
                anchor = findViewById(view.getId());
                break;
            case R.id.image_color_picker:
                message = R.string.color_picker;
                anchor = findViewById(view.getId());
                break;
            default:
                return true;
        }
        bar = Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT);
        bar.show();
        return true;
    }

    /**
     * Finishes on the home (up) arrow; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * onPause, onResume and onStop add nothing beyond the base class; the drawing is saved only in
     * onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 1 is the one checkStoragePermission uses. Only the first result decides, and it
     * belongs to WRITE_EXTERNAL_STORAGE, the first permission requested; the location results are
     * ignored. A grant retries the save, while a denial or an empty result from a cancelled
     * request shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(LOG_TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
                    //resume tasks needing this permission
                    saveIfPermitted();
                } else {
                    Toast toast = Toast.makeText(this, R.string.storage_permission_required, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
