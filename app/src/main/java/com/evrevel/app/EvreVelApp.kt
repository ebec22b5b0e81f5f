/*
 * Keeps a static reference to the running Application, assigned in onCreate.
 */
package com.evrevel.app

import android.app.Application

class EvreVelApp : Application() {
    companion object {
        lateinit var instance: EvreVelApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
