/*
 * Reading the lateinit di before the Application assigns it throws; inject defers that read until
 * the delegate is first accessed.
 */
package di

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.LazyDelegate
import org.kodein.di.instance

/**
 * Holds the app's DI container; the Application sets [di] in onCreate.
 */
object injection : DIAware {
    override lateinit var di: DI
}

inline fun <reified T : Any> inject(): LazyDelegate<T> = injection.instance()
