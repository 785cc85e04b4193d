/*
 * Builds progress, tip, choice and list dialogs with the app's dialog themes and gives each a
 * night-mode treatment. Every show method creates, configures and shows its dialog, while
 * createProgressDialog only builds one. Night mode goes through checkNightMode, which reads
 * AppThemeManager. When night mode is on, it either tints the dialog's android.R.id.custom
 * container or adds an inflated mask layout to the decor view. When removal is allowed and night
 * mode is off, it takes a ViewMaskLayout off the decor view.
 */
package com.netease.pangu.tysite.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.view.ViewMaskLayout;
import com.netease.pangu.tysite.manager.AppThemeManager;

/**
 * @description:Dialog快速生成
 */
public class DialogUtils {

    /**
     * Receives the data object given to showListDialog together with the index of the tapped item.
     */
    public interface SelectItemListener {
        void onItemSelect(Object data, int index);
    }

    /**
     * Builds, shows and returns a progress dialog, setting the title only when it is not blank;
     * night mode is checked with removal allowed, so a daytime check drops an existing mask.
     */
    public static ProgressDialog showProgressDialog(Context ctx, String title, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(ctx, R.style.Theme_ProgressDialog);
        if (!StringUtil.isBlank(title)) {
            progressDialog.setTitle(title);
        }

        progressDialog.setMessage(msg);
        // Neither back nor an outside tap closes it, so the caller must dismiss it, for example
        // through dismissDialog.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
        checkNightMode(progressDialog);
        return progressDialog;
    }

