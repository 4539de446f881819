/*
 * Checks how RetrofitHelper.retrofitObservable turns a request into results, using a stub
 * ResponseHandler whose validateResponse verdict each test fixes. A passing response should yield
 * its body. A failing response should yield a NetworkResponseException carrying that response
 * while online, or a NoInternetConnectionException plus a toast while offline. Other errors should
 * pass through unchanged.
 */
package com.dortavik.networking.retrofit

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper

import com.dortavik.networking.data.BaseResponseDto
import com.dortavik.networking.exceptions.NetworkResponseException
import com.dortavik.networking.exceptions.NoInternetConnectionException

import io.reactivex.Single
import io.reactivex.observers.TestObserver
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RetrofitHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val dto = BaseResponseDto("ok", 200)
    private val response: Response<BaseResponseDto?> = Response.success(dto)

    /**
     * Work scheduled on the io scheduler runs at once on the test thread, so results arrive
     * without waiting; reset afterwards restores normal schedulers for other tests.
     */
    @Before
    fun runIoInline() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun reset() = RxJavaPlugins.reset()

    /**
     * The default apiRequest emits the shared successful response, so only passes decides
     * validation.
     */
    private fun request(
        passes: Boolean,
        apiRequest: Single<Response<BaseResponseDto?>> = Single.just(response)
    ): TestObserver<BaseResponseDto?> {
        val handler = object : RetrofitHelper.ResponseHandler {
            override fun validateResponse(response: Response<*>) = passes
        }
        val observer = RetrofitHelper(context, handler).retrofitObservable(apiRequest).test()
        // Runs anything posted to the main looper, such as the toast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return observer
    }

    private fun goOffline() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With null network info, isNetworkAvailable returns false, because null?.isConnected ==
        // true evaluates to false.
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    @Test
    fun passedResponseGivesItsBody() {
        request(passes = true).assertResult(dto)
    }

    @Test
    fun failedResponseWhileOnlineGivesNetworkResponseException() {
        val error = request(passes = false).assertError(NetworkResponseException::class.java)
            .errors()[0] as NetworkResponseException
        assertEquals(response, error.response)
    }

    @Test
    fun failureWhileOfflineGivesNoInternetConnectionAndToast() {
        goOffline()
        request(passes = false).assertError(NoInternetConnectionException::class.java)
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherErrorWhileOnlinePassesUnchanged() {
        // The error comes from the request itself, not from validation, and the very same instance
        // is expected back.
        val failure = IOException("timeout")
        request(passes = true, apiRequest = Single.error(failure)).assertError(failure)
    }
}
