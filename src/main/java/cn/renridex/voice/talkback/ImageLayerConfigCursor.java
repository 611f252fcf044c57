/*
 * Writes ImageLayerConfig objects into the ObjectBox store. Static fields copy each property's
 * numeric id out of ImageLayerConfig_ once, at class load. put() packs the entity's fields into
 * two collect calls: the first is flagged PUT_FLAG_FIRST, and the second is flagged
 * PUT_FLAG_COMPLETE and returns the stored id. Factory lets the store build this cursor for a
 * given transaction.
 */
package cn.renridex.voice.talkback;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class ImageLayerConfigCursor extends Cursor<ImageLayerConfig> {
  static private final ImageLayerConfig_.ImageLayerConfigIdGetter ID_GETTER = ImageLayerConfig_.__ID_GETTER;


  private final static int __ID_name = ImageLayerConfig_.name.id;
  private final static int __ID_url = ImageLayerConfig_.url.id;
  private final static int __ID_cacheUrl = ImageLayerConfig_.cacheUrl.id;
  private final static int __ID_active = ImageLayerConfig_.active.id;
  private final static int __ID_zIndex = ImageLayerConfig_.zIndex.id;
  private final static int __ID_displaySize = ImageLayerConfig_.displaySize.id;
  private final static int __ID_displayPosX = ImageLayerConfig_.displayPosX.id;
  private final static int __ID_displayPosY = ImageLayerConfig_.displayPosY.id;

  public ImageLayerConfigCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, ImageLayerConfig_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(ImageLayerConfig entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * @return The ID of the entity (same as returned by {@link Cursor#put})
   */
  @Override
  public long put(ImageLayerConfig entity) {
    String name = entity.name;
    // When the string is null, its property id is swapped for 0, the same marker the calls below
    // use for unused slots; url and cacheUrl follow the same rule.
    int __id1 = name != null ? __ID_name : 0;
    String url = entity.url;
    int __id2 = url != null ? __ID_url : 0;
    String cacheUrl = entity.cacheUrl;
    int __id4 = cacheUrl != null ? __ID_cacheUrl : 0;
    // The opening call, flagged PUT_FLAG_FIRST, carries the three strings, zIndex, active as 1 or
    // 0, and displaySize; every slot this entity does not use gets id 0 with a zero or null value.
    collect313311(cursor, 0, PUT_FLAG_FIRST, __id1, name, __id2, url, __id4, cacheUrl, 0, null, __ID_zIndex, entity.zIndex, __ID_active, entity.active ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_displaySize, entity.displaySize, 0, 0);
    // The closing call, flagged PUT_FLAG_COMPLETE, passes the current id and the two float
    // positions; the id it returns is assigned to entity.id, so the caller's object holds the id
    // the store used.
    return entity.id = collect002033(
        cursor, entity.id, PUT_FLAG_COMPLETE,
        0, 0,
        0, 0,
        __ID_displayPosX, entity.displayPosX,
        __ID_displayPosY, entity.displayPosY,
        0, 0,
        0, 0,
        0, 0,
        0, 0);
  }

  @Internal
  static final class Factory implements CursorFactory<ImageLayerConfig> {
    @Override
    public Cursor<ImageLayerConfig> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new ImageLayerConfigCursor(tx, cursor, boxStore);
    }
  }
}
