package com.ralvavia.util

import android.app.ProgressDialog
import android.content.Context

object CommonUtil {

    /**
     * Shows a non-cancelable "Please wait..." dialog and returns it, so the caller can cancel it
     * when the reply arrives.
     */
    fun showLoadingDialog(context: Context?): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }
}
