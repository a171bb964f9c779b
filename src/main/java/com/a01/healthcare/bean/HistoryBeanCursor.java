/*
 * ObjectBox cursor that writes HistoryBean objects to the store. put passes the id and the four
 * value fields, keyed by the property ids read from HistoryBean_, to one native collect call, then
 * writes the returned id back into the entity. The nested factory is the one HistoryBean_ hands to
 * the store so it can create a cursor bound to a transaction.
 */
package com.a01.healthcare.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class HistoryBeanCursor extends Cursor<HistoryBean> {
    private static final HistoryBean_.HistoryBeanIdGetter ID_GETTER = HistoryBean_.__ID_GETTER;

    private final static int __ID_type = HistoryBean_.type.id;
    private final static int __ID_duration = HistoryBean_.duration.id;
    private final static int __ID_intensity = HistoryBean_.intensity.id;
    private final static int __ID_time = HistoryBean_.time.id;

    public HistoryBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HistoryBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HistoryBean entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(HistoryBean entity) {
        // An sqlId of 0 makes the store assign a new id; a nonzero id overwrites the row with that
        // id.
        long __id = collect004000(cursor, entity.getSqlId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __ID_time, entity.getTime(),
                __ID_type, entity.getType(),
                __ID_duration, entity.getDuration(),
                __ID_intensity, entity.getIntensity());
        // Storing the returned id on the object makes a later put of the same object update its
        // row instead of inserting a copy.
        entity.setSqlId(__id);
        return __id;
    }

    @Internal
    static final class Factory implements CursorFactory<HistoryBean> {
        @Override
        public Cursor<HistoryBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new HistoryBeanCursor(tx, cursor, boxStore);
        }
    }
}
