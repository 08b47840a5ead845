/*
 * Hosts the navigation host fragment and builds its graph from the MyNavPath annotation on each
 * Route class. onCreate also records the display's default mode, collects app events while the
 * activity is resumed, and checks for an update in the background. Key events pass through three
 * stages in order: a pending-key filter, then the first child fragment of the nav host that
 * implements View.OnKeyListener, then normal dispatch. Deep-link intents that reach a running
 * activity become a Route through getStartRoute and are opened. Lifecycle callbacks report pause
 * and resume to the injected ForegroundManager, and Glide's memory cache is cleared under memory
 * pressure.
 */
package com.king.flix

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.DialogFragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.get
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.king.flix.utils.Updater
import com.king.flix.utils.withMain
import core.AppConfig
import core.ForegroundManager
import core.Logger
import di.inject
import display.DisplayModes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Content
import navigation.MyNavPath
import navigation.Route
import profile.ProfileResolver
import kotlin.reflect.KClass

/**
 * The layout id passed to the constructor is inflated during super.onCreate, so R.id.nav_host and
 * its NavHostFragment can only be reached after that call.
 */
class LegacyActivity : AppCompatActivity(R.layout.activity_legacy) {
    /**
     * When non-null, dispatchKeyEvent consumes held-down repeats and the final release of this key
     * code. This class clears it only on the first event that is not such a repeat, and in
     * onPause.
     */
    var pendingKeyCode: Int? = null
    var activityJob: Job? = null
    /**
     * There is one pool per activity instance. onDestroy clears it, so any views still pooled are
     * released along with the activity.
     */
    val recycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * The fragment is looked up on every access rather than cached. The cast throws if
     * R.id.nav_host holds no NavHostFragment, so this property is usable only after super.onCreate
     * has added the fragment.
     */
    val navHostFragment: NavHostFragment get() = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

