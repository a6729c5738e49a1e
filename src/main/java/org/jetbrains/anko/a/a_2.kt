/*
 * Builds an Intent for a given class and copies key/value pairs into its extras, choosing the
 * putExtra overload from each value's runtime type. Null values are stored as a null Serializable.
 * Object arrays are accepted when they hold CharSequence, String or Parcelable elements. Any other
 * type raises AnkoException naming the key and the value's class.
 */
package org.jetbrains.anko.a

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import org.jetbrains.anko.AnkoException
import java.io.Serializable

object a_2 {

    /** @suppress */
    @JvmStatic fun <T> a(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        // With no pairs the loop is skipped, and the Intent is returned with no extras.
        if (params.isNotEmpty()) intent.a(params)
        return intent
    }

    private fun Intent.a(params: Array<out Pair<String, Any?>>) {
        // Pairs are applied in order, so when a key repeats, the later value replaces the earlier
        // one in the extras.
        for ((k, v) in params) {
            when (v) {
                // The cast picks one putExtra overload, since a bare null would match several and
                // not compile.
                null -> putExtra(k, null as Serializable?)
                is Int -> putExtra(k, v)
                is Long -> putExtra(k, v)
                is CharSequence -> putExtra(k, v)
                is String -> putExtra(k, v)
                is Float -> putExtra(k, v)
                is Double -> putExtra(k, v)
                is Char -> putExtra(k, v)
                is Short -> putExtra(k, v)
                is Boolean -> putExtra(k, v)
                is Serializable -> putExtra(k, v)
                is Bundle -> putExtra(k, v)
                is Parcelable -> putExtra(k, v)
                is Array<*> -> when {
                    // isArrayOf checks the array's declared element type, not the elements it
                    // holds.
                    v.isArrayOf<CharSequence>() -> putExtra(k, v as Serializable)
                    v.isArrayOf<String>() -> putExtra(k, v as Serializable)
                    v.isArrayOf<Parcelable>() -> putExtra(k, v as Serializable)
                    else -> throw AnkoException("Intent extra $k has wrong type ${v.javaClass.name}")
                }
                is IntArray -> putExtra(k, v)
                is LongArray -> putExtra(k, v)
                is FloatArray -> putExtra(k, v)
                is DoubleArray -> putExtra(k, v)
                is CharArray -> putExtra(k, v)
                is ShortArray -> putExtra(k, v)
                is BooleanArray -> putExtra(k, v)
                else -> throw AnkoException("Intent extra $k has wrong type ${v.javaClass.name}")

            }
        }
    }
}
