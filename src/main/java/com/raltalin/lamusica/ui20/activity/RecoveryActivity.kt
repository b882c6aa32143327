/*
 * Runs a reduced mode of the app that shows a radio list and can open a station player on top of
 * it. Once the fetched app config marks recovery as inactive, it offers a switch to
 * MainActivityV2. MainActivityViewModel.playerType drives the player: playFromUrl posts 107, which
 * opens it, and a back press posts 130, which stops playback. NavigationViewModel supplies the
 * config, reloaded on every onResume, and ConnectionLiveData toggles a disconnection dialog found
 * by its fragment tag.
 */
package com.raltalin.lamusica.ui20.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.dialog.DisconnectedDialogFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.StationRecoveryPlayerFragment
import com.raltalin.lamusica.ui20.fragment.radios.RadiosRecoveryFragment
import com.raltalin.lamusica.util20.ConnectionLiveData
import com.raltalin.lamusica.util20.IOnBackPressed
import com.raltalin.lamusica.util20.InjectorUtils
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class RecoveryActivity : AppCompatActivity() {

    companion object {
        /**
         * Boolean intent extra; when it is true on first creation, the player opens right after
         * the radio list.
         */
        const val REDIRECT_TO_PLAYER = "ShouldRedirectToPlayer"
    }

    private var connectionLiveData: ConnectionLiveData? = null
    private lateinit var navigationViewModel: NavigationViewModel
    private lateinit var mainActivityViewModel: MainActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery)
        // Built through InjectorUtils' factory, unlike NavigationViewModel, which uses the default
        // provider.
        mainActivityViewModel = ViewModelProvider(this, InjectorUtils.provideMainActivityViewModel(this))
            .get(MainActivityViewModel::class.java)
        navigationViewModel = ViewModelProvider(this).get(NavigationViewModel::class.java)
        connectionLiveData = ConnectionLiveData(this)
        connectionLiveData?.observe(this, { isNetworkAvailable ->
            showNetworkMessage(isNetworkAvailable!!)
        })

        // A null config is ignored; an inactive recovery flag shows the dialog that leads to the
        // main activity.
        navigationViewModel.appConfig.observe(this, { appConfig ->
            appConfig?.let { config ->
                if (!config.recovery.active) {
                    showSwitchDialog()
                }
            }
        })

        // 107: recovery radio player, 130: player hidden
        mainActivityViewModel.playerType.observe(this, {
            it?.let { type ->
                when (type) {
                    107 -> playRadio()
                    130 -> {
                        // Clears player state: resets onHoldPlayer, empties contentId and stops
                        // playback.
                        mainActivityViewModel.onHoldPlayer = -1
                        mainActivityViewModel.contentId.postValue("")
                        mainActivityViewModel.stopContent()
                    }
                }
            }
        })
        // Added only on first creation; a restored activity keeps the radios fragment the system
        // restored in root_layout.
        if (savedInstanceState == null) showRadios()

        // Checked only on first creation so that recreation does not push a second player.
        if (savedInstanceState == null) intent.extras?.let { bundle ->
            if (bundle.getBoolean(REDIRECT_TO_PLAYER)) {
                playRadio()
            }
        }
    }

    private fun showRadios() {
        val transaction: FragmentTransaction = supportFragmentManager
            .beginTransaction()
        // Added without a back stack entry, so the list stays the base screen that back returns to
        // from the player.
        transaction.add(R.id.root_layout, RadiosRecoveryFragment.newInstance())
        transaction.commit()
    }

    private fun playRadio() {
        // A restored activity already shows the player, and playerType hands 107 to it again.
        if (supportFragmentManager.findFragmentById(R.id.root_layout) is StationRecoveryPlayerFragment) return
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.root_layout, StationRecoveryPlayerFragment.newInstance())
        // The back stack entry lets a back press pop the player and show the radio list again.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun startMainActivity() {
        startActivity(Intent(applicationContext, MainActivityV2::class.java))
        // finish removes recovery mode from the task, so back from the main activity does not
        // return here.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume so a config change made while the activity was in the background
        // can still trigger the switch dialog.
        navigationViewModel.loadAppConfig()
    }

    private fun showSwitchDialog() {
        val dialog = Dialog(this)
        // Neither back nor an outside tap closes it; the switch button is the only way out, and it
        // leads to MainActivityV2.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.recovery_switch_dialog)
        val switchText: TextView = dialog.findViewById(R.id.tv_confirmation_text)
        switchText.text = getString(R.string.switch_to_main_text)
        val switchButton: TextView = dialog.findViewById(R.id.tv_confirmation_switch)
        switchButton.setOnClickListener {
            dialog.dismiss()
            startMainActivity()
        }
        dialog.show()
    }

    override fun onBackPressed() {
        val f = supportFragmentManager.findFragmentById(R.id.root_layout)
        if (f is IOnBackPressed) {
            f.onBackPressed()
            // Posted, so the observer stops playback after this method returns, and super then
            // pops the player from the back stack. A fragment that does not implement
            // IOnBackPressed gets only the default back behaviour.
            mainActivityViewModel.playerType.postValue(130)
        }
        super.onBackPressed()
    }

    private fun showNetworkMessage(isConnected: Boolean) {
        // The tag lookup keeps at most one dialog: offline with no dialog shows one, offline with
        // a dialog does nothing, and online removes any dialog shown.
        val fragment = supportFragmentManager.findFragmentByTag("Connection-Manager")
        if (!isConnected) {
            Log.e("Connection-Manager", "No internet connection")
            if (fragment != null) {
                // Fragment inflated previously, do nothing
                Log.e("Connection-Manager", "DisconnectedDialogFragment still VISIBLE")
            } else {
                // Show fragment
                val disconnectedDialog = DisconnectedDialogFragment()
                disconnectedDialog.show(supportFragmentManager, "Connection-Manager")
                Log.e("Connection-Manager", "DisconnectedDialogFragment changed to VISIBLE")
            }
        } else {
            if (fragment != null) {
                // Fragment inflated previously, now remove fragment
                supportFragmentManager.beginTransaction().remove(fragment).commit()
                Log.i("Connection-Manager", "DisconnectedDialogFragment closed")
            }
        }
    }

    fun playFromUrl(mediaId: String, extras: Bundle, uri: Uri) {
        mainActivityViewModel.playFromUri(mediaId, extras, uri)
        // Asks the player panel to open expanded; posting 107 then makes the observer open the
        // player, which playRadio skips if it is already shown.
        mainActivityViewModel.desiredState = SlidingUpPanelLayout.PanelState.EXPANDED
        mainActivityViewModel.playerType.postValue(107)
    }
}
