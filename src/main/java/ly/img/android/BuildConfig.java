package ly.img.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ly.img.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "2.0.24";
  public static final String TAG = "ImgLySDK";
  public static final String VERSION_URL = "https://www.sdk-vendor.example/version.json?sdk=android&version=2.0.24&versionCode=26&app=";
}
