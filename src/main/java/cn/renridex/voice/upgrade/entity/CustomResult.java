/*
 * Holds the update fields read from the server JSON; CustomUpdateParser copies each one into an
 * UpdateEntity.
 */
package cn.renridex.voice.upgrade.entity;

import java.io.Serializable;

/**
 * 自定义更新实体
 */
public class CustomResult implements Serializable {
    public boolean HasUpdate;
    public boolean IsIgnorable;
    public int VersionCode;
    public String VersionName;
    public String ModifyContent;
    public String DownloadUrl;
    public long ApkSize;
}
