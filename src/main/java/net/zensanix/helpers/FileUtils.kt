/*
 * Resolves the app's database directory and copies one file over another, reporting success as a
 * Boolean.
 */
package net.zensanix.helpers

import net.zensanix.app.ZensaNixApp
import okio.buffer
import okio.sink
import okio.source
import java.io.File

object FileUtils {

    /**
     * The parent of a placeholder database path is the database directory; that file need not
     * exist.
     */
    @JvmStatic
    val databaseDir: File
        get() = ZensaNixApp.getAppBaseContext()
                .getDatabasePath("DUMMY").parentFile

    /**
     * An existing destination is deleted first, and a failed delete or any exception returns
     * false; a copy that fails midway can leave a partial destination.
     */
    @JvmStatic
    fun copyFile(
            copyFrom: File,
            destination: File): Boolean {

        try {

            if (destination.exists()) {

                if (!destination.delete()) {
                    return false
                }
            }

            destination.sink().buffer().use { sink ->

                copyFrom.source().use { source -> sink.writeAll(source) }
            }

            return true

        } catch (e: Exception) {

            "Failed to copy catalog from $copyFrom to $destination"
            return false
        }

    }
}
