/*
 * Describes the ImageLayerConfig entity to ObjectBox: its names, its entity id, the Property
 * objects, the cursor factory and the id reader. MyObjectBox registers __INSTANCE with the store
 * builder, and ImageLayerConfigCursor passes the same instance to its superclass and reads its
 * property ids from the fields here. Every getter only returns one of the static constants.
 */
package cn.renridex.voice.talkback;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** 
 * Properties for entity "ImageLayerConfig". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ImageLayerConfig_ implements EntityInfo<ImageLayerConfig> {

    public static final String __DB_NAME = "ImageLayerConfig";

    public static final String __ENTITY_NAME = "ImageLayerConfig";

    /**
     * Must equal the entity id that MyObjectBox.buildEntityImageLayerConfig registers, which is
     * also 2.
     */
    public static final int __ENTITY_ID = 2;

    public static final Class<ImageLayerConfig> __ENTITY_CLASS = ImageLayerConfig.class;

    public static final CursorFactory<ImageLayerConfig> __CURSOR_FACTORY = new ImageLayerConfigCursor.Factory();
    
    @Internal
    static final ImageLayerConfigIdGetter __ID_GETTER = new ImageLayerConfigIdGetter();

    /**
     * Has to stay above the Property fields: static fields initialize in textual order and each
     * Property is built with __INSTANCE, so declaring it later would hand them null.
     */
    public final static ImageLayerConfig_ __INSTANCE = new ImageLayerConfig_();

    /**
     * The arguments are the entity info, the position in __ALL_PROPERTIES, the property id, the
     * Java type and the name. Id 1 is what the cursor reads through .id and what MyObjectBox
     * registers as property 1, and the trailing true and "id" mark this as the id property.
     */
    public final static Property<ImageLayerConfig> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<ImageLayerConfig> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<ImageLayerConfig> url = new Property<>(__INSTANCE, 2, 3, String.class, "url");

    public final static Property<ImageLayerConfig> cacheUrl = new Property<>(__INSTANCE, 3, 4, String.class, "cacheUrl");

    public final static Property<ImageLayerConfig> active = new Property<>(__INSTANCE, 4, 5, boolean.class, "active");

    public final static Property<ImageLayerConfig> zIndex = new Property<>(__INSTANCE, 5, 6, int.class, "zIndex");

    public final static Property<ImageLayerConfig> displaySize = new Property<>(__INSTANCE, 6, 7, float.class, "displaySize");

    public final static Property<ImageLayerConfig> displayPosX = new Property<>(__INSTANCE, 7, 8, float.class, "displayPosX");

    public final static Property<ImageLayerConfig> displayPosY = new Property<>(__INSTANCE, 8, 9, float.class, "displayPosY");

    /**
     * The order follows each Property's second argument, 0 through 8, so a property's index in
     * this array equals that number.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ImageLayerConfig>[] __ALL_PROPERTIES = new Property[]{
        id,
        name,
        url,
        cacheUrl,
        active,
        zIndex,
        displaySize,
        displayPosX,
        displayPosY
    };

    public final static Property<ImageLayerConfig> __ID_PROPERTY = id;

    @Override
    public Class<ImageLayerConfig> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<ImageLayerConfig>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ImageLayerConfig> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ImageLayerConfig> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ImageLayerConfig> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class ImageLayerConfigIdGetter implements IdGetter<ImageLayerConfig> {
        @Override
        public long getId(ImageLayerConfig object) {
            return object.id;
        }
    }

}
