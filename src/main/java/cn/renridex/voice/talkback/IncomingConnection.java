/*
 * ObjectBox entity storing everything Connection declares, plus an int buffering.
 */
package cn.renridex.voice.talkback;

import io.objectbox.annotation.Entity;

@Entity
public class IncomingConnection extends Connection
{
    public int buffering;
}
