/*
 * The photo and video upload queue: a folder in the app's own files whose files wait to be sent
 * to the cloud, oldest first.
 */
package app.lorsaza.calendar.core

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CalendarMediaQueue(private val folder: File, private val upload: suspend (File) -> Unit) {
    private var waiting: List<File> = emptyList()

    val pending: Boolean get() = waiting.isNotEmpty()

    /** Reads what waits in the folder. */
    suspend fun open() {
        waiting = withContext(Dispatchers.IO) {
            folder.listFiles().orEmpty().filter(File::isFile).sortedWith(compareBy(File::lastModified, File::getName))
        }
    }

    /** Uploads what waits, dropping each file once the cloud has accepted it; a failure stops it. */
    suspend fun tick() {
        while (waiting.isNotEmpty()) {
            val file = waiting.first()
            upload(file)
            withContext(Dispatchers.IO) { file.delete() }
            waiting = waiting.drop(1)
        }
    }
}
