/*
 * Models a station built from seeds, which Gson parses from JSON, the constructors build from an
 * artist or track search result, or the Parcel constructor restores. Through the BaseItem,
 * MiStationCreatedItem and Followable interfaces it supplies a title, an image, a follow state and
 * a station type. The station type and the ids are derived from the first seed or from the foreign
 * ids. Beyond the JSON fields it keeps a cached station type and image URL, both filled lazily and
 * both written to the parcel. initDate turns dateCreated into the createdAt and updatedAt strings.
 */
package com.raltalin.lamusica.model.musicgraph;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.MiStationCreatedItem;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.network.ImageCallback;
import com.raltalin.lamusica.network.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusicGraphStation extends BaseItem implements Parcelable, MiStationCreatedItem, Followable {

    public String name;
    public boolean isFollowed;
    /**
     * Seeds decide the station type and the ids; getMusicBrainzIdFromSeed and
     * getCreatedStationType look only at the first seed.
     */
    public List<MusicGraphSeed> seeds;
    @SerializedName("date_created")
    private long dateCreated;
    @SerializedName("foreign_artist_id")
    public String foreignArtistId;
    @SerializedName("foreign_track_id")
    public String foreignTrackId;

    /**
     * Extra descriptive entries; each constructor below stores one include with the name, genre
     * and artist ref id.
     */
    public MusicGraphStationMeta meta;
    /**
     * Cached result of getCreatedStationType, which setStationType can also set; null until one of
     * them runs.
     */
    private MixStationItem.Type mStationType;
    /**
     * Image URL cached after the first successful lookup in setImage; null means it has not been
     * fetched yet.
     */
    private String mImageUrl;

    public MusicGraphStation() {
        // Sets createdAt and updatedAt; dateCreated is still 0 at this point, so the current time
        // is used. A station read from JSON calls initDate again once its fields are filled.
        initDate();
    }

    /**
     * Builds an artist station from an artist search result: one seed, whose non-null artistRefId
     * marks it as an artist seed, and one meta include.
     */
    public MusicGraphStation(ArtistData artistData) {
        initDate();

        name = artistData.name;
        // The artist ref id is stored without an "x:" prefix, so getArtistBraraTraId falls back
        // to the seed's id for stations built this way.
        foreignArtistId = String.valueOf(artistData.artist_ref_id);
        seeds = new ArrayList<MusicGraphSeed>();
        MusicGraphSeed mgSeed = new MusicGraphSeed();
        mgSeed.artistRefId = String.valueOf(artistData.artist_ref_id);
        mgSeed.musicbrainzId = artistData.musicbrainz_id;
        mgSeed.countryOfOrigin = artistData.country_of_origin;
        mgSeed.id = artistData.id;
        // Both seed ids take the same value, so the artist and track id lookups on this station
        // agree.
        mgSeed.braraTraId = String.valueOf(artistData.braraTraId);
        mgSeed.trackBraraTraId = String.valueOf(artistData.braraTraId);
        seeds.add(mgSeed);

        meta = new MusicGraphStationMeta();
        MusicGraphStationMetaInclude mgMID = new MusicGraphStationMetaInclude();
        mgMID.artistRefId = String.valueOf(artistData.artist_ref_id);
        mgMID.decade = artistData.decade;
        mgMID.gender = artistData.gender;
        mgMID.mainGenre = artistData.main_genre;
        mgMID.name = artistData.name;
        meta.includes = new ArrayList<MusicGraphStationMetaInclude>();
        meta.includes.add(mgMID);
    }

    /**
     * Builds a track station from a track search result. Its seed leaves artistRefId null, so
     * getCreatedStationType reports Track.
     */
    public MusicGraphStation(TrackData trackData) {
        initDate();

        name = trackData.name;
        // A value with no colon makes getTrackBraraTraId fall back to the seed's track id.
        foreignTrackId = String.valueOf(trackData.track_artist_id);
        seeds = new ArrayList<MusicGraphSeed>();
        MusicGraphSeed mgSeed = new MusicGraphSeed();
        // The MusicBrainz id goes into both fields, so getMusicBrainzIdFromSeed finds it on its
        // track branch.
        mgSeed.musicbrainzId = trackData.track_musicbrainz_id;
        mgSeed.trackMusicBrainzId = trackData.track_musicbrainz_id;
        mgSeed.id = trackData.id;
        mgSeed.braraTraId = String.valueOf(trackData.braraTraId);
        mgSeed.trackBraraTraId = String.valueOf(trackData.braraTraId);
        seeds.add(mgSeed);

        meta = new MusicGraphStationMeta();
        MusicGraphStationMetaInclude mgMID = new MusicGraphStationMetaInclude();
        mgMID.artistRefId = String.valueOf(trackData.track_artist_id);
        mgMID.gender = trackData.main_genre;
        mgMID.mainGenre = trackData.main_genre;
        mgMID.name = trackData.name;
        meta.includes = new ArrayList<MusicGraphStationMetaInclude>();
        meta.includes.add(mgMID);
    }

    /**
     * Sets createdAt and updatedAt to the same formatted text, so it must run again whenever
     * dateCreated changes.
     */
    public void initDate() {
        Date date;

        if (dateCreated == 0) {
            date = new Date();
        } else {
            // dateCreated holds seconds and Date takes milliseconds: for example, 1500000000
            // becomes 1500000000000.
            date = new Date(dateCreated * 1000);
        }

        // The quoted 'T' and 'Z' are literals, so the pattern writes them as they stand.
        createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date);
        updatedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date);
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    public void setStationType(MixStationItem.Type type) {
        mStationType = type;
    }

    /**
     * Two stations are equal only when both ids are non-empty and match, so a station with an
     * empty id equals no station. Objects that are not stations fall through to BaseItem's equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MusicGraphStation) {
            return !TextUtils.isEmpty(((MusicGraphStation) obj).getId()) && !TextUtils.isEmpty(this.getId())
                    && ((MusicGraphStation) obj).getId().equals(this.getId());
        }

        return super.equals(obj);
    }

    /**
     * With no cached URL, asks ImageHelper for images by the seed's MusicBrainz id, using the
     * artist or track lookup that matches the station type. The first URL returned is cached and
     * shown, and a failure shows the placeholder. With a cached URL, Glide loads it directly.
     */
    @Override
    public void setImage(Context context, ImageView squaredImageView) {
        if (mImageUrl == null) {
            ImageCallback imageCallback = new ImageCallback() {
                @Override
                public void success(List<String> imageUrls) {
                    // Caching the URL first means the next call skips the lookup.
                    setImageUrl(imageUrls.get(0));
                    Glide.with(context)
                            .load(imageUrls.get(0))
                            .placeholder(R.drawable.card_placeholder)
                            .dontAnimate()
                            .into(squaredImageView);
                }

                @Override
                public void failure(int errorCode) {
                    Glide.with(context)
                            .load(R.drawable.card_placeholder)
                            .into(squaredImageView);
                }
            };
            switch (getCreatedStationType()) {
                case Artist:
                    ImageHelper.getImageWithArtistMusicBrainzId(context, getMusicBrainzIdFromSeed(), imageCallback);
                    break;
                case Track:
                    ImageHelper.getImageWithTrackMusicBrainzId(context, getMusicBrainzIdFromSeed(), imageCallback);
                    break;
            }
        } else {
            Glide.with(context)
                    .load(mImageUrl)
                    .dontAnimate()
                    .into(squaredImageView);
        }
    }

    @Override
    public String getCreatedStationTitle() {
        return name;
    }

    @Override
    public String getCreatedStationImage() {
        return mImageUrl;
    }

    /**
     * Returns on the first seed: its musicbrainzId for an artist seed, otherwise its
     * trackMusicBrainzId; returns null when there are no seeds.
     */
    public String getMusicBrainzIdFromSeed() {
        for (MusicGraphSeed seed : seeds) {
            if (seed.artistRefId != null) {
                return seed.musicbrainzId;
            } else {
                return seed.trackMusicBrainzId;
            }
        }

        return null;
    }

    /**
     * If foreignArtistId has a colon, returns the second colon-separated part, so "a:42" gives
     * "42". Otherwise returns the braraTraId of the first seed that has one, or null.
     */
    public String getArtistBraraTraId() {
        if (foreignArtistId == null || !foreignArtistId.contains(":")) {
            for (MusicGraphSeed seed : seeds) {
                if (seed.braraTraId != null) {
                    return seed.braraTraId;
                }
            }
        } else {
            return foreignArtistId.split(":")[1];
        }

        return null;

    }

    /**
     * Does the same lookup on foreignTrackId and trackBraraTraId, but falls back to the string "0"
     * instead of null.
     */
    public String getTrackBraraTraId() {
        if (foreignTrackId == null || !foreignTrackId.contains(":")) {
            for (MusicGraphSeed seed : seeds) {
                if (seed.trackBraraTraId != null) {
                    return seed.trackBraraTraId;
                }
            }
        } else {
            return foreignTrackId.split(":")[1];
        }

        return "0";
    }

    /**
     * Caches the type on the first call. With no seeds it returns null and caches nothing, so
     * later calls try again.
     */
    @Override
    public MixStationItem.Type getCreatedStationType() {
        if (mStationType == null) {
            // The first seed decides the station type
            for (MusicGraphSeed seed : seeds) {
                if (seed.artistRefId != null) {
                    mStationType = MixStationItem.Type.Artist;
                    return MixStationItem.Type.Artist;
                } else {
                    mStationType = MixStationItem.Type.Track;
                    return MixStationItem.Type.Track;
                }
            }

            return null;
        } else {
            return mStationType;
        }

    }

    @Override
    public boolean isCreatedStationFollowed() {
        return isFollowed;
    }

    /**
     * The follow id is the BaseItem id, the same id that equals compares.
     */
    @Override
    public String getFollowItemId() {
        return getId();
    }

    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    @Override
    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * BaseItem's fields are written first, and the Parcel constructor reads them first with
     * super(in). The order after that must stay identical on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.seeds);
        // Stores the type as its ordinal, or -1 for null; the reader indexes Type.values(), so
        // both sides depend on the enum's declaration order.
        dest.writeInt(this.mStationType == null ? -1 : this.mStationType.ordinal());
        dest.writeString(this.mImageUrl);
        // meta may be null: writeParcelable writes a null marker and readParcelable then returns
        // null.
        dest.writeParcelable(this.meta, 0);
        dest.writeString(this.foreignArtistId);
        dest.writeString(this.foreignTrackId);
    }

    protected MusicGraphStation(Parcel in) {
        super(in);
        this.name = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.seeds = in.createTypedArrayList(MusicGraphSeed.CREATOR);
        int tmpMStationType = in.readInt();
        // -1 restores the uncached state, so getCreatedStationType works out the type again from
        // the seeds.
        this.mStationType = tmpMStationType == -1 ? null : MixStationItem.Type.values()[tmpMStationType];
        this.mImageUrl = in.readString();
        this.meta = in.readParcelable(MusicGraphStationMeta.class.getClassLoader());
        this.foreignArtistId = in.readString();
        this.foreignTrackId = in.readString();
    }

    public static final Parcelable.Creator<MusicGraphStation> CREATOR = new Parcelable.Creator<MusicGraphStation>() {
        @Override
        public MusicGraphStation createFromParcel(Parcel source) {
            return new MusicGraphStation(source);
        }

        @Override
        public MusicGraphStation[] newArray(int size) {
            return new MusicGraphStation[size];
        }
    };

    @Override
    public String getTitle() {
        return name;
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

    /**
     * Never returns null: a missing or empty image URL gives the empty string.
     */
    @Override
    public String getFacebookImageLink() {
        return TextUtils.isEmpty(mImageUrl) ? "" : mImageUrl;
    }

    /**
     * Both share methods return the station name rather than a link.
     */
    @Override
    public String getFacebookShareLink(Context context) {
        return getCreatedStationTitle();
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return getCreatedStationTitle();
    }
}
