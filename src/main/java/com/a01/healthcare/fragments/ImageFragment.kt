package com.a01.healthcare.fragments

/**
 * Keys for values stored in this fragment's arguments Bundle.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
