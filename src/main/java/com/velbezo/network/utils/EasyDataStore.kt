/*
 * Wraps one preferences DataStore file behind blocking get and put calls, storing every value as a
 * string. initDataStore must run before any read or write, because dataStore is lateinit. Each
 * call blocks the calling thread until DataStore answers, including when it is called on the main
 * thread.
 */
package com.velbezo.network.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * 简易键值存储（DataStore Preferences），读写都是同步的。值按字符串保存。
 */
object EasyDataStore {
    private var scope: CoroutineScope? = null
    private lateinit var dataStore: DataStore<Preferences>

    /**
     * 初始化；以新的 Application 再次调用时换用它的存储文件。
     */
    fun initDataStore(context: Context) {
        // The old scope is cancelled before a new store is made over the same file name, so the
        // earlier instance stops instead of running beside the new one.
        scope?.cancel()
        val newScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope = newScope
        // The file comes from the application context, so the Context passed in is not held.
        dataStore = PreferenceDataStoreFactory.create(scope = newScope) {
            context.applicationContext.preferencesDataStoreFile("easy_data_store")
        }
    }

    /** 读取 key 的值，没有时返回 defaultValue。 */
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: String, defaultValue: T): T = runBlocking {
        (dataStore.data.first()[stringPreferencesKey(key)] ?: defaultValue) as T
    }

    /** 写入 key 的值；null 删除该 key。 */
    fun <T> putData(key: String, value: T) {
        // A value is saved as its toString(). getData then returns that String whatever T is, so a
        // non-String T fails only where the result is used.
        runBlocking {
            dataStore.edit {
                // A null value removes the key, so the next getData returns the caller's default.
                if (value == null) it.remove(stringPreferencesKey(key))
                else it[stringPreferencesKey(key)] = value.toString()
            }
        }
    }
}
