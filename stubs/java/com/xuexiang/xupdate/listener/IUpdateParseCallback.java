package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateEntity;

/**
 * Stand-in for the XUpdate library's IUpdateParseCallback (not served): an async parser hands its
 * result (null: no update) here.
 */
public interface IUpdateParseCallback {
    void onParseResult(UpdateEntity updateEntity);
}
