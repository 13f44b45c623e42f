package com.peldevia.articles.data.model;

import android.database.Cursor;

/** A record that can be read back from a database row (by column name). */
public interface DatabaseItem {
  void fillFromCursor(Cursor cursor);
}
