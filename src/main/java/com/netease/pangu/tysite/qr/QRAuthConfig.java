/*
 * Holds scan settings and the accounts allowed for authorisation, and launches the scan activity
 * with itself as a serialized Intent extra.
 */
package com.netease.pangu.tysite.qr;

import android.content.Context;
import android.content.Intent;

import com.netease.loginapi.expose.Reserved;
import com.netease.urs.android.support.qr.TokenBundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Scan扫描的配置类
 * 该类的主要功能有两点，
 * 1.被使用 QRAuth的地方实例化，定制扫描的各项参数
 * 2.被Scan活动使用，读取扫描配置参数
 */
public class QRAuthConfig implements Reserved, Serializable {
    private static final long serialVersionUID = -4618350411144341108L;

    /**
     * Bit flags for tokenSource; SOURCE_AUTO is their union, 0x0003.
     */
    public static final int SOURCE_LOCAL = 0x0001;
    public static final int SOURCE_EXTERNAL = 0x0002;
    public static final int SOURCE_AUTO = SOURCE_LOCAL
            | SOURCE_EXTERNAL;

    /**
     * By default, auto focus and continuous focus are on, while torch, inverted scan, barcode
     * scene mode, metering and exposure are off.
     */
    private boolean useAutoFocus = true;
    private boolean continueFocus = true;
    private boolean useTorch = false;
    private boolean invertScan = false;
    private boolean barcodeSceneMode = false;
    private boolean metering = false;
    private boolean exposure = false;
    /**
     * 扫码授权可用的帐号，及其来源：SOURCE_LOCAL只用当前登录帐号，SOURCE_AUTO在没有给出帐号时用当前登录帐号
     */
    private ArrayList<TokenBundle> tokenBundles;
    private int tokenSource = SOURCE_AUTO;


    public boolean continueFocus(){
        return continueFocus;
    }

    public boolean useAutoFocus() {
        return useAutoFocus;
    }

    public boolean useTorch(){
        return useTorch;
    }

    public boolean isBarcodeSceneModeEnabled(){
        return barcodeSceneMode;
    }

    public boolean isMeteringEnabled(){
        return metering;
    }

    public boolean useInvertScan(){
        return invertScan;
    }

    public boolean isExposureEnabled(){
        return exposure;
    }

    public ArrayList<TokenBundle> getTokenBundles() {
        return tokenBundles;
    }

    public int getTokenSource() {
        return tokenSource;
    }


    /**
     * The extra's key is this class's canonical name, so the receiving activity must read it under
     * that key. cls must be ScanActivity or a subclass of it.
     */
    public void startCapture(Context context, Class<? extends ScanActivity> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(QRAuthConfig.class.getCanonicalName(), this);
        context.startActivity(intent);
    }
}
