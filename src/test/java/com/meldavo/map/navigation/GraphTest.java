package com.meldavo.map.navigation;

import android.app.Application;
import android.content.ContentValues;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Needs no app start: a plain Application stands in for the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GraphTest {

    private static Vertex node(String uuid, String x, String y) {
        return new Vertex(uuid, "hall", uuid, null, x, y, "path");
    }

    private static Edge edge(String uuid, Vertex a, Vertex b) {
        ContentValues values = new ContentValues();
        values.put(EntityColumns.EDGE.UUID, uuid);
        return new Edge(values, a, b);
    }

    /**
     * A-B-C is shorter (1.0) than A-E-C (1.41); D has no edge.
     */
    @Test
    public void shortestPathTakesTheLightestRouteAndAnUnreachableNodeGivesMinusOne() {
        Vertex a = node("A", "0", "0.5");
        Vertex b = node("B", "0.5", "0.5");
        Vertex c = node("C", "1", "0.5");
        Vertex e = node("E", "0.5", "1");
        Vertex d = node("D", "0.9", "0.9");
        ArrayList<Edge> edges = new ArrayList<>(Arrays.asList(
                edge("e-ae", a, e), edge("e-ec", e, c), edge("e-bc", b, c), edge("e-ab", a, b)));
        Graph graph = new Graph(null, edges, new ArrayList<>(Arrays.asList(a, b, c, d, e)));

        // The start is a fresh vertex equal by uuid, as read from the database.
        Vertex start = node("A", "0", "0.5");
        graph.dijkstra(start);
        ShortestPath path = graph.getShortestPath(start, c);
        assertEquals(1.0, path.getWeight(), 1e-6);
        assertEquals("e-ab,e-bc", path.getCommaSeparatedListString());
        assertEquals("A|C", path.getUuid());

        ShortestPath none = graph.getShortestPath(start, d);
        assertEquals(-1.0, none.getWeight(), 0);
        assertTrue(none.getEdgesList().isEmpty());

        // Undirected: from C the route runs back through B.
        graph.dijkstra(c);
        assertEquals("e-bc,e-ab", graph.getShortestPath(c, a).getCommaSeparatedListString());
    }
}
