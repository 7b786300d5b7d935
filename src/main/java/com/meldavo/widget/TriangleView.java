/*
 * Fills the view's background with a triangle in the current event's primary color, pointing up,
 * down, left or right as given by the "direction" XML attribute, read without a namespace. The
 * path is built once at construction over a reference box of width by height, and PathShape scales
 * it to whatever bounds the background receives.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class TriangleView extends View {

    public TriangleView(Context context) {
        super(context);
        createTriangleDrawable("up");
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createTriangleDrawable(attrs.getAttributeValue(null, "direction"));
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createTriangleDrawable(attrs.getAttributeValue(null, "direction"));
    }

    private void createTriangleDrawable(String triangleDirection) {
        final int width = MeasureSpec.makeMeasureSpec(30, 1);
        final int height = MeasureSpec.makeMeasureSpec(20, 1);

        Path path = new Path();
        // A missing attribute and the code-built view both fall back to "up"; any other
        // unrecognized string matches no case, leaving an empty path and no visible triangle.
        switch (triangleDirection != null ? triangleDirection : "up") {
            case "left":
                path.moveTo(width, 0);
                path.lineTo(0, height / 2);
                path.lineTo(width, height);
                break;
            case "right":
                path.moveTo(0, 0);
                path.lineTo(width, height / 2);
                path.lineTo(0, height);
                break;
            case "down":
                path.moveTo(0, 0);
                path.lineTo(width / 2, height);
                path.lineTo(width, 0);
                break;
            // For up, the base runs along the bottom edge and the apex sits at the middle of the
            // top edge.
            case "up":
                path.moveTo(0, height);
                path.lineTo(width / 2, 0);
                path.lineTo(width, height);
                break;
        }
        path.close();

        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));
        drawable.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        setBackgroundDrawable(drawable);
    }
}
