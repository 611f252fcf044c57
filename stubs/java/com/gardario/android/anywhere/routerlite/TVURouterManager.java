package com.gardario.android.anywhere.routerlite;

import android.content.Intent;

import vpn.router.lite.engine.support.log.LogUtil;

/**
 * Stand-in for the VPN router library's manager (not served): the activity hands it its results;
 * the plain stand-in only logs them.
 */
public class TVURouterManager {
    private static final TVURouterManager manager = new TVURouterManager();

    public static TVURouterManager getTVURouterManager() {
        return manager;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("TVURouterManager", "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
