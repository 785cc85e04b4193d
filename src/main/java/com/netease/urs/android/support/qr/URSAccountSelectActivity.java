/*
 * Shows the accounts handed over in the launching intent as a list and, when a row is tapped,
 * starts the confirmation activity named by another intent extra. That intent carries the chosen
 * token, the scan result and the package extra. The adapter loads the token list from the intent
 * the first time the list asks for its count and keeps it after that. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, closes the screen when the close action
 * arrives. Account names are masked before they are shown.
 */
package com.netease.urs.android.support.qr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class URSAccountSelectActivity extends URSBaseQRActivity {
    /**
     * Any broadcast with this action that arrives while the receiver is registered finishes this
     * screen.
     */
    static final String BROADCAST_ACTION = "com.netease.urs.android.support.qr.CLOSE";
    private Adapter mAdapter;
    private ListView mListView;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (URSAccountSelectActivity.BROADCAST_ACTION.equals(intent.getAction())) {
                URSAccountSelectActivity.this.finish();
            }
        }
    };

    @Override // com.netease.urs.android.support.qr.URSBaseQRActivity
    protected String getTitleText() {
        return getString(R.string.text_account_selection);
    }

    /**
     * Returns the Serializable list stored under TokenBundle.intentListKey(), or null when the
     * intent has no such extra.
     */
    private ArrayList<TokenBundle> getAvaiableTokens() {
        return (ArrayList) getIntent().getSerializableExtra(TokenBundle.intentListKey());
    }

    /**
     * The extra is keyed by the canonical name of URSQRAuthActivity, and the class it holds
     * becomes the target of the intent built when a row is tapped.
     */
    private Class<? extends URSQRAuthActivity> getAuthConfirmActivity() {
        return (Class) getIntent().getSerializableExtra(URSQRAuthActivity.class.getCanonicalName());
    }

    @Override // com.netease.urs.android.support.qr.URSBaseQRActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_account_selection);
        this.mListView = (ListView) findViewById(R.id.list_account);
        this.mAdapter = new Adapter();
        this.mListView.setAdapter(this.mAdapter);
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registerReceiver(this.mReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    @Override // com.netease.urs.android.support.qr.URSBaseQRActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.mReceiver);
    }

    /**
     * Hook that does nothing here. It runs after the confirmation activity has been started for
     * the tapped token.
     */
    protected void onAccountSelected(TokenBundle token) {
    }

    /**
     * The adapter keeps the list it read the first time, so this only redraws the rows from that
     * cached list.
     */
    protected final void notifyDataSetChanged() {
        this.mAdapter.notifyDataSetChanged();
    }

    @Override // com.netease.urs.android.support.qr.URSBaseQRActivity
    protected final boolean useLinearLayout() {
        return true;
    }

    @Override // com.netease.urs.android.support.qr.URSBaseQRActivity
    protected final boolean interruptError(int type, int code, Object extra) {
        return super.interruptError(type, code, extra);
    }

    /**
     * Masks the local part of an account name, keeping only its first and last characters.
     */
    protected String proguardUsername(String raw) {
        String[] parts = raw.split("@");
        String localPart = parts[0];
        // A local part of two characters or fewer, such as "ab@x", returns raw unchanged.
        if (localPart.length() > 2) {
            String proguard = String.valueOf(localPart.charAt(0)) + "*" + localPart.charAt(localPart.length() - 1);
            if (parts.length > 1) {
                proguard = proguard + "@" + parts[1];
            }
            return proguard;
        }
        return raw;
    }

    private class Adapter extends BaseAdapter implements View.OnClickListener {
        private List<TokenBundle> tokens;

        private Adapter() {
        }

        @Override // android.widget.Adapter
        public int getCount() {
            // The list is loaded on the first call and reused on later calls.
            if (this.tokens == null) {
                this.tokens = URSAccountSelectActivity.this.getAvaiableTokens();
            }
            // With no extra in the intent, the list shows no rows.
            if (this.tokens == null) {
                return 0;
            }
            return this.tokens.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this.tokens.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return (long) position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows already have the listener. It is attached only when a row is inflated,
            // and the current item goes in the tag so a reused row reports its new token.
            if (convertView == null) {
                convertView = LayoutInflater.from(URSAccountSelectActivity.this).inflate(R.layout.item_qr_account, (ViewGroup) null);
                convertView.setOnClickListener(this);
            }
            // The shown name is first passed through URSQRAuthActivity.fixUsername and then masked
            // by proguardUsername.
            TokenBundle item = (TokenBundle) getItem(position);
            ((TextView) convertView.findViewById(R.id.text_account)).setText(URSAccountSelectActivity.this.proguardUsername(URSQRAuthActivity.fixUsername(item.getUsername())));
            convertView.setTag(item);
            return convertView;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            TokenBundle token = (TokenBundle) v.getTag();
            if (token != null) {
                Intent intent = new Intent(URSAccountSelectActivity.this, URSAccountSelectActivity.this.getAuthConfirmActivity());
                intent.putExtra(TokenBundle.intentKey(), token);
                intent.putExtra("EXTRAS_SCAN_RESULT", URSAccountSelectActivity.this.getIntent().getStringExtra("EXTRAS_SCAN_RESULT"));
                // Copies EXTRAS_PACKAGE from this activity's intent so the next screen receives it
                // too.
                URSAccountSelectActivity.this.fillIntent(intent);
                URSAccountSelectActivity.this.startActivity(intent);
                URSAccountSelectActivity.this.onAccountSelected(token);
                return;
            }
            // A row without a token toasts (short length) and closes the screen.
            Toast.makeText(URSAccountSelectActivity.this, "内部错误[-1]", Toast.LENGTH_SHORT).show();
            URSAccountSelectActivity.this.finish();
        }
    }
}
