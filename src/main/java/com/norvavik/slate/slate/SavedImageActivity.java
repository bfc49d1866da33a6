/*
 * Shows the saved pictures in a three-column grid and returns the tapped one to the caller. The
 * list is read once in onCreate, on the main thread, and the adapter reads that same list. A tap
 * turns the picture's file path into a content Uri through FileProvider, sets it as the result and
 * finishes.
 */
package com.norvavik.slate.slate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvavik.slate.R;
import com.norvavik.slate.model.PictureModel;
import com.norvavik.slate.room.AppDatabase;

import java.io.File;
import java.util.List;

/**
 * Lists the saved pictures, newest first; a tap returns the picture's Uri as the result.
 */
public class SavedImageActivity extends AppCompatActivity {
    /**
     * getUriForFile needs a FileProvider registered under exactly this authority.
     */
    private static final String AUTHORITY = "com.norvavik.slate.provider";

    private List<PictureModel> pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_images);
        // This query works on the main thread only because AppDatabase allows it; the list is not
        // reloaded while the activity lives.
        pictures = AppDatabase.getInstance(this).getPictureDao().getAll();

        RecyclerView recycler = findViewById(R.id.recycler_images);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(new PictureAdapter());
    }

    private void returnPicture(PictureModel picture) {
        Uri uri = FileProvider.getUriForFile(this, AUTHORITY, new File(picture.imagePath));
        Intent result = new Intent();
        result.setData(uri);
        // The read grant lets the receiving activity open the content Uri without a permission of
        // its own.
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, result);
        finish();
    }

    class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {
        @Override
        public int getItemCount() {
            return pictures.size();
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SavedImageActivity.this).inflate(R.layout.list_item_picture, parent, false);
            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {
            PictureModel picture = pictures.get(position);
            Glide.with(SavedImageActivity.this).load(new File(picture.imagePath)).into(holder.pictureImage);
            // The listener captures this row's picture, and a recycled holder gets a new listener
            // on each bind.
            holder.itemView.setOnClickListener(v -> returnPicture(picture));
        }

        class PictureViewHolder extends RecyclerView.ViewHolder {
            ImageView pictureImage;

            PictureViewHolder(View itemView) {
                super(itemView);
                // The root of the item layout must itself be an ImageView, or this cast fails.
                pictureImage = (ImageView) itemView;
            }
        }
    }
}
