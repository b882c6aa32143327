/*
 * Creates a fresh VideosDataSource each time the paging library asks for one. It passes along the
 * repository, the coroutine context and the current category id.
 */
package com.raltalin.lamusica.ui20.fragment.videos.paging_implementation

import androidx.paging.DataSource
import com.raltalin.lamusica.model20.VideoContent
import com.raltalin.lamusica.network20.v2.repository.VideoApiRepository
import kotlin.coroutines.CoroutineContext

class VideosDataSourceFactory (private val repository: VideoApiRepository,
                               private val coroutineContext: CoroutineContext, private var categoryId: String?)
                                : DataSource.Factory<Int, VideoContent>() {
    /**
     * Holds the most recently created source. It throws if read before create has run.
     */
    lateinit var dataSource: VideosDataSource

    /**
     * This only affects sources created later, so the current source must be invalidated to use
     * the new id.
     */
    fun setCategoryId(newCategoryId: String?){
        this.categoryId = newCategoryId
    }

    override fun create(): DataSource<Int, VideoContent> {
        dataSource = VideosDataSource(repository, coroutineContext, categoryId)
        return dataSource
    }
}
