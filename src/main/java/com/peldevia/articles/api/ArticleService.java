/*
 * Retrofit endpoints: parse fetches one article for a url query parameter, and trending fetches an
 * array of articles.
 */
package com.peldevia.articles.api;

import com.peldevia.articles.data.Article;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleService {

  @GET("parse")
  Article parse(@Query("url") String url);

  @GET("trending")
  Article[] trending();
}
