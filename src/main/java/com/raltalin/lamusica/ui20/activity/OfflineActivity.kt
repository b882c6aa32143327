/*
 * Hosts the app's offline screens. A bottom navigation bar switches one fragment container between
 * home, recordings and podcast screens, and a status strip reports connectivity. currentStackIndex
 * is the shared state: switchTab sets it, onSaveInstanceState stores it, and
 * initializeFragmentManager reads it back after recreation. Tab changes come from two routes, the
 * navigation listener and OfflineViewModel's offlineMediaPlayed events, and both end in switchTab.
 * Network state comes first from a one-off ConnectivityManager check in onCreate and later from
 * ConnectionLiveData updates, and showNetworkMessage renders both.
 */
package com.raltalin.lamusica.ui20.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.offline.OfflineViewModel
import com.raltalin.lamusica.ui20.fragment.offline.home.OfflineHomeFragment
import com.raltalin.lamusica.ui20.fragment.offline.podcasts.OfflinePodcastFragment
import com.raltalin.lamusica.ui20.fragment.offline.recordings.OfflineRecordingsFragment
import com.raltalin.lamusica.util20.ConnectionLiveData

/**
 * Type values compared in the offlineMediaPlayed observer to decide which tab to open.
 */
const val OFFLINE_EPISODE = "Offline_Episode"
const val OFFLINE_RECORDING = "Offline_Station"

class OfflineActivity : AppCompatActivity() {

    /**
     * Index of the tab shown, one of the TAB_ constants, and also used as a menu position in
     * initializeFragmentManager.
     */
    private var currentStackIndex = 0
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var offlineViewModel: OfflineViewModel
    private var connectionLiveData: ConnectionLiveData? = null
    private lateinit var connectionStatusMessage: TextView
    private lateinit var connectionStatusBackgroundColor: View
    lateinit var toolbar: Toolbar
    lateinit var actionBarTitle: TextView

    companion object {
        /**
         * The tab indices switchTab accepts; any other value makes it throw.
         */
        const val TAB_HOME = 0
        const val TAB_RADIOS = 1
        const val TAB_PODCASTS = 2
    }

    /**
     * Returning true lets the navigation view mark the tapped item as selected; returning false
     * for an unknown id leaves the selection unchanged.
     */
    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    switchTab(TAB_HOME)
                    true
                }
                R.id.navigation_radios -> {
                    switchTab(TAB_RADIOS)
                    true
                }
                R.id.navigation_podcasts -> {
                    switchTab(TAB_PODCASTS)
                    true
                }
                else -> false
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the overridden setContentView below, which also wires the toolbar.
        setContentView(R.layout.activity_offline)
        bottomNavigationView = findViewById(R.id.nav_view)
        bottomNavigationView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        connectionStatusBackgroundColor = findViewById(R.id.connection_status_background_color)
        connectionStatusMessage = findViewById(R.id.connection_status_message)
        // Each emission redraws the status strip; the direct check in onCreate covers the time
        // before the first emission.
        connectionLiveData = ConnectionLiveData(this)
        connectionLiveData?.observe(this, { isNetworkAvailable ->
            showNetworkMessage(isNetworkAvailable!!)
        })

        offlineViewModel = ViewModelProvider(this).get<OfflineViewModel>(OfflineViewModel::class.java)
        // When offline media starts playing, the matching tab is shown and the bottom bar
        // selection moves to it so the two agree; other type values are ignored.
        offlineViewModel.offlineMediaPlayed.observe(this, {
            when (it.type) {
                OFFLINE_EPISODE -> {
                    switchTab(TAB_PODCASTS)
                    bottomNavigationView.selectedItemId = R.id.navigation_podcasts
                }
                OFFLINE_RECORDING -> {
                    switchTab(TAB_RADIOS)
                    bottomNavigationView.selectedItemId = R.id.navigation_radios
                }
            }
        })

        showNetworkMessage(isNetworkConnected(this))
        // Must run after bottomNavigationView is assigned, because it checks a menu item.
        initializeFragmentManager(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in initializeFragmentManager.
        outState.putInt("currentStackIndex", currentStackIndex)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Done right after inflation so the toolbar and title exist before any menu callback uses
        // the action bar.
        this.toolbar = findViewById(R.id.toolbar) as Toolbar
        this.actionBarTitle = this.toolbar.findViewById(R.id.action_bar_title)
        setSupportActionBar(this.toolbar)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs each time the menu is prepared, so the logo view is built and set again on every
        // call.
        setDefaultActionBarCustomView()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun setDefaultActionBarCustomView(){
        val imageView = ImageView(this)
        imageView.setImageResource(R.drawable.lamusica_logo_v2)
        supportActionBar?.let {
            it.setCustomView(imageView, ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            it.setDisplayShowCustomEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_user_icon_home)
            // An empty title leaves only the centred logo visible.
            it.setTitle("")
        }
    }

    private fun initializeFragmentManager(savedInstanceState: Bundle?) {
        // On first creation the home tab is loaded, because currentStackIndex starts at 0. After
        // recreation only the index is restored and no fragment is added, because the fragment
        // manager restores the container's fragment itself. A missing key falls back to TAB_HOME.
        if (savedInstanceState == null) {
            switchTab(currentStackIndex)
        } else {
            currentStackIndex = savedInstanceState.getInt("currentStackIndex", TAB_HOME)
        }
        // Uses the tab index directly as the menu position, so the tab constants must follow the
        // menu's item order.
        bottomNavigationView.menu.getItem(currentStackIndex).isChecked = true
    }

    private fun switchTab(tabIndex: Int) {
        // A new fragment is created on each call, even when that tab is already shown.
        val fragment = when (tabIndex) {
            TAB_HOME -> {
                OfflineHomeFragment.newInstance()
            }
            TAB_RADIOS -> {
                OfflineRecordingsFragment.newInstance()
            }
            TAB_PODCASTS -> {
                OfflinePodcastFragment.newInstance()
            }
            else -> throw IllegalArgumentException("Unknown tab index")
        }
        // Set only after the when has accepted the index, so an unknown index leaves the state
        // unchanged.
        currentStackIndex = tabIndex
        // replace without a back stack, so back leaves the activity instead of stepping through
        // tabs; commitAllowingStateLoss lets this run even after state is saved, for example from
        // an observer.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.root_fragment, fragment)
            .commitAllowingStateLoss()
    }

    private fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // A network that is still connecting counts as connected; no active network gives false.
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    private fun showNetworkMessage(isConnected: Boolean) {
        // Connected shows a green strip whose tap opens StartActivityV2 to go back online; offline
        // shows a red strip whose tap only shows a retry toast. The click listener is replaced
        // each time so it matches the latest state.
        if (isConnected) {
            connectionStatusMessage.text = resources.getString(R.string.app_tap_reconnect)
            connectionStatusBackgroundColor.setBackgroundResource(R.color.green_video_chat)
            connectionStatusBackgroundColor.setOnClickListener {
                startActivity(Intent(this, StartActivityV2::class.java))
            }
        } else {
            connectionStatusMessage.text = resources.getString(R.string.app_tap_offline)
            connectionStatusBackgroundColor.setBackgroundResource(R.color.lamusica_red)
            connectionStatusBackgroundColor.setOnClickListener {
                Toast.makeText(applicationContext, getString(R.string.err_network_try_again), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
