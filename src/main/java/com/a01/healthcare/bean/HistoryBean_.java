/*
 * Static metadata that describes the HistoryBean entity to ObjectBox: its name, its entity id, its
 * five stored properties with their model ids and Java types, which property is the id, how to
 * read that id, and the factory for HistoryBeanCursor. The store reads these through the
 * EntityInfo getters, each of which returns one of the static fields. HistoryBeanCursor reads the
 * property ids directly, and queries can use the Property fields. __INSTANCE is declared before
 * the Property fields because each property takes it as its owner, and static fields are
 * initialised in declaration order.
 */
package com.a01.healthcare.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "HistoryBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class HistoryBean_ implements EntityInfo<HistoryBean> {

    public HistoryBean_() {
    }

    public final static Class<HistoryBean> __ENTITY_CLASS = HistoryBean.class;
    public final static String __DB_NAME = "HistoryBean";
    public final static int __ENTITY_ID = 1;
    public final static String __ENTITY_NAME = "HistoryBean";
    public final static CursorFactory<HistoryBean> __CURSOR_FACTORY = new HistoryBeanCursor.Factory();
    @Internal
    final static HistoryBeanIdGetter __ID_GETTER = new HistoryBeanIdGetter();
    /**
     * Must stay above the Property fields, or they would receive a null owner.
     */
    public final static HistoryBean_ __INSTANCE = new HistoryBean_();

    /**
     * Arguments are ordinal, model property id, Java type and field name; sqlId also passes true
     * to mark it as the id, plus its DB name. The ids 1 to 5 must match those declared in
     * MyObjectBox.
     */
    public final static Property<HistoryBean> sqlId = new Property<>(__INSTANCE, 0, 1, long.class, "sqlId", true, "sqlId");
    public final static Property<HistoryBean> type = new Property<>(__INSTANCE, 1, 2, int.class, "type");
    public final static Property<HistoryBean> duration = new Property<>(__INSTANCE, 2, 3, int.class, "duration");
    public final static Property<HistoryBean> intensity = new Property<>(__INSTANCE, 3, 4, int.class, "intensity");
    public final static Property<HistoryBean> time = new Property<>(__INSTANCE, 4, 5, long.class, "time");

    /**
     * Array order follows the ordinals 0 to 4 given to each property.
     */
    public final static Property<HistoryBean>[] __ALL_PROPERTIES = new Property[]{
            sqlId,
            type,
            duration,
            intensity,
            time
    };
    public final static Property<HistoryBean> __ID_PROPERTY = sqlId;

    @Override
    public Class<HistoryBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<HistoryBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<HistoryBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<HistoryBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<HistoryBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Internal
    static final class HistoryBeanIdGetter implements IdGetter<HistoryBean> {
        @Override
        public long getId(HistoryBean object) {
            return object.getSqlId();
        }
    }

}
