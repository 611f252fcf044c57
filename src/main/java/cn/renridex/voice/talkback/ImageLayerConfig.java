package cn.renridex.voice.talkback;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class ImageLayerConfig 
{
    /**
     * Zero means not yet stored. A put assigns the id and writes it back into this field.
     */
    @Id
    public long id;
    public String name;
    public String url;
    public String cacheUrl;
    public boolean active;
    
    public int zIndex;
    public float displaySize;
    public float displayPosX;
    public float displayPosY;
}
