/*
 * Describes the Connection entity to ObjectBox: its entity and database names, its entity id, and
 * one Property descriptor for each of its sixteen stored fields, along with a cursor factory and
 * an id getter. Query code refers to the static Property fields, while the store reads the same
 * static objects through the EntityInfo getters, each of which returns one field unchanged.
 */
package cn.renridex.voice.talkback;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** 
 * Properties for entity "Connection". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Connection_ implements EntityInfo<Connection> {

    /**
     * The table name in the store; it equals the entity name, so getDbName and getEntityName both
     * return "Connection".
     */
    public static final String __DB_NAME = "Connection";

    public static final String __ENTITY_NAME = "Connection";

    /**
     * Must equal the id given to Connection in MyObjectBox.
     */
    public static final int __ENTITY_ID = 1;

    public static final Class<Connection> __ENTITY_CLASS = Connection.class;

    /**
     * Creates the cursors that read and write Connection objects; getCursorFactory hands out this
     * one shared factory.
     */
    public static final CursorFactory<Connection> __CURSOR_FACTORY = new ConnectionCursor.Factory();
    
    @Internal
    static final ConnectionIdGetter __ID_GETTER = new ConnectionIdGetter();

    /**
     * Declared before the properties so that static initialisation has already set it when each
     * Property is given it as its entity; placed below them, every Property would receive null.
     */
    public final static Connection_ __INSTANCE = new Connection_();

    /**
     * Arguments are entity, ordinal, property id, Java type and name, then, for the id only, the
     * id flag and database name; each property id here is its ordinal plus one.
     */
    public final static Property<Connection> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Connection> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<Connection> url = new Property<>(__INSTANCE, 2, 3, String.class, "url");

    public final static Property<Connection> mode = new Property<>(__INSTANCE, 3, 4, int.class, "mode");

    public final static Property<Connection> active = new Property<>(__INSTANCE, 4, 5, boolean.class, "active");

    public final static Property<Connection> username = new Property<>(__INSTANCE, 5, 6, String.class, "username");

    public final static Property<Connection> password = new Property<>(__INSTANCE, 6, 7, String.class, "password");

    public final static Property<Connection> auth = new Property<>(__INSTANCE, 7, 8, int.class, "auth");

    public final static Property<Connection> passphrase = new Property<>(__INSTANCE, 8, 9, String.class, "passphrase");

    public final static Property<Connection> pbkeylen = new Property<>(__INSTANCE, 9, 10, int.class, "pbkeylen");

    /**
     * For example latency sits at ordinal 10, has property id 11 and is stored as an int.
     */
    public final static Property<Connection> latency = new Property<>(__INSTANCE, 10, 11, int.class, "latency");

    public final static Property<Connection> maxbw = new Property<>(__INSTANCE, 11, 12, int.class, "maxbw");

    public final static Property<Connection> streamid = new Property<>(__INSTANCE, 12, 13, String.class, "streamid");

    public final static Property<Connection> srtMode = new Property<>(__INSTANCE, 13, 14, int.class, "srtMode");

    public final static Property<Connection> retransmitalgo = new Property<>(__INSTANCE, 14, 15, int.class, "retransmitalgo");

    public final static Property<Connection> ristProfile = new Property<>(__INSTANCE, 15, 16, int.class, "ristProfile");


    /**
     * Order must follow the ordinals 0 to 15 given above. Entity info uses each property's ordinal
     * as its index here.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Connection>[] __ALL_PROPERTIES = new Property[]{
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
        ristProfile
    };

    /**
     * The same object as id, the only property built with the id flag set.
     */
    public final static Property<Connection> __ID_PROPERTY = id;

    @Override
    public Class<Connection> getEntityClass() {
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
    public Property<Connection>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Connection> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Connection> getIdGetter() {
        // One stateless getter instance serves every call.
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Connection> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id field directly. ConnectionCursor.getId delegates to this.
     */
    @Internal
    static final class ConnectionIdGetter implements IdGetter<Connection> {
        @Override
        public long getId(Connection object) {
            // Reads the field directly rather than through a method, so Connection.id has to stay
            // visible to this package.
            return object.id;
        }
    }

}
