package com.wmspanel.libstream;

/** Stand-in for the libstream streaming SDK's video encoder settings (not served): a plain holder. */
public class VideoConfig {
}
