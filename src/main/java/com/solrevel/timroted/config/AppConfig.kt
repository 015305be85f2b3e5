package com.solrevel.timroted.config

import android.content.Context
import com.solrevel.timroted.model.data.Record

object AppConfig {

    object ConfigValues {
        /** The app's SharedPreferences file; WebViewActivity keeps the session id in it. */
        const val prefsName = "app_prefs"

        /** The local broadcast that makes WebViewActivity load its page again. */
        const val broadcastAction = "com.solrevel.timroted.RELOAD"

        /** The record stored in the preferences, one key a field, "" where none is stored. */
        fun recordFor(context: Context): Record {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return Record(
                prefs.getString("NAME", ""),
                prefs.getString("PATH", ""),
                prefs.getString("LABEL", ""),
                prefs.getString("TOKEN", ""),
                prefs.getString("EXTRA", "")
            )
        }
    }
}
