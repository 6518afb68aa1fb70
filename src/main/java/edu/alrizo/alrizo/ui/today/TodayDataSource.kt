/*
 * Pages the "today" list from the content repository for the Paging library, using Date keys. Each
 * load fetches pageSize items starting at the key date, runs them through the formatter and then
 * the processor callback, and uses the response's loadKey as the next key. A failure on the
 * initial key becomes a one-cell error page, while failures on later keys become LoadResult.Error.
 */
package edu.alrizo.alrizo.ui.today

import androidx.paging.PagingSource
import androidx.paging.PagingState
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.PackagesResponse
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException

class TodayDataSource(private val identity: Identity?,
                      private val adapterItemsProcessor: (List<Any>) -> Unit,
                      private val adapterItemsFormatter: (List<Any>) -> List<Any>,
                      private val errorOrEmptyCellProvider: (TodayException?) -> CellErrorOrEmpty,
                      private val pageSize: Int,
                      private val initialKey: Date) : PagingSource<Date, Any>() {

    /**
     * Every refresh restarts from initialKey and ignores the current scroll position.
     */
    override fun getRefreshKey(state: PagingState<Date, Any>): Date = initialKey

    override suspend fun load(params: LoadParams<Date>): LoadResult<Date, Any> {
        // A null key means the first load, and the catch block compares against initialKey to tell
        // that page apart.
        val key = params.key ?: initialKey
        return try {
            val response = RepositoryProvider.contentRepository.todayList(identity?.deviceId, key, pageSize)
            // If loadKey is null, nextKey is null too, so paging stops after this page.
            val loadKey = (response as? ResponseData.Success)?.value?.loadKey
            val extractions = adapterItemsFormatter(extractPackages(response))
            adapterItemsProcessor(extractions)
            LoadResult.Page(
                    data = extractions,
                    prevKey = null,
                    nextKey = loadKey)
        } catch (exception: CancellationException) {
            // Cancellation is rethrown before the generic catch so that a cancelled load never
            // becomes an error cell.
            throw exception
        } catch (exception: Exception) {
            // A failing first page shows an error cell; later pages report the error
            if (key == initialKey) {
                // Exceptions other than TodayException reach the provider as null.
                val error = errorOrEmptyCellProvider((exception as? TodayException))
                val data = listOf(error)
                adapterItemsProcessor(data)
                LoadResult.Page(
                        data = data,
                        prevKey = null,
                        nextKey = null)
            } else LoadResult.Error(exception)
        }
    }

    private fun extractPackages(data: ResponseData<PackagesResponse>): List<Any> {
        val extractions = ArrayList<Any>()
        return when (data) {
            is ResponseData.Success -> {
                // Null packages produce an empty page instead of an error.
                data.value.packages?.let { extractions.addAll(it) }
                extractions.toList()
            }
            is ResponseData.Failure -> throw TodayException(TodayException.Type.SERVICE)
        }
    }

    class TodayException(val type: Type) : Exception() {
        enum class Type { SERVICE }
    }
}
