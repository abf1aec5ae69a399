/*
 * Renders an indoor map: corridors come from the navigation adjacency, nodes sit at normalized
 * positions scaled to the canvas size, and any route between the current and target nodes is drawn
 * on top. Drawing order on the Canvas sets the layering: corridors first, then the route, then
 * node circles, so later shapes cover earlier ones. A separate BoxWithConstraints above the Canvas
 * places text labels using the same normalized positions, converted to dp. One infinite transition
 * drives a pulsing halo around the current node.
 */
package com.example.beaconscannermvp.ui.components

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.beaconscannermvp.navigation.DynamicBeaconGraph
import com.example.beaconscannermvp.navigation.NavConfig

/**
 * A null currentLocation or targetLocation means that node gets no highlight and no route is
 * drawn.
 */
@Composable
fun BuildingMap(
    modifier: Modifier = Modifier,
    navConfig: NavConfig,
    currentLocation: Int?,
    targetLocation: Int?
) {
    // Both animations share this transition and restart every 900 ms; scale runs from 1 to 2.2, so
    // the halo radius grows from 18 to 39.6 px while its alpha fades from 0.7 to 0.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = 2.2f,
        animationSpec = infiniteRepeatable(
            tween(900, easing = LinearOutSlowInEasing),
            RepeatMode.Restart
        ),
        label = "scale"
    )
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.7f, targetValue = 0f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Restart),
        label = "alpha"
    )

    // Keyed only on the two locations, so the route is recomputed when either one changes; it is
    // empty when either is null or both are equal.
    val route = remember(currentLocation, targetLocation) {
        if (currentLocation != null && targetLocation != null && currentLocation != targetLocation) {
            // The result is read as an ordered list of node ids, and each consecutive pair is
            // joined by one route segment.
            DynamicBeaconGraph(navConfig.adjacency).calculateRoute(currentLocation, targetLocation)
        } else {
            emptyList()
        }
    }

    Box(
        modifier
            .background(Color(0xFF0A0A18), RoundedCornerShape(12.dp))
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height

            // Positions are normalized; nodes without a position fall back to the center.
            fun nodePos(nodeId: Int): Offset {
                val xy = navConfig.nodeIdToPos[nodeId] ?: Offset(0.5f, 0.5f)
                return Offset(xy.x * w, xy.y * h)
            }

            val wallColor = Color(0xFF2A2A4A)
            val routeWidth = 10f
            val wallWidth = 22f

            // Each undirected corridor is drawn only once.
            val drawn = mutableSetOf<Pair<Int, Int>>()
            // For example, edges 3→1 and 1→3 both map to the key (1, 3), so only the first one
            // draws.
            navConfig.adjacency.forEach { (a, ns) ->
                ns.forEach { b ->
                    val key = if (a < b) a to b else b to a
                    if (drawn.add(key)) {
                        // Walls are 22 px wide and the route 10 px, so the route stays inside the
                        // corridor it follows.
                        drawLine(wallColor, nodePos(a), nodePos(b), wallWidth)
                    }
                }
            }

            val routeColor = Color(0xFFFFCC00)
            // A route of n nodes gives n-1 segments; an empty list has lastIndex -1 and a single
            // node has 0, so neither draws anything.
            for (i in 0 until route.lastIndex) {
                val a = route[i]; val b = route[i + 1]
                drawLine(routeColor, nodePos(a), nodePos(b), routeWidth)
            }

            // Circles are drawn only for adjacency keys, so a node that appears only as a
            // neighbour gets no circle.
            for (id in navConfig.adjacency.keys) {
                val p = nodePos(id)
                val isCur = (id == currentLocation)
                val isTgt = (id == targetLocation)
                val outlineRadius = 20f
                val radius = 18f

                // This black disc has a radius of 20, which leaves a 2px dark ring around the 18px
                // fill drawn later.
                drawCircle(Color.Black, outlineRadius, p)

                // The halo is drawn before the fill so that the solid 18 px disc stays on top of
                // it.
                if (isCur) {
                    drawCircle(Color(0xFFFFCC00).copy(alpha = pulseAlpha), radius * pulseScale, p)
                }

                // When current and target are the same node, the current colour wins.
                val col = when {
                    isCur -> Color(0xFFFFCC00)
                    isTgt -> Color(0xFF2288FF)
                    else -> Color(0xFF445566)
                }
                drawCircle(col, radius, p)

                if (isCur || isTgt) drawCircle(Color.White, 6f, p)
            }
        }
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Unlike the canvas, labels have no centre fallback: a node without a position gets no
            // label.
            navConfig.nodeIdToLabel.forEach { (id, label) ->
                val xy = navConfig.nodeIdToPos[id] ?: return@forEach

                val isCurrent = (id == currentLocation)
                val isTarget = (id == targetLocation)
                val baseColor = when {
                    isCurrent -> Color(0xFFFFCC00)
                    isTarget  -> Color(0xFF4499FF)
                    else      -> Color(0xFF667788)
                }

                val x = maxWidth * xy.x
                // Labels for nodes in the lower part of the map go below the node and the rest go
                // above; y=0.7 places the text at 0.78 of the height, and y=0.3 places it at 0.18.
                val yTextOffset = if (xy.y > 0.6f) 0.08f else -0.12f
                val y = maxHeight * (xy.y + yTextOffset)

                // The fixed 24 dp left and 7 dp up shift does not depend on the label's length.
                Text(
                    text = label.uppercase(),
                    modifier = Modifier.offset(x = x - 24.dp, y = y - 7.dp),
                    color = baseColor,
                    fontSize = 9.sp,
                    fontWeight = if (isCurrent || isTarget) FontWeight.ExtraBold else FontWeight.Normal
                )
            }
        }
    }
}
