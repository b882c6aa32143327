/*
 * Fetches one page of a release chart from a signed endpoint and turns the JSON reply into an
 * SDIChart. The execute overloads all end in the full one, which checks its arguments, builds an
 * OAuth-style parameter list, sorts it, appends a signature and sends a GET through the Volley
 * queue. The reply is parsed into private JsonResponse and ReleaseChartItem shapes, then copied
 * into SDIChart and SDIChartItem objects. These are returned in a Result with a result code and
 * the cache entry.
 */
package uk.co.braratra.android.sdk.api.request.release;

import android.content.Context;
import android.util.Pair;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.co.braratra.android.sdk.api.object.SDIChart;
import uk.co.braratra.android.sdk.api.object.SDIChartItem;
import uk.co.braratra.android.sdk.api.object.SDIRelease;
import uk.co.braratra.android.sdk.api.request.abs.SDIAbsJsonRequest;
import uk.co.braratra.android.sdk.core.SDIConstants;
import uk.co.braratra.android.sdk.core.SDICore;
import uk.co.braratra.android.sdk.util.SDIOauthHelper;
import uk.co.braratra.android.sdk.util.SDIServerUtil;
import uk.co.braratra.android.sdk.util.VolleyUtil;

/**
 * Retrieves the release chart.
 */
public final class SDIGetReleaseChartsRequest extends SDIAbsJsonRequest<SDIGetReleaseChartsRequest.Result> {

    /**
     * The single-page overload uses the default size. The full overload rejects any size above the
     * maximum, so a pageSize of 501 throws IllegalArgumentException.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int MAX_PAGE_SIZE = 500;

    public static final String DEFAULT_PERIOD = "week";

    private static final String EXTRA_PAGE = "extra_page";
    private static final String EXTRA_PAGE_SIZE = "extra_page_size";
    private static final String EXTRA_SERVER_ACCESS_TOKEN = "extra_server_access_token";

    private static final String EXTRA_PERIOD = "extra_period";
    private static final String EXTRA_TO_DATE = "extra_toDate";
    private static final String EXTRA_STREAMABLE = "extra_streamable";
    private static final String EXTRA_LICENSOR_ID = "extra_licensor_id";
    private static final String EXTRA_COUNTRY = "extra_country";
    private static final String EXTRA_IMAGE_SIZE = "extra_image_sizee";

    /**
     * Uses page size 20 and passes null for every optional filter. As a result, toDate,
     * streamable, licensorId, country and imageSize are left out of the query.
     */
    public static Result execute(Context context, SDIServerUtil.OauthConsumer oauthConsumer,
        RequestQueue queue, int page) throws
        InterruptedException, ExecutionException,
        JsonParseException, JsonMappingException, IOException, SignatureException {

        return execute(context, oauthConsumer, queue, page, DEFAULT_PAGE_SIZE, null, null, null, null, null, null);
    }

    /**
     * Same as the shortest overload, but with a caller-chosen page size that the full overload
     * checks against the range 1 to 500.
     */
    public static Result execute(Context context, SDIServerUtil.OauthConsumer oauthConsumer,
        RequestQueue queue, int page, int pageSize) throws
        InterruptedException, ExecutionException,
        JsonParseException, JsonMappingException, IOException, SignatureException {

        return execute(context, oauthConsumer, queue, page, pageSize, null, null, null, null, null, null);
    }

