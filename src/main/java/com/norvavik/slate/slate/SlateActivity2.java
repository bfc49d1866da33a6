/*
 * Runs the drawing screen: it wires toolbar buttons, a colour strip and a brush grid to a
 * DrawingView, and brings pictures in from the gallery (through a crop step) or from the
 * saved-images screen. A tap usually goes through onClick or onMenuItemClick, which first leave
 * eraser mode, then open a confirm dialog or act on drawingView directly. Results of started
 * activities come back through onActivityResult, which chains pick, crop, decode and load. Banner,
 * interstitial and rewarded ads are shown unless the shared SlateApplication.isEnabled flag is
 * set, which billing callbacks and SharedPreferences keep in step. System bars are re-hidden after
 * every dialog or popup closes.
 */
package com.norvavik.slate.slate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norvavik.slate.R;
import com.norvavik.slate.SlateApplication;
import com.norvavik.slate.StoreLauncher;
import com.norvavik.slate.c.BitmapBrush;
import com.norvavik.slate.c.Brush;
import com.norvavik.slate.c.BrushFactory;
import com.norvavik.slate.c.EraserBrush;
import com.norvavik.slate.model.PictureModel;
import com.norvavik.slate.room.AppDatabase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click, long-click, popup-menu and billing-update listener itself, so one instance
 * receives all of these callbacks and branches on view or item ids.
 */
