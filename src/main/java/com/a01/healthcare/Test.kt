/*
 * Declares an empty class with no members.
 */
package com.a01.healthcare

class Test
