/*
 * Loads radiology exams page by page from the documents repository, keyed by a string load key.
 * Each load passes the raw items to adapterItemsProcessor and then returns the formatted items as
 * a page. A next key exists only while the response says more results remain. Empty or failed
 * responses become a typed RadiologyException, and on the first key that exception becomes a
 * single error-or-empty cell instead of a paging error. Refresh always restarts from initialKey.
 */
package edu.alrizo.alrizo.ui.patient.radiology

import androidx.paging.PagingSource
import androidx.paging.PagingState
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.RadiologyExamsResponse
import edu.alrizo.alrizo.extension.isMinorProxyErrorMessage
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

class RadiologyDataSource(private val identity: Identity?,
                          private val patient: Patient?,
                          private val adapterItemsProcessor: ((items: List<Any>) -> Unit),
                          private val adapterItemsFormatter: (items: List<Any>) -> List<Any>,
                          private val errorOrEmptyCellProvider: (RadiologyException?) -> CellErrorOrEmpty,
                          private val initialKey: String?) : PagingSource<String, Any>() {

    /**
     * The type chooses the cell that errorOrEmptyCellProvider builds. EMPTY means a successful
     * response with no exams, MINOR_PROXY means a failure message that isMinorProxyErrorMessage
     * recognizes, and SERVICE covers any other failure.
     */
    class RadiologyException(val type: Type) : Exception() {
        enum class Type {
            MINOR_PROXY, SERVICE, EMPTY
        }
    }

    override fun getRefreshKey(state: PagingState<String, Any>): String? = initialKey

    @Suppress("kotlin:S2737")
    override suspend fun load(params: LoadParams<String>): LoadResult<String, Any> {

        // A null key falls back to initialKey, and the catch block compares against that same
        // value to choose between an error cell and LoadResult.Error.
        val key = params.key ?: initialKey
        return try {
            val response =
                    RepositoryProvider.documentsRepository.radiologyResults(identity?.accessToken,
                            identity?.deviceId,
                            identity?.sessionId,
                            patient?.id,
                            key)
            // For example, a success with hasMore true and loadKey "k2" gives nextKey "k2", while
            // hasMore false or a failure ends paging with null.
            val nextKey = if (response is ResponseData.Success && response.value.hasMore) response.value.loadKey else null
            val exams = extractExams(response)
            adapterItemsProcessor.invoke(exams)
            LoadResult.Page(adapterItemsFormatter.invoke(exams), prevKey = null, nextKey = nextKey)
        } catch (exception: Exception) {
            // On the initial key the error is shown as an error-or-empty cell; later pages return LoadResult.Error.
            if (key == initialKey) {
                val radiologyItems = listOf((if (exception is RadiologyException) errorOrEmptyCellProvider.invoke(exception) else errorOrEmptyCellProvider.invoke(null)))
                adapterItemsProcessor.invoke(radiologyItems)
                LoadResult.Page(radiologyItems, prevKey = null, nextKey = null)
            } else LoadResult.Error(exception)
        }
    }

    private fun extractExams(value: ResponseData<RadiologyExamsResponse>): List<Any> {
        val radiologyItems = mutableListOf<Any>()
        when (value) {
            is ResponseData.Success -> {
                // A later page with no exams also throws EMPTY, so it ends as LoadResult.Error
                // rather than as an empty page.
                if (value.value.radiologyExams.isNullOrEmpty()) {
                    throw RadiologyException(RadiologyException.Type.EMPTY)
                } else radiologyItems.addAll(value.value.radiologyExams!!)
            }
            is ResponseData.Failure -> {
                throw if (value.errorMessage.isMinorProxyErrorMessage()) RadiologyException(RadiologyException.Type.MINOR_PROXY)
                else RadiologyException(RadiologyException.Type.SERVICE)
            }
        }
        return radiologyItems.toList()
    }
}
