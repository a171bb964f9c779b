/*
 * ObjectBox entity for one history record; sqlId 0 lets ObjectBox assign the id on put.
 */
package com.a01.healthcare.bean

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class HistoryBean(
    @Id var sqlId: Long = 0,
    var type: Int = 0,
    var duration: Int = 0,
    var intensity:Int = 0,
    var time: Long = 0
)
