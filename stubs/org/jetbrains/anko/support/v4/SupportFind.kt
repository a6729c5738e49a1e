// Stand-in for Anko's support-v4 commons (org.jetbrains.anko:anko-support-v4-commons 0.10.8), which
// no registry serves: Fragment.find over the AndroidX Fragment this app uses.
@file:JvmName("AnkoSupportStandIn")
package org.jetbrains.anko.support.v4

import android.view.View
import androidx.fragment.app.Fragment

/** The view with [id] in this fragment's view; fails if the fragment has no view yet. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Fragment.find(id: Int): T = requireView().findViewById<View>(id) as T
