/*
 * Carries a user id for a request body, serialized by Gson under the key user_id, and declares
 * Data to receive the account fields returned for a user.
 */
package com.raltalin.lamusica.model.musicgraph;

import com.google.gson.annotations.SerializedName;

public class MusicGraphUser {
    @SerializedName("user_id") private String userId;

    public MusicGraphUser(String userId) {
        this.userId = userId;
    }

    /**
     * Data is an inner, non-static class whose fields are set only from JSON and exposed through
     * read-only getters; the language field is filled from the user_language key.
     */
    public class Data {
        private String id;
        private String status;
        @SerializedName("user_id") private String userId;
        @SerializedName("account_id") private String accountId;
        @SerializedName("user_language") private String language;

        public String getId() { return id; }
        public String getStatus() { return status; }
        public String getUserId() { return userId; }
        public String getAccountId() { return accountId; }
        public String getLanguage() { return language; }
    }
}
