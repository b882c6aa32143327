/*
 * Feeds pages of videos from a repository into the paging library. Each load runs as a coroutine
 * in a scope tied to a private Job. With no category id, it requests show episodes by page number
 * and requested size. With a category id, it fetches that category's videos in one request. Page
 * keys come from the response's pagination.
 */
package com.raltalin.lamusica.ui20.fragment.videos.paging_implementation

import android.util.Log
import androidx.paging.PageKeyedDataSource
import com.raltalin.lamusica.model20.VideoContent
import com.raltalin.lamusica.network20.v2.repository.VideoApiRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class VideosDataSource(private val videosApi : VideoApiRepository,
                       coroutineContext: CoroutineContext, private var categoryId: String?)
                        : PageKeyedDataSource<Int, VideoContent>() {
    /**
     * Adding this Job to the scope lets invalidate cancel every load that is still running.
     */
    private val job = Job()
    private val scope = CoroutineScope(coroutineContext + job)

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, VideoContent>) {
        scope.launch {
            try {
                val apiResponse = if (categoryId.isNullOrEmpty()) {
                    // The first page is requested with no page key.
                    videosApi.getShowEpisodes(params.requestedLoadSize)
                } else {
                    videosApi.getVideosByCategory(categoryId!!)
                }

                // Missing pagination counts as page 1 of 1, so the next key becomes null and
                // paging stops.
                val currentPage = apiResponse?.pagination?.currentPage ?: 1
                val total = apiResponse?.pagination?.totalPages ?: 1
                val items = apiResponse?.items ?: emptyList()
                // Previous key is never null and at least 1, but loadBefore ignores it. The next
                // key is null on the last page or in category mode, which ends paging.
                callback.onResult(
                    items,
                    if (currentPage > 1) {currentPage - 1} else 1,
                    if (currentPage >= total || !categoryId.isNullOrEmpty()) {null} else {currentPage + 1}
                )
            } catch (e: Exception) {
                Log.e("VideosDataSource", "Failed to fetch data!", e)
            }
        }
    }

    /**
     * The paging library calls this with the next key from the previous result. For example, page
     * 3 of 5 yields next key 4, and page 5 of 5 yields null.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, VideoContent>) {
        scope.launch {
            try {
                val apiResponse =  if (categoryId.isNullOrEmpty()){
                    // The key from the previous result selects which page to fetch.
                    videosApi.getShowEpisodes(params.requestedLoadSize, params.key)
                }else{
                    videosApi.getVideosByCategory(categoryId!!)
                }

                val currentPage = apiResponse?.pagination?.currentPage ?: 1
                val total = apiResponse?.pagination?.totalPages ?: 1
                val items = apiResponse?.items ?: emptyList()
                callback.onResult(
                    items, if (currentPage >= total) null
                    else currentPage + 1
                )
            } catch (e: Exception) {
                Log.e("VideosDataSource", "Failed to fetch data!", e)
            }
        }
    }

    /**
     * Cancelling after super.invalidate stops pending requests, so a source that has been replaced
     * no longer fetches data.
     */
    override fun invalidate() {
        super.invalidate()
        job.cancel()
    }

    // Only forward paging is supported.
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, VideoContent>) {

    }
}
