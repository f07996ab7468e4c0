/*
 * Stand-in for the com.pd.chocobar library, which no registry reached here serves: a small working
 * replacement with only the members the app calls. It builds a red support-library Snackbar with
 * the given text and duration on the activity's content view; the caller adds the action and shows it.
 */
package com.pd.chocobar

import android.app.Activity
import android.graphics.Color
import android.support.design.widget.Snackbar

object ChocoBar {

    const val LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE

    fun builder() = Builder()

    class Builder {
        private var activity: Activity? = null
        private var text = ""
        private var duration = Snackbar.LENGTH_SHORT

        fun setActivity(activity: Activity) = apply { this.activity = activity }

        fun setText(text: String) = apply { this.text = text }

        fun setDuration(duration: Int) = apply { this.duration = duration }

        fun red(): Snackbar {
            val snackbar = Snackbar.make(activity!!.findViewById(android.R.id.content), text, duration)
            snackbar.view.setBackgroundColor(Color.parseColor("#D32F2F"))
            snackbar.setActionTextColor(Color.WHITE)
            return snackbar
        }
    }
}
