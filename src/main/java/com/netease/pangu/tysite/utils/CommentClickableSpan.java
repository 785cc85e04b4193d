/*
 * A clickable text span that, when tapped, starts GetAndShowPersonPageByUrsAsyncTask on the
 * SystemContext executor for the user id stored on the tapped view, and draws with link styling
 * but no underline.
 */
package com.netease.pangu.tysite.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageByUrsAsyncTask;

public class CommentClickableSpan extends ClickableSpan {


    private Context mCtx;

    public CommentClickableSpan(Context ctx) {
        mCtx = ctx;
    }

    @Override
    public void onClick(View widget) {
        // The id comes from the widget's tag, not from the span, so the view showing the text must
        // carry a String tag.
        String userId = (String) widget.getTag();
        new GetAndShowPersonPageByUrsAsyncTask(mCtx, userId).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
