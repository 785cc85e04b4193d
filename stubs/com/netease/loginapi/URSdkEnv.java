// Stand-in for the account sign-in SDK's environment handed to a capability at setup.
package com.netease.loginapi;

public class URSdkEnv {
}
