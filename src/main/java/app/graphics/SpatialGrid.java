/*
 * Buckets elements into square cells over a fixed rectangle so that a viewport query visits only
 * the cells it overlaps. insert and remove find the covered cells from the element's current
 * bounds and edit each cell's list, and query concatenates those lists. An element spanning
 * several cells is stored in each one, so a query can return it more than once. The scratch fields
 * are reused by every call.
 */
package app.graphics;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shapes.SVGElement;

public class SpatialGrid {

    private final int cellSize;
    private final float originX;
    private final float originY;
    private final int columns;
    private final int rows;
    /**
     * Maps an index from cellIndex to that cell's element list. remove drops an entry once its
     * list empties.
     */
    private final HashMap buckets;
    private final RectF scratchRect = new RectF();
    private final List scratchCells = new ArrayList();

    public SpatialGrid(RectF bounds, int cellSize) {
        this.cellSize = cellSize;
        this.originX = bounds.left;
        this.originY = bounds.top;
        // Rounds up with a minimum of 1: a width of 250 with cellSize 100 gives ceil(2.5) = 3
        // columns.
        this.columns = Math.max(1, (int) Math.ceil(bounds.width() / cellSize));
        this.rows = Math.max(1, (int) Math.ceil(bounds.height() / cellSize));
        this.buckets = new HashMap();
    }

    private int cellIndex(int col, int row) {
        return row * columns + col;
    }

    // Adds the indices of all grid cells overlapped by the bounds, clamped to the grid
    private void addOverlappingCells(RectF bounds, List out) {
        // Edges are floored, so x 150 to 260 with origin 0 and cellSize 100 covers columns 1 and
        // 2. A rect wholly outside the grid clamps to an empty range.
        int minCol = (int) Math.floor((bounds.left - originX) / cellSize);
        int maxCol = (int) Math.floor((bounds.right - originX) / cellSize);
        int minRow = (int) Math.floor((bounds.top - originY) / cellSize);
        int maxRow = (int) Math.floor((bounds.bottom - originY) / cellSize);

        minCol = Math.max(0, minCol);
        minRow = Math.max(0, minRow);
        maxCol = Math.min(columns - 1, maxCol);
        maxRow = Math.min(rows - 1, maxRow);

        for (int r = minRow; r <= maxRow; r++) {
            for (int c = minCol; c <= maxCol; c++) {
                out.add(cellIndex(c, r));
            }
        }
    }

    public void insert(SVGElement el) {
        RectF bounds = el.getBounds();
        scratchRect.set(bounds);
        scratchCells.clear();
        addOverlappingCells(scratchRect, scratchCells);
        for (int i = 0; i < scratchCells.size(); i++) {
            int key = (int) scratchCells.get(i);
            ((List) buckets.computeIfAbsent(key, k -> new ArrayList())).add(el);
        }
    }

    public List query(RectF viewport) {
        scratchCells.clear();
        addOverlappingCells(viewport, scratchCells);
        List result = new ArrayList();
        for (int i = 0; i < scratchCells.size(); i++) {
            int key = (int) scratchCells.get(i);
            List bucket = (List) buckets.get(key);
            if (bucket != null) {
                result.addAll(bucket);
            }
        }
        return result;
    }

    public void remove(SVGElement el) {
        RectF bounds = el.getBounds();
        scratchRect.set(bounds);
        scratchCells.clear();
        // The bounds must match those used at insert, or the element stays in its old cells.
        // List.remove drops one occurrence per cell.
        addOverlappingCells(scratchRect, scratchCells);
        for (int i = 0; i < scratchCells.size(); i++) {
            int key = (int) scratchCells.get(i);
            List bucket = (List) buckets.get(key);
            if (bucket != null) {
                bucket.remove(el);
                if (bucket.isEmpty()) {
                    buckets.remove(key);
                }
            }
        }
    }
}
