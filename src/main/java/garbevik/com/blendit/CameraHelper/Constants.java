/*
 * Holds a request code, a data key, a preference file name and a retry result code; the
 * constructor always throws, so no instance can be created.
 */
package garbevik.com.blendit.CameraHelper;

public final class Constants {

    public static final int REQUEST_CODE = 100;
    public static final String DATA = "data";
    public static final String PREFERENCE_FILE_NAME = "com.picker";
    public static final int RESULT_RETRY = 2;

    public Constants() {
        throw new RuntimeException("Final Class, cannot be instantiated !");
    }
}
