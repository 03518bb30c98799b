package com.garrora.teachassist.core.utils

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionManager {
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasPermissions(context: Context, permissions: Collection<String>): Boolean =
        permissions.all { hasPermission(context, it) }

    /** Must be called while the activity is being created (registerForActivityResult). */
    fun with(activity: ComponentActivity): Builder = Builder(activity)

    class Builder(private val activity: ComponentActivity) {
        private val permissions = mutableListOf<String>()
        private var callback: ((allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit)? = null
        private var settingsDialog: ((dialog: DialogInterface?, which: Int) -> Unit)? = null

        private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            // An interrupted request answers an empty map: everything counts as denied, none permanently.
            val granted = permissions.filter { result[it] == true }
            val denied = permissions.filter { it !in granted }
            callback?.invoke(denied.isEmpty(), granted, denied)
            // Denied without a rationale to show means "don't ask again": only the settings can grant it.
            if (denied.any { result[it] == false && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
                settingsDialog?.invoke(null, DialogInterface.BUTTON_POSITIVE)
            }
        }

        fun addPermission(permission: String): Builder = apply { permissions.add(permission) }

        fun setCallback(callback: (allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit): Builder =
            apply { this.callback = callback }

        /** The listener runs when a permission was denied permanently. */
        fun setSettingsDialog(listener: (dialog: DialogInterface?, which: Int) -> Unit): Builder =
            apply { settingsDialog = listener }

        fun request() {
            launcher.launch(permissions.toTypedArray())
        }
    }
}
