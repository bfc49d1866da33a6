/*
 * Inserts pictures and lists them newest first; pictures with equal creation times fall back to
 * the higher id, which is the later insert.
 */
package com.norvavik.slate.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.norvavik.slate.model.PictureModel;

import java.util.List;

@Dao
public interface PictureDao {
    @Insert
    void insert(PictureModel picture);

    @Query("SELECT * FROM pictures ORDER BY createdAt DESC, id DESC")
    List<PictureModel> getAll();
}
