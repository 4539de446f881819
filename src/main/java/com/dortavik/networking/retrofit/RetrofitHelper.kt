package com.dortavik.networking.retrofit

import android.content.Context
import android.widget.Toast

import com.dortavik.networking.data.BaseResponseDto
import com.dortavik.networking.exceptions.NetworkResponseException
import com.dortavik.networking.exceptions.NoInternetConnectionException
import com.dortavik.networking.utils.isNetworkAvailable

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * The fundamental Retrofit helper class related to network request handling and internet
 * connection status. After every network request call, either the success object will be returned
 * or failure will be notified.
 */
class RetrofitHelper(
    private val applicationContext: Context,
    private val responseHandler: ResponseHandler
) {

    /**
     * A response handler to validate the actual data response from the server.
     */
    interface ResponseHandler {

        /**
         * Checks the server response and gives a pass or a fail based on the contents of the
         * response
         *
         * @param response the response from server with the encapsulated data
         *
         * @return true for valid responses or else a failure is returned
         */
        @Throws(NetworkResponseException::class)
        fun validateResponse(response: Response<*>): Boolean
    }

    /**
     * A generic wrapper function that can be used to acquire all the API response data. This does
     * not throw validated exceptions. Instead falls back to observables.
     *
     * @param apiRequest the API request whose response will be validated
     *
     * @return the response body encapsulated inside a Single
     *
     * @throws NetworkResponseException Server sent the data but either the data wasn't formatted
     *     correctly or some error encountered during execution
     * @throws NoInternetConnectionException Device does not have active internet connection
     */
    fun <T : BaseResponseDto> retrofitObservable(apiRequest: Single<Response<T?>>): Single<T?> {
        // Requests run on the io scheduler, but validation, the toast and the body mapping all run
        // on the main thread because observeOn comes first; the toast needs that thread.
        // Connectivity is checked only after something fails, never before the request is sent.
        // Every error reaches the same fallback, including a false result or an exception from
        // validateResponse and network errors. While the device is offline, any such error is
        // replaced by NoInternetConnectionException and a toast is shown, so callers then never
        // see the original NetworkResponseException. With a connection, the error passes through
        // unchanged. Only responses that pass validation reach the body mapping.
        return apiRequest
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { response ->
                // Consumes the response and checks the validity of the response object
                if (!responseHandler.validateResponse(response)) {
                    // Response handler sends a failure
                    // Throw validation exception and stop the execution
                    throw NetworkResponseException(response)
                }
            }.onErrorResumeNext { throwable ->
                // Check for internet connectivity
                if (!applicationContext.isNetworkAvailable()) {
                    // Device has no internet connection
                    // Display a failed toast message on the screen
                    Toast.makeText(
                        applicationContext,
                        "No Internet Connection",
                        Toast.LENGTH_LONG
                    ).show()
                    // End the execution as data is having no value now
                    return@onErrorResumeNext Single.error<Response<T?>>(NoInternetConnectionException())
                } else {
                    // Device has a proper internet connection
                    // Any other errors should be sent up the hierarchy
                    return@onErrorResumeNext Single.error<Response<T?>>(throwable)
                }
            }.map { response -> response.body() }
    }
}