    /**
     * Worked trace with pendingKeyCode set to a code K. A DOWN of K with repeatCount 2 is consumed
     * and K stays pending. The UP of K clears the field, is still matched through the local copy,
     * and is consumed. A first DOWN of K (repeatCount 0) or any other key clears the field and
     * goes on to the fragment listener.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = pendingKeyCode
        // A matching pending key is swallowed while it repeats (held down), and pendingKeyCode is
        // kept, so further events of that same key are swallowed too until one fails the check.
        if (keyCode == event.keyCode && event.action == KeyEvent.ACTION_DOWN && event.repeatCount > 0) {
            return true
        } else {
            // The field is cleared on the first event that fails the check above, but keyCode
            // still holds the old value. The release check below therefore still sees that key once
            // for this event.
            pendingKeyCode = null
        }

        // Even after the field is cleared, this event is consumed if it still carries the pending
        // key and is its release. Otherwise it falls through to the fragment listener and then to
        // the normal dispatch.
        return if (keyCode == event.keyCode && event.action == KeyEvent.ACTION_UP) {
            true
        } else {
            // Only the first child fragment that implements View.OnKeyListener is consulted, in
            // the order the child fragment manager lists its fragments. If no fragment implements
            // it, every key goes straight to the normal activity dispatch.
            val keyListener =
                navHostFragment.childFragmentManager.fragments.firstOrNull { it is View.OnKeyListener } as? View.OnKeyListener

            // onKey receives a null View, so a listener can use only the key code and the event.
            // Returning true stops the event here, and false lets the activity's default dispatch
            // handle it.
            return if (keyListener != null && keyListener.onKey(null, event.keyCode, event)) {
                true
            } else {
                super.dispatchKeyEvent(event)
            }
        }
    }

    /**
     * The suppression covers the casts of annotation.fragment to KClass<out DialogFragment> in the
     * graph builder. Those casts hold only when a route marked dialog names a DialogFragment
     * subclass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The cast throws if the running Application is not a NexTvApplication. The instance is
        // passed to collectAppEvents further down.
        val app = application as NexTvApplication

        // This runs before super.onCreate. If defaultModeId already has a value, for example when
        // the activity is created again, the earlier value is kept and nothing is read.
        DisplayModes.apply {
            // Display.getMode exists only from API 23, so on older devices defaultModeId stays
            // null. return@apply leaves only the apply block, and onCreate carries on.
            if (Build.VERSION.SDK_INT < 23 || defaultModeId != null) return@apply
            // The first display that DisplayManagerCompat reports is used. With no displays, or no
            // mode, the ?. chain yields null and the field stays unset, so a later onCreate tries
            // again.
            defaultModeId = DisplayManagerCompat.getInstance(this@LegacyActivity).displays.firstOrNull()?.mode?.modeId
        }

        super.onCreate(savedInstanceState)

        // This local shadows the navHostFragment property. Here it is the FragmentContainerView,
        // and getFragment returns the NavHostFragment that the container holds.
        val navHostFragment = ActivityCompat.requireViewById<FragmentContainerView>(this, R.id.nav_host)
        // The controller comes from the fragment inside the container, which exists only after
        // super.onCreate has inflated the layout. For that reason the graph is set after that
        // call.
        val controller = navHostFragment.getFragment<NavHostFragment>().navController

        // Every route class carries its destination as a MyNavPath annotation
        controller.setGraph(NavGraphBuilder(controller.navigatorProvider, (Route.Start::class.annotations.first() as MyNavPath).path, null).apply {
            (Route.Start::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    // Every route block has this shape. When annotation.dialog is true, the
                    // destination uses DialogFragmentNavigator; otherwise it uses
                    // FragmentNavigator, with annotation.path as the route in both cases.
                    // Route.Start's path also names the graph's start destination, so it needs its
                    // own destination registered here.
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Home::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Channel::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // Arguments are declared identically in both branches. As a result,
                            // the destination exposes channelId as a Long whichever navigator the
                            // annotation selects.
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.Browse::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    // A route with no argument block declares no typed arguments for its
                    // destination in this builder.
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Library::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.LiveTv::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Search::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Settings::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Favorites::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Profiles::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Login::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Playlists::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.About::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        )
                    )
                    else -> destination(FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment))
                }
            }

            (Route.Message::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // title is typed as an Int rather than a String, so a value given for
                            // it must parse as a whole number.
                            argument("title") { type = NavType.IntType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("title") { type = NavType.IntType }
                        }
                    )
                }
            }

            (Route.ChannelGroup::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // Both ids are Longs. A route whose channelId or groupId is not
                            // numeric cannot be parsed into this destination's arguments.
                            argument("channelId") { type = NavType.LongType }
                            argument("groupId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("channelId") { type = NavType.LongType }
                            argument("groupId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.LivePlayer::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // This destination takes four typed values: one Bool flag and three
                            // Long ids. Each is matched to its declaration by name.
                            argument("resumeLatestChannel") { type = NavType.BoolType }
                            argument("channelId") { type = NavType.LongType }
                            argument("categoryId") { type = NavType.LongType }
                            argument("profileId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("resumeLatestChannel") { type = NavType.BoolType }
                            argument("channelId") { type = NavType.LongType }
                            argument("categoryId") { type = NavType.LongType }
                            argument("profileId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.VodDetails::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // EnumType reads the value by Content.Type constant name, so only
                            // names of that enum are accepted for type here.
                            argument("type") { type = NavType.EnumType(Content.Type::class.java) }
                            argument("vodId") { type = NavType.LongType }
                            argument("withPlayback") { type = NavType.BoolType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("type") { type = NavType.EnumType(Content.Type::class.java) }
                            argument("vodId") { type = NavType.LongType }
                            argument("withPlayback") { type = NavType.BoolType }
                        }
                    )
                }
            }

            (Route.Actor::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("actorId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("actorId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.ProfileEditor::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("type") { type = NavType.StringType }
                            // profileUUID is the only argument in the whole graph marked nullable.
                            // Every other argument declared here is non-null.
                            argument("profileUUID") {
                                type = NavType.StringType
                                nullable = true
                            }
                            // This dialog argument is a plain route value. Whether the destination
                            // is a dialog depends only on annotation.dialog.
                            argument("dialog") { type = NavType.BoolType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("type") { type = NavType.StringType }
                            argument("profileUUID") {
                                type = NavType.StringType
                                nullable = true
                            }
                            argument("dialog") { type = NavType.BoolType }
                        }
                    )
                }
            }

            (Route.ChannelOptions::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.Group::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // Here type is a String. For VodDetails, VodOptions and VodInfo it is
                            // the Content.Type enum instead, so the same name carries different
                            // types per destination.
                            argument("groupId") { type = NavType.LongType }
                            argument("type") { type = NavType.StringType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("groupId") { type = NavType.LongType }
                            argument("type") { type = NavType.StringType }
                        }
                    )
                }
            }

            (Route.ChannelInfo::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.VodOptions::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("vodId") { type = NavType.LongType }
                            // These arguments are declared in the opposite order to VodDetails.
                            // Arguments are matched by name, so declaration order has no effect.
                            argument("type") { type = NavType.EnumType(Content.Type::class.java) }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("vodId") { type = NavType.LongType }
                            argument("type") { type = NavType.EnumType(Content.Type::class.java) }
                        }
                    )
                }
            }

            (Route.Episode::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("episodeId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("episodeId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.VodInfo::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("vodId") { type = NavType.LongType }
                            argument("type") { type = NavType.EnumType(Content.Type::class.java) }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("vodId") { type = NavType.LongType }
                            argument("type") { type = NavType.EnumType(Content.Type::class.java) }
                        }
                    )
                }
            }

            (Route.Epg::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("channelId") { type = NavType.LongType }
                        }
                    )
                }
            }

            (Route.GroupOptions::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // groupId is this destination's only argument, and it is a Long like
                            // the other ids in the graph.
                            argument("groupId") { type = NavType.LongType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("groupId") { type = NavType.LongType }
                        }
                    )
                }
            }
            (Route.Captions::class.annotations.first() as MyNavPath).let { annotation ->
                when {
                    annotation.dialog -> destination(
                        DialogFragmentNavigatorDestinationBuilder(
                            provider[DialogFragmentNavigator::class],
                            annotation.path,
                            annotation.fragment as KClass<out DialogFragment>
                        ).apply {
                            // isLiveTv is the only argument of the last destination added to the
                            // graph. The graph is then built and set with no start-destination
                            // arguments.
                            argument("isLiveTv") { type = NavType.BoolType }
                        }
                    )
                    else -> destination(
                        FragmentNavigatorDestinationBuilder(provider[FragmentNavigator::class], annotation.path, annotation.fragment).apply {
                            argument("isLiveTv") { type = NavType.BoolType }
                        }
                    )
                }
            }
        }.build(), null)

        lifecycleScope.launch {
            // repeatOnLifecycle starts the block each time the activity reaches RESUMED and
            // cancels it when the activity falls below that state. App events are therefore
            // collected only while the activity is resumed, and collection restarts after every
            // resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // collectAppEvents receives both the activity and the NexTvApplication cast above.
                collectAppEvents(this@LegacyActivity, app)
            }
        }

        // The update check runs once per onCreate, so an activity created again checks again.
        lifecycleScope.launch(Dispatchers.Main) {
            val updater: Updater by inject()
            val appConfig: AppConfig by inject()

            // latestUpdate runs on the IO dispatcher. A null result ends the coroutine, and no
            // dialog is shown.
            val update = withContext(Dispatchers.IO) {
                updater.latestUpdate()
            } ?: return@launch

            // The dialog appears only for a strictly higher versionCode. For example, update 43
            // against installed 42 shows it, while 42 against 42 shows nothing.
            if (update.versionCode > appConfig.versionCode) {
                val context: Context = this@LegacyActivity
                // The message reads "Changelog:\n" followed by the changelog, such as
                // "Changelog:\nFixes" for "Fixes". When there is no changelog, it falls back to
                // the update_message string. Back presses and outside touches do not cancel the
                // dialog.
                val dialog = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_Material3)
                    .setTitle(R.string.an_update_is_available)
                    .setMessage(update.changelog?.let { "Changelog:\n" + it } ?: context.getString(R.string.update_message))
                    .setPositiveButton(R.string.ok) { _, _ -> }
                    .setNegativeButton(R.string.later) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setCancelable(false)
                    .setOnCancelListener {
                        // The cancel listener shows the update_message toast and does not start an
                        // install.
                        Toast.makeText(context, R.string.update_message, Toast.LENGTH_SHORT).show()
                    }
                    .create()

                // getButton returns the button only once the dialog has been shown, so the
                // positive click handler is replaced inside the show listener. Replacing it
                // removes the automatic dismiss, which is why dismiss is called explicitly.
                dialog.setOnShowListener {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        // install receives this activity and the update object returned by
                        // latestUpdate. "Later" only dismisses the dialog and installs nothing.
                        updater.install(this@LegacyActivity, update)
                        dialog.dismiss()
                    }
                }
                dialog.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pool is cleared after super.onDestroy, which drops every view it still holds so none
        // outlive this activity instance.
        recycledViewPool.clear()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Glide's clearMemory must run on the main thread, and lifecycle callbacks such as this
        // one run there. The event is also written to the default log.
        Glide.get(this).clearMemory()
        Logger.log(Logger.DEFAULT, "onLowMemory")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // getStartRoute suspends while reading profiles, so it runs inside lifecycleScope. The
        // coroutine is cancelled if the activity is destroyed before it finishes.
        lifecycleScope.launch {
            when (val route = getStartRoute(intent)) {
                // A null route means the intent had no data, an unknown type or a missing or
                // invalid id. Such an intent is ignored; otherwise the route is opened through
                // withMain.
                null -> {}
                else -> withMain { openRoute(this@LegacyActivity, route) }
            }
        }
    }

    override fun onPause() {
        // The pending key is dropped on pause, so a key still held when the activity leaves the
        // foreground is not swallowed after it returns.
        pendingKeyCode = null

        val manager: ForegroundManager by inject()
        // ForegroundManager is notified before super.onPause. onResume below follows the same
        // order, notifying it before super.onResume.
        manager.onPause()

        super.onPause()
    }

    override fun onResume() {
        val manager: ForegroundManager by inject()
        manager.onResume()

        super.onResume()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // clearMemory first empties Glide's memory caches completely. onTrimMemory(level) then
        // lets Glide apply its own trimming for that level, and the level is logged.
        Glide.get(this).clearMemory()
        Glide.get(this).onTrimMemory(level)
        Logger.log(Logger.DEFAULT, "TRIM MEMORY LEVEL $level")
    }

    // Route from a deep-link intent; null when the intent carries no usable data
    suspend fun getStartRoute(intent: Intent?): Route? = runCatching {
        // A null intent or an intent with no data throws here. runCatching turns this, like every
        // other failure below, into a null result.
        val data = intent?.data ?: throw Exception("null data")
        val profileResolver: ProfileResolver by inject()

        // Clearing data on the Intent object means a second call with the same Intent finds no
        // data and returns null. One deep link therefore yields at most one route.
        intent.data = null

        val profileUUID = data.getQueryParameter("profileUUID")
        // A missing profileUUID, or one that matches no profile, gives a null profile, and that
        // null is still passed to selectProfile.
        val profile = profileResolver.profiles().firstOrNull { it.uuid == profileUUID }
        // The profile is selected before the type is checked, so even a link with an invalid type
        // or id still calls selectProfile before returning null.
        withMain { selectProfile(profile) }

        // For example, type=movie&movieId=42 gives VodDetails(Movies, 42, true), and type=series
        // reads episodeId instead. A missing id fails the !! check, a non-numeric id fails toLong,
        // and any other type throws IllegalStateException; each of these ends as null.
        when (data.getQueryParameter("type")) {
            "movie" -> Route.VodDetails(Content.Type.Movies, data.getQueryParameter("movieId")!!.toLong(), true)
            "series" -> Route.VodDetails(Content.Type.Series, data.getQueryParameter("episodeId")!!.toLong(), true)
            else -> throw IllegalStateException("Invalid data")
        }
    }.getOrNull()
}
