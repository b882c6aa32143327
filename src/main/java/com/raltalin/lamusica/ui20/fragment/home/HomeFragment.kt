package com.raltalin.lamusica.ui20.fragment.home

/**
 * Shared name string for the download manager.
 */
const val DOWNLOADER_MANAGER = "DownloadManager"
