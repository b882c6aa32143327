/*
 * Aggregates one user's profile and collections: private and public data plus lists of liked and
 * disliked songs, followed playlists, stations, algorithmic stations, DJs, genres,
 * MusicGraphStation entries and videos. The list getters hand back an empty list when a field is
 * null, which lets the lookup, toggle and sorting methods run without null checks.
 * sortFollowedStations merges several of those lists with the app-wide created stations into one
 * list ordered by updatedAt, newest first. The whole object round-trips through a Parcel, with
 * reads mirroring writes field by field.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserData extends BaseItem {

    private String fullname;
    private String userId;
    private PrivateData privateData;
    private PublicData publicData;
    private List<LikedSong> likedSongs;
    private List<DislikedSong> dislikedSongs;
    private List<FollowedPlaylist> followedPlaylists;
    private List<FollowedStation> followedStations;
    private List<AlgorithmicStation> algorithmicStations;
    private List<FollowedDj> followedDJs;
    private List<FollowedGenre> followedGenres;
    private List<MusicGraphStation> musicGraphStations;
    private List<FollowedVideo> followedVideos;

    public String getFullname() {
        return fullname;
    }

    public String getUserId() {
        return userId;
    }

    public PrivateData getPrivateData() {
        return privateData;
    }

    public PublicData getPublicData() {
        return publicData;
    }

    public List<LikedSong> getLikedSongs() {
        // When likedSongs is null this returns a fresh list on each call without storing it, so
        // items added to it are lost; the same holds for the other list getters except
        // getFollowedVideos.
        return likedSongs == null ? new ArrayList<>() : likedSongs;
    }

    public List<DislikedSong> getDislikedSongs() {
        return dislikedSongs == null ? new ArrayList<>() : dislikedSongs;
    }

    public List<FollowedPlaylist> getFollowedPlaylists() {
        return followedPlaylists == null ? new ArrayList<>() : followedPlaylists;
    }

    public List<FollowedStation> getFollowedStations() {
        return followedStations == null ? new ArrayList<>() : followedStations;
    }

    public List<AlgorithmicStation> getAlgorithmicStations() {
        return algorithmicStations == null ? new ArrayList<>() : algorithmicStations;
    }

    public List<FollowedDj> getFollowedDJs() {
        return followedDJs == null ? new ArrayList<>() : followedDJs;
    }

    public List<FollowedGenre> getFollowedGenres() {
        return followedGenres == null ? new ArrayList<>() : followedGenres;
    }

    public List<FollowedVideo> getFollowedVideos() {
        // Unlike the other getters, the empty list is stored, so additions and the in-place sort
        // in sortFollowedVideos persist.
        if (followedVideos == null) {
            followedVideos = new ArrayList<>();
        }
        return followedVideos;
    }

    public List<MusicGraphStation> getMusicGraphStations() {
        return musicGraphStations == null ? new ArrayList<>() : musicGraphStations;
    }

    /**
     * Returns the first followed station whose name equals the argument, or null when none does.
     */
    public FollowedStation containsStation(String stationName) {
        for (FollowedStation followedStation : getFollowedStations()) {
            // Followed stations with a null stationName are skipped; a null argument simply finds
            // no match.
            if (followedStation.stationName != null && followedStation.stationName.equals(stationName)) {
                return followedStation;
            }
        }
        return null;
    }

    /**
     * Looks the station up by equals; when found, flips isFollowed and moves the entry to the end
     * of the list. When algorithmicStations is null each getter call makes a new empty list, so
     * nothing happens.
     */
    public void updateAlgorithmicStations(AlgorithmicStation algorithmicStation) {
        int index = getAlgorithmicStations().indexOf(algorithmicStation);

        if (index != -1) {
            AlgorithmicStation al = getAlgorithmicStations().get(index);
            al.isFollowed = !al.isFollowed;
            // Removing by index drops exactly the found entry rather than searching again by
            // equals.
            getAlgorithmicStations().remove(index);
            getAlgorithmicStations().add(al);
        }
    }

    public List<BaseItem> sortFollowedStations() {
        List<BaseItem> stations = new ArrayList<>();

        stations.addAll(getFollowedPlaylists());
        stations.addAll(getFollowedStations());
        stations.addAll(getAlgorithmicStations());
        stations.addAll(getFollowedDJs());
        stations.addAll(getFollowedGenres());
        // These come from the application-wide created-stations data, not from this object's
        // musicGraphStations field.
        stations.addAll(LaMusicaApplication.get().getCreatedStationsData().getMgStations());

        Collections.sort(stations, new Comparator<BaseItem>() {
            // One formatter is built per sort and reused for every comparison.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            @Override
            public int compare(BaseItem s1, BaseItem s2) {
                int result;
                try {
                    // Comparing s2 to s1 reverses the natural order, so a later updatedAt sorts
                    // ahead of an earlier one.
                    result = dateFormat.parse(s2.updatedAt).compareTo(dateFormat.parse(s1.updatedAt));
                } catch (ParseException | NullPointerException e) {
                    result = 0;
                }
                return result;
            }
        });

        return stations;
    }

    public void sortFollowedVideos() {
        // Sorts the stored list in place, newest updatedAt first, with the same parsing and tie
        // rule as sortFollowedStations.
        Collections.sort(getFollowedVideos(), new Comparator<BaseItem>() {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            @Override
            public int compare(BaseItem v1, BaseItem v2) {
                int result;
                try {
                    result = dateFormat.parse(v2.updatedAt).compareTo(dateFormat.parse(v1.updatedAt));
                } catch (ParseException | NullPointerException e) {
                    result = 0;
                }
                return result;
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field below must be read back by the parcel constructor in this exact order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.fullname);
        dest.writeString(this.userId);
        dest.writeParcelable(this.privateData, flags);
        dest.writeParcelable(this.publicData, flags);
        dest.writeList(this.likedSongs);
        dest.writeList(this.dislikedSongs);
        dest.writeList(this.followedPlaylists);
        dest.writeList(this.followedStations);
        dest.writeList(this.algorithmicStations);
        // followedDJs uses the typed-list form, so the reader must use createTypedArrayList with
        // FollowedDj.CREATOR rather than readList.
        dest.writeTypedList(this.followedDJs);
        dest.writeList(this.followedGenres);
        dest.writeList(this.musicGraphStations);
        dest.writeList(this.followedVideos);
    }

    public UserData() {
    }

    protected UserData(Parcel in) {
        super(in);
        this.fullname = in.readString();
        this.userId = in.readString();
        // The nested profile objects are read with their own class loaders so their Parcelable
        // classes can be resolved.
        this.privateData = in.readParcelable(PrivateData.class.getClassLoader());
        this.publicData = in.readParcelable(PublicData.class.getClassLoader());
        // Each readList target is allocated before it is filled, so after unparcelling those list
        // fields are non-null.
        this.likedSongs = new ArrayList<>();
        in.readList(this.likedSongs, LikedSong.class.getClassLoader());
        this.dislikedSongs = new ArrayList<>();
        in.readList(this.dislikedSongs, DislikedSong.class.getClassLoader());
        this.followedPlaylists = new ArrayList<>();
        in.readList(this.followedPlaylists, FollowedPlaylist.class.getClassLoader());
        this.followedStations = new ArrayList<>();
        in.readList(this.followedStations, FollowedStation.class.getClassLoader());
        this.algorithmicStations = new ArrayList<>();
        in.readList(this.algorithmicStations, AlgorithmicStation.class.getClassLoader());
        this.followedDJs = in.createTypedArrayList(FollowedDj.CREATOR);
        this.followedGenres = new ArrayList<>();
        in.readList(this.followedGenres, FollowedGenre.class.getClassLoader());
        this.musicGraphStations = new ArrayList<>();
        in.readList(this.musicGraphStations, MusicGraphStation.class.getClassLoader());
        this.followedVideos = new ArrayList<>();
        in.readList(this.followedVideos, FollowedVideo.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
