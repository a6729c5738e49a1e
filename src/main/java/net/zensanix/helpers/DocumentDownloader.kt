package net.zensanix.helpers

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.net.URL
import net.zensanix.dao.impls.DocumentDatabase
import net.zensanix.data.Logger2
import net.zensanix.events.DocumentDownloadsCompletedEvent
import net.zensanix.events.DocumentModifiedEvent
import net.zensanix.helpers.callbacks.LoadCallback
import net.zensanix.model.DocumentInfo
import net.zensanix.repo.SimpleListener
import org.json.JSONArray

/**
 * Keeps the documents the order server lists. The list ({base}/documents/, a JSON array of
 * {folder, name, title, identifier, mimetype, fileSize, dateCreated}) fills the Documents
 * database; each file ({base}/documents/{identifier}) is kept as files/documents/{identifier}.dat
 * and opened through the app's FileProvider.
 */
class DocumentDownloader private constructor() {

	enum class DocumentState { NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED }

	/** Documents still to download; ProcessingCallback takes them one after another. */
	@JvmField
	var queue: MutableList<DocumentInfo> = ArrayList()

	/** When false, documents already on the device are skipped. */
	@JvmField
	var overwrite = false

	/** True while a document file is being downloaded. */
	@JvmField
	var busy = false

	/** Set from the progress dialog; the queue stops before the next document. */
	var cancelRequested = false

	private val downloading = HashSet<String>()

	/**
	 * A download of the documents list, for a task queue. When it has been stored (or has
	 * failed), onDone runs.
	 */
	fun createDownload(context: Context, onDone: Runnable): Resource {
		val file = File.createTempFile("documents", "list", context.cacheDir)
		val url = URL(DownloadRequests.getSettings().getBaseUrl() + "/documents/")
		val downloader = DownloadRequests.createDownload(url, file, "Documents List", object : LoadCallback() {
			override fun onLoaded(list: FileDownloader) {
				try {
					storeDocumentList(context, JSONArray(list.readAsString()))
				} finally {
					list.deleteFile()
					onDone.run()
				}
			}

			override fun onError(e: Exception) {
				onDone.run()
			}
		})
		downloader.listeners.add(FileValidators.nonEmptyValidator)
		downloader.listeners.add(FileValidators.jsonStreamValidator)
		return downloader
	}

	private fun storeDocumentList(context: Context, documents: JSONArray) {
		DocumentDatabase.reset()
		val database = DocumentDatabase.getInstance()
		val identifiers = ArrayList<String>()
		for (i in 0 until documents.length()) {
			val json = documents.getJSONObject(i)
			val identifier = json.getString("identifier")
			identifiers.add(identifier)
			database.insertDocument(json.getString("folder"), json.getString("name"), identifier,
					json.optString("title", json.getString("name")), json.getString("mimetype"),
					json.optString("fileSize", "0"), json.optLong("dateCreated", 0L))
		}
		// Files of documents the server no longer lists are removed.
		CacheCleaner(documentsDir(context)).clean(identifiers)
		MainThreadBus.post(DownloadStatusEvent(null))
	}

	fun getDocumentState(context: Context, document: DocumentInfo): DocumentState {
		synchronized(downloading) {
			if (downloading.contains(document.identifier)) {
				return DocumentState.DOWNLOADING
			}
		}
		return if (localFile(context, document).exists()) DocumentState.DOWNLOADED else DocumentState.NOT_DOWNLOADED
	}

	fun getContentUri(context: Context, document: DocumentInfo): Uri =
			FileProvider.getUriForFile(context, "net.zensanix.fileprovider", localFile(context, document))

	/**
	 * Downloads one document, then tells listener (if any). Also stops a queued run when a cancel
	 * was requested.
	 */
	fun downloadDocument(context: Context, document: DocumentInfo, listener: SimpleListener?) {
		queue.remove(document)
		if (cancelRequested) {
			cancelRequested = false
			queue = ArrayList()
			MainThreadBus.post(DocumentDownloadsCompletedEvent())
			return
		}
		val file = localFile(context, document)
		if (!overwrite && file.exists()) {
			listener?.onEvent()
			return
		}
		busy = true
		synchronized(downloading) { downloading.add(document.identifier) }
		MainThreadBus.post(DownloadStatusEvent(document))
		val url = URL(DownloadRequests.getSettings().getBaseUrl() + "/documents/" + document.identifier)
		val downloader = DownloadRequests.createDownload(url, file, document.title, object : LoadCallback() {
			override fun onLoaded(fd: FileDownloader) {
				finished(document, listener)
				MainThreadBus.post(DocumentModifiedEvent())
			}

			override fun onError(e: Exception) {
				Logger2.getInstance().logThrowable(e)
				finished(document, listener)
			}
		})
		downloader.listeners.add(FileValidators.nonEmptyValidator)
		downloader.load()
	}

	private fun finished(document: DocumentInfo, listener: SimpleListener?) {
		synchronized(downloading) { downloading.remove(document.identifier) }
		busy = false
		if (queue.isEmpty()) cancelRequested = false // nothing left to stop: a late cancel must not stop the next download
		MainThreadBus.post(DownloadStatusEvent(document))
		listener?.onEvent()
	}

	/** Deletes files in the documents folder whose identifier is not in the kept list. */
	class CacheCleaner(private val directory: File) {
		fun clean(keepIdentifiers: List<String>) {
			directory.listFiles(UnlistedFileFilter(this, keepIdentifiers))?.forEach { it.delete() }
		}
	}

	/** A document started or finished downloading (null: the list changed). */
	class DownloadStatusEvent(@JvmField val document: DocumentInfo?)

	/** The user asked to open a downloaded document. */
	class OpenDocumentEvent(@JvmField val document: DocumentInfo)

	/** The user asked to delete a downloaded document. */
	class DeleteDocumentEvent(@JvmField val document: DocumentInfo)

	companion object {
		private val instance = DocumentDownloader()

		@JvmStatic
		fun getInstance(): DocumentDownloader = instance

		@JvmStatic
		fun deleteDocument(context: Context, document: DocumentInfo) {
			localFile(context, document).delete()
			MainThreadBus.post(DocumentModifiedEvent())
		}

		private fun documentsDir(context: Context): File = File(context.filesDir, "documents")

		private fun localFile(context: Context, document: DocumentInfo): File =
				File(documentsDir(context), document.identifier + ".dat")
	}
}
