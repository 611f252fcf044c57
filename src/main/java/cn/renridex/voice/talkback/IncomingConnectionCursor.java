/*
 * Writes IncomingConnection objects, which carry the fields inherited from Connection plus
 * buffering, into the ObjectBox store. Property ids are copied once from IncomingConnection_ into
 * static fields. put() spreads the sixteen non-id fields over three collect calls that must run in
 * order: PUT_FLAG_FIRST, then a middle call with flag 0, then PUT_FLAG_COMPLETE, which returns the
 * stored id. Factory builds this cursor for a given transaction.
 */
package cn.renridex.voice.talkback;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class IncomingConnectionCursor extends Cursor<IncomingConnection> {
  static private final IncomingConnection_.IncomingConnectionIdGetter ID_GETTER = IncomingConnection_.__ID_GETTER;


  private final static int __ID_name = IncomingConnection_.name.id;
  private final static int __ID_url = IncomingConnection_.url.id;
  private final static int __ID_mode = IncomingConnection_.mode.id;
  private final static int __ID_active = IncomingConnection_.active.id;
  private final static int __ID_username = IncomingConnection_.username.id;
  private final static int __ID_password = IncomingConnection_.password.id;
  private final static int __ID_auth = IncomingConnection_.auth.id;
  private final static int __ID_passphrase = IncomingConnection_.passphrase.id;
  private final static int __ID_pbkeylen = IncomingConnection_.pbkeylen.id;
  private final static int __ID_latency = IncomingConnection_.latency.id;
  private final static int __ID_maxbw = IncomingConnection_.maxbw.id;
  private final static int __ID_streamid = IncomingConnection_.streamid.id;
  private final static int __ID_srtMode = IncomingConnection_.srtMode.id;
  private final static int __ID_retransmitalgo = IncomingConnection_.retransmitalgo.id;
  private final static int __ID_ristProfile = IncomingConnection_.ristProfile.id;
  private final static int __ID_buffering = IncomingConnection_.buffering.id;

  public IncomingConnectionCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, IncomingConnection_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(IncomingConnection entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * @return The ID of the entity (same as returned by {@link Cursor#put})
   */
  @Override
  public long put(IncomingConnection entity) {
    String name = entity.name;
    // When a string is null, its property id is swapped for 0, the marker the collect calls also
    // use for empty slots; username, password, passphrase and streamid follow the same rule.
    int __id1 = name != null ? __ID_name : 0;
    String url = entity.url;
    int __id2 = url != null ? __ID_url : 0;
    String username = entity.username;
    int __id6 = username != null ? __ID_username : 0;
    String password = entity.password;
    int __id7 = password != null ? __ID_password : 0;
    // The opening call, flagged PUT_FLAG_FIRST, carries only the four strings name, url, username
    // and password.
    collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, name, __id2, url, __id6, username, __id7, password);
    String passphrase = entity.passphrase;
    int __id9 = passphrase != null ? __ID_passphrase : 0;
    String streamid = entity.streamid;
    int __id13 = streamid != null ? __ID_streamid : 0;
    // The middle call, with flag 0, takes the remaining two strings plus mode, auth, pbkeylen,
    // latency, maxbw and srtMode; its two unused string slots and last two number slots get id 0.
    collect313311(cursor, 0, 0, __id9, passphrase, __id13, streamid, 0, null, 0, null, __ID_mode, entity.mode, __ID_auth, entity.auth, __ID_pbkeylen, entity.pbkeylen, __ID_latency, entity.latency, __ID_maxbw, entity.maxbw, __ID_srtMode, entity.srtMode, 0, 0, 0, 0);
    // The final call, flagged PUT_FLAG_COMPLETE, writes retransmitalgo, ristProfile, buffering and
    // active as 1 or 0. It returns the id used for the stored object, which is assigned to
    // entity.id before being returned.
    return entity.id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_retransmitalgo, entity.retransmitalgo, __ID_ristProfile, entity.ristProfile, __ID_buffering, entity.buffering, __ID_active, entity.active ? 1 : 0);
  }

  @Internal
  static final class Factory implements CursorFactory<IncomingConnection> {
    @Override
    public Cursor<IncomingConnection> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new IncomingConnectionCursor(tx, cursor, boxStore);
    }
  }
}
