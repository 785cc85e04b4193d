// Stand-in for the account sign-in SDK's marker of types it keeps as they are.
package com.netease.loginapi.expose;

public interface Reserved {
}
