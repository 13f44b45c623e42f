/*
 * Carries one article's fields between intents and database rows. fillFromIntent and putIntoIntent
 * use the same extra keys, so an article survives an intent round trip except for sourceId, which
 * neither of them touches. fillFromCursor matches columns by name, so any projection works, and
 * fields without a column keep their defaults.
 */
package com.peldevia.articles.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.peldevia.articles.data.model.DatabaseItem;

public final class Article implements DatabaseItem {
  public long id;
  public String alias;
  public String url;
  public String title;
  public String description;
  public String image;
  public String content;
  public String author;
  public String source;
  public String domain;
  public int duration;
  public long insertedAt;
  public boolean isArticle;
  public boolean saved;
  /**
   * Boxed so it can stay null; only fillFromCursor sets it, from a source_id column.
   */
  public Long sourceId;

  public Article() {
  }

  public Article(Intent intent) {
    fillFromIntent(intent);
  }

  public Article(Cursor cursor) {
    fillFromCursor(cursor);
  }

  private void fillFromIntent(Intent intent) {
    // getExtras returns null for an intent without extras, which makes the next line throw.
    Bundle bundle = intent.getExtras();
    // Missing keys give 0, null or false.
    id = bundle.getLong("_id");
    alias = bundle.getString("alias");
    url = bundle.getString("url");
    title = bundle.getString("title");
    description = bundle.getString("description");
    image = bundle.getString("image");
    content = bundle.getString("content");
    author = bundle.getString("author");
    source = bundle.getString("source");
    domain = bundle.getString("domain");
    duration = bundle.getInt("duration");
    insertedAt = bundle.getLong("inserted_at");
    isArticle = bundle.getBoolean("is_article");
    saved = bundle.getBoolean("saved");
  }

  public void fillFromCursor(Cursor cursor) {
    for (int i = 0; i < cursor.getColumnCount(); i++) {
      switch (cursor.getColumnName(i)) {
        case "_id":
          id = cursor.getLong(i);
          break;
        case "alias":
          alias = cursor.getString(i);
          break;
        case "url":
          url = cursor.getString(i);
          break;
        case "title":
          title = cursor.getString(i);
          break;
        case "description":
          description = cursor.getString(i);
          break;
        case "image":
          image = cursor.getString(i);
          break;
        case "content":
          content = cursor.getString(i);
          break;
        case "author":
          author = cursor.getString(i);
          break;
        case "source":
          source = cursor.getString(i);
          break;
        case "domain":
          domain = cursor.getString(i);
          break;
        case "duration":
          duration = cursor.getInt(i);
          break;
        case "inserted_at":
          insertedAt = cursor.getLong(i);
          break;
        case "is_article":
          // Stored as an integer, and only 1 counts as true, so 0 and 2 both give false.
          isArticle = cursor.getInt(i) == 1;
          break;
        case "saved":
          saved = cursor.getInt(i) == 1;
          break;
        case "source_id":
          sourceId = cursor.getLong(i);
          break;
        // These columns are read and discarded; the switch skips any other unknown column.
        case "name":
        case "image_url":
          //unused
          cursor.getString(i);
          break;
      }
    }
  }

  /**
   * sourceId is not written, so an Article rebuilt from this intent has it null.
   */
  public void putIntoIntent(Intent intent) {
    intent.putExtra("_id", id);
    intent.putExtra("alias", alias);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra("description", description);
    intent.putExtra("image", image);
    intent.putExtra("content", content);
    intent.putExtra("author", author);
    intent.putExtra("source", source);
    intent.putExtra("domain", domain);
    intent.putExtra("duration", duration);
    intent.putExtra("inserted_at", insertedAt);
    intent.putExtra("is_article", isArticle);
    intent.putExtra("saved", saved);
  }
}
