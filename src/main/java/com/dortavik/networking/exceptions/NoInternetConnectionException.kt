package com.dortavik.networking.exceptions

/**
 * Thrown when the internet connectivity does not exist for the device
 */
class NoInternetConnectionException : Exception()
