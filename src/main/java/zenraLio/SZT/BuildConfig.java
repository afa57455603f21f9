package zenraLio.SZT;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "zenraLio.SZT";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1169;
  public static final String VERSION_NAME = "1.1.69";
  public static final String UTSVersion = "36363042343137";
  public static final String OAK = "YOUR_OAK";
}
