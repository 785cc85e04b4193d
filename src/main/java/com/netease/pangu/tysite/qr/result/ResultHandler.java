/*
 * Base type for handling one parsed scan result. It holds the activity, ZXing's parsed result and,
 * optionally, the raw result. Subclasses supply a title resource and the dispatch step that
 * reports through the callback.
 */
package com.netease.pangu.tysite.qr.result;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.netease.pangu.tysite.utils.OnTaskCallback;

/**
 * 一种二维码内容的处理：由 ResultHandlerFactory 按扫描结果选出，ScanActivity 调用 dispatch 处理，
 * 处理完成或失败时回调 OnTaskCallback。
 */
public abstract class ResultHandler {
    protected static final String TAG = "ResultHandler";

    private final Activity activity;
    private final ParsedResult result;
    private final Result rawResult;

    /**
     * Both constructors are package-private, so only classes in this package can subclass
     * ResultHandler. This form leaves rawResult null.
     */
    ResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    public Activity getActivity() {
        return activity;
    }

    public ParsedResult getResult() {
        return result;
    }

    public Result getRawResult() {
        return rawResult;
    }

    /**
     * 扫描到的文字，去掉回车符。
     */
    public CharSequence getDisplayContents() {
        // A null display result becomes an empty string. Carriage returns are removed, so "\r\n"
        // line breaks become "\n".
        String contents = result.getDisplayResult();
        return contents == null ? "" : contents.replace("\r", "");
    }

    /**
     * 结果页标题的字符串资源 id，0 为没有标题。
     */
    public abstract int getDisplayTitle();

    public abstract void dispatch(@NonNull OnTaskCallback callback);
}
