/*
 * Hilt application class that initializes EasyDataStore with the application context in onCreate,
 * before any screen reads stored data.
 */
package com.velbezo.companion

import android.app.Application
import com.velbezo.network.utils.EasyDataStore
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App: Hilt_App() {

    override fun onCreate() {
        super.onCreate()
        //  初始化DataStore
        EasyDataStore.initDataStore(this);
    }
}
