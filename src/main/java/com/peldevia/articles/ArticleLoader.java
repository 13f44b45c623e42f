package com.peldevia.articles;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peldevia.articles.data.Article;
import com.peldevia.articles.data.ArticleCallback;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an article through the article API's "parse" request (api/ArticleService: GET
 * parse?url=...), whose JSON uses Article's snake_case keys, and splits its HTML content into the
 * blocks the adapter shows. The API's address is apiUrl; with none set, or on any failure, the
 * result is null and the screen falls back to the browser.
 */
public class ArticleLoader {
  /** Base address of the article API (ending in "/"); the program that hosts the reader sets it. */
  public static String apiUrl;

  public final String token;
  public final OkHttpClient client = new OkHttpClient();
  public final Gson gson = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  public ArticleLoader(String token) {
    this.token = token;
  }

  /** Image addresses are shown as given. */
  public static String getImageUrl(String url) {
    return url;
  }

  public void loadArticle(String url, ArticleCallback callback, ArticleActivity activity) {
    new Thread(() -> {
      Article article = null;
      try {
        if (apiUrl != null && url != null) {
          Request.Builder request = new Request.Builder()
              .url(apiUrl + "parse?url=" + Uri.encode(url));
          if (token != null) {
            request.header("Authorization", "Bearer " + token);
          }
          try (Response response = client.newCall(request.build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
              article = gson.fromJson(response.body().string(), Article.class);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      Article result = article;
      mainHandler.post(() -> callback.onResult(result));
    }).start();
  }

  /** The content's top-level blocks, in order. */
  public void loadContent(Article article, OnContentLoadedListener listener) {
    Elements items = Jsoup.parseBodyFragment(article.content).body().children();
    listener.onItemsLoaded(items);
  }
}