    /**
     * Requires a non-null context and consumer. It returns code 101 with a chart when the reply is
     * usable and 102 otherwise. Network, signing and parse failures are thrown rather than turned
     * into result codes.
     */
    public static Result execute(Context context, SDIServerUtil.OauthConsumer oauthConsumer,
        RequestQueue queue, int page, int pageSize, String period, String toDate,
        Boolean streamable, Integer licensorId, String country, Integer imageSize) throws
        InterruptedException, ExecutionException, JsonParseException, JsonMappingException,
        IOException, SignatureException {

        final ObjectMapper mapper = SDICore.getMapper();

        if (context == null) throw new NullPointerException("context cannot be null");
        if (oauthConsumer == null) throw new NullPointerException("consumer cannot be null");
        // A null queue is not an error: the core's shared queue for this context is used instead.
        if (queue == null) queue = SDICore.getQueue(context);

        // Pages are one-based, so page 0 or any negative page is rejected before any network call.
        if (page < 1) {
            throw new IllegalArgumentException("page one-indexed, invalid page: " + page);
        }

        if (pageSize < 1) {
            throw new IllegalArgumentException("page size invalid: " + pageSize);
        }

        if (pageSize > MAX_PAGE_SIZE) {
            throw new IllegalArgumentException("page size: " + pageSize + " exceeds maximum: " +
                MAX_PAGE_SIZE);
        }

        // The timestamp comes from the server through a separate HTTP call, so the signature uses
        // the server clock rather than the device clock.
        final String timestamp = SDIOauthHelper.getServerTime(SDIServerUtil.getHttpClient(), oauthConsumer.toTuple());
        final String nonce = SDIOauthHelper.getNonce();

        final String baseUrl = SDIConstants.ENDPOINT_RELEASE_CHARTS;

        final List<Pair<String, String>> parameters = new ArrayList<>();

        // The order in which pairs are added does not matter, because the list is sorted by key
        // before signing.
        parameters.add(new Pair<>("pageSize", Integer.toString(pageSize)));
        parameters.add(new Pair<>("page", Integer.toString(page)));
        parameters.add(new Pair<>("oauth_consumer_key", oauthConsumer.getKey()));
        parameters.add(new Pair<>("oauth_nonce", nonce));
        parameters.add(new Pair<>("oauth_signature_method", "HMAC-SHA1"));
        parameters.add(new Pair<>("oauth_timestamp", timestamp));
        // Unlike the filters below, period is added even when it is null.
        parameters.add(new Pair<>("period", period));

        if (toDate != null) {
            parameters.add(new Pair<>("toDate", toDate));
        }
        if (streamable != null) {
            parameters.add(new Pair<>("streamable", Boolean.toString(streamable)));
        }
        if (licensorId != null) {
            parameters.add(new Pair<>("licensorId", Integer.toString(licensorId)));
        }
        if (country != null) {
            parameters.add(new Pair<>("country", country));
        }
        if (imageSize != null) {
            parameters.add(new Pair<>("imageSize", Integer.toString(imageSize)));
        }

        // The signature is computed over this sorted order. For example, with only the required
        // pairs the order is oauth_consumer_key, oauth_nonce, oauth_signature_method,
        // oauth_timestamp, page, pageSize, period; "page" sorts before "pageSize" because it is a
        // prefix of it.
        Collections.sort(parameters, SDIServerUtil.SORT_ALPHABETICAL_BY_KEY);
        // The signature covers the parameters above and is added after them.
        parameters.add(new Pair<>("oauth_signature",
            SDIOauthHelper.generateGetOauthSignature(baseUrl, parameters, oauthConsumer.getSecret())));
        // The query string includes the signature pair, which stays last.
        final String requestUrl = baseUrl + "?" + SDIServerUtil.buildUrlParameterString(parameters);

        // method 0: GET
        VolleyUtil.CacheEntryRequestParams params = new VolleyUtil.CacheEntryRequestParams(queue, 0, requestUrl);
        // Asks the server for JSON, which the mapper below expects.
        params.addHeader("Accept", "application/json");
        addUserAgent(params);

        VolleyUtil.CacheEntryResponse response = VolleyUtil.executeStringRequest(params);

        // A missing response or body throws instead of returning code 102.
        if (response == null || response.getResponse() == null) {
            throw new IllegalStateException("response invalid: " + response);
        }

        // The body is cast to String because the request was issued as a string request.
        JsonResponse jsonResponse = mapper.readValue((String) response.getResponse(),
            JsonResponse.class);

        // Success needs status "ok", a chart and a non-null item list. An empty item list still
        // succeeds, with an empty chart list. Any other status yields 102 with no chart or cache
        // entry.
        if (jsonResponse != null && "ok".equals(jsonResponse.mStatus)
            && jsonResponse.mChart != null && jsonResponse.mChart.mChartItems != null) {

            // The chart is built from the JSON chart, and its items are then set from the
            // converted list.
            SDIChart chart = new SDIChart(jsonResponse.mChart);

            List<SDIChartItem> list = new ArrayList<>();
            SDIChartItem item;

            for (ReleaseChartItem releaseChartItem : jsonResponse.mChart.mChartItems) {

                item = new SDIChartItem(releaseChartItem);
                // Each item's payload is replaced with an SDIRelease built from the nested JSON
                // release.
                item.mItem = new SDIRelease(releaseChartItem.getItem());

                list.add(item);
            }

            chart.items = list;

            // The cache entry is passed on with the chart so the caller can keep it.
            return new Result(101, response.getCacheEntry(), chart);
        }

        return new Result(102);
    }

    /**
     * single chart item
     */
    @SuppressWarnings("unused")
    private final static class ReleaseChartItem implements SDIChartItem.Composition {

        /**
         * Jackson fills these fields from the "position", "change" and "release" keys. The getters
         * expose them through the Composition interface that SDIChartItem reads from.
         */
        @JsonProperty("position")
        private int mPosition;

        @JsonProperty("change")
        private String mChange;

        @JsonProperty("release")
        private SDIAbsJsonRequest.JsonRelease mItem;

        @Override
        public SDIAbsJsonRequest.JsonRelease getItem() {

            return mItem;
        }

        @Override
        public int getPosition() {

            return mPosition;
        }

        @Override
        public String getChange() {

            return mChange;
        }
    }

    /**
     * json response as received from the server
     */
    @SuppressWarnings("unused")
    private final static class JsonResponse {

        /**
         * The status is compared with "ok". The chart is typed by ReleaseChartItem so that its
         * items parse into the class above.
         */
        @JsonProperty("status")
        private String mStatus;

        @JsonProperty("version")
        private String mVersion;

        @JsonProperty("chart")
        private SDIAbsJsonRequest.JsonChart<ReleaseChartItem> mChart;
    }

    /**
     * request result codes
     */
    public static class ResultCode extends SDIServerUtil.GenericNetworkResultCode {
    }

    /**
     * request result
     */
    public final static class Result {

        /**
         * Fields are final. The failure constructor leaves the cache entry and chart null, so
         * callers should check isSuccess before using getChart.
         */
        private final int mResultCode;
        private final Cache.Entry mCacheEntry;
        private final SDIChart mChart;

        /**
         * Builds a result with only a code, as the 102 path does.
         */
        protected Result(int resultCode) {

            this(resultCode, null, null);
        }

        protected Result(int resultCode, Cache.Entry cacheEntry, SDIChart chart) {

            mResultCode = resultCode;
            mCacheEntry = cacheEntry;
            mChart = chart;
        }

        public int getResultCode() {

            return mResultCode;
        }

        public Cache.Entry getCacheEntry() {

            return mCacheEntry;
        }

        public SDIChart getChart() {

            return mChart;
        }

        /**
         * Which codes count as success or failure is decided by the inherited static checks in
         * GenericNetworkResultCode, not by this class.
         */
        public boolean isSuccess() {

            return ResultCode.isSuccess(mResultCode);
        }

        public boolean isFailure() {

            return ResultCode.isFailure(mResultCode);
        }
    }
}
