package com.raltalin.lamusica.ui20.dialog.charts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.raltalin.lamusica.model20.Chart
import com.raltalin.lamusica.network20.v2.repository.ChartsApiRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TopsViewModel : ViewModel() {

    private val chartsApiRepository = ChartsApiRepository()

    val chart = MutableLiveData<Chart>()

    /**
     * A null response, or one without charts, leaves chart unchanged. Otherwise only the first
     * chart of the response is published.
     */
    fun getLatest() {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            val latest = chartsApiRepository.getLatest()

            latest?.items?.firstOrNull()?.let {
                chart.value = it
            }
        }

    }
}
