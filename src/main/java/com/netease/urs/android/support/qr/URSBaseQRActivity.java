/*
 * Base for the QR screens. It wraps each subclass layout in a shared frame with a title bar and a
 * back action, and it passes network connect and disconnect events to an overridable hook. The
 * network receiver is registered in onCreate and unregistered in onDestroy. Subclasses supply the
 * title and may change the layout mode, whether the title bar shows, and its color. The
 * EXTRAS_PACKAGE extra is read by getPackage and copied into outgoing intents by fillIntent, so it
 * travels from one screen to the next.
 */
package com.netease.urs.android.support.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.support.widget.NetworkStateReceiver;

public abstract class URSBaseQRActivity extends Activity implements MethodReserved {
    /**
     * The back action in the title bar finishes the activity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            URSBaseQRActivity.this.finish();
        }
    };
    /**
     * Turns connect and disconnect callbacks into onNetworkStateChanged(true) and
     * onNetworkStateChanged(false).
     */
    private NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver() {
        @Override // com.netease.urs.android.support.widget.NetworkStateReceiver
        protected void onConnected() {
            URSBaseQRActivity.this.onNetworkStateChanged(true);
        }

        @Override // com.netease.urs.android.support.widget.NetworkStateReceiver
        protected void onDisconnected() {
            URSBaseQRActivity.this.onNetworkStateChanged(false);
        }
    };

    protected abstract String getTitleText();

    /**
     * With false, the content is inserted at index 0 and covers the whole root instead of only the
     * area under the title bar.
     */
    protected boolean useLinearLayout() {
        return false;
    }

    protected boolean showTitlebar() {
        return true;
    }

    protected int getTitlebarColor() {
        return getResources().getColor(R.color.ursColorPrimary);
    }

    protected void onNetworkStateChanged(boolean connected) {
        Trace.p(getClass(), "onNetworkStateChanged[%s]", Boolean.valueOf(connected));
    }

    /**
     * Returns false by default, and subclasses may override it.
     */
    protected boolean interruptError(int type, int code, Object extra) {
        return false;
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mNetworkStateReceiver.registerReceiver(this);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        this.mNetworkStateReceiver.unregisterReceiver(this);
    }

    /**
     * Wraps the given layout into the base layout that carries the title bar.
     */
    @Override // android.app.Activity
    public final void setContentView(int layoutResID) {
        // The decor view is given only as the parent for layout params, and the false flag keeps
        // the root from being attached before super.setContentView.
        RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_qr_base, (ViewGroup) getWindow().getDecorView(), false);
        View contentView = LayoutInflater.from(this).inflate(layoutResID, rootLayout, false);
        // MATCH_PARENT in both directions.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (useLinearLayout()) {
            // BELOW places the content below the title bar and ALIGN_PARENT_BOTTOM aligns it to the
            // bottom, so it fills the space under the bar.
            contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.qr_title_bar);
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(contentView, contentLayoutParams);
        } else {
            // Index 0 puts the content first among the children, so the title bar is drawn on top
            // of it.
            rootLayout.addView(contentView, 0, contentLayoutParams);
        }
        // This must happen before the findViewById calls below, because those search the window's
        // content.
        super.setContentView(rootLayout);
        View viewTitle = findViewById(R.id.qr_title_bar);
        viewTitle.setBackgroundColor(getTitlebarColor());
        if (!showTitlebar()) {
            // GONE, so the bar takes no space.
            viewTitle.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.qr_text_title)).setText(getTitleText());
        findViewById(R.id.action_back).setOnClickListener(this.mOnClickListener);
    }

    /**
     * The cast is unchecked, so a caller assigning to the wrong type gets a ClassCastException at
     * that assignment.
     */
    protected final <T> T getPackage() {
        return (T) getIntent().getSerializableExtra("EXTRAS_PACKAGE");
    }

    protected final void fillIntent(Intent intent) {
        // Copies whatever the current intent holds under this key, including null.
        intent.putExtra("EXTRAS_PACKAGE", getIntent().getSerializableExtra("EXTRAS_PACKAGE"));
    }
}
