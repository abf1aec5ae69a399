/*
 * Gson model of one link from one node id to another on a floor, with its distance and its voice
 * and visual instructions.
 */
package com.example.beaconscannermvp.network.dto

import com.google.gson.annotations.SerializedName

data class EdgeDto(
    val id: Int,
    @SerializedName("from_node") val fromNode: Int,
    @SerializedName("to_node") val toNode: Int,
    val distance: Float = 0f,
    @SerializedName("voice_instruction") val voiceInstruction: String = "",
    @SerializedName("visual_instruction") val visualInstruction: String = ""
)
