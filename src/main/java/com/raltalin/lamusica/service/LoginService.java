package com.raltalin.lamusica.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.raltalin.lamusica.network.UserHelper;

/**
 * Login and Registration service.
 */
public class LoginService extends IntentService {

    /**
     * This is the action to update user preferences info.
     */
    public static final int CODE_ACTION_UPDATE = 600;
    /**
     * This is the action to create a new user account.
     */
    public static final int CODE_ACTION_SIGN_UP = CODE_ACTION_UPDATE + 1;
    /**
     * This is the action to sign in a user account.
     */
    public static final int CODE_ACTION_SIGN_IN = CODE_ACTION_SIGN_UP + 1;
    /**
     * This is the action to sign in or register a user with a social login.
     */
    public static final int CODE_ACTION_SOCIAL = CODE_ACTION_SIGN_IN + 1;
    /**
     * This is the action to reset the password.
     */
    public static final int CODE_ACTION_PASSWORD_RESET = CODE_ACTION_SOCIAL + 1;
    /**
     * This is the action to set a new password.
     */
    public static final int CODE_ACTION_NEW_PASSWORD = CODE_ACTION_PASSWORD_RESET + 1;
    /**
     * This is the action to log out user.
     */
    public static final int CODE_ACTION_LOG_OUT = CODE_ACTION_NEW_PASSWORD + 1;

    /**
     * Action of the local broadcast sent with the result of each handled request.
     */
    public static final String BROADCAST_ACTION = LoginService.class.getSimpleName();

    /**
     * The value of the action that originated the broadcast.
     */
    public static final String EXTRA_ORIGINAL_ACTION = "com.raltalin.lamusica.service.extra.broadcast.ORIGINAL.ACTION";

    /**
     * This is a response status code to be broadcasted. It indicates the status of the response to the action.
     */
    public static final String EXTRA_RESPONSE_CODE = "com.raltalin.lamusica.service.extra.broadcast.RESPONSE.CODE";

    /**
     * The {@link Intent} action used to update user info.
     */
    private static final String ACTION_UPDATE = "com.raltalin.lamusica.service.action.UPDATE";
    /**
     * The {@link Intent} action used to sign up.
     */
    private static final String ACTION_SIGN_UP = "com.raltalin.lamusica.service.action.SIGN.UP";
    /**
     * The {@link Intent} action used to sign in.
     */
    private static final String ACTION_SIGN_IN = "com.raltalin.lamusica.service.action.SIGN.IN";
    /**
     * The {@link Intent} action used to sign in or register a social login.
     */
    private static final String ACTION_SOCIAL = "com.raltalin.lamusica.service.action.SOCIAL";
    /**
     * The {@link Intent} action used to reset the password.
     */
    private static final String ACTION_PASSWORD_RESET = "com.raltalin.lamusica.service.action.PASSWORD.RESET";
    /**
     * The {@link Intent} action used to set a new password.
     */
    private static final String ACTION_NEW_PASSWORD = "com.raltalin.lamusica.service.action.NEW.PASSWORD";
    /**
     * The {@link Intent} action used to log out the user.
     */
    private static final String ACTION_LOG_OUT = "com.raltalin.lamusica.service.action.LOG.OUT";

    /**
     * The {@link Intent} extra used for the authentication token.
     */
    private static final String EXTRA_AUTH_TOKEN = "com.raltalin.lamusica.service.extra.AUTH.TOKEN";

    /**
     * The {@link Intent} extra used for the authentication secret token.
     */
    private static final String EXTRA_SECRET = "com.raltalin.lamusica.service.extra.SECRET";

    /**
     * The {@link Intent} extra used for user storing user's email.
     */
    private static final String EXTRA_EMAIL = "com.raltalin.lamusica.service.extra.EMAIL";

    /**
     * The {@link Intent} extra used for user storing user's password.
     */
    private static final String EXTRA_PASSWORD = "com.raltalin.lamusica.service.extra.PASSWORD";

    /**
     * The {@link Intent} extra used for user storing user's name.
     */
    private static final String EXTRA_NAME = "com.raltalin.lamusica.service.extra.NAME";

