/*
 * Picks the node whose stabilized RSSI clearly leads all others. evaluate also keeps a per-node
 * consecutive-win count in hits across calls and drops nodes that vanish from the map.
 * detectLocation is a stateless one-shot check. Both return null when no candidate passes the
 * threshold or the lead is under minGapDb. reset clears the counts.
 */
package com.example.beaconscannermvp.ble

/**
 * デバイスが所属する「現在地」判定。
 *   - 安定化後の最強 RSSI が defaultThreshold を上回る
 *   - 2位候補より minGapDb 以上強い
 *
 * 2位との差が小さいときは null を返し、近傍誤検知で現在地が変わらないようにする。
 */
class DominantBeaconSelector(
    private val minGapDb: Int = 8
) {
    // この値以下の RSSI は候補から除外する
    private val defaultThreshold = -76

    private val hits         = mutableMapOf<Int, Int>()  // nodeId -> 連続で勝者になった回数

    /** @return 勝者の nodeId、または null（現在地不定） */
    fun evaluate(stabilizedMap: Map<Int, Int>): Int? {
        val sorted = stabilizedMap.entries
            .filter { it.value > defaultThreshold }
            .sortedByDescending { it.value }

        val best    = sorted.firstOrNull()?.key
        val bestRssi = sorted.firstOrNull()?.value ?: Int.MIN_VALUE
        val second  = sorted.getOrNull(1)?.value ?: (bestRssi - minGapDb - 1)

        val clearWin = if (best != null && (bestRssi - second) >= minGapDb) best else null

        // 今回のマップから消えた nodeId の蓄積をクリア
        val keys = stabilizedMap.keys
        hits.keys.removeAll { it !in keys }

        for (k in keys) {
            hits[k] = if (k == clearWin) (hits[k] ?: 0) + 1 else 0
        }

        val confirmed = clearWin?.let { hits[it] ?: 0 } ?: 0
        // The winner's count was just incremented, so confirmed is at least 1 whenever clearWin is
        // set.
        return if (confirmed >= 1) clearWin else null
    }

    /**
     * 「現在地推定」専用の単発判定。
     *   - defaultThreshold 以上の候補のうち最強のものを採用
     *   - 2位との RSSI 差が minGapDb 未満なら棄却して「現在地不明」扱い
     */
    fun detectLocation(stabilizedMap: Map<Int, Int>): Int? {
        // Unlike evaluate, a value exactly at -76 still counts here.
        val sorted = stabilizedMap.entries
            .filter { it.value >= defaultThreshold }
            .sortedByDescending { it.value }
        val best = sorted.firstOrNull() ?: return null
        val bestRssi = best.value
        val second = sorted.getOrNull(1)?.value ?: (bestRssi - minGapDb - 1)
        return if ((bestRssi - second) >= minGapDb) best.key else null
    }

    fun reset() { hits.clear() }
}
