/*
 * VideoData is the Gson model of one video. It combines a localized title and description,
 * artists, genres, tags, authors, attributions, related videos, and preview and full media files.
 * It builds display strings from these: a title and description chosen by locale, comma-joined
 * artist, genre and tag names, and a relative age text from lastUpdated. getRelatedPlaylist merges
 * genres and artists into one list of VideoRelatedPlaylist entries. Equality rests on the Id
 * string. The Parcel constructor must read the sixteen fields in the same order writeToParcel
 * writes them.
 */
package com.raltalin.lamusica.model.video;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.Searchable;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.util.LocaleUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoData implements Parcelable, Searchable, Shareable, Followable {

    /**
     * This is the date structure that the video list gives us
     */
    private static String DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'";
    /**
     * These are milliseconds, compared against the gap between now and lastUpdated. HOUR is
     * 3,600,000, DAY is 86,400,000 and WEEK is 604,800,000.
     */
    private static long HOUR = 1000 * 60 * 60;
    private static long DAY = HOUR * 24;
    private static long WEEK = DAY * 7;
    /**
     * The date format we want the dates displayed in
     */
    private static String DATE_FORMAT_DISPLAY = "MM/dd/yyyy";

    /**
     * The field has the same name as its type. equals and getFollowItemId read its string through
     * Id.get().
     */
    @Expose
    @SerializedName("_id")
    public Id Id;

    @Expose
    @SerializedName("title")
    public Title title;

    @Expose
    @SerializedName("description")
    public Description description;

    @Expose
    @SerializedName("transcript")
    public Transcript transcript;

    /**
     * All the list fields start empty. This matters for the Parcel constructor, because
     * readTypedList fills an existing list rather than creating one.
     */
    @Expose
    @SerializedName("tags")
    public List<Tag> tags = new ArrayList<Tag>();

    @Expose
    @SerializedName("artists")
    public List<Artist> artists = new ArrayList<Artist>();

    @Expose
    @SerializedName("genres")
    public List<Genre> genres = new ArrayList<Genre>();

    @Expose
    @SerializedName("featured")
    public Boolean featured;

    @Expose
    @SerializedName("categories")
    public Categories categories;

    @Expose
    @SerializedName("images")
    public Images images;

    @Expose
    @SerializedName("lastUpdated")
    public String lastUpdated;

    @Expose
    @SerializedName("related")
    public List<Related> related = new ArrayList<Related>();

    @Expose
    @SerializedName("file")
    public File file;

    @Expose
    @SerializedName("authors")
    public List<Author> authors = new ArrayList<Author>();

    @Expose
    @SerializedName("attributions")
    public List<Attribution> attributions = new ArrayList<Attribution>();

    @Expose
    @SerializedName("preview")
    public Preview preview;

    public VideoData() {
    }

    /**
     * Field order must match writeToParcel exactly. The readTypedList calls add into the lists
     * made by the field initializers. featured is read with readValue, so a null written earlier
     * comes back as null.
     */
    private VideoData(Parcel in) {
        this.Id = in.readParcelable(Id.class.getClassLoader());
        this.title = in.readParcelable(Title.class.getClassLoader());
        this.description = in.readParcelable(Description.class.getClassLoader());
        this.transcript = in.readParcelable(Transcript.class.getClassLoader());
        in.readTypedList(tags, Tag.CREATOR);
        in.readTypedList(artists, Artist.CREATOR);
        in.readTypedList(genres, Genre.CREATOR);
        this.featured = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.categories = in.readParcelable(Categories.class.getClassLoader());
        this.images = in.readParcelable(Images.class.getClassLoader());
        this.lastUpdated = in.readString();
        in.readTypedList(related, Related.CREATOR);
        this.file = in.readParcelable(File.class.getClassLoader());
        in.readTypedList(authors, Author.CREATOR);
        in.readTypedList(attributions, Attribution.CREATOR);
        this.preview = in.readParcelable(Preview.class.getClassLoader());
    }

    /**
     * @param id The video ID to identify this object with.
     */
    public VideoData(String id) {
        // Builds a bare VideoData that carries only an Id. That is enough for equals and
        // getFollowItemId, and every other field keeps its default.
        Id = new Id();
        Id.set$oid(id);
    }

    @Override
    public boolean matchSearch(String text) {
        return false;
    }

    /**
     * The preview path goes preview, portrait, video, m3u8. The full path goes file, portrait,
     * m3u8. A null anywhere on the chosen path throws NullPointerException, which is caught, so
     * the method returns "".
     */
    public String getPortraitM3u8(boolean preferPreviewOverFull) {
        String portraitM3U8 = "";
        try {
            // use the preview or the full asset as requested; missing data yields ""
            portraitM3U8 = preferPreviewOverFull ? preview.getPortrait().getVideo().getM3u8() :
                    file.getPortrait().getM3u8();
        } catch (NullPointerException e){
        }
        return portraitM3U8;
    }

    /**
     * @param videoUrl
     * @return true if the url passed matches the portrait url for either the preview or full asset.
     */
    public boolean isEqualToVideoUrl(String videoUrl) {
        boolean isEqual = false;
        try {
            // An empty or null videoUrl returns false before preview or file is touched. The URL
            // comparison ignores case.
            isEqual = !TextUtils.isEmpty(videoUrl) && (videoUrl.equalsIgnoreCase(preview.getPortrait().getVideo().getM3u8())
                    || videoUrl.equalsIgnoreCase(file.getPortrait().getM3u8()));
        } catch (NullPointerException e){
        }
        return isEqual;
    }

    @Override
    public String getTitle() {
        // 0 selects the getEn text and 1 the getEs text. Any other value falls back to getEn.
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return title.getEn();

            case 1:
                return title.getEs();

            // We'll return the default language
            default:
                return title.getEn();
        }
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
        return null;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        // When the other object is a VideoData with an Id, the two are compared by Id string only.
        // Two objects with Id "abc" are equal even if every other field differs, and empty ids
        // never match. In every other case, Object.equals applies, which means identity.
        if (o instanceof VideoData && ((VideoData) o).Id != null) {
            // A null Id on this object gives false.
            isEqual = Id != null && !TextUtils.isEmpty(Id.get())
                    && !TextUtils.isEmpty(((VideoData) o).Id.get())
                    && Id.get().equals(((VideoData) o).Id.get());
        } else {
            isEqual = super.equals(o);
        }

        return isEqual;
    }

    @Override
    public String getType(Resources res) {
        return res.getString(R.string.videos);
    }

    @Override
    public String getSearchListImage() {
        return images.getThumbnail();
    }

    /**
     * Reads only the first author. The list must hold at least one entry.
     */
    public String getAuthor() {
        return authors.get(0).getName();
    }

    public String getDescription() {
        // 0 gives getEn and 1 gives getEs. Any other value returns getEs.
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return description.getEn();

            case 1:
                return description.getEs();

            // We'll return the default language
            default:
                return description.getEs();
        }

    }

    /**
     * Joins artist names with commas, then removes the trailing comma. Artists "A" and "B" give
     * "A,B". No artists gives "".
     */
    public String getFeaturing() {
        StringBuffer featuring = new StringBuffer();
        for (Artist a  : artists) {
            featuring.append(a.name);
            featuring.append(",");
        }
        if (featuring.length() > 1) {
            featuring.deleteCharAt(featuring.length()-1);
        }
        return featuring.toString();
    }

    /**
     * Uses the same comma join as getFeaturing, applied to genre titles.
     */
    public String getGenres() {
        StringBuffer genresColl = new StringBuffer();
        for (Genre g  : genres) {
            genresColl.append(g.getTitle());
            genresColl.append(",");
        }
        if (genresColl.length() > 1) {
            genresColl.deleteCharAt(genresColl.length()-1);
        }
        return genresColl.toString();
    }

    /**
     * This method and the Twitter and Instagram ones below all read only the first attribution.
     */
    public String getAttribution() {
        return attributions.get(0).getTitle();
    }

    public String getTwitter(Resources res) {
        // The resource string serves as a format pattern, and String.format fills it with the
        // first attribution's Twitter value.
        return String.format(res.getString(R.string.video_detail_twitter), attributions.get(0).getTwitter());
    }

    public String getInstagram(Resources res) {
        return String.format(res.getString(R.string.video_detail_instagram), attributions.get(0).getInstagram());
    }

    public String getHashtags() {
        StringBuffer hashTags = new StringBuffer();
        for (Tag t  : tags) {
            hashTags.append(t.getText());
            hashTags.append(",");
        }
        if (hashTags.length() > 1) {
            hashTags.deleteCharAt(hashTags.length()-1);
        }
        return hashTags.toString();
    }

    /**
     * A few display options here:
     * Less than an hour = "recent"
     * Less than a day = "x hours ago"
     * Less than week = "x days ago"
     * Otherwise the date itself
     * @return the relative time text, or an empty string if the date can't be parsed
     */
    public String getTimestamp(Resources res) {
        // The pattern quotes the trailing Z as a literal character. Setting UTC here makes the
        // parse treat the timestamp as UTC.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String relativeTime = "";
        if (lastUpdated == null) {
            return relativeTime;
        }

        try {
            // A null lastUpdated yields an empty string before parsing.
            Date createdDate = formatter.parse(lastUpdated);
            Date currentDate = new Date();
            long diff = currentDate.getTime() - createdDate.getTime();
            if (diff < HOUR) {
                relativeTime = res.getString(R.string.time_recent);
            } else if (diff < DAY) {
                // Rounds to the nearest hour by adding half an hour before integer division. A gap
                // of 2h40m, which is 9,600,000 ms, gives (9,600,000 + 1,800,000) / 3,600,000 = 3.
                long hourDif = (diff + (HOUR / 2)) / HOUR;
                relativeTime = String.format(res.getString(R.string.time_less_than_day), String.valueOf(hourDif));
            } else if (diff < WEEK) {
                // Uses the same rounding for days. A 3.5-day gap of 302,400,000 ms gives
                // (302,400,000 + 43,200,000) / 86,400,000 = 4.
                long dayDif = (diff + (DAY / 2)) / DAY;
                relativeTime = String.format(res.getString(R.string.time_less_than_week), String.valueOf(dayDif));
            } else {
                // A week or more shows the date itself as MM/dd/yyyy. This formatter uses the
                // device's default time zone, not the UTC set on the parser.
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_DISPLAY);
                relativeTime = dateFormat.format(createdDate);
            }
        } catch (ParseException e) {
            // In the case of ParseException, we'll return nothing so we're safe
        }
        return relativeTime;
    }

    /**
     * This will be used to help populate the related playlists at the beginning of the related
     * list
     * @return genres and artists, interleaved when both are present
     */
    public List<? extends VideoRelatedPlaylist> getRelatedPlaylist() {
        List<VideoRelatedPlaylist> playlistList = new ArrayList<VideoRelatedPlaylist>();
        // When both lists are non-empty, the loop runs to the longer length and adds, at each
        // index, the genre and then the artist. Once the shorter list ends, the rest of the longer
        // one follows alone. Genres G1, G2, G3 and artist A1 give G1, A1, G2, G3.
        if (!artists.isEmpty() && !genres.isEmpty()) {
            int genSize = genres.size();
            int artSize = artists.size();

            int pos;
            for (pos = 0; pos < genSize
                    || pos < artSize; pos++) {
                if (pos < genSize) {
                    playlistList.add(genres.get(pos));
                }
                if (pos < artSize) {
                    playlistList.add(artists.get(pos));
                }
            }
        } else if (artists.isEmpty() && !genres.isEmpty()) {
            playlistList.addAll(genres);
        } else if (!artists.isEmpty() && genres.isEmpty()) {
            playlistList.addAll(artists);
        }
        return playlistList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor. featured goes through
        // writeValue so that a null Boolean stays distinct from false.
        dest.writeParcelable(this.Id, flags);
        dest.writeParcelable(this.title, flags);
        dest.writeParcelable(this.description, flags);
        dest.writeParcelable(this.transcript, flags);
        dest.writeTypedList(this.tags);
        dest.writeTypedList(this.artists);
        dest.writeTypedList(this.genres);
        dest.writeValue(this.featured);
        dest.writeParcelable(this.categories, 0);
        dest.writeParcelable(this.images, flags);
        dest.writeString(this.lastUpdated);
        dest.writeTypedList(this.related);
        dest.writeParcelable(this.file, flags);
        dest.writeTypedList(this.authors);
        dest.writeTypedList(this.attributions);
        dest.writeParcelable(this.preview, flags);
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    @Override
    public String getFacebookImageLink() {
        return "";
    }

    @Override
    public String getFacebookShareLink(Context context) {
        // Both share texts fill their string resource with Title.get().
        return context.getString(R.string.share_other_facebook, title.get());
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return context.getString(R.string.share_other_twitter, title.get());
    }

    @Override
    public String getFollowItemId() {
        // Returns "" instead of null when the Id or its string is absent, so callers always get a
        // non-null item id.
        return Id != null && !TextUtils.isEmpty(Id.get()) ? Id.get() : "";
    }

    @Override
    public boolean isFollowed() {
        return false;
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        // Intentionally empty.
    }

    @Override
    public String getUpdatedAt() {
        return lastUpdated;
    }



}
