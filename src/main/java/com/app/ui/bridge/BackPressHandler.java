package com.app.ui.bridge;

/** A screen part (e.g. a fragment) that can use the Back key before its activity does. */
public interface BackPressHandler {
    /** Handles Back if it can (e.g. goes back in its page history); true when Back was used. */
    boolean onBackPressed();
}
