package com.xuexiang.xupdate.proxy;

import android.content.Context;

import com.xuexiang.xupdate.entity.UpdateEntity;

/**
 * Stand-in for the XUpdate library's IUpdatePrompter (not served): shows a newer version to the
 * user. Called on the main thread with the context the check was built with.
 */
public interface IUpdatePrompter {
    void showPrompt(UpdateEntity updateEntity, Context context);
}
