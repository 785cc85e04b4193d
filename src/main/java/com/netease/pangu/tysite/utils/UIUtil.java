/*
 * Static UI helpers: status-bar transparency and tint chosen by API level, full-screen and
 * orientation checks, resource and dp conversions, keyword coloring and clickable links in
 * TextViews, keyboard control, vibration and activity launching. Nothing is kept in static fields;
 * the KITKAT tint path stores its manager in the window's decor view tag. getDimenPixel(int),
 * getColor and vibrate use the context held by SystemContext, so that context must be set before
 * they run.
 */
package com.netease.pangu.tysite.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;

public class UIUtil {

    /**
     * Below KITKAT nothing changes. LOLLIPOP and later make the window draw a transparent bar
     * background, while KITKAT alone only has the translucent-status flag.
     */
    public static void transparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                transparentStatusBarInLOWER(window);
            else
                transparentStatusBarHigherUI14(window);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void transparentStatusBarInLOWER(Window window) {
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private static void transparentStatusBarHigherUI14(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Same version split: below KITKAT the color is ignored, LOLLIPOP sets it on the window, and
     * KITKAT uses a tint view.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                setStatusBarColorInLOWER(activity,color);
            } else {
                setStatusBarColorHigherUI14(activity,color);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setStatusBarColorInLOWER(Activity activity, int color){
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
    }

    /**
     * One SystemBarTintManager per window is kept in the decor view's tag. The first call creates
     * and enables it, and later calls only recolor it. The cast is unchecked, so that tag must be
     * unset or hold this manager.
     */
    private static void setStatusBarColorHigherUI14(Activity activity, int color){
        ViewGroup contentView = (ViewGroup)activity.getWindow().getDecorView();
        SystemBarTintManager mainManager = (SystemBarTintManager)contentView.getTag();

        if (mainManager == null){
            SystemBarTintManager manager = new SystemBarTintManager(activity);
            manager.setStatusBarTintEnabled(true);
            manager.setStatusBarTintColor(color);
            contentView.setTag(manager);
        } else {
            mainManager.setStatusBarTintColor(color);
        }
    }

    /**
     * Reads the current window flags, so runtime changes count; isFullScreenStyle reads the theme
     * instead.
     */
    public static boolean isFullScreen(Activity activity){
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        return (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * The attribute's index in the theme's TypedArray is read reflectively from
     * android.R$styleable. Returns false when there is no window style, when the attribute is
     * unset, or when any reflection step fails.
     */
    public static boolean isFullScreenStyle(Activity activity){
        boolean full = false;
        TypedArray typedArray = activity.getWindow().getWindowStyle();
        if (typedArray != null){
            try {
                Class stylesClass = Class.forName("android.R$styleable");
                full = typedArray.getBoolean(
                        stylesClass.getField("Window_windowFullscreen").getInt(stylesClass),false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return full;
    }

    public static boolean isVerticalScreen(Activity activity){
        int orientation = activity.getResources().getConfiguration().orientation;
        // Portrait and undefined orientations both count as vertical.
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A result of 0 covers both a null context and, from getIdentifier, no matching resource in
     * this app's package.
     */
    public static int getResourceIdByName(Context context, String name, String typeName){
        return context == null ? 0 : context.getResources().getIdentifier(name, typeName, context.getPackageName());
    }

    /**
     * Codes 1, 2 and 3 show the male, female and secret icons, and any other value hides the view.
     * Visibility is set first so that a reused view can reappear.
     */
    public static void setGenderImageView(ImageView sexIv, int sex) {
        sexIv.setVisibility(View.VISIBLE);
        if (sex == 1){
            sexIv.setImageResource(R.drawable.gender_male);
        } else if (sex == 2){
            sexIv.setImageResource(R.drawable.gender_female);
        } else if (sex == 3){
            sexIv.setImageResource(R.drawable.gender_secrect);
        } else {
            sexIv.setVisibility(View.GONE);
        }
    }

    public static int getDimenPixel(int id) {
        return SystemContext.getInstance().getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * Converts a dp number, not a resource id, and truncates the result: 3 dp at density 1.5 is
     * 4.5, returned as 4.
     */
    public static int getDimenPixel(Context context, int dip){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    public static int getColor(int colorId) {
        return SystemContext.getInstance().getContext().getResources().getColor(colorId);
    }

	/**
	 * Each keyword is searched for only after the end of the previous match, so keywords must
	 * follow text order. A missing keyword is skipped without moving the search point. For "a b a"
	 * with {"b","a"}, "b" is colored at 2 and "a" at 4, not 0. colorId is a color resource id.
	 */
	public static void drawForegroundColorText(TextView textView, String text,String[] keywords,int colorId){
        int from = 0;
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (String keyword : keywords){
			int index = text.indexOf(keyword,from);
			if (index >= 0){
				ForegroundColorSpan span = new ForegroundColorSpan(getColor(colorId));
				builder.setSpan(span, index, index+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = index + keyword.length();
			}
		}
		textView.setText(builder);
	}

    /**
     * Keywords and links are handled in two separate passes, each with its own search point, so
     * their spans may overlap. Links are drawn in the same resource color without underline.
     * listeners may be null or shorter than links, which leaves the extra links inert.
     */
    public static void drawForegroundColorText(TextView textView, String text,String[] keywords,int colorId,
                                               String[] links,final View.OnClickListener[] listeners){
        int start = 0,end = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (String keyword : keywords){
            int index = text.indexOf(keyword, end);
            if (index >= 0){
                ForegroundColorSpan span = new ForegroundColorSpan(getColor(colorId));
                builder.setSpan(span, index, index+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end = index + keyword.length();
            }
        }
        for (int i = 0; i < links.length; i++){
            // The listener follows the link's position in links, so a link missing from text does
            // not shift later listeners.
            final int finalIndex = i;
            String link = links[i];
            int index = text.indexOf(link, start);
            if (index >= 0){
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listeners != null && listeners.length > finalIndex) {
                            listeners[finalIndex].onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(UIUtil.getColor(colorId));
                        ds.setUnderlineText(false);
                    }
                };
                builder.setSpan(span, index, index+link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = index + link.length();
            }
        }
        // Taps reach ClickableSpans only through LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
     */
    public static void showKeyboard(Context context, View view){
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(Context context, View view){
        ((InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void vibrate(long duration){
        Vibrator vibrator = (Vibrator)SystemContext.getInstance().getContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    /**
     * Same ordered search as drawForegroundColorText, but here colorId is a color value, not a
     * resource id.
     */
    public static void hightLightText(TextView textView, int colorId, String text, String... keywords){
        int from = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (String keyword : keywords){
            int index = text.indexOf(keyword, from);
            if (index >= 0){
                ForegroundColorSpan span = new ForegroundColorSpan(colorId);
                builder.setSpan(span, index, index+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = index + keyword.length();
            }
        }
        textView.setText(builder);
    }

    public static void startActivity(Context context, Class<?> cls){
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle){
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
