/*
 * Declares a yes-or-no test of whether a Uri is accepted, alongside a method that processes one.
 */
package com.solrevel.timroted.ui.intro;

import android.net.Uri;

public interface UriHandler {

    boolean canHandle(Uri uri);

    void handleUri(Uri uri);

}
