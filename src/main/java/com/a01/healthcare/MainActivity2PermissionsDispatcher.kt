/*
 * Drives the coarse-location permission flow for MainActivity2. checkBluetoothWithPermissionCheck
 * either calls checkBluetooth directly or requests the permission with code 0. The two-argument
 * result overload, forwarded from the activity's own callback, resumes checkBluetooth when the
 * permission is granted and sends a refusal to one of two toast handlers.
 */
@file:JvmName("MainActivity2PermissionsDispatcher")

package com.a01.healthcare

import android.Manifest
import android.annotation.SuppressLint

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

internal fun MainActivity2.checkBluetoothWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKBLUETOOTH)) {
        checkBluetooth()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CHECKBLUETOOTH, REQUEST_CHECKBLUETOOTH)
    }
}

private const val REQUEST_CHECKBLUETOOTH = 0

private val PERMISSION_CHECKBLUETOOTH = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)

@SuppressLint("NewApi")
internal fun MainActivity2.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKBLUETOOTH -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                checkBluetooth()
            } else {
                // If no rationale is wanted after a refusal, "don't ask again" was chosen, so
                // onLocationNAA runs; otherwise onLocationDenied runs.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKBLUETOOTH)) {
                                                onLocationNAA()
                                        } else {

                                                onLocationDenied()
                                        }
            }
        }
    }
}
