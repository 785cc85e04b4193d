// Stand-in for the account sign-in SDK's plug-in capability (the vendored QR sign-in registers one).
package com.netease.loginapi;

public interface URSdkCapability {
    void setup(URSdkEnv env);

    Object get();

    void release() throws URSCapabilityException;

    String getName();

    String[] requirePermissions();

    class URSCapabilityException extends Exception {
        public URSCapabilityException(String message) {
            super(message);
        }
    }
}
