/*
 * Shows a parsed article as a drag-to-dismiss list, and hands the page to a browser when it
 * cannot. Setup reads the URL, API token, colour, text size and theme from the launch intent and
 * starts ArticleLoader. showArticle then builds the adapter and asks the loader for content, and
 * onItemsLoaded fills the adapter with the parsed elements. A bad result or an empty item list
 * falls back to openInBrowser, which launches at most once and then finishes the activity.
 */
package com.peldevia.articles;

import android.app.assist.AssistContent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.articles.data.Article;
import com.peldevia.articles.data.ArticleCallback;

import java.util.Objects;

import org.jsoup.select.Elements;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.klinker.android.drag_dismiss.activity.DragDismissRecyclerViewActivity;

public final class ArticleActivity extends DragDismissRecyclerViewActivity implements OnArticleLoadedListener, OnContentLoadedListener {

  /**
   * Built from the API token extra; it starts the article load here and the content load in
   * showArticle.
   */
  public ArticleLoader presenter;
  public ArticleAdapter adapter;
  public RecyclerView recyclerView;
  public String articleUrl;
  /**
   * Null until showArticle accepts a result; share and assist content only use it once it is set.
   */
  public Article article;
  /**
   * Defaults to 15 when the intent has no text size extra.
   */
  public int textSize;
  public int accentColor;

  @Override
  public void setupRecyclerView(RecyclerView recyclerView) {
    articleUrl = getIntent().getDataString();
    ArticleCallback callback = new ArticleCallback(this);

    presenter = new ArticleLoader(getIntent().getStringExtra("com.peldevia.articles.extra.EXTRA_API_TOKEN"));
    // Loading starts before the list is configured, and this activity receives the results through
    // the two listener interfaces it implements.
    presenter.loadArticle(articleUrl, callback, this);

    accentColor = getIntent()
        .getIntExtra("com.peldevia.articles.extra.EXTRA_ACCENT_COLOR", getResources()
            .getColor(R.color.article_colorAccent));
    textSize = getIntent().getIntExtra("com.peldevia.articles.extra.EXTRA_TEXT_SIZE", 15);

    this.recyclerView = recyclerView;
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    recyclerView.addOnScrollListener(
        new ArticleScrollListener(delegate.getToolbar(), delegate.getStatusBar(),
            findViewById(xyz.klinker.android.drag_dismiss.R.id.dragdismiss_app_bar)));

    // The progress bar stays up until showArticle runs.
    showProgressBar();
  }

  @Override
  public void showArticle(Article article) {
    hideProgressBar();
    // A null result, a page not marked as an article, or one without content is opened in the
    // browser instead.
    if (article == null || !article.isArticle || article.content == null) {
      openInBrowser();
      return;
    }

    this.article = article;

    // Theme falls back to 4 when the extra is absent.
    adapter = new ArticleAdapter(article, accentColor, textSize, getIntent()
        .getIntExtra("com.peldevia.articles.extra.EXTRA_THEME", 4));
    recyclerView.setAdapter(adapter);
    // Content is requested only after the adapter exists, because onItemsLoaded writes into
    // adapter.items.
    presenter.loadContent(article, this);

    delegate.getProgressBar().setVisibility(View.GONE);
    // Rebuilds the options menu now that article is set.
    invalidateOptionsMenu();
  }

  @Override
  public void onItemsLoaded(Elements items) {
    if (items == null || items.size() < 1) {
      openInBrowser();
      return;
    }

    adapter.items = items;
    // Inserted rows start after the adapter's content offset: with offset 1 and 10 items,
    // positions 1 to 10 are announced.
    adapter.notifyItemRangeInserted(adapter.getContentOffset(), items.size());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item, known or not, is reported as handled, and share does nothing until an article
    // has loaded.
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.article_share && article != null) {
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT, article.url);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.title);
      sendIntent.setType("text/plain");
      startActivity(Intent
          .createChooser(sendIntent, getResources().getText(R.string.article_share_with)));
    } else if (item.getItemId() == R.id.article_open_in_chrome) {
      openInBrowser();
    }
    return true;
  }

  /**
   * Several paths call openInBrowser (a bad article, no items, the menu), and this flag lets only
   * the first one launch.
   */
  public boolean fallbackLaunched = false;

  public final void openInBrowser ( ) {

    if ( fallbackLaunched ) return;
    fallbackLaunched = true;


    // chrome tabs
    Intent chromeintent = new Intent ( Intent.ACTION_VIEW );
    Bundle extras = new Bundle ();
    // The session key must be present, even with a null binder, for the view intent to be treated
    // as a custom tab request.
    extras.putBinder ( "android.support.customtabs.extra.SESSION" , null);

    chromeintent.putExtras ( extras ); // add bundle with binder to Intent
    chromeintent.putExtra ( "android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true );

// the customized Intent is the custom tabs intent
    Intent chromeTabsIntent = chromeintent;
    // Every extra of this activity except the API token is copied onto the launch intent.
    // requireNonNull throws if the activity was started without extras.
    chromeTabsIntent.putExtras ( Objects.requireNonNull ( getIntent ().getExtras () ) );
    chromeTabsIntent.removeExtra ( "com.peldevia.articles.extra.EXTRA_API_TOKEN" );


      chromeTabsIntent.setData ( Uri.parse ( articleUrl) );

      // A SecurityException shows a toast, a missing handler is ignored, and the activity finishes
      // either way.
      try{

        // launch chrometabs
        ContextCompat.startActivity ( this , chromeTabsIntent ,  null );

      }catch (SecurityException e){

        Toast.makeText( this , R.string.article_not_supported , Toast.LENGTH_SHORT).show();

      }catch (ActivityNotFoundException e){

      }

    finish ();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.article_activity_article, menu);
    return true;
  }

  @Override public void onProvideAssistContent(AssistContent outContent) {
    super.onProvideAssistContent(outContent);
    // The web URI and structured data are only filled on API 23 and up, and only once an article
    // is loaded.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && article != null) {
      outContent.setWebUri(Uri.parse(article.url));
      try {
        // The JSON uses a schema-style Article type, with the title as name and the domain as
        // identifier.
        outContent.setStructuredData(new JSONObject().put("@type", "Article")
            .put("name", article.title)
            .put("identifier", article.domain)
            .toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
