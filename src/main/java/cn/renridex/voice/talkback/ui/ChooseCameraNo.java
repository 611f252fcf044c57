package cn.renridex.voice.talkback.ui;

/**
 * The camera choice MainActivity keeps a reference to.
 */
public class ChooseCameraNo {
}
