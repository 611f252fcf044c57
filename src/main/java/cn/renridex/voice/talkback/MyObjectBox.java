/*
 * Builds the ObjectBox model for the three stored entity types and returns a store builder that
 * knows them. builder() serializes the model from getModel(), then registers the Connection_,
 * ImageLayerConfig_ and IncomingConnection_ infos. getModel sets the last entity, index and
 * relation ids, then calls one buildEntity method per type, each listing every property with its
 * name, type code, id and uid before entityDone(). The entity and property ids here have to match
 * the constants in the matching underscore classes.
 */
package cn.renridex.voice.talkback;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

@SuppressWarnings("ALL")
public class MyObjectBox {

    /**
     * Callers receive the builder before any store exists; each entity(...) call supplies the
     * names, properties and cursor factory for one entity of the model.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Connection_.__INSTANCE);
        builder.entity(ImageLayerConfig_.__INSTANCE);
        builder.entity(IncomingConnection_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id and uid repeat those of IncomingConnection, which has the highest
        // entity id, 3.
        modelBuilder.lastEntityId(3, 1589411022552967794L);
        // Both are zero because no entity in this model declares an index or a relation.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityConnection(modelBuilder);
        buildEntityImageLayerConfig(modelBuilder);
        buildEntityIncomingConnection(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityConnection(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Connection");
        // This is entity 1. lastPropertyId repeats the id and uid of ristProfile, the highest
        // property here, so adding a property means raising it in step.
        entityBuilder.id(1, 7440961387956449685L).lastPropertyId(16, 7159126538745868273L);
        entityBuilder.flags(1);
        
        // Only the id property gets flags(1). The second argument of property() follows the
        // field's Java type in all three entities: long fields get 6, String 9, int 5, boolean 1
        // and float 7.
        entityBuilder.property("id", 6).id(1, 4532030859372753421L).flags(1);
        entityBuilder.property("name", 9).id(2, 5497693712645167658L);
        entityBuilder.property("url", 9).id(3, 5216403759186937410L);
        entityBuilder.property("mode", 5).id(4, 9188223520163427946L);
        entityBuilder.property("active", 1).id(5, 829988819861994619L);
        entityBuilder.property("username", 9).id(6, 5797604399639831119L);
        entityBuilder.property("password", 9).id(7, 6249721462483261810L);
        entityBuilder.property("auth", 5).id(8, 415807488140068814L);
        entityBuilder.property("passphrase", 9).id(9, 5394003619983000111L);
        entityBuilder.property("pbkeylen", 5).id(10, 2854428867593125143L);
        entityBuilder.property("latency", 5).id(11, 2018042354053037019L);
        entityBuilder.property("maxbw", 5).id(12, 724066613749893464L);
        entityBuilder.property("streamid", 9).id(13, 6905615909756288792L);
        entityBuilder.property("srtMode", 5).id(14, 5631600974954763946L);
        entityBuilder.property("retransmitalgo", 5).id(15, 8578791558267874394L);
        entityBuilder.property("ristProfile", 5).id(16, 7159126538745868273L);
        entityBuilder.entityDone();
    }

    private static void buildEntityImageLayerConfig(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ImageLayerConfig");
        // Entity 2 matches ImageLayerConfig_.__ENTITY_ID, and lastPropertyId points at
        // displayPosY, property 9.
        entityBuilder.id(2, 480410130077734873L).lastPropertyId(9, 6684100858511090933L);
        entityBuilder.flags(1);
        
        entityBuilder.property("id", 6).id(1, 8385395361371856823L).flags(1);
        entityBuilder.property("name", 9).id(2, 4671390085095654093L);
        entityBuilder.property("url", 9).id(3, 5302719393546628783L);
        entityBuilder.property("cacheUrl", 9).id(4, 4691659935659034620L);
        entityBuilder.property("active", 1).id(5, 3085065400564887968L);
        entityBuilder.property("zIndex", 5).id(6, 9018454636109636396L);
        entityBuilder.property("displaySize", 7).id(7, 3887605390257750193L);
        entityBuilder.property("displayPosX", 7).id(8, 432937918143737012L);
        entityBuilder.property("displayPosY", 7).id(9, 6684100858511090933L);
        entityBuilder.entityDone();
    }
    private static void buildEntityIncomingConnection(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("IncomingConnection");
        // Entity 3 matches IncomingConnection_.__ENTITY_ID. Its list repeats Connection's sixteen
        // property names with their own uids and adds buffering as property 17.
        entityBuilder.id(3, 1589411022552967794L).lastPropertyId(17, 8132230440896699956L);
        entityBuilder.flags(1);
        
        entityBuilder.property("id", 6).id(1, 5206779022160216013L).flags(1);
        entityBuilder.property("name", 9).id(2, 3033973684068533224L);
        entityBuilder.property("url", 9).id(3, 6442270800048491165L);
        entityBuilder.property("mode", 5).id(4, 4363241541009545493L);
        entityBuilder.property("active", 1).id(5, 7783750322409069389L);
        entityBuilder.property("username", 9).id(6, 435757235454841094L);
        entityBuilder.property("password", 9).id(7, 437629053538761261L);
        entityBuilder.property("auth", 5).id(8, 7767910436902463571L);
        entityBuilder.property("passphrase", 9).id(9, 9047476555173060643L);
        entityBuilder.property("pbkeylen", 5).id(10, 6631536853950774640L);
        entityBuilder.property("latency", 5).id(11, 4184752045687231371L);
        entityBuilder.property("maxbw", 5).id(12, 1484696134190993318L);
        entityBuilder.property("streamid", 9).id(13, 1324572249836162172L);
        entityBuilder.property("srtMode", 5).id(14, 7213394467652579247L);
        entityBuilder.property("retransmitalgo", 5).id(15, 4117419708544390742L);
        entityBuilder.property("ristProfile", 5).id(16, 6303530601155939197L);
        entityBuilder.property("buffering", 5).id(17, 8132230440896699956L);
        entityBuilder.entityDone();
    }
    
}
