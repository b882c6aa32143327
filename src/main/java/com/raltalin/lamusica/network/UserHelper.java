package com.raltalin.lamusica.network;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.musicgraph.MusicGraphResponse;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.UserData;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.util.PreferencesUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit.RetrofitError;

/**
 * The signed-in user of the older version: who it is (the id that sign-in stores), its profile
 * on the recommendation engine (favorites) and its MusicGraph stations; and the public data
 * (email, birth date, zip code) that a sign-up or profile change keeps.
 */
public class UserHelper {

    private static final OkHttpClient sClient = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context mContext;
    private String mEmail;
    private String mBirthDate;
    private String mZipCode;

    public UserHelper(Context context) {
        mContext = context;
    }

    public static boolean isLoggedIn() {
        return getUserId() != -1;
    }

    public static int getUserId() {
        return PreferencesUtil.getIntPreference(PreferencesUtil.PREF_USER_ID, -1);
    }

    public UserHelper withPublicData(String email, String birthDate, String zipCode) {
        mEmail = email;
        mBirthDate = birthDate;
        mZipCode = zipCode;
        return this;
    }

    public UserHelper withPublicData(String email, String birthDate, String zipCode, Boolean male, Boolean subscribe) {
        return withPublicData(email, birthDate, zipCode);
    }

    private static String profileUrl() {
        String recEngineUserId = LaMusicaApplication.get().getSharedPreferences("user_account", 0).getString("user_id", null);
        return System.getProperty("lamusica.rec_engine_host", "https://rec-engine.music-service.example/")
                + "api/v2/user/YOUR_APP_ID:" + recEngineUserId + "/profile";
    }

    /**
     * Makes the user's empty profile (no favorites yet) on the recommendation engine.
     */
    public static void createUser() {
        RequestBody body = RequestBody.create(JSON, "{\"favorites\":{}}");
        sClient.newCall(new Request.Builder().url(profileUrl()).put(body).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Loads the user's profile into the application's user data and the favorites lists; tells
     * the callback (when there is one) 1003 with the data, or 1002.
     */
    public static void fetchUserData(@Nullable final FollowCallback callback) {
        sClient.newCall(new Request.Builder().url(profileUrl()).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onActionDone(null, 1002);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UserData userData = null;
                try {
                    JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
                    if (data != null) {
                        userData = new Gson().fromJson(data.toString(), UserData.class);
                        LaMusicaApplication.get().setUserData(userData);
                        FollowHelper.updateFollows();
                    }
                } catch (Exception e) {
                    userData = null;
                }
                if (callback != null) callback.onActionDone(userData, userData != null ? 1003 : 1002);
            }
        });
    }

    /**
     * Loads the user's MusicGraph stations into the application's created stations.
     */
    public static void fetchMusicGraphStations() {
        String musicGraphUserId = PreferencesUtil.getStringPreference(PreferencesUtil.PREF_MUSIC_GRAPH_USER, "");
        if (musicGraphUserId.isEmpty()) return;
        LaMusicaApplication.get().getMusicGraphApi().getStations(musicGraphUserId, MusicGraphHelper.API_KEY,
                new retrofit.Callback<MusicGraphResponse<List<MusicGraphStation>>>() {
                    @Override
                    public void success(MusicGraphResponse<List<MusicGraphStation>> result, retrofit.client.Response response) {
                        if (result != null && result.getData() != null) {
                            // JSON fills date_created after the constructor, so the dates are set again.
                            for (MusicGraphStation station : result.getData()) station.initDate();
                            LaMusicaApplication.get().getCreatedStationsData().setMusicGraphStations(new ArrayList<>(result.getData()));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }
    /**
     * Makes the account (the app's accounts are firebase-auth's), signs it in and makes its empty
     * profile. Answers the user id, -5 when the email already has an account, -1 on another failure.
     */
    public int registerUser(String email, String password, String name) {
        try {
            signedIn(Tasks.await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)).getUser(), name);
        } catch (ExecutionException e) {
            return e.getCause() instanceof FirebaseAuthUserCollisionException ? -5 : -1;
        } catch (InterruptedException e) {
            return -1;
        }
        createUser();
        return getUserId();
    }

    /**
     * Signs the account in and loads its profile. Answers the user id, -3 for a wrong password,
     * -4 when no account has the email, -1 on another failure.
     */
    public int signInUser(String email, String password) {
        try {
            signedIn(Tasks.await(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)).getUser(), null);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof FirebaseAuthInvalidCredentialsException) return -3;
            return e.getCause() instanceof FirebaseAuthInvalidUserException ? -4 : -1;
        } catch (InterruptedException e) {
            return -1;
        }
        fetchUserData(null);
        return getUserId();
    }

    /**
     * Twitter sign-in: Twitter's sign-in SDK isn't in the build, so it fails (-1).
     */
    public int signInOrRegisterUser(String token, String secret, String name) {
        return -1;
    }

    /**
     * Keeps the signed-in user's name and public data. Answers the user id, or -1 when no user is
     * signed in.
     */
    public int updateUser(String name) {
        if (!isLoggedIn()) return -1;
        mContext.getSharedPreferences("user_account", 0).edit()
                .putString("name", name).putString("email", mEmail)
                .putString("birthdate", mBirthDate).putString("zip_code", mZipCode).apply();
        return getUserId();
    }

    public void logOut() {
        FirebaseAuth.getInstance().signOut();
        PreferencesUtil.setIntPreference(PreferencesUtil.PREF_USER_ID, -1);
        mContext.getSharedPreferences("user_account", 0).edit().clear().apply();
    }

    /**
     * Stores who signed in: the uid names the user on the recommendation engine, and the older
     * version's numeric user id is made from it.
     */
    private void signedIn(FirebaseUser user, String name) {
        mContext.getSharedPreferences("user_account", 0).edit().putString("user_id", user.getUid()).apply();
        PreferencesUtil.setIntPreference(PreferencesUtil.PREF_USER_ID, 1 + (user.getUid().hashCode() & 0x3fffffff));
        if (name != null) updateUser(name);
    }
}
