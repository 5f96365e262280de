/*
 * Shared constants for picture extras, a camera request code, message outcome codes and activity
 * result codes; RESULT_OK and RESULT_CANCELED hold the same values as Android's Activity
 * constants.
 */
package garbevik.com.blendit.CameraHelper;

/**
 * 接口变量final类
 */
public class AppConstant {

    /**
     * 图片有关的key
     */
    public interface KEY {

        String PIC_WIDTH = "PIC_WIDTH";
        String PIC_HEIGHT = "PIC_HEIGHT";
        String IMG_PATH = "IMG_PATH";
    }

    public interface REQUEST_CODE {
        int CAMERA = 0;
    }

    public interface WHAT {
        int SUCCESS = 0;
        int FAILURE = 1;
        int ERROR = 2;
    }

    /******************************* 自定义回调码 *******************************/
    public interface RESULT_CODE {
        int RESULT_CANCELED = 0;
        int RESULT_ERROR = 1;
        int RESULT_OK = -1;
    }

}