    /**
     * Same setup as showProgressDialog, but the dialog is neither shown nor checked for night
     * mode; the caller shows it and can call checkNightMode afterwards.
     */
    public static ProgressDialog createProgressDialog(Context ctx, @NonNull String title, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(ctx, R.style.Theme_ProgressDialog);
        if (!StringUtil.isBlank(title)) {
            progressDialog.setTitle(title);
        }

        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    public static ProgressDialog createProgressDialog(Context ctx, String msg) {
        return createProgressDialog(ctx, "", msg);
    }


    public static void showTipsDialog(Context ctx, boolean cancelableOutside,
                                      String title, String msg, String acceptBtname) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx,R.style.Theme_Dialog)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(acceptBtname, null)
                .create();
        alertDialog.setCanceledOnTouchOutside(cancelableOutside);
        // Passing false means a daytime check leaves the dialog untouched instead of looking for a
        // mask to remove.
        checkNightMode(alertDialog,false);
        alertDialog.show();
    }

    public static void showTipsDialog(Context ctx, String title,
                                      String msg, String acceptBtname,
                                      DialogInterface.OnDismissListener onDismissListener) {

        AlertDialog alertDialog = new AlertDialog.Builder(ctx,
                R.style.Theme_Dialog).setTitle(title).setMessage(msg).setOnDismissListener(onDismissListener)
                .setPositiveButton(acceptBtname, null).create();
        // Always closes on an outside tap; the dismiss listener also fires when the accept button
        // closes the dialog.
        alertDialog.setCanceledOnTouchOutside(true);
        checkNightMode(alertDialog,false);
        alertDialog.show();

    }

    /**
     * Returns the shown dialog so the caller can dismiss it; a null listener makes its button
     * simply close the dialog.
     */
    public static AlertDialog showChoiceDialog(Context ctx, boolean cancelableOutside,
                                               String title, String msg,
                                               String cancelBtname, String acceptBtname,
                                               DialogInterface.OnClickListener cancelOnCLick, DialogInterface.OnClickListener acceptOnClick) {
        // 没有消息内容时，标题作为消息显示
        if (TextUtils.isEmpty(msg)) {
            msg = title;
            title = null;
        }
        AlertDialog dialog = new AlertDialog.Builder(ctx,R.style.Theme_Dialog)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancelBtname, cancelOnCLick)
                .setPositiveButton(acceptBtname, acceptOnClick)
                .create();
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        checkNightMode(dialog,false);
        dialog.show();
        return dialog;
    }

    public static void showChoiceDialog(Context ctx,
                                        String msg,
                                        String cancelBtname, String acceptBtname,
                                        DialogInterface.OnClickListener cancelOnCLick, DialogInterface.OnClickListener acceptOnClick) {
        AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Theme_Dialog)
                .setMessage(msg)
                .setNegativeButton(cancelBtname, cancelOnCLick)
                .setPositiveButton(acceptBtname, acceptOnClick).create();
        // This variant has no title and always closes on an outside tap.
        dialog.setCanceledOnTouchOutside(true);
        checkNightMode(dialog,false);
        dialog.show();
    }

    public static void  showSingleChoiceDialog(Context ctx,
                                        String msg,
                                        String acceptBtname,
                                        DialogInterface.OnClickListener acceptOnClick) {
        AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Theme_Dialog)
                .setMessage(msg)
                .setPositiveButton(acceptBtname, acceptOnClick).create();
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap closes it, so the accept button is the only way out.
        dialog.setCancelable(false);
        checkNightMode(dialog,false);
        dialog.show();
    }

    public static void showChoiceDialog(Context ctx, boolean cancelableOutside,
                                        String title, String msg,
                                        String cancelBtname, String acceptBtname,
                                        DialogInterface.OnClickListener cancelOnCLick, DialogInterface.OnClickListener acceptOnClick,
                                        DialogInterface.OnDismissListener onDismissListener) {

        AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Theme_Dialog)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancelBtname, cancelOnCLick)
                .setPositiveButton(acceptBtname, acceptOnClick).create();
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        // Fires however the dialog closes: by either button, by back, or by an outside tap when
        // cancelableOutside allows it.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        checkNightMode(dialog,false);

    }

    public static Dialog showListDialog(Context ctx,
                                        String[] items,
                                        final Object data,
                                        final SelectItemListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Theme_Dialog)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener must not be null; it gets the same data object on every tap,
                        // plus the tapped position, for example 1 for the second item.
                        listener.onItemSelect(data, which);
                    }
                }).create();
        dialog.show();
        checkNightMode(dialog,false);

        return dialog;

    }

    /**
     * Returns true only when dismiss ran without throwing; null gives false, and so does an
     * exception, which is printed.
     */
    public static boolean dismissDialog(@Nullable Dialog dialog) {
        boolean isDismissSuccess = false;
        if (dialog != null) {
            try {
                dialog.dismiss();
                isDismissSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isDismissSuccess;

    }


    public static void checkNightMode(Dialog dialog) {
        checkNightMode(dialog,true);
    }
    /**
     * With night mode on, the treatment is always applied; with it off, a mask is removed only
     * when turnlight is true, as for the public overload and showProgressDialog.
     */
    private static void checkNightMode(Dialog dialog,boolean turnlight) {
        if(AppThemeManager.isNightModeOn()) {
            openNightMode(dialog);
        }else if(turnlight){
            closeNightMode(dialog);
        }
    }

    private static void openNightMode(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null || dialog.getWindow().getDecorView() == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
        int count = decorView.getChildCount();
        // A ViewMaskLayout child already on the decor view ends the call, so no second mask is
        // added on top of one.
        for (int i = 0; i < count; ++i) {
            View child = decorView.getChildAt(i);
            if (child instanceof ViewMaskLayout) {
                return;
            }
        }
        // A dialog with a custom content area gets that container painted a fixed colour instead,
        // and then no mask is added.
        View android_custom = decorView.findViewById(android.R.id.custom);
        if (android_custom != null) {
            android_custom.setBackgroundColor(Color.parseColor("#7f7f7f"));
            return;
        }
        // Inflated against the decor view for its layout parameters, then added last, so it draws
        // above the dialog's existing content.
        decorView.addView(LayoutInflater.from(decorView.getContext()).inflate(R.layout.layout_mask, decorView, false));


    }

    private static void closeNightMode(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null || dialog.getWindow().getDecorView() == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
        int count = decorView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = decorView.getChildAt(i);
            // Only the first ViewMaskLayout child is removed; a colour that openNightMode painted
            // on the custom container is not reset here.
            if (child instanceof ViewMaskLayout) {
                decorView.removeView(child);
                return;
            }
        }
    }
}
