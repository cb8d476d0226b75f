/*
 * Object eraser with two modes chosen at construction. In area mode each move maps a square around
 * the touch point into world coordinates and looks up nearby elements in a spatial grid built from
 * the active layer. It then removes every element whose stroke-grown bounds overlap the square,
 * with redraws throttled. In the other mode moves only extend the eraser path. Finish then
 * transforms that path, samples it densely, and for each nearby path shape drops the points and
 * splits the segments that come within half the eraser size. All changes go through layer
 * commands, and the grid is updated alongside so that later queries see the current elements.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import commands.ItemReplaceCommand;
import commands.RemoveObjectCommand;
import app.graphics.GeometryUtils;
import app.graphics.SpatialGrid;
import shapes.PathShape;
import shapes.SVGElement;

public class EraserTool implements Tool {

    static final String TAG = "EraserTool";
    /**
     * Static, so area-erase scans of every EraserTool instance run one at a time.
     */
    private static final Object LOCK = new Object();
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
    /**
     * The nine values of inverseZoom, refreshed by updateZoom; draw reads the x scale from them.
     */
    protected float[] inverseZoomValues = new float[9];
    /**
     * Last position passed to move, before any zoom mapping; draw centers the cursor here.
     */
    protected float lastX = 0;
    protected float lastY = 0;
    protected DrawView view;
    protected Layer layer;
    /**
     * True from a move until the next finish; draw shows the cursor only while it is set.
     */
    protected boolean active = false;
    LinkedList drawables;
    protected boolean pendingRedraw = false;
    protected Handler handler = null;
    protected long lastInvalidateTime = 0;
    private boolean areaMode = false;
    private final Matrix inverseZoom = new Matrix();
    /**
     * Set in the constructor to five times the config scale factor, so a factor of 2 gives 10.
     * Area mode uses it as the half-width of the erase square, while finish and eraseObject use
     * half of it as the hit radius.
     */
    private float eraserRadius = 10;
    /**
     * Maps an element to its bounds grown by its full stroke width on each side; filled lazily in
     * area mode and cleared by finish.
     */
    protected HashMap  boundsCache = new HashMap();
    /**
     * World-space erase square of the current area move, reused across moves.
     */
    private final RectF eraseBounds = new RectF();
    /**
     * Union of the grown bounds of the elements removed in the current area move, used as the
     * redraw area.
     */
    private final RectF dirtyBounds = new RectF();
    private final ArrayList erasedObjects = new ArrayList();
    private final HashSet hitObjects = new HashSet();
    private final Paint cursorFill = new Paint();
    private final Paint cursorStroke = new Paint();
    /**
     * Copy of the zoom matrix taken by updateZoom; move compares it with the view's matrix to
     * notice zoom changes.
     */
    private Matrix zoomSnapshot;
    private SpatialGrid spatialIndex;
    /**
     * Binds to the layer that is active at construction and keeps it for the tool's lifetime. The
     * grid covers the union of all element bounds widened by 2000 on each side, or a fixed 2000 by
     * 3000 area from the origin when the layer has no elements. Every element is inserted into the
     * grid up front.
     */
    public EraserTool(DrawView view, boolean areaMode) {
        // Cursor is a translucent white disc with an opaque black outline two pixels wide.
        cursorFill.setColor(0x44ffffff);
        cursorFill.setStyle(Paint.Style.FILL);
        cursorStroke.setColor(0xff000000);
        cursorStroke.setStyle(Paint.Style.STROKE);
        cursorStroke.setStrokeWidth(2);
        this.view = view;
        this.layer = view.getLayerContainer().getActiveLayer();
        drawables = this.layer.getDrawableObjects().getChildren();
        updateZoom();
        this.handler = new Handler();
        this.eraserRadius = view.getConfig().getScaleFactor() * 5;
        this.areaMode = areaMode;
        RectF worldBounds = new RectF();
        for (SVGElement svge : (LinkedList<SVGElement>) drawables) {
            worldBounds.union(svge.getBounds());
        }
        if (worldBounds.isEmpty()) {
            worldBounds.set(0, 0, 2000, 3000);
        } else {
            worldBounds.inset(-2000, -2000);
        }
        spatialIndex = new SpatialGrid(worldBounds, 50);
        for (SVGElement e : (LinkedList<SVGElement>) drawables) {
            spatialIndex.insert(e);
        }
    }

    /**
     * Builds hit-test samples along the eraser path by keeping every action and filling segments
     * longer than maxSegementLen with evenly spaced points. A segment of length 10 with a limit of
     * 2.5 gives 4 steps, so points at 2.5, 5 and 7.5 are inserted. Only the positions of these
     * samples are read later, so the MOVE_TO type of inserted points has no effect. Fewer than two
     * actions yield an empty list, and eraseObject then finds no hits.
     */
    private List<PathAction> subdivide(SMPath path, float maxSegementLen) {
        List<PathAction> result = new ArrayList();

        List<PathAction> actions = path.getActions();
        if (actions == null || actions.size() < 2) {
            return result;
        }

        for (int i = 0; i < actions.size() - 1; i++) {
            PathAction start = actions.get(i);
            PathAction end = actions.get(i + 1);
            result.add(start);
            float dx = end.getDestX() - start.getDestX();
            float dy = end.getDestY() - start.getDestY();
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            if (len > maxSegementLen) {
                int steps = (int) (len / maxSegementLen);
                float stepX = dx / steps;
                float stepY = dy / steps;
                for (int j = 1; j < steps; j++) {
                    result.add(new PathAction(start.getDestX() + j * stepX, start.getDestY() + j * stepY, PathAction.PathActionType.MOVE_TO));
                }
            }
        }
        result.add(actions.get(actions.size() - 1));
        return result;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public SVGElement finish(SMPath path, SMPaint linePaint, SMPaint fillPaint, Matrix m) {
        // Cursor flag and bounds cache are reset in both modes, before the area-mode early return.
        this.active = false;
        this.boundsCache.clear();
        if (areaMode){
            return null;
        }
        // Transforms the eraser path in place by m; the bounds and samples below are taken from
        // the mapped path.
        path.transform(m);
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds);

        // With eraserRadius 10 the hit radius is 5, and long segments are subdivided toward a
        // spacing of 2.5.
        float radius = eraserRadius / 2;

        List<PathAction> subCandidates = subdivide(path, radius / 2);

        try {
            // Search area is the eraser path's bounds grown by the hit radius, so shapes within
            // reach of the path's edge are still found.
            RectF searchArea= new RectF(pathBounds);
            searchArea.inset(-radius,-radius);
            List candidates = spatialIndex.query(searchArea);
            // The set keeps each candidate once, whatever the query list contains.
            Set uniqueCandidates = new java.util.HashSet(candidates);
            RectF potetinalBounds = new RectF();
            RectF actualEraseBounds = new RectF();
            for (Object o : uniqueCandidates) {
                if (o instanceof PathShape) {
                    PathShape shape = (PathShape) o;
                    shape.getPath().computeBounds(potetinalBounds);

                    SMPaint shapePaint = shape.getStrokePaint();
                    // A shape's bounds grow by half its stroke width, or by 0.5 without a stroke
                    // paint, before the overlap test; only overlapping shapes reach the
                    // point-by-point test.
                    float shapeBorder = shapePaint != null ? shapePaint.getStrokeWidth() : 1;
                    potetinalBounds.inset(-shapeBorder / 2, -shapeBorder / 2);
                    if (actualEraseBounds.setIntersect(searchArea, potetinalBounds)) {
                        eraseObject(shape, subCandidates);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception while erasing: ", e);
        }
        return null;
    }

    @Override
    public boolean move(float x, float y, float p, SMPath path) {
        this.active = true;
        this.lastX = x;
        this.lastY = y;
        if (areaMode) {
            // An x of exactly 0 skips erasing, but active and lastX/lastY were already updated, so
            // the cursor still follows.
            if (x==0){
                return false;
            }
            // The inverse is recomputed only when the view's zoom changed; the constructor already
            // took the first snapshot.
            if (!view.getZoomMatrix().equals(zoomSnapshot)) {
                updateZoom();
            }
            // Square of side 2 * eraserRadius in screen units around the touch point. mapRect
            // turns it into its world bounding box, so eraserRadius 10 at zoom 2 gives a square 20
            // screen units or about 10 world units wide.
            eraseBounds.set(x - eraserRadius, y - eraserRadius, x + eraserRadius, y + eraserRadius);
            // Transform eraseBounds to world coordinates
            inverseZoom.mapRect(eraseBounds);
            pendingRedraw = false;
            dirtyBounds.setEmpty();
            try {
                synchronized (LOCK) {
                    erasedObjects.clear();
                    List candidates = spatialIndex.query(eraseBounds);
                    hitObjects.clear();
                    // The set holds each candidate once, so an element is tested and removed at
                    // most once per move.
                    hitObjects.addAll(candidates);
                    for (Object o : hitObjects) {
                        SVGElement svge = (SVGElement) o;
                        RectF bounds = (RectF) boundsCache.get(svge);
                        // Grown bounds are computed once per element and reused by later moves
                        // until finish clears the cache; a stroke width of 4 grows every side by
                        // 4.
                        if (bounds == null) {
                            bounds = svge.getBounds();
                            SMPaint shapePaint = svge.getStrokePaint();
                            float shapeBorder = shapePaint != null ? shapePaint.getStrokeWidth() : 1;
                            bounds.inset(-shapeBorder, -shapeBorder);
                            boundsCache.put(svge, bounds);
                        }
                        // An element is erased as soon as its grown bounds overlap the square; its
                        // exact geometry is not tested.
                        if (RectF.intersects(eraseBounds, bounds)) {
                            dirtyBounds.union(bounds);
                            erasedObjects.add(svge);
                            // Taken out of the grid at once, so later moves no longer find it.
                            spatialIndex.remove(svge);
                        }
                    }
                    // Layer removal commands run in a second pass over the collected hits.
                    for (int i = 0, l = erasedObjects.size(); i < l; i++) {
                        removeObject((SVGElement) erasedObjects.get(i));
                    }
                }

            } catch (Throwable t) {
                Log.e(TAG, "Exception during erasing: ", t);
            } finally {
                // Runs even after an error, but only for a non-empty dirty area and when the
                // thread was not interrupted; Thread.interrupted also clears that interrupt flag.
                if (dirtyBounds.width() > 0 && dirtyBounds.height() > 0 && !Thread.interrupted()) {
                    invalidateArea(dirtyBounds);
                }
            }
            this.lastX = x;
            this.lastY = y;
            // Area mode leaves the path untouched and reports false.
            return false;
        } else {
            // Path mode only records the eraser stroke; the actual erase happens in finish.
            path.lineTo(x, y);
            return true;
        }
    }

    @Override
    public boolean draw(Canvas can) {
        if (!active) {
            // Nothing is drawn outside a gesture, yet true is still returned.
            return true;
        }
        // cursor radius in screen units, using the x scale of the inverse zoom
        float scale = inverseZoomValues[Matrix.MSCALE_X];
        if (scale == 0) {
            scale = 1;
        }
        // Fill is drawn before the outline so the outline stays on top.
        can.drawCircle(lastX, lastY, eraserRadius / scale, cursorFill);
        can.drawCircle(lastX, lastY, eraserRadius / scale, cursorStroke);
        return true;
    }

    @Override
    public boolean needsFinish() {
        return true;
    }

    /**
     * Erases the parts of a path shape that are covered by the eraser path.
     * <p>
     * Points of the shape that lie within the eraser radius of an eraser point are removed.
     * A segment whose end points both survive but which passes the eraser is split:
     * a LINE_TO is inserted at the projected crossing point and the segment's end point
     * becomes a MOVE_TO.
     * <p>
     * The modified clone replaces the shape; if at most one action remains, the shape is removed.
     *
     * @param shape    the shape to erase from
     * @param pathList the subdivided eraser path points
     * @return true if the shape was modified
     */
    protected boolean eraseObject(PathShape shape, List pathList) {
        float radius = eraserRadius / 2;

        // Point tests compare squared distances, so no square root is needed.
        float radiusSq = radius * radius;
        List<PathAction> actions = shape.getPath().getAllActions();
        int actionCount = actions.size();

        int eraseCount = pathList.size();

        // Build Spatial Hash Grid for eraser path points
        float cellSize = Math.max(radius, 1f);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < eraseCount; i++) {
            PathAction ea = (PathAction) pathList.get(i);
            float ex = ea.getDestX(), ey = ea.getDestY();
            if (ex < minX) minX = ex;
            if (ex > maxX) maxX = ex;
            if (ey < minY) minY = ey;
            if (ey > maxY) maxY = ey;
        }
        // Grid origin sits one cell below the lowest sample and the extent one cell past the
        // highest. With sample x from 0 to 10 and cellSize 5, minX becomes -5 and gridW is ceil(20
        // / 5) = 4.
        minX -= cellSize;
        minY -= cellSize;
        int gridW = Math.max(1, (int) Math.ceil(((maxX + cellSize) - minX) / cellSize));
        int gridH = Math.max(1, (int) Math.ceil(((maxY + cellSize) - minY) / cellSize));
        HashMap<Integer, List<Integer>> grid = new HashMap<Integer, List<Integer>>();
        for (int i = 0; i < eraseCount; i++) {
            PathAction ea = (PathAction) pathList.get(i);
            int cellX = (int) ((ea.getDestX() - minX) / cellSize);
            int cellY = (int) ((ea.getDestY() - minY) / cellSize);
            // Sample cells are clamped into the grid, and keys are row-major as cellY * gridW +
            // cellX.
            cellX = Math.max(0, Math.min(gridW - 1, cellX));
            cellY = Math.max(0, Math.min(gridH - 1, cellY));
            int key = cellY * gridW + cellX;
            List<Integer> cell = grid.get(key);
            if (cell == null) {
                cell = new ArrayList<Integer>();
                grid.put(key, cell);
            }
            cell.add(i);
        }

        // Classify each shape path point, and remember where segments cross through the eraser
        Set<Integer> eraseHit = new HashSet<Integer>();
        Set<Integer> segBetweenHit = new HashSet<Integer>();
        // index of the eraser path point that hit each crossing segment
        HashMap<Integer, Integer> segCrossingIdx = new HashMap<Integer, Integer>();
        for (int i = 0; i < actionCount; i++) {
            PathAction sa = actions.get(i);
            float sx = sa.getDestX(), sy = sa.getDestY();

            {
                // Shape points are not clamped; neighbour cells outside the grid are skipped, so
                // far-off points find no sample.
                int cx = (int) ((sx - minX) / cellSize);
                int cy = (int) ((sy - minY) / cellSize);
                // Runs a single time; the labelled loop only lets break logic leave all three
                // nested loops at the first hit.
                logic: while (true) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = cx + dx, ny = cy + dy;
                            if (nx < 0 || nx >= gridW || ny < 0 || ny >= gridH) continue;
                            List<Integer> cell = grid.get(ny * gridW + nx);
                            if (cell == null) continue;
                            for (int j = 0, l = cell.size(); j < l; j++) {
                                PathAction ea = (PathAction) pathList.get(cell.get(j));
                                float dxx = sx - ea.getDestX();
                                float dyy = sy - ea.getDestY();
                                if (dxx * dxx + dyy * dyy <= radiusSq) {
                                    eraseHit.add(i);
                                    // erase this path point
                                    break logic;
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // If this point survived, check if the segment to it crosses through the eraser zone
            if (i > 0 && !eraseHit.contains(i) && !eraseHit.contains(i - 1)
                    && sa.getType() != PathAction.PathActionType.MOVE_TO) {
                float prevX = actions.get(i - 1).getDestX();
                float prevY = actions.get(i - 1).getDestY();
                // Bounding box of the segment, grown by the radius
                float segMinX = Math.min(prevX, sx) - radius, segMaxX = Math.max(prevX, sx) + radius;
                float segMinY = Math.min(prevY, sy) - radius, segMaxY = Math.max(prevY, sy) + radius;

                // One extra cell of margin on each side, clamped to the grid.
                int cx0 = Math.max(0, (int) ((segMinX - minX) / cellSize) - 1);
                int cx1 = Math.min(gridW - 1, (int) ((segMaxX - minX) / cellSize) + 1);
                int cy0 = Math.max(0, (int) ((segMinY - minY) / cellSize) - 1);
                int cy1 = Math.min(gridH - 1, (int) ((segMaxY - minY) / cellSize) + 1);

                boolean found = false;
                for (int cy = cy0; cy <= cy1 && !found; cy++) {
                    for (int cx = cx0; cx <= cx1 && !found; cx++) {
                        List<Integer> cell = grid.get(cy * gridW + cx);
                        if (cell == null) continue;
                        for (int j = 0, l = cell.size(); j < l; j++) {
                            Integer idxObj = cell.get(j);
                            PathAction ea = (PathAction) pathList.get(idxObj);
                            float ex = ea.getDestX(), ey = ea.getDestY();
                            // Bounding-box check (fast reject)
                            if (ex < segMinX || ex > segMaxX || ey < segMinY || ey > segMaxY)
                                continue;
                            // Exact distance test; the first sample within the radius is recorded
                            // for the split step.
                            float dist = GeometryUtils.distanceToSegment(ex, ey, prevX, prevY, sx, sy);
                            if (dist <= radius) {
                                segBetweenHit.add(i);
                                segCrossingIdx.put(i, idxObj);
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Shapes without hits are left unchanged and no clone is made.
        if (eraseHit.isEmpty() && segBetweenHit.isEmpty()) {
            return false;
        }

        PathShape tmpPathShape;
        try {
            // On clone failure the shape stays untouched and false is returned.
            tmpPathShape = (PathShape) ((SVGElement) shape).clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "clone exception: ", e);
            return false;
        }

        SMPath erasePath = tmpPathShape.getPath();
        // Indices from the classification are reused on the clone's list, which relies on the
        // clone listing the same actions in the same order.
        List<PathAction> l = erasePath.getAllActions();
        List<PathAction> newActions = new ArrayList<PathAction>();

        // Build new action list and insert split points where segments crossed the eraser
        for (int i = 0; i < l.size(); i++) {
            PathAction sa = l.get(i);
            if (eraseHit.contains(i)) {
                // This action is erased: force next action to start a new sub-path
                if (i + 1 < l.size()) {
                    PathAction nextSa = l.get(i + 1);
                    // The following action becomes a MOVE_TO, so the surviving geometry after the
                    // gap opens a new sub-path instead of drawing across it.
                    nextSa.setType(PathAction.PathActionType.MOVE_TO);
                }
                // don't add this action to newActions
            } else if (segBetweenHit.contains(i)) {
                // Find where the segment enters the eraser
                PathAction prev = l.get(i - 1);
                float segDx = sa.getDestX() - prev.getDestX();
                float segDy = sa.getDestY() - prev.getDestY();
                float segLen2 = segDx * segDx + segDy * segDy;

                // Entry crossing: parameter t in (0,1) along the segment
                float entryT = -1;
                // A zero-length segment gets no split point, and only its MOVE_TO is added.
                if (segLen2 > 0) {
                    // Check if the eraser path point that caused the crossing gives an entry crossing
                    Integer eraseIdx = segCrossingIdx.get(i);
                    if (eraseIdx != null) {
                        PathAction ec = (PathAction) pathList.get(eraseIdx);
                        // Project ec onto segment to get t
                        float toEcX = ec.getDestX() - prev.getDestX();
                        float toEcY = ec.getDestY() - prev.getDestY();
                        // Projection parameter: with prev at (0,0), the end at (10,0) and the
                        // sample at (4,3), t = (4 * 10 + 3 * 0) / 100 = 0.4.
                        float t = (toEcX * segDx + toEcY * segDy) / segLen2;
                        if (t > 0 && t < 1) {
                            entryT = t;
                        }
                    }
                    // Fallback: take the first eraser point that projects onto the segment within the radius
                    if (entryT < 0) {
                        for (int si = 0; si < eraseCount; si++) {
                            PathAction ea = (PathAction) pathList.get(si);
                            float ex = ea.getDestX(), ey = ea.getDestY();
                            float toEEX = ex - prev.getDestX();
                            float toEEY = ey - prev.getDestY();
                            float t = (toEEX * segDx + toEEY * segDy) / segLen2;
                            if (t > 0 && t < 1) {
                                float dist = GeometryUtils.distanceToSegment(ex, ey, prev.getDestX(), prev.getDestY(), sa.getDestX(), sa.getDestY());
                                if (dist <= radius) {
                                    entryT = t;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Compute entry point on the segment
                if (entryT > 0) {
                    float entryX = prev.getDestX() + segDx * entryT;
                    float entryY = prev.getDestY() + segDy * entryT;
                    // 1. End previous sub-path at entry point (LINE_TO)
                    newActions.add(new PathAction(entryX, entryY, PathAction.PathActionType.LINE_TO));
                }

                // 2. MOVE_TO at the original endpoint (which is outside the eraser)
                sa.setType(PathAction.PathActionType.MOVE_TO);
                newActions.add(sa);
            } else {
                newActions.add(sa);
            }
        }

        // Ensure first action is MOVE_TO
        if (!newActions.isEmpty()) {
            // Whatever the type of the first kept action, the rebuilt path opens with a move.
            newActions.get(0).setType(PathAction.PathActionType.MOVE_TO);
        }

        // Clean up consecutive MOVE_TO actions (remove duplicates)
        for (int i = newActions.size() - 1; i > 0; i--) {
            PathAction curr = newActions.get(i);
            if (curr.getType() == PathAction.PathActionType.MOVE_TO) {
                PathAction prev = newActions.get(i - 1);
                if (prev.getType() == PathAction.PathActionType.MOVE_TO) {
                    newActions.remove(i - 1);
                }
            }
        }

        // Replaces the clone's actions in place and rebuilds its drawable path from them.
        erasePath.getActions().clear();
        erasePath.getActions().addAll(newActions);
        erasePath.recreateNativePath();

        // A path with two or more actions replaces the original through a command and takes its
        // place in the grid. Otherwise the original shape is removed.
        if (erasePath.getAllActions().size() > 1) {
            ItemReplaceCommand command = new ItemReplaceCommand(shape, tmpPathShape);
            layer.getDrawableObjects().doAction(command);
            if (spatialIndex != null) {
                spatialIndex.remove(shape);
                spatialIndex.insert(tmpPathShape);
            }
        } else {
            //The shape is now reduced to at most one point -> remove it.
            removeObject(shape);
            if (spatialIndex != null) spatialIndex.remove(shape);
            return true;
        }
        return true;
    }

    /**
     * Redraws at most once every 200 ms; calls inside that window are dropped, not deferred.
     */
    protected synchronized void invalidateArea(RectF dirtyBounds) {
        if (System.currentTimeMillis() - lastInvalidateTime > 200) {
            view.invalidateRect(dirtyBounds, false);
            lastInvalidateTime = System.currentTimeMillis();
        }
    }

    /**
     * Copies the view's zoom matrix so that the equals check in move can notice later changes,
     * then stores the matrix's inverse and the nine values of that inverse.
     */
    protected void updateZoom() {
        zoomSnapshot = new Matrix(view.getZoomMatrix());
        zoomSnapshot.invert(inverseZoom);
        inverseZoom.getValues(inverseZoomValues);
    }

    /**
     * Removes the element through a command on the layer and passes back the result of
     * doAction.
     */
    protected RectF removeObject(SVGElement e) {
        RemoveObjectCommand c = new RemoveObjectCommand(e);
        return layer.getDrawableObjects().doAction(c);
    }
}
