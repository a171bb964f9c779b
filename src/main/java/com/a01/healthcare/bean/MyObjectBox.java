package com.a01.healthcare.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

@SuppressWarnings("ALL") public class MyObjectBox {

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // Names the highest entity id and uid in use. Here that is the only entity, matching the id
    // below.
    modelBuilder.lastEntityId(1, 6895810713481313315L);
    // There are no indexes or relations, so both are zero.
    modelBuilder.lastIndexId(0, 0L);
    modelBuilder.lastRelationId(0, 0L);

    // HistoryBean; property types: 6 = long, 5 = int
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("HistoryBean");
    // lastPropertyId repeats the id and uid of time, the highest property.
    entityBuilder.id(1, 6895810713481313315L).lastPropertyId(5, 6695986324300618993L);
    entityBuilder.property("sqlId", 6).id(1, 203898214873449530L).flags(1);
    entityBuilder.property("type", 5).id(2, 159475663627693396L).flags(4);
    entityBuilder.property("duration", 5).id(3, 6745637171989173L).flags(4);
    entityBuilder.property("intensity", 5).id(4, 592947525952158114L).flags(4);
    entityBuilder.property("time", 6).id(5, 6695986324300618993L).flags(4);
    entityBuilder.entityDone();

    return modelBuilder.build();
  }

  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(HistoryBean_.__INSTANCE);
    return builder;
  }
}
