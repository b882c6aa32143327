/*
 * Shows a WebView whose URL comes from the fragment arguments. onCreateView sets up and loads the
 * view, and each time the options menu is prepared the host action bar is restyled.
 */
package com.raltalin.lamusica.ui20.fragment.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.raltalin.lamusica.R
import com.raltalin.lamusica.util20.ActionBarUtil

class WebViewFragment : Fragment() {

    private lateinit var webView: WebView

    companion object {
        /**
         * Creates the fragment with no arguments, so a caller must add a WEB_URL string before the
         * view is created or nothing loads.
         */
        fun newInstance() = WebViewFragment()
        const val WEB_URL = "webUrl"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.web_view_fragment, container, false)

        webView = view.findViewById(R.id.web_view)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        webView.webChromeClient = WebChromeClient()

        val url = arguments?.getString(WEB_URL)

        url?.let { webView.loadUrl(it) }

        // Opts in to menu callbacks so that onPrepareOptionsMenu runs, which hides the custom
        // view, sets a back icon and clears the title.
        setHasOptionsMenu(true)

        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ActionBarUtil.showHideActionBarCustomView(this, false)
        ActionBarUtil.setActionBarHomeIcon(this, R.drawable.ic_back)
        ActionBarUtil.setActionBarTitle(this, "")
    }
}
