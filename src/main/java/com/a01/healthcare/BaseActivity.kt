package com.a01.healthcare

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's screens outside the navigation host; they use its
 * supportFragmentManager.
 */
open class BaseActivity : AppCompatActivity()
