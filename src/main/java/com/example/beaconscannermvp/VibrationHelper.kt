/*
 * Turns RSSI readings into haptic feedback. doVibrate fires a fixed 140 ms pulse only once enough
 * time has passed since the last pulse, with the gap and the strength both picked from the RSSI.
 * startEvacuation loops a pattern until cancel stops it.
 */
package com.example.beaconscannermvp

import android.media.AudioAttributes
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * 振動ヘルパー。
 *
 *   - 振動の頻度は「パターン間隔」(接近ほど短い)で表現
 *   - amplitude は -62dBm 超で 255、それ以外は 180 の2段階
 */
class VibrationHelper(private val vibrator: Vibrator) {

    private var lastVibTime = 0L

    // ── 公開API ────────────────────────────────────────────────────────

    fun doVibrate(rssi: Int) {
        val now  = System.currentTimeMillis()
        val rate = rssiToRate(rssi)
        // 前回からの経過時間がこの値を超えたら次パルスを発火。接近ほど小さい = より頻繁
        if (now - lastVibTime > rate) {
            val attr = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                .build()
            // パルス長は一定、強度のみ(amplitude)で近づくほど強く
            val power = rssiToPower(rssi)
            vibrator.vibrate(
                VibrationEffect.createOneShot(140, power),
                attr
            )
            // This is set only when a pulse fires. At -60 dBm the rate is 500 ms, so calls up to
            // 500 ms after a pulse do nothing.
            lastVibTime = now
        }
    }

    /** 避難時ヴァイブレーション: 800ms 振動・400ms 休止を繰り返す */
    fun startEvacuation() {
        // The pattern is 0 ms delay, 800 ms on, 400 ms off, and repeat index 0 loops it until
        // cancel is called.
        vibrator.vibrate(
            VibrationEffect.createWaveform(longArrayOf(0, 800, 400), 0)
        )
    }

    fun cancel() = vibrator.cancel()

    // ── 内部計算 ───────────────────────────────────────────────────────

    companion object {
        /**
         * 振動間隔 (ms) を RSSI から算出。小さいほど頻繁 = 接近。
         * - 近(>-58): 180ms
         * - 中(>-72): 500ms
         * - 遠      : 1200ms
         */
        internal fun rssiToRate(rssi: Int): Long = when {
            // The comparisons are strict, so exactly -58 falls into 500 ms and exactly -72 into
            // 1200 ms.
            rssi > -58 -> 180L
            rssi > -72 -> 500L
            else       -> 1200L
        }

        /** 振動強度 (amplitude 1..255) */
        internal fun rssiToPower(rssi: Int): Int = if (rssi > -62) 255 else 180
    }
}
