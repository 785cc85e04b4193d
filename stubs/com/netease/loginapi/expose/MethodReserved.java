// Stand-in for the account sign-in SDK's marker of types whose methods it keeps as they are.
package com.netease.loginapi.expose;

public interface MethodReserved {
}