public class SlateActivity2 extends AppCompatActivity
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnLongClickListener, PurchasesUpdatedListener {

    private static final String TAG = "SlateActivity";
    /**
     * Counts launches; showRatingDialog reads and bumps it once per onCreate.
     */
    private static final String KEY_APP_OPEN_COUNT = "app.open.count";
    /**
     * Holds the rating choice: 5 after a four or five star tap, 1 after a lower one. When the key
     * is absent it reads as 1.
     */
    private static final String KEY_APP_STAR_COUNT = "app.star.count";
    /**
     * Persisted flag for the no-ads purchase; initBilling and refreshAdState copy it into
     * SlateApplication.isEnabled.
     */
    private static final String KEY_NO_ADS_APP_PURCHAGE = "bought_no_ads_app";
    public static final String[] presetColors = ColorPalette.COLORS;
    /**
     * Request codes let onActivityResult tell a gallery pick apart from a return from the
     * saved-images screen.
     */
    private static final int RC_PICK_IMAGE = 101;
    private static final int REQUEST_MANAGE_DOC = 102;

    /**
     * saveCount lives only in this activity instance and starts at zero on each creation;
     * showSaveDialog uses it to space out fullscreen ads.
     */
    private int saveCount, wallpaperCount;
    private SharedPreferences prefs;
    private MediaPlayer clickSound, swirlSound;
    private Handler handler;
    private Vibrator vibrator;

    private ImageView brushButton,
            pickButton,
            eraserButton,
            redoButton,
            undoButton,
            playButton,
            saveButton,
            deleteButton,
            colorPickerButton;
    private DrawingView drawingView;
    private View slateContainer;

    /**
     * Holds the rating AlertDialog built in showRatingDialog; the star cases in onClick dismiss
     * it.
     */
    private AlertDialog dialog;
    /**
     * Starting colour for drawingView, replaced in onCreate by selectColor(2) before the user
     * draws.
     */
    private int brushColor = Color.parseColor("#263238");
    /**
     * Brush ids are the icon resource ids from BrushFactory.getBrushIcons(), so the same value
     * picks both the grid icon and the drawing brush.
     */
    private int brushId;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    private BrushAdapter brushAdapter;
    private ColorAdapter colorAdapter;
    private ViewGroup brushContainer;
    private RecyclerView colorRecycler, brushRecycler;
    private BillingClient billingClient;
    /**
     * Sets both defaultBrushId and brushId to the first brush icon. defaultBrushId keeps the last
     * non-eraser brush so that leaving eraser mode can restore it.
     */
    private int defaultBrushId = brushId = BrushFactory.getBrushIcons()[0];
    /**
     * Keeps the last PictureModel written by saveRecord.
     */
    private PictureModel lastRecord;
    /**
     * Second drawing layer, handed to drawingView through setBackgroundView.
     */
    private DrawingView backgroundDrawingView;
    private ImageView backgroundView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: handler and prefs must exist before showRatingDialog, and
        // drawingView must be found before colorAdapter.selectColor, because applyColor calls
        // drawingView.setColor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slate2);

        handler = new Handler();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        showRatingDialog();

        // MediaPlayer.create returns null when a player can't be built, so every later start() or
        // release() is null-guarded.
        clickSound = MediaPlayer.create(SlateActivity2.this, R.raw.button_click);
        swirlSound = MediaPlayer.create(SlateActivity2.this, R.raw.water_swirl);
        // Click sound plays at a tenth of full volume on both channels.
        if (clickSound != null)
            clickSound.setVolume(0.1f, 0.1f);
        backgroundView = findViewById(R.id.image_slate_background);

        // Glide loads the slate drawable into the background view.
        Glide.
                with(this).
                load(R.drawable.slate).
                into(backgroundView);


        undoButton = findViewById(R.id.image_undo);
        redoButton = findViewById(R.id.image_redo);
        saveButton = findViewById(R.id.image_save);
        playButton = findViewById(R.id.image_play);
        brushButton = findViewById(R.id.image_brush);
        eraserButton = findViewById(R.id.image_eraser);
        pickButton = findViewById(R.id.image_pick);
        colorPickerButton = findViewById(R.id.image_color_picker);
        deleteButton = findViewById(R.id.image_delete);

        // Long-press on any toolbar button only shows its label, handled in onLongClick.
        brushButton.setOnLongClickListener(this);
        pickButton.setOnLongClickListener(this);
        eraserButton.setOnLongClickListener(this);
        undoButton.setOnLongClickListener(this);
        redoButton.setOnLongClickListener(this);
        playButton.setOnLongClickListener(this);
        saveButton.setOnLongClickListener(this);
        deleteButton.setOnLongClickListener(this);
        colorPickerButton.setOnLongClickListener(this);

        slateContainer = findViewById(R.id.container_slate);
        drawingView = findViewById(R.id.drawing_view);
        drawingView.setBrushId(brushId);
        drawingView.setColor(brushColor);
        backgroundDrawingView = findViewById(R.id.drawing_view_bg);
        // drawingView gets a reference to the background layer, so both layers are tied together
        // from here on.
        drawingView.setBackgroundView(backgroundDrawingView);

        colorRecycler = findViewById(R.id.recycler_color1);
        colorAdapter = new ColorAdapter();
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // selectColor both makes the strip report its items (getItemCount returns 0 until a
        // selection exists) and applies presetColors[2] as the brush colour.
        colorAdapter.selectColor(2);

        brushContainer = findViewById(R.id.container_brush);
        brushRecycler = findViewById(R.id.recycler_brushes);
        brushAdapter = new BrushAdapter();
        brushRecycler.setAdapter(brushAdapter);
        // Brush grid uses two columns. It stays hidden in brushContainer until the brush button
        // toggles it.
        brushRecycler.setLayoutManager(new GridLayoutManager(this, 2));


        // Fullscreen ads are only created here; they are loaded in onResume and shown by
        // showFullscreenAd.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);

        // Early warning only; each memory-hungry action checks hasEnoughMemory again before it
        // runs.
        if (!hasEnoughMemory()) {
            Toast.makeText(this, R.string.error_low_memory, Toast.LENGTH_LONG).show();
        }

        // initBilling must run first so SlateApplication.isEnabled reflects the stored purchase
        // before refreshAdState decides whether to load the banner.
        initBilling();
        refreshAdState();
    }


    /**
     * Handles popup menu items.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Same eraser reset as onClick: any menu action leaves eraser mode by restoring
        // defaultBrushId and the current brushColor.
        if (clickSound != null)
            clickSound.start();

        if (brushId == new EraserBrush().getIconResId()) {
            brushId = defaultBrushId;
            drawingView.setBrushId(brushId);
            drawingView.setColor(brushColor);
        }

        // Save, wallpaper and open-image all need a full-size bitmap, so each is gated by
        // hasEnoughMemory and shows a toast instead when memory is short.
        switch (item.getItemId()) {
            case R.id.menu_set_as_wallpaper:
                if (!hasEnoughMemory()) {
                    Toast.makeText(this, R.string.error_low_memory, Toast.LENGTH_LONG).show();
                } else {
                    showWallpaperDialog();
                }
                return true;
            case R.id.menu_save:
                if (!hasEnoughMemory()) {
                    Toast.makeText(this, R.string.error_low_memory, Toast.LENGTH_LONG).show();
                } else {
                    showSaveDialog();
                }
                return true;
            case R.id.menu_saved_images:
                openSavedImages();
                return true;
            case R.id.menu_open_image:
                if (!hasEnoughMemory()) {
                    Toast.makeText(this, R.string.error_low_memory, Toast.LENGTH_LONG).show();
                } else {
                    pickImage();
                }
                return true;
            case R.id.menu_privacy_policy:
                // Opens the privacy page in whatever app handles ACTION_VIEW; if none can be
                // started, the exception is only printed.
                try {
                    String url = "https://apps.example/privacy.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            // Exit asks for confirmation through the same styled dialog used for back presses.
            case R.id.menu_exit:
                showExitDialog();
                return true;
            case R.id.menu_no_ads:
                purchaseNoAds();
                return true;
            case R.id.menu_get_inspired:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View view) {
        // The whole handler is in a try block, so an exception in any branch is logged and the
        // click is otherwise dropped.
        try {
            vibrator.vibrate(50);

            // Every click leaves eraser mode first. A second tap on the eraser therefore restores
            // the old brush here and then the eraser case turns the eraser on again, so the eraser
            // stays selected.
            if (brushId == new EraserBrush().getIconResId()) {
                brushId = defaultBrushId;
                drawingView.setBrushId(brushId);
                drawingView.setColor(brushColor);
            }

            switch (view.getId()) {
                case R.id.image_eraser:
                    // Runs after the reset above, so defaultBrushId always captures a real brush,
                    // never the eraser id.
                    defaultBrushId = brushId;
                    brushId = new EraserBrush().getIconResId();
                    drawingView.setBrushId(brushId);
                    break;
                case R.id.image_delete:
                    showClearDialog();
                    break;
                case R.id.image_save:
                    if (!hasEnoughMemory()) {
                        Toast toast = Toast.makeText(this, R.string.error_low_memory, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        showSaveDialog();
                    }
                    break;
                case R.id.image_undo:
                    drawingView.undo();
                    break;
                case R.id.image_redo:
                    drawingView.redo();
                    break;
                case R.id.image_play:
                    drawingView.startPlayback();
                    break;
                case R.id.image_pick:
                    if (!hasEnoughMemory()) {
                        Toast toast = Toast.makeText(this, R.string.error_low_memory, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        pickImage();

                    }
                    break;
                case R.id.image_brush:
                    // Toggles the brush panel; the fall-down animation replays only when the panel
                    // opens.
                    if (brushContainer.getVisibility() == View.VISIBLE) {
                        brushContainer.setVisibility(View.GONE);
                    } else {
                        brushContainer.setVisibility(View.VISIBLE);
                        animateList(brushRecycler);
                    }
                    // Rebinds the grid so each item's click listener refers to the current state.
                    brushAdapter.notifyDataSetChanged();

                    break;
                case R.id.image_color_picker:
                    showColorPicker();
                    break;
                case R.id.image_more:
                    showMoreMenu(view);
                    break;
                case R.id.image_star_5:
                case R.id.image_star_4:
                    // Star buttons belong to the rating dialog; a high rating opens the store
                    // listing and stores 5, which later stops the every-second-launch prompt in
                    // showRatingDialog.
                    dialog.dismiss();
                    Toast.makeText(SlateActivity2.this, "Give comment on play store", Toast.LENGTH_LONG).show();

                    StoreLauncher.openStore(SlateActivity2.this);

                    prefs.edit().putInt(KEY_APP_STAR_COUNT, 5).apply();

                    hideSystemUi(null);

                    break;

                case R.id.image_star_3:
                case R.id.image_star_2:
                case R.id.image_star_1:
                    dialog.dismiss();

                    // Storing 1 keeps the rating count below 4, so the prompt keeps coming on
                    // every second launch.
                    prefs.edit().putInt(KEY_APP_STAR_COUNT, 1).apply();

                    hideSystemUi(null);

                    break;
                default:
                    break;
            }

            // Any button other than the brush toggle closes the brush panel, so it never stays
            // open behind another action.
            if (view.getId() != R.id.image_brush)
                brushContainer.setVisibility(View.GONE);
            if (clickSound != null)
                clickSound.start();

            /**
             * Stop play back only if user didn't click on play button
             */
            if (view.getId() != R.id.image_play) {
                drawingView.stopPlayback();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error! onClick " + e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onLongClick(View view) {
        // Zero means the view has no label; image_more and any unlisted id show no toast.
        // Returning true consumes the long press so no normal click follows it.
        int msgResId = 0;
        switch (view.getId()) {
            case R.id.image_brush:
                msgResId = R.string.brush;
                break;
            case R.id.image_undo:
                msgResId = R.string.undo;
                break;
            case R.id.image_redo:
                msgResId = R.string.redo;
                break;
            case R.id.image_save:
                msgResId = R.string.save;
                break;
            case R.id.image_eraser:
                msgResId = R.string.eraser;
                break;
            case R.id.image_delete:
                msgResId = R.string.clean;
                break;
            case R.id.image_color_picker:
                msgResId = R.string.color_picker;
                break;
            case R.id.image_pick:
                msgResId = R.string.pick_image;
                break;
            case R.id.image_play:
                msgResId = R.string.play;
                break;
        }
        if (msgResId != 0) {
            Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
        }
        return true;
    }


    /**
     * Loads the fall-down layout animation onto the list, forces a rebind and schedules the
     * animation to run on the next layout pass.
     */
    private void animateList(RecyclerView recycler) {
        // Set a LayoutAnimationController
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                recycler.getContext(), R.anim.list_layout_animation_fall_down);
        recycler.setLayoutAnimation(animation);
        recycler.getAdapter().notifyDataSetChanged();
        recycler.scheduleLayoutAnimation();
    }

    /**
     * Lists every brush from BrushFactory in the two-column grid; a tap selects that brush and
     * closes the panel.
     */
    class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {
        private final LayoutInflater inflater;

        public BrushAdapter() {
            inflater = LayoutInflater.from(SlateActivity2.this);
        }

        @Override
        public int getItemCount() {
            // Item count follows the icon array, so adding an icon to BrushFactory adds a grid
            // cell with no change here.
            return BrushFactory.getBrushIcons().length;
        }

        @Override
        public void onBindViewHolder(SlateActivity2.BrushAdapter.BrushViewHolder holder, final int position) {
            holder.brushImage.setImageResource(BrushFactory.getBrushIcons()[position]);
            // position is captured when the item is bound; the notifyDataSetChanged calls in
            // onClick and here rebind all items, which keeps the captured positions current.
            holder.itemView.setOnClickListener(v -> {
                try {
                    setBrush(BrushFactory.getBrushIcons()[position]);
                    brushContainer.setVisibility(View.GONE);
                    brushAdapter.notifyDataSetChanged();
                    vibrator.vibrate(50);
                    if (clickSound != null)
                        clickSound.start();
                } catch (Exception e) {
                    Log.e(TAG, "Error on brush click ! " + e);
                    e.printStackTrace();
                }
            });
        }

        @Override
        public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_brush, parent, false);
            return new BrushViewHolder(view);
        }

        public class BrushViewHolder extends RecyclerView.ViewHolder {
            ImageView brushImage;
            View itemView;

            public BrushViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.brushImage = itemView.findViewById(R.id.image_brush);

            }
        }

    }

    /**
     * Shows the preset colours as round swatches in a horizontal strip. A tap sets the brush
     * colour, moves the selection highlight and leaves eraser mode.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        /**
         * Stays -1 until selectColor runs; while it is negative the strip reports no items at all.
         */
        int selectedIndex = -1;
        /**
         * Last swatch shown as selected, kept so its highlight can be cleared when another swatch
         * is tapped.
         */
        private View selectedView;

        @Override
        public int getItemCount() {
            if (selectedIndex >= 0)
                return presetColors.length;
            else
                return 0;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, final int position) {
            String color = presetColors[position];
            // Each swatch gets its own StateListDrawable, so the selected look comes from the
            // view's selected state rather than from a second layout.
            holder.swatchView.setBackgroundDrawable(createSwatchDrawable(Color.parseColor(color)));
            holder.swatchView.setOnClickListener(v -> {

                // Uses getAdapterPosition at tap time instead of the bound position; applyColor
                // ignores the -1 that RecyclerView.NO_POSITION gives for a holder that is no
                // longer bound.
                applyColor(holder.getAdapterPosition());
                v.setSelected(true);
                if (selectedView != null && selectedView != v) {
                    selectedView.setSelected(false);
                }
                selectedView = v;
                if (clickSound != null)
                    clickSound.start();

                // A colour tap while the eraser is active switches back to defaultBrushId, so the
                // new colour is visible at once.
                if (brushId == new EraserBrush().getIconResId()) {
                    brushId = defaultBrushId;
                    drawingView.setBrushId(brushId);
                    drawingView.setColor(brushColor);
                }
                drawingView.stopPlayback();
            });


            // Selection is derived by comparing the parsed preset with brushColor. A colour chosen
            // in the wheel picker that matches no preset leaves every swatch unselected.
            if (Color.parseColor(color) == brushColor) {
                holder.swatchView.setSelected(true);
                selectedView = holder.swatchView;
            } else {
                holder.swatchView.setSelected(false);
            }

        }

        @Override
        public SlateActivity2.ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup group, int i) {
            View view = LayoutInflater.from(SlateActivity2.this).inflate(R.layout.list_item_color, null);
            return new ColorViewHolder(view);
        }

        /**
         * Builds an oval swatch that gains a 12-pixel white ring when its view is selected.
         */
        public StateListDrawable createSwatchDrawable(int color) {
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setShape(GradientDrawable.OVAL);
            normalDrawable.setColor(color);

            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.OVAL);
            selectedDrawable.setColor(color);
            selectedDrawable.setStroke(12, Color.WHITE);

            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable takes the first state that matches, so the selected entry must
            // come before the empty catch-all set or the ring would never show.
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            drawable.addState(new int[]{}, normalDrawable);
            return drawable;
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            View swatchView;

            public ColorViewHolder(View itemView) {
                super(itemView);
                swatchView = itemView.findViewById(R.id.view_color_item);
            }
        }

        /**
         * Negative positions are skipped, so a stale tap changes neither brushColor nor
         * drawingView.
         */
        private void applyColor(int position) {
            if (position >= 0) {
                brushColor = Color.parseColor(presetColors[position]);
                drawingView.setColor(brushColor);
            }
        }

        /**
         * Sets the index that turns the strip on, applies that preset as the brush colour, then
         * rebinds so the matching swatch shows as selected.
         */
        public void selectColor(int position) {
            selectedIndex = position;
            applyColor(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Each confirm dialog below follows the same pattern: applyDialogStyle before setContentView,
     * a banner in the dialog's ad container, Cancel only dismisses, and Next runs the action.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.GdxDialogUpDownTheme);
        applyDialogStyle(dialog);
        dialog.setContentView(R.layout.dialog_game_exit);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnNext = dialog.findViewById(R.id.btn_next);
        LinearLayout containerAdsDialog = dialog.findViewById(R.id.container_dialog_ads);

        loadBannerAd(containerAdsDialog, AdSize.SMART_BANNER, null);

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnNext.setOnClickListener(view -> {
            dialog.dismiss();
            // finish is delayed by 500 ms after the dismiss.
            handler.postDelayed(() -> finish(), 500);
        });
        dialog.show();
    }

    private void showClearDialog() {
        final Dialog dialog = new Dialog(this, R.style.GdxDialogUpDownTheme);
        applyDialogStyle(dialog);
        dialog.setContentView(R.layout.dialog_clean_confirm);

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnNext = dialog.findViewById(R.id.btn_next);
        LinearLayout containerAdsDialog = dialog.findViewById(R.id.container_dialog_ads);

        loadBannerAd(containerAdsDialog, AdSize.SMART_BANNER, null);

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Clearing runs only after confirmation; the swirl sound and vibration give feedback that
        // the slate was wiped.
        btnNext.setOnClickListener(view -> {
            dialog.dismiss();
            drawingView.clear();
            if (swirlSound != null)
                swirlSound.start();
            vibrator.vibrate(50);
        });
        dialog.show();
    }

    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.GdxDialogUpDownTheme);
        applyDialogStyle(dialog);
        dialog.setContentView(R.layout.dialog_save_confirm);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnNext = dialog.findViewById(R.id.btn_next);
        LinearLayout containerAdsDialog = dialog.findViewById(R.id.container_dialog_ads);

        loadBannerAd(containerAdsDialog, AdSize.SMART_BANNER, null);

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnNext.setOnClickListener(view -> {
            dialog.dismiss();
            saveCanvas();
            vibrator.vibrate(50);
            saveCount++;
            // Every fifth confirmed save in this activity instance (the 5th, 10th, 15th) schedules
            // a fullscreen ad one second later; showFullscreenAd still skips it when the no-ads
            // flag is set.
            if (saveCount % 5 == 0) {
                handler.postDelayed(() -> showFullscreenAd(), 1000);
            }
        });
        dialog.show();
    }

    private void showWallpaperDialog() {
        final Dialog dialog = new Dialog(this, R.style.GdxDialogUpDownTheme);
        applyDialogStyle(dialog);
        dialog.setContentView(R.layout.dialog_wallpaper_confirm);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnNext = dialog.findViewById(R.id.btn_next);
        LinearLayout containerAdsDialog = dialog.findViewById(R.id.container_dialog_ads);

        loadBannerAd(containerAdsDialog, AdSize.SMART_BANNER, null);

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnNext.setOnClickListener(view -> {
            dialog.dismiss();
            setWallpaper();
            vibrator.vibrate(50);
            wallpaperCount++;
        });
        dialog.show();
    }

    /**
     * The saved-images screen returns a picture uri under REQUEST_MANAGE_DOC, which
     * onActivityResult loads without cropping.
     */
    private void openSavedImages() {
        Intent intent = new Intent(this, SavedImageActivity.class);
        startActivityForResult(intent, REQUEST_MANAGE_DOC);
    }

    /**
     * Crop image using android image cropper
     */
    private void cropImage(Uri imageUri) {
        // The crop frame is locked to the drawing view's aspect ratio and the output is requested
        // at its exact size. The result returns under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        // If the view hasn't been laid out, its size is zero.
        try {
            CropImage.ActivityBuilder activityBuilder = CropImage.activity(imageUri);
            activityBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
            activityBuilder.setAspectRatio(drawingView.getWidth(), drawingView.getHeight());
            activityBuilder.setRequestedSize(drawingView.getWidth(), drawingView.getHeight());
            activityBuilder.start(SlateActivity2.this);
        } catch (Exception e) {
            Log.e(TAG, "Error on crop url : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick a photo from the phone gallery
     */
    private void pickImage() {
        // The picked uri comes back under RC_PICK_IMAGE and is sent to cropImage. If no gallery
        // app is installed, the start fails and the user sees a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, RC_PICK_IMAGE);
        } catch (Exception e) {
            Log.e(TAG, "Default Image picker not found in this device. " + e);
            e.printStackTrace();
            Toast.makeText(this, R.string.gallery_not_found, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the inSampleSize that decodeImage passes to BitmapFactory, computed from the
     * bounds-only decode in options; it stays 1 when the image already fits inside the requested
     * size.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        // For example, a 4000×3000 image for a 1000×1500 view gives width ratio 4 and height ratio
        // 2, so the sample size is 2 and the decode comes out at 2000×1500.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return sampleSize;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under the public Pictures/slate_images folder, named
     * by the current time in milliseconds. On success it records the path in the database and asks
     * the media scanner to index the file.
     */
    private void saveImageToStorage(Bitmap bitmap) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/slate_images");
        myDir.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        // A file with the same millisecond name is removed first, so the write always starts from
        // an empty file.
        if (file.exists())
            file.delete();

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();out.close();
            Toast.makeText(this, R.string.image_saved, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "Error saveImageToExternalStorage ! " + e);
            e.printStackTrace();
            // On a write failure the method returns here, so no database record or scan is made
            // for a file that wasn't written.
            return;
        }
        saveRecord(file.getPath());
        // The scan callback only logs the path and content uri it gets back.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, (path, uri) -> {
            Log.i(TAG, "Scanned " + path + ":");
            Log.i(TAG, "-> uri=" + uri);
        });
    }

    /**
     * Decodes the uri in two passes: first bounds only, to pick a sample size, then the sampled
     * pixels, which are stretched to exactly the drawing view's width and height. It returns null
     * for a null uri or on any failure.
     */
    private Bitmap decodeImage(Uri uri) {
        if (uri != null) {
            try {
                InputStream input_one = getContentResolver().openInputStream(uri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the
                // stream is used up, which is why a second stream is opened below.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input_one, null, options);
                input_one.close();


                InputStream input = getContentResolver().openInputStream(uri);

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = calculateSampleSize(options, drawingView.getWidth(), drawingView.getHeight());
                Bitmap createdBitmap = BitmapFactory.decodeStream(input, null, options2);
                input.close();


                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, createdBitmap.getWidth(), createdBitmap.getHeight()), new RectF(0, 0, drawingView.getWidth(), drawingView.getHeight()), Matrix.ScaleToFit.FILL);

                float[] values = new float[9];
                matrix.getValues(values);
                // createScaledBitmap ignores the source's aspect ratio, so a non-cropped image
                // from the saved screen is stretched to fill the view; the crop step keeps gallery
                // picks at the view's ratio first.
                return Bitmap.createScaledBitmap(createdBitmap, this.drawingView.getWidth(), this.drawingView.getHeight(), false);

            } catch (Exception e) {
                Log.e(TAG, "Error on getPickedImage : " + e);
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Puts a decoded picture onto the slate as one stroke drawn with a BitmapBrush; nothing
     * changes if decoding fails. brushId is not touched here, so the next brush, colour or eraser
     * action sets the drawing brush again.
     */
    private void loadImage(Uri uri) {
        Bitmap bitmap = decodeImage(uri);
        if (bitmap != null) {
            // The brush is read back from drawingView and type-checked before the bitmap is
            // attached.
            drawingView.setBrush(new BitmapBrush());
            Brush brush = drawingView.getBrush();
            if (brush instanceof BitmapBrush) {
                ((BitmapBrush) brush).setBitmap(bitmap);
            }
            drawingView.addStroke(brush);
            drawingView.invalidate();
        }
    }

    /**
     * Builds the overflow popup, dropping items that can't be used at the moment, and keeps the
     * system bars hidden while it is open and after it closes.
     */
    private void showMoreMenu(View view) {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long availableMemory = runtime.maxMemory() - usedMemory;
        // Same estimate as hasEnoughMemory: about three bytes per view pixel must fit in the heap
        // headroom, or the wallpaper item is removed.
        long requiredMemory = drawingView.getWidth() * drawingView.getHeight() * 3;
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.slate_popup, popup.getMenu());
        if (availableMemory < requiredMemory) {
            popup.getMenu().removeItem(R.id.menu_set_as_wallpaper);
        }

        // The no-ads item is removed once the purchase flag is set.
        if (SlateApplication.isEnabled) {
            popup.getMenu().removeItem(R.id.menu_no_ads);
        }
        popup.setOnMenuItemClickListener(this);
        popup.setOnDismissListener(menu -> hideSystemUi(null));
        popup.show();
        hideSystemUi(null);
    }

    /**
     * Load banner ad container in caller activity
     */
    private void loadBannerAd(ViewGroup adView, AdSize adSize, String adUnitId) {
        // A null container means the activity's own container_ads, so refreshAdState can pass
        // null. A null size falls back to SMART_BANNER, and an empty unit id falls back to the
        // default id below.
        if (adView == null)
            adView = findViewById(R.id.container_ads);

        AdView mAdView = new AdView(this);
        mAdView.setAdSize(adSize != null ? adSize : AdSize.SMART_BANNER);

        if (!TextUtils.isEmpty(adUnitId)) {
            mAdView.setAdUnitId(adUnitId);
        } else {
            mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        }
        // Old children are removed first, so repeated calls replace the banner instead of stacking
        // copies.
        adView.removeAllViews();
        adView.addView(mAdView);

        Bundle extras = new Bundle();
        extras.putBoolean("is_designed_for_families", true);
        AdRequest adRequest = new AdRequest.Builder().build();
        // With the no-ads flag set, the container is hidden and no request is made.
        if (SlateApplication.isEnabled) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        }

    }

    private void showColorPicker() {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
        builder.setTitle("Select a color");
        // The wheel always opens at a fixed grey, not at the current brushColor.
        builder.initialColor(Color.parseColor("#d1d1d1"));
        builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
        builder.setOnColorSelectedListener(color -> {
            Log.i(TAG, "onColorSelected: 0x" + Integer.toHexString(color));
        });
        // Only DONE changes brushColor and drawingView. The selection listener above just logs,
        // and cancel only re-hides the system bars.
        builder.setPositiveButton("DONE", (dialogInterface, selectedColor, allColors) -> {
            brushColor =selectedColor;
            drawingView.setColor(selectedColor);
            hideSystemUi(null);
        });
        builder.setNegativeButton("cancel", (dialogInterface, i) -> hideSystemUi(null));

        final Dialog pickerDialog = builder.build();
        pickerDialog.setOnCancelListener(dialog -> hideSystemUi(null));
        // The immersive flags go onto the picker's own window before it is shown, so the bars stay
        // hidden while it is open.
        hideSystemUi(pickerDialog);
        pickerDialog.show();
    }

    /**
     * Used by the brush grid. It re-applies brushColor because drawingView is given a new brush id
     * here and the colour is set again for it.
     */
    private void setBrush(int brushId) {
        this.brushId = brushId;
        drawingView.setBrushId(brushId);
        drawingView.setColor(brushColor);
    }

    /**
     * Estimates whether a full-view bitmap fits in the remaining heap: maxMemory minus
     * (totalMemory − freeMemory) must be at least width × height × 3 bytes. For example, a
     * 1080×1920 view needs 6,220,800 bytes. A view with zero size always passes.
     */
    private boolean hasEnoughMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long availableMemory = runtime.maxMemory() - usedMemory;
        long requiredMemory = drawingView.getWidth() * drawingView.getHeight() * 3;
        if (availableMemory < requiredMemory) {
            return false;
        } else
            return true;
    }

    /**
     * This is used to hide status and navigation bar in fullscreen mode. For this to  work flag should be passed as IMMERSIVE
     * Caller of this method should pass dialog. If exists or just pass null
     */
    public void hideSystemUi(Dialog dialog) {
        // API 12–18 get only the hide-navigation and fullscreen flags on the activity window.
        // Level 19 and up get the immersive set on the dialog's window if one is given; levels 11
        // and below are left as they are.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView;
            // Passing the dialog matters because a dialog has its own window; flags set on the
            // activity's decor view don't hide the bars while that dialog has focus.
            if (dialog != null) {
                decorView = dialog.getWindow().getDecorView();
            } else {
                decorView = getWindow().getDecorView();
            }
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //FLAG_IMMERSIVE is used for 4.4 or hight
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    // Reloads the banner ad according to the no-ads purchase state
    private void refreshAdState() {
        // The flag is only read from prefs while it is still false, so a purchase already seen
        // this session is never cleared here; then the main banner is rebuilt or hidden to match.
        if (!SlateApplication.isEnabled)
            SlateApplication.isEnabled = prefs.getBoolean(KEY_NO_ADS_APP_PURCHAGE, false);
        loadBannerAd(null, null, null);
    }

    /**
     * Loads the stored purchase flag, connects the billing client with this activity as the
     * purchase listener, and once setup succeeds checks the purchase history for the no-ads
     * product. A match is persisted and the ads are hidden.
     */
    private void initBilling() {
        SlateApplication.isEnabled = prefs.getBoolean(KEY_NO_ADS_APP_PURCHAGE, false);
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        billingClient = builder.build();

        // The disconnect callback is empty, so a dropped connection is not retried in this
        // activity.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(int status) {
                // The history is queried only when setup reports 0, nothing is owned yet and the
                // client is ready, so users who already own the product skip the query.
                if (status == 0 && !SlateApplication.isEnabled && billingClient.isReady()) {

                    billingClient.queryPurchaseHistoryAsync("inapp", (responseCode, purchases) -> {
                        if (responseCode == 0) {
                            if (purchases != null) {
                                try {
                                    for (Purchase purchase : purchases) {
                                        Log.i(TAG, "Purchase : " + purchase);
                                        // The first matching purchase is enough; the loop breaks
                                        // after saving the flag and refreshing the banner.
                                        if ("app_magic_slate_no_ads".equals(purchase.getSku())) {
                                            prefs.edit().putBoolean(KEY_NO_ADS_APP_PURCHAGE, true).apply();
                                            SlateApplication.isEnabled = true;
                                            refreshAdState();
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i(TAG, "Eroor! billing query! " + e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows at most one fullscreen ad: the interstitial if it has loaded, otherwise the rewarded
     * ad, otherwise nothing. The no-ads flag skips both.
     */
    private void showFullscreenAd() {
        if (SlateApplication.isEnabled)
            return;

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            Log.d("TAG", "Fullscreen ads not loaded yet.");
        }
    }

    /**
     * Called from onResume, so a fresh interstitial request is made each time the activity comes
     * back to the front.
     */
    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadRewarded() {
        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the activity leaves the foreground.
        drawingView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fullscreen ads are requested again here, and the system bars are hidden again
        // because they can return while the activity is in the background.
        loadInterstitial();
        loadRewarded();
        hideSystemUi(null);
        drawingView.stopPlayback();
        if (!hasEnoughMemory()) {
            Toast.makeText(this, R.string.error_low_memory, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders the drawing to a bitmap and saves it only when storage permission is already held;
     * without it, checkStoragePermission asks for it and onRequestPermissionsResult calls this
     * again after a grant, which renders a new bitmap.
     */
    private void saveCanvas() {
        Bitmap bitmap = drawingView.createBitmap();
        if (bitmap != null) {
            if (checkStoragePermission())
                saveImageToStorage(bitmap);
        }
        // The bitmap is recycled on every path, including when permission was missing, since the
        // retry renders its own copy.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * Renders the drawing and sets it as the system wallpaper, with a toast for success or
     * failure. The bitmap is recycled afterwards in both cases.
     */
    private void setWallpaper() {
        Bitmap bitmap = drawingView.createBitmap();
        if (bitmap != null) {
            WallpaperManager manager = WallpaperManager.getInstance(this);
            try {
                manager.setBitmap(bitmap);
                Toast.makeText(this, "Successfully set wallpaper!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e(TAG, "Error on setWallpaper : " + e);
                e.printStackTrace();
                Toast.makeText(this, "Unable to set wallpaper!", Toast.LENGTH_LONG).show();

            }
        }
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }


    /**
     * Returns true at once below API 23 or when WRITE_EXTERNAL_STORAGE is already granted.
     * Otherwise it starts a request with code 1 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                // Storage is first in the requested array, which is why the result handler only
                // looks at grantResults[0].
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are released when the activity is destroyed; they are not used after this.
        if (swirlSound != null)
            swirlSound.release();
        if (clickSound != null)
            clickSound.release();

    }

    /**
     * Receives the result of launchBillingFlow. Code 0 with a list grants every matching no-ads
     * purchase; code 1 is logged as a user cancel; any other code, and also 0 with a null list,
     * shows the purchase error toast.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        try {
            Log.i(TAG, "Purchases = " + purchases);
            if (responseCode == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    if ("app_magic_slate_no_ads".equals(purchase.getSku())) {
                        handlePurchase(purchase);
                    }
                }
            } else if (responseCode == 1) {
                Log.i(TAG, "InApp purchase canceled by user!");

                Toast.makeText(this, R.string.purchase_canceled, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, R.string.purchase_error, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Log.e(TAG, "Error! onPurchageUpdate. " + e);
            e.printStackTrace();
        }
    }

    /**
     * Turns ads off for this session and for later launches by setting the shared flag and the
     * stored preference, then rebuilds the banner, which hides it.
     */
    private void handlePurchase(Purchase purchase) {
        Toast.makeText(this, R.string.purchase_success_no_ads, Toast.LENGTH_SHORT).show();
        SlateApplication.isEnabled = true;
        prefs.edit().putBoolean(KEY_NO_ADS_APP_PURCHAGE, true).apply();

        refreshAdState();
    }

    /**
     * Following method is used to purchage no ads app
     */
    private void purchaseNoAds() {
        // launchBillingFlow returns only whether the flow could start; a nonzero code or an
        // exception shows the cannot-purchase toast. The purchase itself is reported later through
        // onPurchasesUpdated.
        try {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSku("app_magic_slate_no_ads");
            builder.setType("inapp");
            BillingFlowParams flowParams = builder.build();
            int responseCode = billingClient.launchBillingFlow(SlateActivity2.this, flowParams);
            Log.i(TAG, "INAPP response code! " + responseCode);
            if (responseCode != 0) {
                Toast.makeText(this, R.string.error_can_not_purchage, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Log.i(TAG, "Error on purchaseNoAdsApp request! " + e);
            e.printStackTrace();
            Toast.makeText(this, R.string.error_can_not_purchage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts a PictureModel with the saved path and the current time through the Room DAO. It
     * runs on the thread that called saveImageToStorage.
     */
    private void saveRecord(String imagePath) {
        lastRecord = new PictureModel();
        lastRecord.imagePath = imagePath;
        lastRecord.createdAt = new Date();
        AppDatabase.getInstance(this).getPictureDao().insert(lastRecord);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, used by checkStoragePermission, is handled; a grant retries the
        // save straight away.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);

                    saveCanvas();
                } else {

                    Toast.makeText(this, R.string.storage_permission_required, Toast.LENGTH_LONG).show();
                }
            }


        }
    }

    //============================================================= * Rating dialog implementation code * =========================
    private void showRatingDialog() {
        try {
            // Counts this launch before deciding, so the first launch sees 1. With the rating at
            // its default 1, the prompt comes on launches 2, 4, 6 and so on. After a rating of 5
            // it comes only on launches 8, 16 and so on.
            int openCount = prefs.getInt(KEY_APP_OPEN_COUNT, 0);
            int rateCount = prefs.getInt(KEY_APP_STAR_COUNT, 1);
            prefs.edit().putInt(KEY_APP_OPEN_COUNT, openCount + 1).apply();
            // && binds tighter than ||, so the every-eighth-launch test applies whatever rating is
            // stored.
            if ((openCount + 1) % 2 == 0 && (rateCount < 4) || (openCount + 1) % 8 == 0 ) {
                handler.postDelayed(() -> {
                    try {
                        // The dialog is built one second later, and it is skipped if the activity
                        // has started finishing, so no window is attached to a closing activity.
                        if (!SlateActivity2.this.isFinishing()) {

                            final View dialogView = LayoutInflater.from(SlateActivity2.this).inflate(R.layout.dialog_rating, null);

                            dialog = new AlertDialog.Builder(SlateActivity2.this)
                                    .setTitle("Magic slate app rating")
                                    .setView(dialogView)
                                    .create();

                            // The rating dialog can't be dismissed with back or an outside tap; it
                            // closes only through the star cases in onClick.
                            dialog.setCancelable(false);

                            dialog.setOnCancelListener(dialog -> hideSystemUi(null));
                            dialog.show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error on showRatingDialog handler" + e);
                        e.printStackTrace();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error on showRatingDialog" + e);
            e.printStackTrace();
        }

    }


    /**
     * Shared setup for the confirm dialogs. It has to run before setContentView, because
     * requestWindowFeature must come before a window gets content.
     */
    public void applyDialogStyle(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Hides the bars on the dialog's own window now, and on the activity window again whenever
        // the dialog is cancelled or dismissed.
        hideSystemUi(dialog);
        dialog.setOnCancelListener(dialogInterface -> hideSystemUi(null));
        dialog.setOnDismissListener(dialogInterface -> hideSystemUi(null));

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss();
                hideSystemUi(null);
            }
            // Returning true for every key means the dialog consumes all key events; only back has
            // an effect, and it dismisses the dialog.
            return true;
        });
    }

    /**
     * Routes returned results: a gallery pick goes to cropping, a saved image is loaded as it is,
     * and a crop result is loaded or its error logged. Each branch catches its own exceptions so a
     * bad result can't crash the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_PICK_IMAGE:
                try {
                    // The result code isn't checked on this branch; a cancelled pick is skipped
                    // only because it carries no data.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null && !TextUtils.isEmpty(uri.toString()))
                            cropImage(uri);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error ! onActivity result : " + e);
                    e.printStackTrace();
                }
                break;
            case REQUEST_MANAGE_DOC:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            Uri uri = data.getData();
                            loadImage(uri);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error ! onActivity result : " + e);
                    e.printStackTrace();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                try {
                    // CropImage.getActivityResult reads the crop result out of the returned
                    // intent; the success branch then loads the cropped file's uri.
                    CropImageView.CropResult result = CropImage.getActivityResult(data);
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = result.getUri();
                        loadImage(resultUri);
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                        Log.e(TAG, "error while cropping image: ", error);

                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error ! onActivity result : " + e);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Back never calls super, so the activity closes only through the exit dialog. An open brush
     * panel is closed first, and a second back press brings up the exit dialog.
     */
    @Override
    public void onBackPressed() {
        drawingView.stopPlayback();
        if (brushContainer.getVisibility() == View.VISIBLE) {
            brushContainer.setVisibility(View.GONE);
        } else {
            showExitDialog();
        }
    }
}
