package com.evrevel.app.data.api

import android.text.Html

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Retrofit requires a base URL ending in '/', and endpoint paths are relative, so "login"
     * resolves under the api/ segment.
     */
    private const val BASE_URL = "https://shopping-backend.example/evrevel/api/"

    // The system property "evrevel.api.url" points the app at another server, such as the stub
    // server of stubs/; without it the given URL is used.
    private val baseUrl: String = System.getProperty("evrevel.api.url") ?: BASE_URL

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // BASIC logs only request and response lines, which keeps headers such as Authorization
        // and bodies out of the log.
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // Every string field from the server is HTML-decoded before use
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, object : JsonDeserializer<String> {
            // Applies to every String in every response model, so a literal "&amp;" from the
            // server arrives as "&", and markup such as tags is stripped.
            override fun deserialize(
                json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
            ): String = decodeHtml(json.asString)
        })
        // A null field is sent as null, so that UpdateItemRequest(price = null) clears the price
        .serializeNulls()
        .create()

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)

    private fun decodeHtml(text: String): String {
        // Html.fromHtml with a mode flag needs API 24 or later.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()
    }
}
