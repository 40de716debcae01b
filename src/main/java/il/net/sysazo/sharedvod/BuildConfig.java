package il.net.sysazo.sharedvod;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.applicaster.il.hotvod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playDevelopment";
  public static final String FLAVOR_environment = "development";
  public static final String FLAVOR_app = "play";
  public static final int VERSION_CODE = 280030109;
  public static final String VERSION_NAME = "3.1.8";
  public static final String URL = "com.applicaster.il.hotvod";
}
