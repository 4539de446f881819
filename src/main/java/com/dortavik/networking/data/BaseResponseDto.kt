package com.dortavik.networking.data

import java.io.Serializable

/**
 * API response object with the success code and message from the server.
 * This will serve the purpose of validating the server response.
 */
data class BaseResponseDto(
    val message: String?,
    val code: Int?
) : Serializable
