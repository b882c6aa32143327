package com.raltalin.lamusica.util20.downloads

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast

import com.raltalin.lamusica.R
import com.raltalin.lamusica.util20.UserPropertiesUtil

import java.io.File

/**
 * Singleton; queued episodes and callbacks live in memory only, so they are lost if the process
 * dies before the completion broadcast arrives.
 */
object DownloadUtil {

    private const val DOWNLOADER = "DownloadUtil"
    /**
     * Set lazily on the first prepareFileForDownload; the receiver queries it, so a broadcast
     * arriving before any download was prepared would hit an uninitialized property.
     */
    private lateinit var downloadManager : DownloadManager
    //aqui guadaremos los episodios que se agregaron
    // a la cola de descarga y en el Receiver se guarda el bueno en la lista de descargas
    private val queuedEpisodes = mutableListOf<Episode>()
    /**
     * Callbacks are added once per listener on download requests and dropped when no queued
     * download remains pending.
     */
    private val downloadedEpisodesCallbacks = mutableListOf<DownloadEpisodeCallback>()

    private fun initDownloadManager(context: Context) {
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    fun prepareFileForDownload(context: Context, episode : Episode, downloadEpisodeCallback: DownloadEpisodeCallback) {
        // Reuses the first context's DownloadManager service for all later calls.
        if (!::downloadManager.isInitialized) {initDownloadManager(context)}
        if (!downloadedEpisodesCallbacks.contains(downloadEpisodeCallback)) {
            downloadedEpisodesCallbacks.add(downloadEpisodeCallback)
        }

        Log.d(DOWNLOADER,"id: ${episode.id} title: ${episode.episodeTitle}")

        // Prefixing the id keeps names unique when different episodes share a URL file name, e.g.
        // id 42 and ".../show.mp3" give "42-show.mp3".
        val fileName = "${episode.id}-${episode.fileUrl.substring(episode.fileUrl.lastIndexOf('/') + 1)}"

        // Obtén la ruta al directorio de almacenamiento de la aplicación
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val file = File(dir, fileName)

        // Verificar si el archivo ya existe en el directorio
        if (!(file.exists() && file.length()>2)) {         // Comprobar el tamaño del archivo

            val downloadUri = Uri.parse(episode.fileUrl)
            val request = DownloadManager.Request(downloadUri)
            request.setTitle(episode.episodeTitle)
            request.setDescription("Downloading ${episode.episodeTitle}")
            // Establecer el archivo de destino en el directorio privado de la app
            request.setDestinationUri(Uri.fromFile(file))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Opcional: Permitir descargas en red celular
            request.setAllowedOverMetered(true)
            // Opcional: Permitir descargas en roaming
            request.setAllowedOverRoaming(false)
            // Encolar la descarga
            downloadManager.enqueue(request)
            Log.d(DOWNLOADER, "prepareFileForDownload: $fileName")
            showToastMessage(context, "${episode.episodeTitle} ${context.getString(R.string.download_enqueued_message)}")
            // Crea el objeto Episode con los datos necesarios
            val newEpisode = Episode(
                id = episode.id,
                fileName = fileName,
                episodeTitle = episode.episodeTitle,
                episodeDate = episode.episodeDate,
                episodeDuration = episode.episodeDuration,
                imageUrl = episode.imageUrl,
                fileUrl = file.path
            )
            // Almacenar el episodio en la cola de descargas listo para ser añadido a los descargados definitivamente
            queuedEpisodes.add(newEpisode)
        } else {
            Log.d(DOWNLOADER, "prepareFileForDownload: File $fileName already exists in directory")
            showToastMessage(context,"${episode.episodeTitle} ${context.getString(R.string.download_already_downloaded)}")
        }
    }

    /**
     * Re-checks the file on disk before persisting, since a successful status alone does not
     * guarantee the file is usable here.
     */
    private fun saveEpisode(context: Context, newEpisode: Episode) {
        val downloadedFiles = UserPropertiesUtil.getDownloadedFiles(context)
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), newEpisode.fileName)
        if (file.exists() && file.length()>2) { // Comprobar el tamaño del archivo; si existe se agrega a la lista de descargas
            // Appends without checking for an existing entry with the same id.
            downloadedFiles.episodes.add(newEpisode)
            UserPropertiesUtil.saveDownloadedFiles(context,downloadedFiles)

            showToastMessage(context, "${newEpisode.episodeTitle} ${context.getString(R.string.download_complete_message)}")
            Log.d(DOWNLOADER, "Episode: ${newEpisode.episodeTitle} was saved" )
        }else{
            val errorMessage = context.getString(R.string.download_error_message)
            showToastMessage(context, errorMessage)
            Log.d(DOWNLOADER, "File not found")
        }
    }

    private fun showToastMessage(context: Context, toastMessage : String){
        val message = toastMessage
        val duration = Toast.LENGTH_LONG
        val toast = Toast.makeText(context, message, duration)
        toast.show()
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Filtrar por ID de descarga
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = downloadManager.query(query)

            if (cursor.moveToFirst()) {
                val uriIndex =  cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val columnIndex =  cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)

                if(uriIndex != -1 && columnIndex != -1){
                    val status = cursor.getInt(columnIndex)
                    if(status == DownloadManager.STATUS_SUCCESSFUL){
                        // Cuando se recibe la notificación de descarga completa
                        val fileUri = cursor.getString(uriIndex)

                        var newEpisode :Episode? =null
                        for(episode in queuedEpisodes){
                            // La URI local es "file://...", el episodio guarda la ruta del archivo
                            if(fileUri != null && episode.fileUrl == Uri.parse(fileUri).path){
                                newEpisode = episode
                                break
                            }
                        }
                        // Downloads not started by this object find no match and are ignored; the
                        // matched episode leaves queuedEpisodes.
                        newEpisode?.let {
                            saveEpisode(context,it)
                            queuedEpisodes.remove(it)
                            for(callback in downloadedEpisodesCallbacks.toList()){
                                callback.onDownloadComplete()
                            }
                            if (queuedEpisodes.isEmpty()) {
                                downloadedEpisodesCallbacks.clear()
                            }
                        }
                    }
                }else{
                    Log.e(DOWNLOADER, "Column index not found.")
                }
            } else {
                Log.e(DOWNLOADER, "Cursor is empty or failed to move to the first row.")
            }
            // Closed on every branch, including empty cursor and missing columns.
            cursor.close()
        }
    }
    // Registra un BroadcastReceiver en tu Activity o Fragment para escuchar cuando se complete la descarga.
    fun registerDownloadReceiver(context: Context) {
        // Must be registered before downloads finish, otherwise completions are missed and
        // episodes never get saved.
        context.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
    fun unregisterDownloadReceiver(context: Context) {
        // Throws IllegalArgumentException if the receiver was not registered with this context.
        context.unregisterReceiver(downloadReceiver)
    }

}
