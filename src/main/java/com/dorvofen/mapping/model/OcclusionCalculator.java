/*
 * Decides which point labels stay visible on the map by comparing screen rectangles. calculate
 * projects every point to pixels and, from each bounds size and anchor, builds a marker box and a
 * text box keyed by point id. It then hides any label that overlaps another point's marker, and
 * finally hides labels that overlap a label still shown, by setting each point's showText flag.
 */
package com.dorvofen.mapping.model;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.Projection;
import com.dorvofen.mapping.DorvofenMap;

import java.util.List;

public final class OcclusionCalculator {

    /**
     * Calculates text occlusion of any number of points by hiding text that occludes another marker
     * or another visible text.
     *
     * @param map    The map the points are on.
     * @param points A list of any number of points to check text occlusion on.
     */
    public static void calculate(DorvofenMap map, List<Point> points) {
        Projection projection = map.getGoogleMap().getProjection();
        LongSparseArray<Rect> markerBounds = new LongSparseArray<>(points.size());
        LongSparseArray<Rect> textBounds = new LongSparseArray<>(points.size());
        for (Point p : points) {
            android.graphics.Point point = projection.toScreenLocation(p.getLocation());
            Rect mapMarkerBounds = p.getMapMarkerBounds();
            PointF anchor = p.getMapMarkerAnchor();
            // Anchor fractions shift the box so the anchor lands on the screen point: a 40x60
            // marker anchored at (0.5, 1) at (100, 200) gives Rect(80, 140, 120, 200). Points
            // sharing an id share one entry, the last one put.
            markerBounds.put(p.getId(), new Rect(
                    point.x - (int) (mapMarkerBounds.width() * anchor.x),
                    point.y - (int) (mapMarkerBounds.height() * anchor.y),
                    point.x + mapMarkerBounds.width() - (int) (mapMarkerBounds.width() * anchor.x),
                    point.y + mapMarkerBounds.height() - (int) (mapMarkerBounds.height() * anchor.y)));
            Rect textMarkerBounds = p.getTextMarkerBounds();
            anchor = p.getTextMarkerAnchor();
            textBounds.put(p.getId(), new Rect(
                    point.x - (int) (textMarkerBounds.width() * anchor.x),
                    point.y - (int) (textMarkerBounds.height() * anchor.y),
                    point.x + textMarkerBounds.width() - (int) (textMarkerBounds.width() * anchor.x),
                    point.y + textMarkerBounds.height() - (int) (textMarkerBounds.height() * anchor.y)));
        }
        for (Point p1 : points) {
            boolean occluded = false;
            for (Point p2 : points) {
                if (p1 != p2) {
                    // Rect.intersect shrinks the receiver to the overlap when it returns true;
                    // that happens only just before this point is hidden and the loop breaks, and
                    // a hidden point's text box is not used again.
                    if (textBounds.get(p1.getId()).intersect(markerBounds.get(p2.getId()))) {
                        occluded = true;
                        break;
                    }
                }
            }
            p1.setShowText(!occluded);
        }
        // Runs in list order against labels still shown, so of two overlapping labels the earlier
        // point is hidden, while the later one, compared against a now hidden label, keeps its
        // text.
        for (Point p : points) {
            if (!p.isShowText()) {
                continue;
            }
            for (Point p2 : points) {
                if (p != p2 && p2.isShowText()) {
                    if (textBounds.get(p.getId()).intersect(textBounds.get(p2.getId()))) {
                        p.setShowText(false);
                        break;
                    }
                }
            }
        }
    }

}
