package com.example.beaconscannermvp.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Must end with a slash, or Retrofit rejects it in baseUrl().
     * The system property backend.url replaces the default, e.g. with a server on this machine.
     */
    val BASE_URL: String = System.getProperty("backend.url", "https://backend.example/api/")

    private val interceptor = HttpLoggingInterceptor().apply {
        // BASIC logs only request lines and response codes, never headers or bodies.
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(interceptor)
        .build()

    val api: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
