package app.browser.support;

import app.common.model.SearchResult;

import java.util.ArrayList;

/**
 * Type token for array lists of SearchResult objects.
 */
public final class SearchResultListType extends a.i.c.b0.a_2<ArrayList<SearchResult>> {
}
