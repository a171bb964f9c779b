/*
 * Holds a mode's picture id, label string id and command number, each defaulting to 0.
 */
package com.a01.healthcare.utils

class ModeBean(val img: Int = 0, val str: Int = 0,val cmd : Int = 0) {
}
