package server;

/**
 * Stand-in server: a refused request. The envelope carries code and message
 * ({success:false, errorcode, errorstr}). XHttpClientManager stops at once on 100001-100004 and
 * shows the message; any other code is retried by the app up to 3 times.
 */
public class ApiError extends RuntimeException {

    /** 服务器端错误 */
    public static final int SYSTEM = 100001;
    /** 参数错误(also used for refusals the user should read: wrong password, wrong code...) */
    public static final int PARAMS = 100002;
    /** 需要重新登录 */
    public static final int RELOGIN = 100003;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /** A refusal shown to the user (code 100002). */
    public static ApiError refuse(String msg) {
        return new ApiError(PARAMS, msg);
    }
}
