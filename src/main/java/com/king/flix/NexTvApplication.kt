/*
 * Sets up the app's dependency graph and its long-lived coroutine scope. It also provides a
 * message channel that the catalog reports through. onCreate must run before anything reads
 * injection.di, and every binding except the Context is a singleton built on first request.
 * Messages go out through report and reach whoever collects events, such as the app-events helper.
 * WorkManager is configured on demand through the default builder.
 */
package com.king.flix

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import auth.AuthResolver
import catalog.Catalog
import com.king.flix.utils.Updater
import com.king.flix.utils.work.CloudClient
import core.AppConfig
import core.ForegroundManager
import di.injection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import preferences.AppPreferences
import preferences.DisplaySettings
import profile.ProfileResolver
import repository.SearchRepository

class NexTvApplication : Application(), Configuration.Provider {
    /**
     * The SupervisorJob keeps one failing child, such as a catalog read, from cancelling the scope
     * or its siblings.
     */
    val scope = CoroutineScope(SupervisorJob())
    /**
     * With no collector, emitted messages are dropped. While collectors lag, up to 16 messages are
     * buffered before tryEmit fails and drops the message.
     */
    private val eventFlow = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** Short messages for the user about what the app's jobs did. */
    val events: SharedFlow<String> get() = eventFlow

    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    fun report(message: String) {
        // Never suspends, so it can be called from any thread or callback. A message that doesn't
        // fit the buffer is lost.
        eventFlow.tryEmit(message)
    }

    override fun onCreate() {
        super.onCreate()
        // One base URL serves the updater, the sign-in service and the cloud client.
        val baseUrl = getString(R.string.base_url)
        injection.di = DI {
            bind<Context>() with instance(this@NexTvApplication)
            bind<AppPreferences>() with singleton { AppPreferences(instance()) }
            bind<DisplaySettings>() with singleton { DisplaySettings(instance()) }
            bind<ProfileResolver>() with singleton { ProfileResolver(instance()) }
            // The catalog starts reading in the app scope as soon as it is first requested, and
            // its failures come back through report.
            bind<Catalog>() with singleton { Catalog(instance(), this@NexTvApplication.scope, ::report) }
            bind<SearchRepository>() with singleton { SearchRepository(instance()) }
            bind<AppConfig>() with singleton { AppConfig(instance()) }
            bind<ForegroundManager>() with singleton { ForegroundManager(instance()) }
            bind<Updater>() with singleton { Updater(baseUrl) }
            bind<AuthResolver>() with singleton { AuthResolver(baseUrl, instance()) }
            bind<CloudClient>() with singleton { CloudClient(baseUrl, instance(), instance()) }
        }
    }
}
