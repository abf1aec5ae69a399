package com.example.beaconscannermvp.navigation

/**
 * Graf sąsiedztwa beaconów budynku — wyznacza trasy między węzłami.
 */
class DynamicBeaconGraph(
    private val adjacency: Map<Int, List<Int>>
) {

    /** BFS shortest path — zwraca listę nodeId od from do to */
    fun calculateRoute(from: Int, to: Int): List<Int> {
        if (from == to) return listOf(from)

        val queue    = ArrayDeque<List<Int>>()
        // The start is marked visited up front so cycles back to it are never enqueued.
        val visited  = mutableSetOf(from)
        queue.addLast(listOf(from))

        while (queue.isNotEmpty()) {
            val path = queue.removeFirst()
            val last = path.last()
            for (neighbor in adjacency[last] ?: emptyList()) {
                // Target is checked before visited, so the first path reaching it has fewest hops.
                if (neighbor == to) return path + neighbor
                if (neighbor !in visited) {
                    visited.add(neighbor)
                    queue.addLast(path + neighbor)
                }
            }
        }
        return emptyList() // trasa niedostępna
    }
}
