/*
 * A follow record for a playlist that users keep in their data. It can be built from a bare ID,
 * from a Playlist (tagged as a DJ playlist) or from a MoodActivityStation (tagged as
 * mood/activity). Each constructor stamps the API key, the current user ID and the current time.
 * Equality compares playlist IDs, and the static contains methods build a probe from an ID and
 * search the user's followed list through equals. The Parcel write and read order must stay in
 * step.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.MoodActivityLocation;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.util.FavApiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FollowedPlaylist extends BaseItem {

    /**
     * These tags are stored in both type and listType; isMoodActivityType and isDjPlaylist check
     * type against them exactly.
     */
    private static final String TYPE_MOOD_ACTIVITY = "moodActivity";
    private static final String TYPE_DJ_PLAYLIST = "dJPlaylist";

    /**
     * Two spellings of the playlist ID. The ID-only constructor sets just playlistID, the source
     * constructors set both, and equals reads both.
     */
    public String playlistID;
    public String playlistId;
    public String titleEnglish;
    public String titleSpanish;
    public String primaryGenre;
    public String stationDescriptionEnglish;
    public String stationDescriptionSpanish;
    public String api_key;
    public String djID;
    public String type;
    public String listType;
    public int order;
    public int userId;
    /**
     * Converted from the source's imagery only when the source has some; otherwise it stays null
     * and is parcelled as null.
     */
    public FollowBaseImage detailViewImagery;
    public FollowBaseImage exploreImagery;
    public boolean hideTitle;
    public boolean isFeatured;
    public List<MoodActivityLocation> inclusionLocations;
    public List<MoodActivityLocation> exclusionLocations;

    /**
     * Used by contains as a probe. It sets only playlistID, leaving playlistId and type null, but
     * still stamps the API key, user ID and time.
     */
    public FollowedPlaylist(String playlistId) {
        this.playlistID = playlistId;
        api_key = FavApiUtil.API_KEY;
        this.userId = UserHelper.getUserId();
        this.updatedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
    }

    /**
     * Copies the playlist fields and replaces a null English or Spanish description with a single
     * space. isFeatured and both location lists keep their defaults, since a Playlist does not
     * supply them here.
     */
    public FollowedPlaylist(Playlist playlist) {
        updatedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
        type = TYPE_DJ_PLAYLIST;
        listType = TYPE_DJ_PLAYLIST;
        api_key = FavApiUtil.API_KEY;
        userId = UserHelper.getUserId();
        playlistID = playlist.getPlaylistID();
        playlistId = playlist.getPlaylistID();
        titleEnglish = playlist.getTitleEnglish();
        titleSpanish = playlist.getTitleSpanish();
        hideTitle = playlist.isHideTitle();
        order = playlist.getOrderNumber();
        primaryGenre = playlist.getPrimaryGenre();
        if (playlist.getDetailViewImagery() != null) {
            detailViewImagery = playlist.getDetailViewImagery().getFollowBaseImage();
        }
        if (playlist.getExploreImagery() != null) {
            exploreImagery = playlist.getExploreImagery().getFollowBaseImage();
        }
        if (playlist.getStationDescriptionEnglish() == null) {
            stationDescriptionEnglish = " ";
        } else {
            stationDescriptionEnglish = playlist.getStationDescriptionEnglish();
        }
        if (playlist.getStationDescriptionSpanish() == null) {
            stationDescriptionSpanish = " ";
        } else {
            stationDescriptionSpanish = playlist.getStationDescriptionSpanish();
        }
    }

    /**
     * Unlike the Playlist constructor, descriptions are copied as they are, nulls included. This
     * constructor also takes isFeatured and the inclusion and exclusion location lists from the
     * station.
     */
    public FollowedPlaylist(MoodActivityStation moodActivityStation) {
        updatedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
        type = TYPE_MOOD_ACTIVITY;
        listType = TYPE_MOOD_ACTIVITY;
        api_key = FavApiUtil.API_KEY;
        userId = UserHelper.getUserId();
        playlistID = moodActivityStation.getPlaylistID();
        playlistId = moodActivityStation.getPlaylistID();
        titleEnglish = moodActivityStation.getTitleEnglish();
        titleSpanish = moodActivityStation.getTitleSpanish();
        hideTitle = moodActivityStation.isHideTitle();
        order = moodActivityStation.getOrderNumber();
        primaryGenre = moodActivityStation.getPrimaryGenre();
        stationDescriptionEnglish = moodActivityStation.getStationDescriptionEnglish();
        stationDescriptionSpanish = moodActivityStation.getStationDescriptionSpanish();
        isFeatured = moodActivityStation.isFeatured();
        if (moodActivityStation.getDetailViewImagery() != null) {
            detailViewImagery = moodActivityStation.getDetailViewImagery().getFollowBaseImage();
        }
        if (moodActivityStation.getExploreImagery() != null) {
            exploreImagery = moodActivityStation.getExploreImagery().getFollowBaseImage();
        }
        inclusionLocations = moodActivityStation.getInclusionLocations();
        exclusionLocations = moodActivityStation.getExclusionLocations();
    }

    /**
     * Returns false for a null or empty type, so probe records built from an ID alone are neither
     * mood/activity nor DJ playlists.
     */
    public boolean isMoodActivityType() {
        return !TextUtils.isEmpty(type) && type.equals(TYPE_MOOD_ACTIVITY);
    }

    public boolean isDjPlaylist() {
        return !TextUtils.isEmpty(type) && type.equals(TYPE_DJ_PLAYLIST);
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    /**
     * userData must be non-null, because it is read before any check; a null playlistID returns
     * false. Through Collection.contains, the probe's equals runs against each stored entry and
     * compares that entry's playlistId with the probe's playlistID. For example, an entry built
     * from a Playlist with ID "p1" has playlistId "p1", so contains("p1", data) is true.
     */
    public static boolean contains(String playlistID, UserData userData) {
        boolean contains = false;

        FollowedPlaylist followedPlaylist = new FollowedPlaylist(playlistID);
        List<FollowedPlaylist> listFollowedPlaylist = userData.getFollowedPlaylists();
        if (listFollowedPlaylist != null && playlistID != null) {
            contains = listFollowedPlaylist.contains(followedPlaylist);
        }
        return contains;
    }

    /**
     * A null station gives false; otherwise the lookup is by the station's playlist ID.
     */
    public static boolean contains(MoodActivityStation moodActivityStation, UserData userData) {
        if (moodActivityStation == null)
            return false;
        return contains(moodActivityStation.getPlaylistID(), userData);
    }

    /**
     * Matches when the other record's playlistId is non-null and equals either this playlistID or
     * this playlistId; the other record's playlistID is never read. For example, this.playlistID
     * "p1" against other.playlistId "p1" is true, but against an other with only playlistID "p1"
     * it is false.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof FollowedPlaylist) {
            FollowedPlaylist followedPlaylist = (FollowedPlaylist) other;

            return (followedPlaylist.playlistId != null && playlistID != null && followedPlaylist.playlistId.equals(playlistID)) ||
                    (followedPlaylist.playlistId != null && playlistId != null && followedPlaylist.playlistId.equals(playlistId));
        }

        return super.equals(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields, then the strings, the two ints, both imagery objects as nested
     * parcelables, the two flags as bytes, and the two location lists. FollowedPlaylist(Parcel)
     * must read them back in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.playlistID);
        dest.writeString(this.playlistId);
        dest.writeString(this.titleEnglish);
        dest.writeString(this.titleSpanish);
        dest.writeString(this.primaryGenre);
        dest.writeString(this.stationDescriptionEnglish);
        dest.writeString(this.stationDescriptionSpanish);
        dest.writeString(this.api_key);
        dest.writeString(this.djID);
        dest.writeString(this.type);
        dest.writeInt(this.order);
        dest.writeInt(this.userId);
        dest.writeParcelable(this.detailViewImagery, 0);
        dest.writeParcelable(this.exploreImagery, 0);
        dest.writeByte(this.hideTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFeatured ? (byte) 1 : (byte) 0);
        dest.writeTypedList(inclusionLocations);
        dest.writeTypedList(exclusionLocations);
    }

    protected FollowedPlaylist(Parcel in) {
        super(in);
        this.playlistID = in.readString();
        this.playlistId = in.readString();
        this.titleEnglish = in.readString();
        this.titleSpanish = in.readString();
        this.primaryGenre = in.readString();
        this.stationDescriptionEnglish = in.readString();
        this.stationDescriptionSpanish = in.readString();
        this.api_key = in.readString();
        this.djID = in.readString();
        this.type = in.readString();
        this.order = in.readInt();
        this.userId = in.readInt();
        // The FollowBaseImage class loader lets Parcel find that class's CREATOR for the nested
        // imagery objects.
        this.detailViewImagery = in.readParcelable(FollowBaseImage.class.getClassLoader());
        this.exploreImagery = in.readParcelable(FollowBaseImage.class.getClassLoader());
        this.hideTitle = in.readByte() != 0;
        this.isFeatured = in.readByte() != 0;
        this.inclusionLocations = in.createTypedArrayList(MoodActivityLocation.CREATOR);
        this.exclusionLocations = in.createTypedArrayList(MoodActivityLocation.CREATOR);
    }

    public static final Parcelable.Creator<FollowedPlaylist> CREATOR = new Parcelable.Creator<FollowedPlaylist>() {
        @Override
        public FollowedPlaylist createFromParcel(Parcel source) {
            return new FollowedPlaylist(source);
        }

        @Override
        public FollowedPlaylist[] newArray(int size) {
            return new FollowedPlaylist[size];
        }
    };
}
