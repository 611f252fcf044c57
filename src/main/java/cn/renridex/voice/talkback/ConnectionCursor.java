/*
 * Copies Connection fields into ObjectBox's native cursor and writes the assigned id back into the
 * object. The nested Factory lets the store create a cursor bound to a given transaction.
 */
package cn.renridex.voice.talkback;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated internal code.
 */
public final class ConnectionCursor extends Cursor<Connection> {

    /**
     * Property ids are read once from the Connection_ metadata and reused for every put.
     */
    private static final Connection_.ConnectionIdGetter ID_GETTER = Connection_.__ID_GETTER;
    private final static int __ID_name = Connection_.name.id;
    private final static int __ID_url = Connection_.url.id;
    private final static int __ID_mode = Connection_.mode.id;
    private final static int __ID_active = Connection_.active.id;
    private final static int __ID_username = Connection_.username.id;
    private final static int __ID_password = Connection_.password.id;
    private final static int __ID_auth = Connection_.auth.id;
    private final static int __ID_passphrase = Connection_.passphrase.id;
    private final static int __ID_pbkeylen = Connection_.pbkeylen.id;
    private final static int __ID_latency = Connection_.latency.id;
    private final static int __ID_maxbw = Connection_.maxbw.id;
    private final static int __ID_streamid = Connection_.streamid.id;
    private final static int __ID_srtMode = Connection_.srtMode.id;
    private final static int __ID_retransmitalgo = Connection_.retransmitalgo.id;
    private final static int __ID_ristProfile = Connection_.ristProfile.id;

    public ConnectionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Connection_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Connection entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection ConstantConditions
     */
    @Override
    public long put(Connection entity) {
        // A null string gets property id 0, which tells collect to skip that slot, so the property
        // is stored as absent rather than as text.
        String name = entity.name;
        int __id1 = name != null ? __ID_name : 0;
        String url = entity.url;
        int __id2 = url != null ? __ID_url : 0;
        String username = entity.username;
        int __id6 = username != null ? __ID_username : 0;
        String password = entity.password;
        int __id7 = password != null ? __ID_password : 0;

        // One record is written across three collect calls in a fixed order. The first, with
        // PUT_FLAG_FIRST, opens the record with four strings. The second adds two more strings and
        // six ints, padding unused slots with 0/null. The third, with PUT_FLAG_COMPLETE, adds the
        // rest and finishes the put.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, name,
                __id2, url,
                __id6, username,
                __id7, password);

        String passphrase = entity.passphrase;
        int __id9 = passphrase != null ? __ID_passphrase : 0;
        String streamid = entity.streamid;
        int __id13 = streamid != null ? __ID_streamid : 0;

        collect313311(cursor, 0, 0,
                __id9, passphrase,
                __id13, streamid,
                0, null,
                0, null,
                __ID_mode, entity.mode,
                __ID_auth, entity.auth,
                __ID_pbkeylen, entity.pbkeylen,
                __ID_latency, entity.latency,
                __ID_maxbw, entity.maxbw,
                __ID_srtMode, entity.srtMode,
                0, 0.0f,
                0, 0.0);

        // Passes entity.id, so 0 creates a new record and any other value overwrites that record.
        // The boolean is stored as 1 or 0.
        long __insertedId = collect004000(cursor, entity.id,
                PUT_FLAG_COMPLETE, __ID_retransmitalgo, entity.retransmitalgo,
                __ID_ristProfile, entity.ristProfile,
                __ID_active, entity.active ? 1 : 0,
                0, 0);

        // The returned id is written back so that a later put of the same object updates this
        // record.
        entity.id = __insertedId;
        return __insertedId;
    }

    static final class Factory implements CursorFactory<Connection> {
        @Override
        public Cursor<Connection> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ConnectionCursor(tx, cursor, boxStore);
        }
    }
}
