/*
 * Holds developer helper state in a lazily created singleton. It keeps a list of login accounts
 * for each Type, handed out in rotation, and a fixed list of API server entries chosen by an index
 * that wraps. The constructor fills the DEV account list and the server list. setCurrentType
 * rebuilds the account list for the chosen type. As written, isDevMode and isLocalDebugMode return
 * false.
 */
package com.netease.pangu.tysite.manager;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevManager {
    private static DevManager instance;

    /**
     * Chooses which account list initAccountData builds. TEST builds an empty list, so getAccount
     * returns null while TEST is current.
     */
    public enum Type {
        DEV, TEST
    }

    private Type currentType = Type.DEV;
    /**
     * Position of the next account that getAccount will return from the current list. It is reset
     * to 0 on every rebuild.
     */
    private int index = 0;
    private HashMap<Type, ArrayList<DevAccount>> content = new HashMap<>();
    private boolean isDevMode = false;
    /**
     * Each entry is a pair: a display label at index 0 and a base address at index 1.
     */
    private List<String[]> apiServer = new ArrayList<>();
    private int apiServerIndex = 0;

    public static class DevAccount {
        public String username;
        public String password;

        public DevAccount(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return "[ " + username + " , " + password + " ]";
        }
    }

    private DevManager() {
        initAccountData(currentType);
        initApiServer();
    }

    /**
     * Created on the first call; from then on the same instance and its indexes are shared by all
     * callers.
     */
    public static DevManager getInstance() {
        if (instance == null) {
            instance = new DevManager();
        }
        return instance;
    }

    public int getApiServerIndex() {
        return apiServerIndex;
    }

    /**
     * Only increments and never bounds the value; getCurrentApiServer wraps it when it is read.
     */
    public void queueApiServer() {
        apiServerIndex++;
    }

    /**
     * Out-of-range indexes are corrected before lookup. A negative index goes to the last entry,
     * and any index at or past the size goes to 0. With four entries, index 3 plus queueApiServer
     * gives 4, which wraps to 0; index 6 also becomes 0, not 2.
     */
    public String[] getCurrentApiServer() {
        if (apiServerIndex < 0) {
            apiServerIndex = apiServer.size() - 1;
        }
        if (apiServerIndex >= apiServer.size()) {
            apiServerIndex = 0;
        }
        return apiServer.get(apiServerIndex);
    }

    private void initApiServer() {
        apiServer.add(new String[] { "domain port:8080", "http://test-server.example" });
        apiServer.add(new String[] { "domain port:8280", "http://test-server.example" });
        apiServer.add(new String[] { "ip port:8080", "http://203.0.113.10:8080" });
        apiServer.add(new String[] { "ip port:8280", "http://203.0.113.10:8280" });
    }

    /**
     * Replaces the stored list for that type and restarts the rotation at its first account.
     */
    public void setCurrentType(Type currentType) {
        this.currentType = currentType;
        initAccountData(currentType);
    }

    public void toggleDev() {
        isDevMode = !isDevMode;
    }

    //开发调试，如果需要使用devmode  在这里修改
    public boolean isDevMode() {
        return false;
    }

    public boolean isLocalDebugMode() {
        return false;
    }

    /**
     * Returns the account at index and then advances it. With four DEV accounts, successive calls
     * return entries 0, 1, 2, 3, 0 and so on.
     */
    public DevAccount getAccount() {
        ArrayList<DevAccount> list = content.get(currentType);
        if (list == null || list.size() == 0) {
            return null;
        } else {
            if (index >= list.size()) {
                index = 0;
            }
            return list.get(index++);
        }
    }

    private void initAccountData(@NonNull Type type) {
        index = 0;
        ArrayList<DevAccount> list = new ArrayList<>();
        switch (type) {
            case TEST:
                break;
            case DEV:
            default:
                list.add(new DevAccount("dev-account-1@mail.example", "PASSWORD_PLACEHOLDER"));
                list.add(new DevAccount("dev-account-2@mail.example", "PASSWORD_PLACEHOLDER"));
                list.add(new DevAccount("dev-account-3@mail.example", "PASSWORD_PLACEHOLDER"));
                list.add(new DevAccount("dev-account-4@mail.example", "PASSWORD_PLACEHOLDER"));
                break;
        }
        content.put(type, list);
    }
}
