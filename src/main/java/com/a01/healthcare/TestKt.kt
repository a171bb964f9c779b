/*
 * Prints each comma-split piece of a fixed string, one per line.
 */
package com.a01.healthcare

fun main(args: Array<String>){
    "Hellp".split(",").forEach {
        println("s: $it")
    }
}
