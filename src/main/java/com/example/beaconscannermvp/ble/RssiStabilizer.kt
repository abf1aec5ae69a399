/*
 * Smooths RSSI per MAC, ignoring case. addSample blends each reading into an EMA and keeps the
 * last windowSize EMA values. getStabilized returns their median, or null when the MAC is unknown,
 * the window is short, or the spread is too wide.
 */
package com.example.beaconscannermvp.ble

import kotlin.collections.ArrayDeque

/**
 * RSSI サンプルの短期平滑化 + 外れ値除去ユーティリティ。
 *
 *   1. EMA（指数移動平均）で単発の跳ね上がりを抑制
 *   2. 直近N サンプルの「中央値」を推定値として採用（単発ノイズに強い）
 *   3. 窓内の標準偏差が閾値超なら「信頼度なし」→ null を返す
 */
class RssiStabilizer(
    private val windowSize: Int = 3,
    private val emaAlpha: Float  = 0.4f,
    private val maxStdDev: Float = 12.0f
) {
    private data class State(
        val buf: ArrayDeque<Int> = ArrayDeque(),
        var ema: Float = 0f,
        var initialized: Boolean = false
    )

    private val states = mutableMapOf<String, State>()  // key = 大文字化した mac

    fun addSample(mac: String, rssi: Int) {
        val key = mac.uppercase()
        val st = states.getOrPut(key) { State() }
        if (!st.initialized) {
            // The first sample seeds the EMA directly. After that, with alpha 0.4, the readings
            // -60 then -70 give 0.4*-70 + 0.6*-60 = -64.
            st.ema = rssi.toFloat(); st.initialized = true
        } else {
            st.ema = emaAlpha * rssi + (1 - emaAlpha) * st.ema
        }
        if (st.buf.size >= windowSize) st.buf.removeFirst()
        st.buf.addLast(st.ema.toInt())
    }

    /**
     * @param requireFull  true の場合、窓サイズに満たない時は null（安定化前のノイズ混入防止）
     * @return 中央値 (dBm) or null
     */
    fun getStabilized(mac: String, requireFull: Boolean = true): Int? {
        val st = states[mac.uppercase()] ?: return null
        val buf = st.buf
        if (requireFull && buf.size < windowSize) return null
        if (buf.isEmpty()) return null
        // 標準偏差チェック
        if (buf.size >= windowSize) {
            val mean = buf.average()
            // This is population variance. A buffer of -60, -62, -90 has a std dev of about 13.7,
            // which is over 12, so the result is null.
            val variance = buf.sumOf { (it - mean) * (it - mean) } / buf.size
            if (Math.sqrt(variance).toFloat() > maxStdDev) return null
        }
        val sorted = buf.sorted()
        // For even sizes this takes the upper median, so [-70, -64] returns -64.
        return sorted[sorted.size / 2]
    }

    fun clear() { states.clear() }
}
