/*
 * Declares five callbacks for an implementer to supply; it holds no state.
 */
package com.a01.healthcare.fragments

interface OptsListener {
    fun toNextPage(type: Int)
    fun back(index: Int)
    fun selectArea(areaIndex: Int)
    fun toHelpCenter(type: Int)
    fun disConnect(mac:String)
}
