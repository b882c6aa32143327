/*
 * Builds share links for playable content and sends them out through a bottom-sheet app picker,
 * the Facebook share dialog or the Twitter tweet composer. An instance is tied to one fragment:
 * the constructor looks up the bottom sheet from the fragment or its activity through Listener,
 * and gets the application object whose config gives the base share link. Each sharing path calls
 * getShareLink, which appends a query parameter chosen by the shareable's concrete type and also
 * records the result in the static lastPlayURL. bottomSheetShare, viaFacebook and viaTwitter each
 * do nothing unless the fragment is added and the shareable is non-null.
 */
package com.raltalin.lamusica.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.ui.view.BottomSheetLayout;
import com.raltalin.lamusica.util.bottomsheet.IntentPickerSheetView;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A utility class to show an intent picker bottom sheet
 * that will trigger Twitter, Facebook, etc.
 */
public class ShareUtil
{
    /**
     * Fallback returned by getShareLink when the application or its config is unavailable; no
     * type-specific parameter is added to it.
     */
    private final String defaultShareURL = "http://app.share-radio.example/";
    private Fragment mFragment;
    private LaMusicaApplication mApp;
    private BottomSheetLayout mBottomSheetLayout;

    /**
     * Static, so every instance shares it: it holds the latest link built by getShareLink for a
     * recognised shareable type, and it keeps its old value when the config is missing or no type
     * branch matches.
     */
    public static String lastPlayURL;

    /**
     * Create a new ShareUtil instance from a fragment
     * @param fragment Fragment
     * @return ShareUtil instance
     */
    public static ShareUtil with(Fragment fragment)
    {
        return new ShareUtil(fragment);
    }

    /**
     * Create a ShareUtil instance
     * @param fragment Fragment
     */
    ShareUtil(Fragment fragment)
    {
        mFragment = fragment;

        // The fragment takes precedence over its activity as the bottom-sheet provider; if neither
        // implements Listener, mBottomSheetLayout stays null and bottomSheetShare does nothing.
        if (fragment instanceof Listener)
        {
            mBottomSheetLayout = ((ShareUtil.Listener) fragment).getShareBottomSheetView();
        }
        else if (fragment.getActivity() != null && fragment.getActivity() instanceof Listener)
        {
            mBottomSheetLayout =
                    ((ShareUtil.Listener) fragment.getActivity()).getShareBottomSheetView();
        }

        // When the fragment is not attached yet, mApp stays null, so getShareLink falls back to
        // defaultShareURL.
        if (fragment.getActivity() != null)
        {
            mApp = (LaMusicaApplication) fragment.getActivity().getApplication();
        }
    }

    /**
     * Shows an intent picker bottom sheet to share the given object
     * @param shareable An object that can be shared
     */
    public void bottomSheetShare(final Shareable shareable)
    {
        if (mFragment != null && shareable != null &&
                mFragment.isAdded() && mBottomSheetLayout != null)
        {
            // Create an intent
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TITLE, "La Musica");
            // The default text is the shareable's Twitter text, a space, then the share link; a
            // picked app that is neither Facebook nor the Twitter composer receives exactly this.
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    shareable.getTwitterShareLink(mFragment.getActivity()) + " " +
                            getShareLink(shareable));

