package com.dortavik.networking.exceptions

import com.dortavik.networking.data.BaseResponseDto

import retrofit2.Response

/**
 * Thrown when response handling should fail
 */
class NetworkResponseException(val response: Response<out BaseResponseDto?>) :
    Exception(response.message())
