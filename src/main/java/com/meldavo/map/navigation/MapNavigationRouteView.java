package com.meldavo.map.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.utils.Utils;

/**
 * Draws the route between a start and an end node over the map: its edges as lines and both ends
 * as dots, placed by the nodes' normalized coordinates scaled to this view's size.
 */
public class MapNavigationRouteView extends View {

    /**
     * Set by preCalculatePath when start and end are set but no route joins them.
     */
    public boolean routeNotFound = false;

    private Vertex startVertex;
    private Vertex endVertex;
    private ShortestPath shortestPath;
    private final Paint linePaint;
    private final Paint pointPaint;
    private final float pointRadius;

    public MapNavigationRouteView(Context context) {
        super(context);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        linePaint.setStrokeWidth(Utils.dpToPx(4, context));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint = new Paint(linePaint);
        pointRadius = Utils.dpToPx(6, context);
    }

    public void setStartAndEndVertex(Vertex start, Vertex end) {
        startVertex = start;
        endVertex = end;
        shortestPath = null;
        routeNotFound = false;
    }

    public Vertex getStartVertex() {
        return startVertex;
    }

    public Vertex getEndVertex() {
        return endVertex;
    }

    /**
     * Looks up the route between start and end; a weight of -1.0 between two different nodes
     * means none.
     */
    public void preCalculatePath() {
        shortestPath = null;
        routeNotFound = false;
        if (startVertex == null || endVertex == null) {
            return;
        }
        shortestPath = MapNavigationManager.getInstance(getContext()).getShortestPath(startVertex, endVertex);
        routeNotFound = shortestPath == null || (shortestPath.getWeight() == -1.0 && !startVertex.equals(endVertex));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shortestPath == null || routeNotFound) {
            return;
        }
        for (Edge edge : shortestPath.getEdgesList()) {
            PointF a = toPixels(edge.getNodeA());
            PointF b = toPixels(edge.getNodeB());
            if (a != null && b != null) {
                canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
            }
        }
        drawPoint(canvas, startVertex);
        drawPoint(canvas, endVertex);
    }

    private void drawPoint(Canvas canvas, Vertex vertex) {
        PointF point = toPixels(vertex);
        if (point != null) {
            canvas.drawCircle(point.x, point.y, pointRadius, pointPaint);
        }
    }

    private PointF toPixels(Vertex vertex) {
        PointF point = vertex == null ? null : vertex.getCentroidNormalizedPoint();
        if (point == null) {
            return null;
        }
        return new PointF(point.x * getWidth(), point.y * getHeight());
    }
}
