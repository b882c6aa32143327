/*
 * Looks up model objects that are already loaded, by id, from in-memory singletons: the video
 * container, brand data, explore data and featured data. None of these lookups makes a network
 * call. Most lookups build a throwaway probe object with one key field set and call
 * ArrayList.indexOf, which returns the first element whose equals() accepts that probe. When the
 * primary list has no match, the featured stations list is tried next and the hit is cast to the
 * expected type. Every method returns null when nothing matches.
 */
package com.raltalin.lamusica.util;

import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Featured;
import com.raltalin.lamusica.model.FeaturedData;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.explore.ExploreData;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.videodata.VideoDataContainer;

import java.util.ArrayList;

public class LocalStationSearch {
    /**
     * Value ArrayList.indexOf returns when no element matches the probe.
     */
    private static final int INVALID = -1;

    /**
     * Checks featured, then main, then trending videos, and stops at the first list that holds a
     * match. An id present in both featured and trending therefore returns the featured instance.
     * The featured list is skipped when it is empty; the other two rely on indexOf returning -1
     * for an empty list.
     */
    public static VideoData searchVideoById(String id) {
        VideoData container = null;
        VideoDataContainer videos = VideoDataContainer.getInstance();
        // Probe built only to drive equals() inside indexOf; it is never returned to the caller.
        VideoData video = new VideoData(id);

        if (!videos.getFeatured().isEmpty()) {
            int feature = videos.getFeatured().indexOf(video);
            if (feature != INVALID) {
                // The list element is cast because the container's lists are not typed as
                // VideoData here.
                container = (VideoData) videos.getFeatured().get(feature);
            }
        }

        if (container == null) {
            int main = videos.getMainVideos().indexOf(video);
            if (main != INVALID) {
                container = (VideoData) videos.getMainVideos().get(main);
            }
        }

        if (container == null) {
            int trending = videos.getTrending().indexOf(video);
            if (trending != INVALID) {
                container = (VideoData) videos.getTrending().get(trending);
            }
        }
        return container;
    }

    /**
     * Linear scan over the brands array by exact id match; returns the first brand found, or null.
     */
    public static Brand searchBrandById(String id) {
        for (Brand brand : BrandData.getInstance().getBrandsAsArray()) {
            if (brand.id.equals(id)) {
                return brand;
            }
        }
        return null;
    }

    /**
     * Searches the explore DJ pages first and falls back to the featured stations; the probe
     * carries only the id.
     */
    public static DJPage searchDjPage(String djId) {
        ArrayList<DJPage> djPages = ExploreData.getInstance().getDJPages();
        DJPage search = new DJPage();
        search.id = djId;
        // An index is looked up first so that the instance stored in the list, not the probe, is
        // what gets returned.
        int index = djPages.indexOf(search);
        if (index != INVALID) {
            return djPages.get(index);
        } else {
            ArrayList<Featured> featured = FeaturedData.get().getFeaturedStations();
            index = featured.indexOf(search);
            if (index != INVALID) {
                return (DJPage) featured.get(index);
            }
        }
        return null;
    }

    /**
     * Explore mood and activity stations are searched first, then featured stations, using a probe
     * with only id set.
     */
    public static MoodActivityStation searchMoodActivityById(String id) {
        ArrayList<MoodActivityStation> activityStations = ExploreData.getInstance().getMoodActivityStations();
        MoodActivityStation search = new MoodActivityStation();
        search.id = id;

        int index = activityStations.indexOf(search);
        if (index != INVALID) {
            return activityStations.get(index);
        } else {
            ArrayList<Featured> featured = FeaturedData.get().getFeaturedStations();
            index = featured.indexOf(search);
            if (index != INVALID) {
                return (MoodActivityStation) featured.get(index);
            }
        }
        return null;
    }

    /**
     * Same two-list search as searchMoodActivityById, but the probe sets the playlist ID instead
     * of id.
     */
    public static MoodActivityStation searchMoodActivity(String id) {
        ArrayList<MoodActivityStation> activityStations = ExploreData.getInstance().getMoodActivityStations();
        MoodActivityStation search = new MoodActivityStation();
        search.setPlaylistID(id);

        int index = activityStations.indexOf(search);
        if (index != INVALID) {
            return activityStations.get(index);
        } else {
            ArrayList<Featured> featured = FeaturedData.get().getFeaturedStations();
            index = featured.indexOf(search);
            if (index != INVALID) {
                return (MoodActivityStation) featured.get(index);
            }
        }
        return null;
    }

    /**
     * Genres from the explore data are searched first, then featured stations; the probe carries
     * only id.
     */
    public static Genre searchGenreById(String id) {
        ArrayList<Genre> genres = ExploreData.getInstance().getGenres();
        Genre search = new Genre();
        search.id = id;

        int index = genres.indexOf(search);
        if (index != INVALID) {
            return genres.get(index);
        } else {
            ArrayList<Featured> featured = FeaturedData.get().getFeaturedStations();
            index = featured.indexOf(search);
            if (index != INVALID) {
                return (Genre) featured.get(index);
            }
        }
        return null;
    }

    /**
     * Same lookup as searchGenreById, but the probe carries editorialID instead of id.
     */
    public static Genre searchGenre(String id) {
        ArrayList<Genre> genres = ExploreData.getInstance().getGenres();
        Genre search = new Genre();
        search.editorialID = id;

        int index = genres.indexOf(search);
        if (index != INVALID) {
            return genres.get(index);
        } else {
            ArrayList<Featured> featured = FeaturedData.get().getFeaturedStations();
            index = featured.indexOf(search);
            if (index != INVALID) {
                return (Genre) featured.get(index);
            }
        }
        return null;
    }

    /**
     * Consults only the featured stations, matching a probe that has its playlist ID set.
     */
    public static Playlist searchDjPlaylist(String playlistId) {
        Playlist search = new Playlist();
        search.setPlaylistID(playlistId);
        ArrayList<Featured> featured = FeaturedData.get().getFeaturedStations();
        int index = featured.indexOf(search);
        if (index != INVALID) {
            return (Playlist) featured.get(index);
        }
        return null;
    }
}