    /**
     * The {@link Intent} extra used for user storing user's birthdate.
     */
    private static final String EXTRA_BIRTHDATE = "com.raltalin.lamusica.service.extra.BIRTHDATE";
    /**
     * The {@link Intent} extra used for user storing user's zip code.
     */
    private static final String EXTRA_ZIPCODE = "com.raltalin.lamusica.service.extra.ZIPCODE";

    /**
     * The {@link Intent} extra used for knowing if user is male or female.
     */
    private static final String EXTRA_MALE = "com.raltalin.lamusica.service.extra.MALE";

    /**
     * The {@link Intent} extra used for marking during sign up if user will subscribe to news letter.
     */
    private static final String EXTRA_SUBSCRIBE = "com.raltalin.lamusica.service.extra.SUBSCRIBE";

    /**
     * Created lazily on the worker thread the first time it is needed.
     */
    private UserHelper mUserHelper;

    /**
     * Starts this service to update user info with the given parameters.
     *
     * @see IntentService
     */
    public static void update(final Context context, final String name, final String email, final String birthdate, final String zipCode) {
        Intent intent = new Intent(context, LoginService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_BIRTHDATE, birthdate);
        intent.putExtra(EXTRA_ZIPCODE, zipCode);
        context.startService(intent);
    }

    /**
     * Starts this service to sign up with the given parameters.
     *
     * @see IntentService
     */
    public static void signUp(final Context context, final String email, final String password, final String name, final String birthdate, final String zipCode,
                              final boolean male, final boolean subscribe) {
        Intent intent = new Intent(context, LoginService.class);
        intent.setAction(ACTION_SIGN_UP);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_BIRTHDATE, birthdate);
        intent.putExtra(EXTRA_ZIPCODE, zipCode);
        intent.putExtra(EXTRA_MALE, male);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        context.startService(intent);
    }

    /**
     * Starts this service to sign in with the given parameters.
     *
     * @see IntentService
     */
    public static void signIn(final Context context, final String email, final String password) {
        Intent intent = new Intent(context, LoginService.class);
        intent.setAction(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startService(intent);
    }

    /**
     * Starts this service to sign in or register user with the given access token.
     *
     * @see IntentService
     */
    public static void social(final Context context, final String accessToken, final String secret) {
        // Every profile field is left null, so the social handler skips the public data step and
        // only signs in or registers with the token.
        social(context, accessToken, secret, null, null, null, null, null, null);
    }

    /**
     * Starts this service to sign in or register user with the given access token.
     *
     * @see IntentService
     */
    public static void social(final Context context, final String accessToken, final String secret, final String email, final String name, final String birthdate,
                              final String zipCode, final Boolean male, final Boolean subscribe) {
        // A null context is silently ignored here, unlike the other starters.
        if (context != null) {
            Intent intent = new Intent(context, LoginService.class);
            intent.setAction(ACTION_SOCIAL);
            intent.putExtra(EXTRA_AUTH_TOKEN, accessToken);
            intent.putExtra(EXTRA_SECRET, secret);
            intent.putExtra(EXTRA_EMAIL, email);
            intent.putExtra(EXTRA_NAME, name);
            intent.putExtra(EXTRA_BIRTHDATE, birthdate);
            intent.putExtra(EXTRA_ZIPCODE, zipCode);
            // Male and subscribe are passed as boxed Booleans. A null value puts no usable boolean
            // extra, so getBooleanExtra falls back to false.
            intent.putExtra(EXTRA_MALE, male);
            intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
            context.startService(intent);
        }
    }

    /**
     * Starts this service to log out User.
     *
     * @see IntentService
     */
    public static void logOut(final Context context) {
        Intent intent = new Intent(context, LoginService.class);
        intent.setAction(ACTION_LOG_OUT);
        context.startService(intent);
    }


    /**
     * Creates the service with its worker thread name.
     */
    public LoginService() {
        super("LoginService");
    }

    /**
     * Runs requests one at a time on the worker thread. Exactly one local broadcast is sent per
     * non-null intent, carrying the action code and the helper's response code.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            // Both codes stay 0 for an unmatched action and for the password reset and new
            // password actions, which have no branch here. Logout also reports a response of 0.
            int responseCode = 0;
            int actionCode = 0;
            final String action = intent.getAction();

            final String name = intent.getStringExtra(EXTRA_NAME);
            final String email = intent.getStringExtra(EXTRA_EMAIL);
            final String password = intent.getStringExtra(EXTRA_PASSWORD);
            final String token = intent.getStringExtra(EXTRA_AUTH_TOKEN);
            final String secret = intent.getStringExtra(EXTRA_SECRET);
            final String birthdate = intent.getStringExtra(EXTRA_BIRTHDATE);
            final String zipCode = intent.getStringExtra(EXTRA_ZIPCODE);
            // A missing extra reads as false, so update and sign-in requests carry false for these
            // even though they are unused.
            final boolean male = intent.getBooleanExtra(EXTRA_MALE, false);
            final boolean subscribe = intent.getBooleanExtra(EXTRA_SUBSCRIBE, false);

            if (ACTION_UPDATE.equals(action)) {
                actionCode = CODE_ACTION_UPDATE;
                responseCode = handleActionUpdate(name, email, birthdate, zipCode);
            } else if (ACTION_SIGN_UP.equals(action)) {
                actionCode = CODE_ACTION_SIGN_UP;
                responseCode = handleActionSignUp(email, password, name, birthdate, zipCode, male, subscribe);
            } else if (ACTION_SIGN_IN.equals(action)) {
                actionCode = CODE_ACTION_SIGN_IN;
                responseCode = handleActionSignIn(email, password);
            } else if (ACTION_SOCIAL.equals(action)) {
                actionCode = CODE_ACTION_SOCIAL;
                responseCode = handleActionSocial(token, secret, email, name, birthdate, zipCode, male, subscribe);
            } else if (ACTION_LOG_OUT.equals(action)) {
                actionCode = CODE_ACTION_LOG_OUT;
                handleActionLogout();
            }
            // The broadcast is local, so only receivers inside this app process get the result.
            Intent broadcastIntent = new Intent(BROADCAST_ACTION);
            broadcastIntent.putExtra(EXTRA_ORIGINAL_ACTION, actionCode);
            broadcastIntent.putExtra(EXTRA_RESPONSE_CODE, responseCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }

    private UserHelper getUserHelper() {
        if (mUserHelper == null) {
            mUserHelper = new UserHelper(this);
        }
        return mUserHelper;
    }
    /**
     * Handle action updateUser in the provided background thread with the provided
     * parameters.
     */
    private int handleActionUpdate(String name, String email, String birthdate, String zipCode) {
        // withPublicData is chained, so updateUser runs on the helper once it has that data
        // attached.
        return getUserHelper()
                .withPublicData(email, birthdate, zipCode)
                .updateUser(name);
    }

    /**
     * Handle action signUp in the provided background thread with the provided
     * parameters.
     */
    private int handleActionSignUp(String email, String password, String name, String birthdate, String zipCode, boolean male, boolean subscribe) {
        return getUserHelper()
                .withPublicData(email, birthdate, zipCode, male, subscribe)
                .registerUser(email, password, name);
    }

    /**
     * Handle action signIn in the provided background thread with the provided
     * parameters.
     */
    private int handleActionSignIn(String email, String password) {
        return getUserHelper().signInUser(email, password);
    }

    /**
     * Handle action social in the provided background thread with the provided
     * parameters.
     */
    private int handleActionSocial(String token, String secret, String email, String name, String birthdate, String zipCode, Boolean male, Boolean subscribe) {
        // Public data is attached only when at least one profile field is non-empty. Otherwise the
        // helper keeps whatever state it already held.
        if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(birthdate) || !TextUtils.isEmpty(zipCode)) {
            getUserHelper().withPublicData(email, birthdate, zipCode, male, subscribe);
        }
        // Always uses the cached helper, so data attached above applies to this call.
        return getUserHelper().signInOrRegisterUser(token, secret, name);
    }

    /**
     * Handle action for logout in the provided background thread.
     */
    private void handleActionLogout() {
        getUserHelper().logOut();
    }
}
