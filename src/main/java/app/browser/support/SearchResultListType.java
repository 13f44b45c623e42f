package app.browser.support;

import app.common.model.SearchResult;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Type token for array lists of SearchResult objects.
 */
public final class SearchResultListType extends TypeToken<ArrayList<SearchResult>> {
}
