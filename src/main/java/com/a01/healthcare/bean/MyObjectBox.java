/*
 * Builds the binary ObjectBox model for the single HistoryBean entity and wraps it in a
 * BoxStoreBuilder, with HistoryBean_ registered as its entity info. The entity and property ids
 * declared here pair with those in HistoryBean_ and must stay in step with them.
 */
package com.a01.healthcare.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

@SuppressWarnings("ALL") public class MyObjectBox {

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // These three calls record the highest id used so far in each group; 0 means no index or
    // relation exists.
    modelBuilder.lastEntityId(1, 6895810713481313315L);
    modelBuilder.lastIndexId(0, 0L);
    modelBuilder.lastRelationId(0, 0L);

    // HistoryBean
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("HistoryBean");
    // lastPropertyId repeats the id pair of time, which is the highest of the five properties.
    entityBuilder.id(1, 6895810713481313315L).lastPropertyId(5, 6695986324300618993L);
    entityBuilder.property("sqlId", PropertyType.Long).id(1, 203898214873449530L).flags(PropertyFlags.ID);
    // The value properties are Java primitives, so they are flagged NOT_NULL; only sqlId carries
    // the ID flag.
    entityBuilder.property("type", PropertyType.Int).id(2, 159475663627693396L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.property("duration", PropertyType.Int).id(3, 6745637171989173L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.property("intensity", PropertyType.Int).id(4, 592947525952158114L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.property("time", PropertyType.Long).id(5, 6695986324300618993L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.entityDone();

    return modelBuilder.build();
  }

  public static BoxStoreBuilder builder() {
    // The caller still has to call build() on the returned builder to open the store.
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(HistoryBean_.__INSTANCE);
    return builder;
  }
}
