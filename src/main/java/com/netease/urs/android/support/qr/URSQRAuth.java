/*
 * Capability that registers the QR auth feature with the SDK and asks for no extra permissions.
 */
package com.netease.urs.android.support.qr;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.URSdkCapability;
import com.netease.loginapi.URSdkEnv;

public class URSQRAuth implements URSdkCapability{

    private static final String NAME=URSQRAuth.class.getCanonicalName();

    @Override
    public void setup(URSdkEnv ursdkEnv) {
        // Setup registers a new instance rather than this one.
        URSdk.setup(new URSQRAuth());
    }

    @Override
    public Object get() {
        return this;
    }

    @Override
    public void release() throws URSCapabilityException {
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] requirePermissions() {
        return new String[0];
    }

}
