// Stand-in for the account sign-in SDK's error: a category (the server refused, input/output, runtime) and
// a code.
package com.netease.loginapi.expose;

public class URSException extends Exception {
    /** The server answered and refused: the code is its resCode. */
    public static final int BISUNESS = 0x1;
    /** The server could not be reached or gave no usable answer. */
    public static final int IO = 0x40000000;
    /** The request could not be made here. */
    public static final int RUNTIME = 0x20000000;

    public URSException(int category, int code, String message) {
        super(typeDescription(category) + "[" + code + "]: " + message);
    }

    public static URSException ofBisuness(int code, String message) {
        return new URSException(BISUNESS, code, message);
    }

    public static String typeDescription(int category) {
        switch (category) {
            case BISUNESS:
                return "服务器拒绝";
            case IO:
                return "网络错误";
            case RUNTIME:
                return "运行错误";
            default:
                return "未知错误";
        }
    }
}