            IntentPickerSheetView intentPickerSheet = new IntentPickerSheetView(mFragment.getActivity(), shareIntent,
                    "Share with...", new IntentPickerSheetView.OnIntentPickedListener() {
                @Override
                public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                    // The sheet is dismissed before any branch, so it also closes when nothing was
                    // picked (null activityInfo) or the fragment was detached in the meantime.
                    mBottomSheetLayout.dismissSheet();
                    if (activityInfo != null && mFragment.isAdded()) {
                        // Operator precedence makes this (label is "Facebook") OR (component class
                        // name contains the Facebook app package), so either test alone selects
                        // the Facebook branch.
                        if (!TextUtils.isEmpty(activityInfo.label) && activityInfo.label.equals("Facebook") ||
                                (activityInfo.componentName != null &&
                                        !TextUtils.isEmpty(activityInfo.componentName.getClassName()) &&
                                        activityInfo.componentName.getClassName().contains("com.facebook.katana"))) {
                            /*
                             * For Facebook the title (t=) and the image (i=) are passed
                             * as parameters of the shared link.
                             */
                            String url;
                            try {
                                // Example: a link ending in "?genreStation=12" becomes
                                // "?genreStation=12&t=<URL-encoded Facebook text>&i=<image link>";
                                // only the title is encoded, and the image link is appended as it
                                // is.
                                url = getShareLink(shareable) + "&t=" +
                                        URLEncoder.encode(shareable.getFacebookShareLink(mFragment.getActivity()), "UTF-8") +
                                        "&i=" + shareable.getFacebookImageLink();
                            } catch (UnsupportedEncodingException e) {
                                // If UTF-8 encoding fails, the plain link is shared without a
                                // title or image.
                                url = getShareLink(shareable);
                            }

                            // This replaces the Twitter-text-plus-link extra set earlier, so
                            // Facebook receives only the URL.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                            mFragment.getActivity().
                                    startActivity(activityInfo.getConcreteIntent(shareIntent));
                            Log.d("DeepLiking", url);
                        }
                        else if (!TextUtils.isEmpty(activityInfo.label) && activityInfo.label.equals("Tweet") &&
                                activityInfo.componentName != null &&
                                !TextUtils.isEmpty(activityInfo.componentName.getClassName()) &&
                                activityInfo.componentName.getClassName().contains("com.twitter"))
                        {
                            // The Tweet branch needs both the label "Tweet" and a Twitter
                            // component class; it goes through TweetComposer, which rebuilds the
                            // text instead of using shareIntent.
                            viaTwitter(shareable);
                        }
                        else if (mFragment.isAdded())
                        {
                            mFragment.getActivity().
                                    startActivity(activityInfo.getConcreteIntent(shareIntent));
                        }
                    }

                }
                });
            mBottomSheetLayout.showWithSheetView(intentPickerSheet);
        }
    }

    /**
     * Share a station/show through Facebook
     * @param shareable The shareable entity
     */
    public void viaFacebook(Shareable shareable)
    {
        if (mFragment != null && mFragment.isAdded() && shareable != null)
        {
            // Records whether the title made it into the link; this decides the content title set
            // below.
            boolean isTitlePresent = true;

            // The title is passed as a 't=' parameter of the link
            String url;
            try
            {
                url = getShareLink(shareable) + "&t=" +
                        URLEncoder.encode(shareable.getFacebookShareLink(mFragment.getActivity()), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                isTitlePresent = false;
                url = getShareLink(shareable);
            }

            // The SDK is initialised on each call, before the share content is built and the
            // dialog is shown.
            FacebookSdk.sdkInitialize(mFragment.getActivity());
            // The image falls back to the app config's Facebook image when the shareable gives an
            // empty or null image link; the content title is a single space when the title is
            // already in the link, and the Facebook text otherwise.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setImageUrl(Uri.parse(TextUtils.isEmpty(shareable.getFacebookImageLink()) ?
                            mApp.getAppConfig().getFacebookShareImageLink() :
                            shareable.getFacebookImageLink()))
                    .setContentTitle(isTitlePresent ? " " :
                            shareable.getFacebookShareLink(mFragment.getActivity()))
                    .build();

            ShareDialog.show(mFragment, content);
        }
    }

    /**
     * Share a station/show through the Twitter tweet composer
     * @param shareable The shareable entity
     */
    public void viaTwitter(Shareable shareable)
    {
        if (mFragment != null && mFragment.isAdded() && shareable != null)
        {
            // Set up the builder and populate tweet text
            TweetComposer.Builder builder = new TweetComposer.Builder(mFragment.getActivity())
                    .text(shareable.getTwitterShareLink(mFragment.getActivity()) + " " +
                            getShareLink(shareable));
            // The composer opens with the same text as the default intent text in
            // bottomSheetShare: the Twitter text, a space, then the share link.
            builder.show();
        }
    }

    /**
     * Generates the link to share, based on what kind of shareable is passed and info contained in it
     * @param shareable A shareable object
     * @return The share link
     */
    public String getShareLink(Shareable shareable)
    {
        String url;
        // Both the application and its config are required; if either is null, the fixed default
        // URL is returned whatever the shareable's type.
        if (mApp != null && mApp.getAppConfig() != null)
        {
            url = mApp.getAppConfig().getShareLink();

            // Branches are tested in order and the first match wins; each appends one query string
            // to the base link and stores the same string in lastPlayURL. Example: a Genre with
            // editorial id 12 gives base + "?genreStation=12".
            if (shareable instanceof MoodActivityStation)
            {
                MoodActivityStation station = (MoodActivityStation) shareable;
                lastPlayURL = url + "?moodActivityStation=" + station.getPlaylistID();
                url = url + "?moodActivityStation=" + station.getPlaylistID();
            }
            else if (shareable instanceof Genre)
            {
                Genre station = (Genre) shareable;
                lastPlayURL = url + "?genreStation=" + station.getEditorialId();
                url = url + "?genreStation=" + station.getEditorialId();
            }
            else if (shareable instanceof DJPage && ((DJPage) shareable).getSelectedPlaylist() != null)
            {
                // Only reached when a playlist is selected; a DJPage without one falls through to
                // the remaining type checks. Two parameters are added, the playlist id and then
                // the DJ id.
                DJPage station = (DJPage) shareable;
                lastPlayURL = url + "?djPlaylist=" + station.getSelectedPlaylist().getPlaylistID() +
                        "&djId=" + station.getId();
                url = url + "?djPlaylist=" + station.getSelectedPlaylist().getPlaylistID() +
                        "&djId=" + station.getId();
            }
            else if (shareable instanceof Brand)
            {
                // Brand and Radio both map to simulcastStation; Brand reads its call sign through
                // a getter, Radio through its callsign field.
                Brand station = (Brand) shareable;
                lastPlayURL = url + "?simulcastStation=" + station.getCallSign();
                url = url + "?simulcastStation=" + station.getCallSign();
            }
            else if (shareable instanceof Radio)
            {
                Radio station = (Radio) shareable;
                lastPlayURL = url + "?simulcastStation=" + station.callsign;
                url = url + "?simulcastStation=" + station.callsign;
            }
            else if (shareable instanceof MusicGraphStation)
            {
                // MusicGraphStation and AlgorithmicStation share the createdStation key, each
                // using its own id.
                MusicGraphStation station = (MusicGraphStation) shareable;
                lastPlayURL = url + "?createdStation=" + station.getId();
                url = url + "?createdStation=" + station.getId();
            }
            else if (shareable instanceof AlgorithmicStation)
            {
                AlgorithmicStation station = (AlgorithmicStation) shareable;
                lastPlayURL = url + "?createdStation=" + station.getId();
                url = url + "?createdStation=" + station.getId();
            }
            else if (shareable instanceof VideoData)
            {
                VideoData videoData = (VideoData) shareable;
                lastPlayURL = url + "?videoId=" + videoData.Id.get();
                url = url + "?videoId=" + videoData.Id.get();
            }
        }
        else
        {
            url = defaultShareURL;
        }

        // For a shareable that matches no branch, null included, the config link is returned
        // unchanged.
        return url;
    }

    /**
     * Implemented by a fragment or its activity to give ShareUtil the BottomSheetLayout that hosts
     * the app picker.
     */
    public interface Listener
    {
        BottomSheetLayout getShareBottomSheetView();
    }
}
