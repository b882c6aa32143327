/*
 * A user-built station made of weighted genres, which can be followed, shared and shown as a
 * created-station card. It moves between components through Parcel, and Gson maps its API key
 * field. To show an image, setImage first uses the cached mImageUrl. Without one, it loads the
 * genre catalogue through a loader and hands it to setImageFromGenres. That method picks the
 * station genre with the highest value and looks up the catalogue image whose mix title matches.
 * The chosen URL is cached in mImageUrl, so later calls skip the lookup.
 */
package com.raltalin.lamusica.model.userdata;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.api.cme.CmeContainerRequest;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MiStationCreatedItem;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmicStation extends BaseItem implements MiStationCreatedItem, Followable, Shareable {

    public String stationType;
    public String stationName;
    /**
     * The station's own genres, one entry per genre it was built from; setImageFromGenres reads
     * each entry's value and title to choose an image.
     */
    public List<AlgorithmicStationGenre> genres;
    public String stationId;
    public boolean isFollowed;
    public int userId;
    public static final Parcelable.Creator<AlgorithmicStation> CREATOR = new Parcelable.Creator<AlgorithmicStation>() {
        @Override
        public AlgorithmicStation createFromParcel(Parcel source) {
            return new AlgorithmicStation(source);
        }

        @Override
        public AlgorithmicStation[] newArray(int size) {
            return new AlgorithmicStation[size];
        }
    };
    /**
     * Gson reads and writes this field under the JSON key "api_key".
     */
    @SerializedName("api_key")
    public String apiKey;
    /**
     * Cached image URL. Once set, setImage loads it directly, and both getCreatedStationImage and
     * getExploreImage return it; it is carried through Parcel.
     */
    private String mImageUrl;
    /**
     * Genre catalogue used only to look up images. It is set by the list constructor or by the
     * loader, and is not parcelled, so a restored station starts with null and loads it again.
     */
    private List<Genre> mGenres;
    /**
     * Base loader ID. setImage adds System.identityHashCode(this), so each station instance asks
     * the LoaderManager for its own loader instead of reusing another station's.
     */
    private static final int LOADER_GENRE_ID = 1006;

    public AlgorithmicStation() {
    }

    /**
     * Converts each Genre into an AlgorithmicStationGenre. The mix title fills both title and
     * name, the mix value fills value, and playlistID fills both ID spellings, while weight stays
     * 0. For example, Rock with value 3 and Pop with value 5 give two entries valued 3 and 5. The
     * passed list is also kept as the catalogue, so setImage can pick an image without loading.
     */
    public AlgorithmicStation(String stationName, List<Genre> genres) {
        this.mGenres = genres;
        this.stationName = stationName;
        this.genres = new ArrayList<>();
        for (Genre genre : genres) {
            AlgorithmicStationGenre algorithmicStationGenre = new AlgorithmicStationGenre();
            algorithmicStationGenre.title = genre.getMixTitle();
            algorithmicStationGenre.name = genre.getMixTitle();
            algorithmicStationGenre.value = genre.getMixValue();
            algorithmicStationGenre.editorialID = genre.playlistID;
            algorithmicStationGenre.editorialId = genre.playlistID;
            this.genres.add(algorithmicStationGenre);
        }
    }

    /**
     * Two stations are equal when their BaseItem IDs match; name, genres and follow state are
     * ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof AlgorithmicStation)
            return ((AlgorithmicStation) other).getId().equals(getId());

        return super.equals(other);
    }


    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    @Override
    public String getCreatedStationTitle() {
        return stationName;
    }

    @Override
    public String getCreatedStationImage() {
        return mImageUrl;
    }

    /**
     * Uses the stored image URL if there is one; otherwise it loads the genre list once through
     * the loader and then picks an image from it. Each station has a loader of its own, so the
     * stations shown at once each get their image.
     */
    @Override
    public void setImage(final Context context, final ImageView imageView) {

        if (mImageUrl != null) {
            Glide.with(context)
                    .load(mImageUrl)
                    .placeholder(R.drawable.card_placeholder)
                    .dontAnimate()
                    .into(imageView);
        } else if (mGenres == null) {


            ((AppCompatActivity) context).getSupportLoaderManager().initLoader(LOADER_GENRE_ID + System.identityHashCode(this), null, new LoaderManager.LoaderCallbacks<List<Genre>>() {

                @Override
                public Loader<List<Genre>> onCreateLoader(int id, Bundle args) {
                    // The genre request runs in the loader's background thread; its result arrives
                    // in onLoadFinished on the main thread.
                    return new BaseAsyncTaskLoader<List<Genre>>(context) {
                        @Override
                        public List<Genre> loadInBackground() {
                            CmeContainerRequest interactor = new CmeContainerRequest();
                            return interactor.getGenres();
                        }
                    };
                }

                @Override
                public void onLoadFinished(Loader<List<Genre>> loader, List<Genre> data) {
                    // Stores the catalogue before picking an image, so a later setImage call takes
                    // the third branch and does not start the loader again.
                    mGenres = data;
                    setImageFromGenres(context, imageView);
                }

                @Override
                public void onLoaderReset(Loader<List<Genre>> loader) {
                    mGenres.clear();
                }
            });

        } else if (mImageUrl == null && mGenres != null) {
            // The catalogue is known but no image has been chosen yet, so the image is picked
            // straight from it.
            setImageFromGenres(context, imageView);
        }
    }

    @Override
    public MixStationItem.Type getCreatedStationType() {
        // Every algorithmic station reports the Genre created-station type.
        return MixStationItem.Type.Genre;
    }

    @Override
    public boolean isCreatedStationFollowed() {
        return isFollowed;
    }

    @Override
    public String getFollowItemId() {
        return getId();
    }

    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields, then type, name, ID, the follow flag as one byte, the genre list and
     * the image URL. AlgorithmicStation(Parcel) must read them back in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.stationType);
        dest.writeString(this.stationName);
        dest.writeString(this.stationId);
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeTypedList(genres);
        dest.writeString(mImageUrl);

    }

    /**
     * Reads fields in the order writeToParcel wrote them; the genre list is rebuilt through
     * AlgorithmicStationGenre.CREATOR.
     */
    protected AlgorithmicStation(Parcel in) {
        super(in);
        this.stationType = in.readString();
        this.stationName = in.readString();
        this.stationId = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.genres = in.createTypedArrayList(AlgorithmicStationGenre.CREATOR);
        this.mImageUrl = in.readString();

    }


    /**
     * Needs mGenres to be non-null. It picks the station genre with the highest value, then
     * searches the catalogue for a genre whose mix title matches ignoring case. On a match, it
     * caches that image and loads it into the view. Example: with Rock at 3 and Pop at 5, Pop
     * wins, and a catalogue entry titled "pop" supplies the image.
     */
    private void setImageFromGenres(Context context, ImageView imageView) {
        AlgorithmicStationGenre currentGenre = null;
        if (!genres.isEmpty()) {
            for (AlgorithmicStationGenre genre : genres) {
                // The strict comparison keeps the earlier genre when two values tie.
                if (currentGenre == null || currentGenre.value < genre.value) {
                    currentGenre = genre;
                }
            }
            for (Genre genre : mGenres) {
                if (currentGenre.title.equalsIgnoreCase(genre.getMixTitle())) {
                    setImageUrl(genre.getMixImage());
                    Glide.with(context)
                            .load(genre.getMixImage())
                            .placeholder(R.drawable.card_placeholder)
                            .dontAnimate()
                            .into(imageView);
                    break;
                }
            }
            // When no catalogue title matched, the first catalogue image is cached but not drawn;
            // the next setImage call shows it through the first branch.
            if (getCreatedStationImage() == null && mGenres.size() > 0) {
                setImageUrl(mGenres.get(0).getMixImage());
            }
        } else if (!mGenres.isEmpty()) {
            setImageUrl(mGenres.get(0).getMixImage());
        }
    }

    @Override
    public String getTitle() {
        return stationName;
    }

    @Override
    public String getSecondaryTitle() {
        return null;
    }

    @Override
    public boolean shouldHideTitle() {
        return false;
    }

    @Override
    public boolean isStationFeatured() {
        return false;
    }

    @Override
    public String getExploreImage() {
        return mImageUrl;
    }

    @Override
    public String getFacebookImageLink() {
        return "";
    }

    @Override
    public String getFacebookShareLink(Context context) {
        // The share text is formatted from a string resource with the station name inserted.
        return context.getString(R.string.share_algorithmic_station_facebook, stationName);
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return context.getString(R.string.share_algorithmic_station_twitter, stationName);
    }
}
