package uk.co.braratra.android.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.braratra.android.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "0.94";
  // Fields from default config.
  public static final String TEST_OAUTH_CONSUMER_KEY = "YOUR_OAUTH_CONSUMER_KEY";
  public static final String TEST_OAUTH_CONSUMER_SECRET = "YOUR_OAUTH_CONSUMER_SECRET";
  public static final String TEST_USER_EMAIL = "testcases@mail.example";
  public static final String TEST_USER_PASSWORD = "YOUR_TEST_USER_PASSWORD";
}
