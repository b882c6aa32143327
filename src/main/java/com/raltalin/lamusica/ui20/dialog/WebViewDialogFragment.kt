/*
 * Holds the URL argument key and the fragment tag for the web-view dialog.
 */
package com.raltalin.lamusica.ui20.dialog

const val WEB_URL = "webUrl"
const val WEB_TAG = "WebViewDialogFragment"
