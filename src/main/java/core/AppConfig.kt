/*
 * Reads from the package manager once, at construction; the value is kept and never refreshed
 * while the instance lives.
 */
package core

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

class AppConfig(context: Context) {
    /** The installed package's own version code. */
    val versionCode: Long = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
