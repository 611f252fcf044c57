/*
 * Describes the IncomingConnection entity to ObjectBox: its names, its entity id, seventeen
 * Property objects, the cursor factory and the id reader. MyObjectBox hands __INSTANCE to the
 * store builder. IncomingConnectionCursor passes __INSTANCE to its superclass and copies property
 * ids from the fields below, and queries can name properties through them. The getters only return
 * the static constants.
 */
package cn.renridex.voice.talkback;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** 
 * Properties for entity "IncomingConnection". Can be used for QueryBuilder and for referencing DB names.
 */
public final class IncomingConnection_ implements EntityInfo<IncomingConnection> {

    public static final String __DB_NAME = "IncomingConnection";

    public static final String __ENTITY_NAME = "IncomingConnection";

    /**
     * Must match the entity id 3 in MyObjectBox.buildEntityIncomingConnection, which is also the
     * last entity id the model records there.
     */
    public static final int __ENTITY_ID = 3;

    public static final Class<IncomingConnection> __ENTITY_CLASS = IncomingConnection.class;

    public static final CursorFactory<IncomingConnection> __CURSOR_FACTORY = new IncomingConnectionCursor.Factory();
    
    @Internal
    static final IncomingConnectionIdGetter __ID_GETTER = new IncomingConnectionIdGetter();

    /**
     * Must stay above the Property fields: statics initialize from top to bottom and every
     * Property is constructed with __INSTANCE, so declaring it later would give them null.
     */
    public final static IncomingConnection_ __INSTANCE = new IncomingConnection_();

    /**
     * The arguments are the entity info, the position in __ALL_PROPERTIES, the property id, the
     * Java type and the name. The trailing true and "id" mark this as the id property, and its id
     * 1 matches property 1 in buildEntityIncomingConnection.
     */
    public final static Property<IncomingConnection> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<IncomingConnection> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<IncomingConnection> url = new Property<>(__INSTANCE, 2, 3, String.class, "url");

    public final static Property<IncomingConnection> mode = new Property<>(__INSTANCE, 3, 4, int.class, "mode");

    public final static Property<IncomingConnection> active = new Property<>(__INSTANCE, 4, 5, boolean.class, "active");

    public final static Property<IncomingConnection> username = new Property<>(__INSTANCE, 5, 6, String.class, "username");

    public final static Property<IncomingConnection> password = new Property<>(__INSTANCE, 6, 7, String.class, "password");

    public final static Property<IncomingConnection> auth = new Property<>(__INSTANCE, 7, 8, int.class, "auth");

    public final static Property<IncomingConnection> passphrase = new Property<>(__INSTANCE, 8, 9, String.class, "passphrase");

    public final static Property<IncomingConnection> pbkeylen = new Property<>(__INSTANCE, 9, 10, int.class, "pbkeylen");

    public final static Property<IncomingConnection> latency = new Property<>(__INSTANCE, 10, 11, int.class, "latency");

    public final static Property<IncomingConnection> maxbw = new Property<>(__INSTANCE, 11, 12, int.class, "maxbw");

    public final static Property<IncomingConnection> streamid = new Property<>(__INSTANCE, 12, 13, String.class, "streamid");

    public final static Property<IncomingConnection> srtMode = new Property<>(__INSTANCE, 13, 14, int.class, "srtMode");

    public final static Property<IncomingConnection> retransmitalgo = new Property<>(__INSTANCE, 14, 15, int.class, "retransmitalgo");

    public final static Property<IncomingConnection> ristProfile = new Property<>(__INSTANCE, 15, 16, int.class, "ristProfile");

    /**
     * This is the only property not named in Connection's model. Its id 17 is the highest in the
     * entity and matches lastPropertyId(17, ...) in MyObjectBox, so that call has to change if a
     * property is added after it.
     */
    public final static Property<IncomingConnection> buffering = new Property<>(__INSTANCE, 16, 17, int.class, "buffering");

    /**
     * The order follows each Property's second argument, 0 through 16; getAllProperties returns
     * this same array itself, not a copy.
     */
    @SuppressWarnings("unchecked")
    public final static Property<IncomingConnection>[] __ALL_PROPERTIES = new Property[]{
        id,
        name,
        url,
        mode,
        active,
        username,
        password,
        auth,
        passphrase,
        pbkeylen,
        latency,
        maxbw,
        streamid,
        srtMode,
        retransmitalgo,
        ristProfile,
        buffering
    };

    public final static Property<IncomingConnection> __ID_PROPERTY = id;

    @Override
    public Class<IncomingConnection> getEntityClass() {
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
    public Property<IncomingConnection>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<IncomingConnection> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<IncomingConnection> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<IncomingConnection> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the public id field directly; IncomingConnectionCursor.getId delegates here through
     * its cached ID_GETTER.
     */
    @Internal
    static final class IncomingConnectionIdGetter implements IdGetter<IncomingConnection> {
        @Override
        public long getId(IncomingConnection object) {
            return object.id;
        }
    }

}
