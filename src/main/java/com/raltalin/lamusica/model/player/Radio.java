/*
 * Describes a radio station, built from a Brand or restored from a Parcel, and supplies what
 * playback and sharing need. getStreamId looks the station's callsign up in a fixed static table.
 * fetchM3uFiles lazily downloads the station's stream URL, splits the response into lines and
 * caches them in an M3u object for later calls. Equality is by callsign and also accepts a Brand
 * or StationExplore with the same callsign, and the Shareable methods return the stored Facebook
 * and Twitter texts.
 */
package com.raltalin.lamusica.model.player;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.DefaultBrandImage;
import com.raltalin.lamusica.model.M3u;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.model.StationExplore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Radio implements Parcelable, Shareable {

    private static final String TAG = Radio.class.getSimpleName();
    /**
     * Static lookup from lowercase callsign to numeric stream id, filled once when the class
     * loads; callsigns not listed give -1 from getStreamId.
     */
    private static HashMap<String, Integer> StreamIdMap = new HashMap<>();

    static {
        StreamIdMap.put("krzz", 1218);
        StreamIdMap.put("kxol", 783);
        StreamIdMap.put("wcmq", 779);
        StreamIdMap.put("wznt", 785);
        StreamIdMap.put("wmeg", 784);
        StreamIdMap.put("wskq", 745);
        StreamIdMap.put("wpat", 777);
        StreamIdMap.put("klax", 782);
        StreamIdMap.put("wxdj", 776);
        StreamIdMap.put("wrma", 778);
        StreamIdMap.put("woda", 780);
        StreamIdMap.put("wley", 963);
        StreamIdMap.put("wrxd", 1219);
    }

    public String callsign;
    public String streamUrl;
    public M3u m3u;
    public String city;
    public String title;
    public String description;
    public String color;
    private List<DefaultBrandImage> defaultBrandImages;
    private BaseImage detailViewImagery;
    private BaseImage exploreImagery;
    private String facebookText;
    private String twitterText;

    public Radio(String title, String description, String city, String callsign, String streamUrl, BaseImage exploreImagery, BaseImage detailViewImagery, String color, String facebookText, String twitterText) {
        this.title = title;
        this.description = description;
        this.city = city;
        this.callsign = callsign;
        this.streamUrl = streamUrl;
        this.m3u = m3u;
        this.exploreImagery = exploreImagery;
        this.detailViewImagery = detailViewImagery;
        this.color = color;
        this.facebookText = facebookText;
        this.twitterText = twitterText;
    }

    /**
     * Maps Brand getters onto the main constructor in its parameter order. The station colour
     * comes from the brand's scan-genres colour code, and a null brand throws.
     */
    public Radio(Brand brand){
        this(
                brand.getTitle(),
                brand.getDescription(),
                brand.getCity(),
                brand.getCallSign(),
                brand.streamURL,
                brand.getExploreImagery(),
                brand.getDetailViewImagery(),
                brand.getScanGenresColorCode(),
                brand.getFacebookText(),
                brand.getTwitterText());
    }

    public BaseImage getExploreImagery() {
        return exploreImagery;
    }

    public BaseImage getDetailViewImagery() {
        return detailViewImagery;
    }

    /**
     * The Integer is unboxed only after the null check, so an unknown or null callsign returns -1
     * instead of throwing.
     */
    public int getStreamId() {
        Integer streamId = StreamIdMap.get(this.callsign);
        return streamId == null ? -1 : streamId;
    }

    public String getFacebookText() {
        return facebookText;
    }

    public String getTwitterText() {
        return twitterText;
    }

    /**
     * Runs the download on the calling thread, so it must not be called from Android's main
     * thread. Only a null m3u triggers a request. On an IOException the error is logged and null
     * is returned, so the next call tries again.
     */
    public M3u fetchM3uFiles() {
        if (m3u == null) {
            try {
                downloadM3uFiles(streamUrl);
            } catch (IOException e) {
                Log.e(TAG, "Error while trying to download M3u files for station " + title);
            }
        }
        return m3u;
    }

    /**
     * Creates a new OkHttpClient for each call and uses execute, which blocks until the response
     * arrives. A non-2xx status throws before m3u is touched.
     */
    private void downloadM3uFiles(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Response response = mOkHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        String stringResponse = response.body().string();
        Log.d(TAG, "M3u Files downloaded: " + stringResponse);
        // Splits on newline only, so each line, blank ones included, is added as a stream URL; a
        // response with CRLF line endings leaves a trailing carriage return on each entry.
        String[] urls = stringResponse.split("\n");
        m3u = new M3u();
        for (String path : urls) {
            m3u.addStreamUrls(path);
            Log.d(TAG, "M3u file: " + path);
        }
    }

    public Radio() {

    }

    @Override
    public boolean equals(Object o){
        if(o instanceof Radio){
           return this.callsign.equals(((Radio) o).callsign);
        }else if(o instanceof Brand){
            return this.callsign.equals(((Brand) o).getCallSign());
        } else if(o instanceof StationExplore){
            return this.callsign.equals(((StationExplore) o).getCallSing());
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callsign);
        dest.writeString(this.streamUrl);
        dest.writeParcelable(this.m3u, 0);
        dest.writeParcelable(exploreImagery, 0);
        dest.writeParcelable(detailViewImagery, 0);
        dest.writeString(this.city);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.color);
        dest.writeString(this.facebookText);
        dest.writeString(this.twitterText);
    }

    /**
     * Passes the class loaders of M3u and BaseImage so the nested Parcelables can be rebuilt.
     */
    protected Radio(Parcel in) {
        this.callsign = in.readString();
        this.streamUrl = in.readString();
        this.m3u = in.readParcelable(M3u.class.getClassLoader());
        exploreImagery = in.readParcelable(BaseImage.class.getClassLoader());
        detailViewImagery = in.readParcelable(BaseImage.class.getClassLoader());
        this.city = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.color = in.readString();
        this.facebookText = in.readString();
        this.twitterText = in.readString();
    }

    public static final Parcelable.Creator<Radio> CREATOR = new Parcelable.Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel source) {
            return new Radio(source);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };

    @Override
    public String getFacebookImageLink() {
        return "";
    }

    @Override
    public String getFacebookShareLink(Context context) {
        // The share-link methods return the stored texts unchanged and ignore the context.
        return getFacebookText();
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return getTwitterText();
    }
}
