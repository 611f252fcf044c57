/*
 * Turns the update server's JSON into the update library's UpdateEntity by reading it into a
 * CustomResult and copying its fields across. The direct and the callback forms of parseJson both
 * go through getParseResult, so they always give the same result. The parser reports itself as
 * synchronous.
 */
package cn.renridex.voice.upgrade.custom;

import cn.renridex.voice.upgrade.entity.CustomResult;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xutil.net.JsonUtil;

/**
 * 自定义版本更新json信息解析
 */
public class CustomUpdateParser implements IUpdateParser {

    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        // 若解析失败，等同于无新版本，返回null即可
        return getParseResult(json);
    }

    private UpdateEntity getParseResult(String json) {
        // 若解析失败，等同于无新版本，返回null即可
        CustomResult result = JsonUtil.fromJson(json, CustomResult.class);
        // A null CustomResult gives a null entity; otherwise ModifyContent becomes the update text
        // and ApkSize becomes the size, with the other fields copied under matching names.
        return result != null ? new UpdateEntity()
                .setHasUpdate(result.HasUpdate)
                .setIsIgnorable(result.IsIgnorable)
                .setVersionCode(result.VersionCode)
                .setVersionName(result.VersionName)
                .setUpdateContent(result.ModifyContent)
                .setDownloadUrl(result.DownloadUrl)
                .setSize(result.ApkSize)
                : null;
    }

    /**
     * @return 是否是异步解析
     * 稍耗时的任务推荐使用异步来解析
     */
    @Override
    public boolean isAsyncParser() {
        // False marks parsing as synchronous, which suits this small mapping.
        return false;
    }

    @Override
    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
        // The callback gets the same result as the direct overload, including null.
        callback.onParseResult(getParseResult(json));
    }
}
