/*
 * Immutable outcome of a permission check, a success flag and a message, built only through the
 * static factories because the constructor is private.
 */
package kd.bos.permission.model;

/**
 * 权限检查结果
 */
public class PermResult {

    private final boolean success;

    private final String msg;

    private PermResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static PermResult ok() {
        return new PermResult(true, "");
    }

    public static PermResult ok(String msg) {
        return new PermResult(true, msg);
    }

    public static PermResult fail(CharSequence msg) {
        // String.valueOf turns a null message into the text "null".
        return new PermResult(false, String.valueOf(msg));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
