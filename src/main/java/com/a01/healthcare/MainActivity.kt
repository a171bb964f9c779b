package com.a01.healthcare

/**
 * Declares no members; its behaviour comes entirely from BaseActivity.
 */
class MainActivity : BaseActivity() {

    
}
