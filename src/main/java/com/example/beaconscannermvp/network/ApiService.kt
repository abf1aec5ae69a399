/*
 * Declares the backend endpoints as suspend calls that Retrofit implements, turning the JSON
 * bodies into the DTO types.
 */
package com.example.beaconscannermvp.network

import com.example.beaconscannermvp.network.dto.BeaconMessageDto
import com.example.beaconscannermvp.network.dto.BuildingDto
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiService {

    /**
     * A relative path, joined onto the base URL that the client is built with.
     */
    @GET("public/navigation/buildings/{code}/")
    suspend fun getBuilding(@Path("code") code: String): BuildingDto

    @GET("mobile/beacons/{beaconCode}/messages/")
    suspend fun getBeaconMessages(@Path("beaconCode") beaconCode: String): List<BeaconMessageDto>
}
