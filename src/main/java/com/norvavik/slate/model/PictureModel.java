/*
 * Room row for one saved picture; the id is filled in on insert, and createdAt is stored as a
 * number through the date converter.
 */
package com.norvavik.slate.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A saved picture: the path of its file and when it was saved.
 */
@Entity(tableName = "pictures")
public class PictureModel {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String imagePath;
    public Date createdAt;
}
