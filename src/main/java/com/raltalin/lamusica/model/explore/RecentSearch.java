/*
 * Wraps one searched item of one of several kinds so it can be kept and later returned as a
 * Searchable. The constructor checks the argument's runtime type and stores it in the matching
 * field, converting a Brand into a new StationExplore. getItem returns whichever field is set. At
 * most one field is ever set, since only the constructor assigns them.
 */
package com.raltalin.lamusica.model.explore;

import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.Searchable;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;

public class RecentSearch {

  private Genre mGenre;
  private TrackData mTrackData;
  private ArtistData mArtistData;
  private StationExplore mStationExplore;
  private Playlist mPlaylist;
  private MoodActivityStation mMoodActivityStation;

  /**
   * Checks run in order and stop at the first match, so a type that passes two checks lands in the
   * earlier branch. An unlisted type or null leaves every field null, and getItem then returns
   * null.
   */
  public RecentSearch(ExploreBase exploreBase) {
    if (exploreBase instanceof Genre) {
      mGenre = (Genre) exploreBase;
    } else if (exploreBase instanceof MoodActivityStation) {
      mMoodActivityStation = (MoodActivityStation) exploreBase;
    } else if (exploreBase instanceof StationExplore) {
      mStationExplore = (StationExplore) exploreBase;
    } else if (exploreBase instanceof Playlist) {
      mPlaylist = (Playlist) exploreBase;
    } else if (exploreBase instanceof TrackData) {
      mTrackData = (TrackData) exploreBase;
    } else if (exploreBase instanceof ArtistData) {
      mArtistData = (ArtistData) exploreBase;
    } else if (exploreBase instanceof Brand) {
      mStationExplore = new StationExplore((Brand) exploreBase);
    }
  }

  public Searchable getItem() {
    if (mGenre != null) return mGenre;
    if (mMoodActivityStation != null) return mMoodActivityStation;
    if (mPlaylist != null) return mPlaylist;
    if (mTrackData != null) return mTrackData;
    if (mStationExplore != null) return mStationExplore;
    if (mArtistData != null) return mArtistData;
    return null;
  }

}
