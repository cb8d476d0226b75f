/*
 * Turns touch start, move and end into strokes on the DrawView. onTouchStart resets the current
 * path and back canvas, picks the stroke paint, grabs a selected element's point or scale handle
 * in selection mode, then runs the point constraints and creates a fresh tool and pressure filter.
 * onTouchMove filters pressure, constrains the point and hands it to the active tool; onTouchEnd
 * lets that tool finish into an element and redraws. The state a stroke relies on lives in
 * DrawView fields such as currentPath, startX/startY, bufferEnabled and paintBucket. The class
 * also keeps form mode and pen style with save, toggle and restore helpers, and the constraint and
 * modifier lists.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import app.brush.Tool;
import app.brush.ToolFactory;

import commands.ItemReplaceCommand;

import app.drawing.PressureNormalizer;

import app.graphics.GeometryUtils;

import java.util.ArrayList;

import pen.stroke.ArrowModifier;
import pen.stroke.PathModifier;
import pen.stroke.PathSimplifier;
import pen.stroke.PointConstraint;
import pen.stroke.PressureFilter;
import pen.stroke.PressureFilterFactory;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.components.SelectionComponent;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPaint;

import shapes.SVGElement;

/**
 * Handles touch events and delegates to tools.
 */
class DrawTouchHandler {
    private final DrawView drawView;
    /**
     * Built anew by onTouchStart for each stroke and set to null by setFormMode; move, finish and
     * preview drawing are skipped while it is null.
     */
    Tool activeTool;
    final ToolFactory toolFactory;
    FormMode formMode = FormMode.FREEHAND;
    /**
     * Null until saveFormMode is called; toggleFormMode switches between this mode and FREEHAND.
     */
    FormMode savedFormMode = null;
    PenStyle savedPenStyle = null;
    /**
     * Applied in insertion order, each constraint receiving the point produced by the previous
     * one.
     */
    final ArrayList<PointConstraint> pointFilters = new ArrayList<>();
    final ArrayList<PathModifier> components = new ArrayList<>();
    PressureFilterFactory pressureFilterFactory;
    PressureNormalizer pressureNormalizer;
    /**
     * Replaced at every touch start from pressureFilterFactory for the current pen style.
     */
    PressureFilter pressureFilter = null;
    /**
     * In this class it is only stored and tested by hasStylusPressureFilter.
     */
    PressureFilter stylusPressureFilter = null;

    DrawTouchHandler(DrawView view) {
        this.drawView = view;
        this.toolFactory = new ToolFactory(view);
    }

    /**
     * Draws onto backCanvas, which onTouchStart binds to the main bitmap; an empty path is
     * skipped.
     */
    void drawCurrentPath() {
        if (drawView.currentPath.getSize() > 0) {
            drawView.currentPath.draw(drawView.backCanvas, drawView.paintBucket.strokePaint, drawView.paintBucket.highlightPaint, drawView.pointerCount);
        }
    }

    /**
     * Returns early without a main bitmap, so currentPath keeps its earlier state and nothing new
     * starts.
     */
    void onTouchStart(float eventViewX, float eventViewY, boolean allowMove) {
        if (drawView.layerContainer.getMainBitmap() == null) return;
        // The scale matrix is reset to identity and set on the back canvas, so the live stroke is
        // drawn unscaled in view coordinates.
        drawView.scaleMatrix.reset();
        drawView.pointerCount = 0;
        drawView.currentPath.reset();
        drawView.backCanvas.setBitmap(drawView.layerContainer.getMainBitmap());
        drawView.backCanvas.setMatrix(drawView.scaleMatrix);
        // Only FREEHAND strokes take the pen's style; every other form mode draws with DRAW.
        if (drawView.paintBucket.penPaint != null && formMode == FormMode.FREEHAND) {
            drawView.currentPath.setPenStyle(drawView.paintBucket.penPaint.getPenStyle());
        } else {
            drawView.currentPath.setPenStyle(PenStyle.DRAW);
        }
        // Outside highlight mode the stroke width is clamped against the zoom via
        // DrawView.clampScale; in highlight mode strokePaint becomes null, which onTouchEnd later
        // passes to the tool.
        if (!drawView.config.highlightMode) {
            drawView.paintBucket.strokePaint = new SMPaint(drawView.paintBucket.penPaint);
            drawView.paintBucket.strokePaint.setStrokeWidth(DrawView.clampScale(drawView.getZoomMatrix(), drawView.paintBucket.penPaint.getStrokeWidth()));
        } else
            drawView.paintBucket.strokePaint = null;
        drawView.manipulationController.manipulationObject = null;
        drawView.selectionComponent.clearSelectedDeco();

        // Selection mode works in document coordinates: while dragging, the first selected element
        // with a path point within 8 times touchTolerance becomes the manipulation object, and a
        // clone is paired with it in an ItemReplaceCommand; a failing clone is only logged.
        if (allowMove && formMode == FormMode.SELECTION) {
            float[] mapPoint = GeometryUtils.invertMapPoint(eventViewX, eventViewY, drawView.getZoomMatrix());
            if (drawView.selectionComponent.isDragging()) {
                for (SVGElement element : drawView.layerContainer.getSelectedElements()) {
                    drawView.manipulationController.manipulationObject = element.pathPoint(mapPoint[0], mapPoint[1], drawView.getConfig().touchTolerance * 8);
                    if (drawView.manipulationController.manipulationObject != null) {
                        try {
                            final SVGElement component = (SVGElement) element.clone();
                            drawView.manipulationController.pendingReplaceCommand = new ItemReplaceCommand(component, element);
                        } catch (Throwable t) {
                            Log.e(DrawView.logTag, "touchStart", t);
                        }
                        drawView.resetSelectionMatrix();
                        break;
                    }
                }
            }
            SelectionComponent.SelectedDecoType selDeco = drawView.selectionComponent.selectDecoAt(mapPoint[0], mapPoint[1]);
            // Only when no point was grabbed does a scale handle count: each selected element
            // saves its transform and the current selection bounds are recorded as the starting
            // rectangle.
            if (drawView.manipulationController.manipulationObject == null) {
                if (selDeco.isScale()) {
                    for (SVGElement element : drawView.layerContainer.getSelectedElements()) {
                        element.saveTransform();
                    }
                    drawView.selectionRect = drawView.selectionComponent.getSelectionBounds();
                }
            }
        }

        for (PointConstraint filter : pointFilters) {
            Point2 constrainedPoint = filter.constrain(eventViewX, eventViewY, drawView.currentPath, drawView.getZoomMatrix(), formMode);
            eventViewX = constrainedPoint.x;
            eventViewY = constrainedPoint.y;
        }

        // The constrained point starts the path and seeds both startX/startY, which onTouchMove
        // measures from, and lastX/lastY.
        drawView.currentPath.moveTo(eventViewX, eventViewY);

        drawView.startX = eventViewX;
        drawView.startY = eventViewY;
        drawView.lastX = eventViewX;
        drawView.lastY = eventViewY;
        // A new tool and pressure filter are created for every stroke. pressureFilterFactory must be
        // assigned before the first touch, because it is dereferenced here without a check.
        activeTool = toolFactory.createTool(formMode, eventViewX, eventViewY, drawView.drawingBitmap);
        pressureFilter = pressureFilterFactory.createFilter(getCurrentPenStyle(), pressureNormalizer);
    }

    /**
     * Returns false, meaning nothing to redraw, when there is no bitmap, no stroke has started
     * (empty path) or the point equals the previous one; otherwise it returns what the tool's move
     * reports, or true without a tool.
     */
    boolean onTouchMove(float newEventViewX, float newEventViewY, float pressure, long eventTime) {
        if (drawView.layerContainer.getMainBitmap() == null) return false;
        if (drawView.currentPath.getSize() == 0) {
            return false;
        }

        boolean drawingNecessary = true;
        // The distances use the raw event point against the previous constrained point, before
        // this point's constraints run.
        float newDx = Math.abs(newEventViewX - drawView.startX);
        float newDy = Math.abs(newEventViewY - drawView.startY);
        float dist = GeometryUtils.distance(newEventViewX, newEventViewY, drawView.startX, drawView.startY);

        if (dist == 0) {
            return false;
        }
        // dt is measured against startTime, which this method moves to the current event time at
        // the end of each call.
        long dt = eventTime - drawView.startTime;
        pressure = pressureFilter.filterPressure(pressure, dist, newDx, newDy, dt);

        // Every filtered pressure is raised by 0.1, so a filtered 0.5 reaches the tool as 0.6.
        pressure += 0.1f;
        for (PointConstraint filter : pointFilters) {
            Point2 constrainedP = filter.constrain(newEventViewX, newEventViewY, drawView.currentPath, drawView.getZoomMatrix(), formMode);
            newEventViewX = constrainedP.x;
            newEventViewY = constrainedP.y;
        }

        // A move of more than 2 view units records the draw time and clears bufferEnabled; while
        // only smaller moves happen, bufferEnabled stays true and onTouchEnd may treat the stroke
        // as a single tap.
        if (dist > 2) {
            drawView.lastDrawTime = eventTime;
            drawView.bufferEnabled = false;
        }
        if (activeTool != null)
            drawingNecessary = activeTool.move(newEventViewX, newEventViewY, pressure, drawView.currentPath);
        drawView.startX = newEventViewX;
        drawView.startY = newEventViewY;
        drawView.startTime = eventTime;
        return drawingNecessary;
    }

    /**
     * Marks the drawing modified and notifies the listener before checking what, if anything, the
     * tool produced.
     */
    void onTouchEnd() {
        if (drawView.layerContainer.getMainBitmap() == null) return;
        drawView.bitmapCacheActive = false;
        drawView.loadSaveComponent.setModified(true);
        drawView.specialEventListener.onObjectAddedToDrawing();

        // Identity stays identity when the zoom is identity; otherwise the inverse lets the tool
        // map view coordinates back into the document.
        Matrix inverseZoomMatrix = new Matrix();
        if (!drawView.getZoomMatrix().isIdentity()) {
            drawView.getZoomMatrix().invert(inverseZoomMatrix);
        }

        // Copies of the stroke and fill paints are handed to the tool; a null stroke paint stays
        // null.
        SMPaint strokePaint;
        if (drawView.paintBucket.strokePaint != null)
            strokePaint = new SMPaint(drawView.paintBucket.strokePaint);
        else
            strokePaint = null;
        SMPaint oldHighlightPaint = drawView.paintBucket.highlightPaint != null ? new SMPaint(drawView.paintBucket.highlightPaint) : null;
        // make points appear as circles!

        if (drawView.currentPath.getSize() == 1 && drawView.bufferEnabled && formMode == FormMode.FREEHAND) {
            // A one-point FREEHAND tap gets a second point 0.01 below the first, with pressure 1
            // for pressure pens, so the stroke has length and renders as a dot.
            if (strokePaint != null && strokePaint.getPenStyle().usePenPressure())
                drawView.currentPath.lineTo(drawView.startX, drawView.startY + .01f, 1);
            else
                drawView.currentPath.lineTo(drawView.startX, drawView.startY + .01f);
        }

        SVGElement finishedElement = null;
        if (activeTool != null) {
            finishedElement = activeTool.finish(drawView.currentPath, strokePaint, oldHighlightPaint, inverseZoomMatrix);
        }
        // Whatever is still in currentPath after finish is drawn onto the back canvas before the
        // path is reset.
        drawCurrentPath();
        // For interactive tools, a finished element that needs no further finishing repaints only
        // its bounds, and only while the path still has points; any other case re-renders the
        // whole view.
        if (activeTool != null && activeTool.isInteractive()) {
            if (!activeTool.needsFinish() && finishedElement != null) {
                if (drawView.currentPath.getSize() > 0) {
                    drawView.invalidateRect(finishedElement.getBounds(), false);
                }
            } else
                drawView.render(false);
        }

        // Resetting the path makes later onTouchMove calls return false until the next
        // onTouchStart.
        drawView.currentPath.reset();
        drawView.bufferEnabled = true;
        drawView.lastDrawTime = 0;
    }

    /**
     * The fill colour follows the pen colour, or black when no pen paint exists.
     */
    void setFillEnabled(boolean enabled) {
        if (drawView.paintBucket.penPaint != null)
            drawView.paintBucket.updateHighlight(enabled, drawView.paintBucket.penPaint.getColor());
        else
            drawView.paintBucket.updateHighlight(enabled, Color.BLACK);
    }

    void drawPreview(Canvas backCanvas) {
        if (activeTool != null)
            activeTool.draw(backCanvas);
    }

    ArrayList<PointConstraint> getPointFilters() {
        return pointFilters;
    }

    SMPaint getStrokePaint() {
        return drawView.paintBucket == null ? null : drawView.paintBucket.penPaint;
    }

    PressureFilterFactory getPressureFilterFactory() {
        return pressureFilterFactory;
    }

    boolean hasStylusPressureFilter() {
        return stylusPressureFilter != null;
    }

    ArrayList<PathModifier> getComponents() {
        return components;
    }

    /**
     * Matches the exact class only; subclasses of refClass are not found.
     */
    boolean hasComponentOfClass(@SuppressWarnings("rawtypes") Class refClass) {
        for (PathModifier component : components) {
            if (component.getClass() == refClass)
                return true;
        }
        return false;
    }

    boolean hasFillPaint() {
        return drawView.paintBucket.highlightPaint != null;
    }

    /**
     * Removes only the first component whose class equals refClass exactly.
     */
    void removeComponentOfClass(@SuppressWarnings("rawtypes") Class refClass) {
        PathModifier componentToRemove = null;
        for (PathModifier component : components) {
            if (component.getClass() == refClass) {
                componentToRemove = component;
                break;
            }
        }
        if (componentToRemove != null)
            components.remove(componentToRemove);
    }

    void clearPointFilters() {
        pointFilters.clear();
    }

    void clearComponents() {
        components.clear();
    }

    FormMode saveFormMode() {
        this.savedFormMode = this.formMode;
        return savedFormMode;
    }

    /**
     * With LINE saved, repeated calls go LINE, FREEHAND, LINE; when current and saved modes are
     * equal the result is FREEHAND.
     */
    FormMode toggleFormMode() {
        if (this.formMode == this.savedFormMode)
            this.formMode = FormMode.FREEHAND;
        else
            this.formMode = this.savedFormMode;
        return this.formMode;
    }

    SMPaint restorePaints() {
        drawView.paintBucket.penPaint = drawView.paintBucket.restorePenPaint();
        drawView.initPaint();
        return drawView.paintBucket.penPaint;
    }

    void backupPaints() {
        drawView.paintBucket.backupPaints(drawView.paintBucket.penPaint);
    }

    /**
     * In highlight mode only the fill paint changes; otherwise the pen paint is replaced and the
     * current path takes its style.
     */
    void applyPaint(SMPaint p) {
        if (drawView.config.highlightMode) {
            drawView.paintBucket.highlightPaint = new SMPaint(p);
        } else {
            drawView.paintBucket.penPaint = new SMPaint(p);
            drawView.currentPath.setPenStyle(p.getPenStyle());
        }
    }

    FormMode getSavedFormMode() {
        return savedFormMode;
    }

    FormMode getFormMode() {
        return formMode;
    }

    PenStyle rememberPenStyle() {
        savedPenStyle = getCurrentPenStyle();
        return savedPenStyle;
    }

    PenStyle getCurrentPenStyle() {
        return drawView.paintBucket.penPaint != null ? drawView.paintBucket.penPaint.getPenStyle() : PenStyle.DRAW;
    }

    /**
     * The eraser size factor is applied to penPaint in place when switching into ERASE from
     * another style, and taken off again when leaving ERASE. For example, width 4 with factor 3
     * gives 12.
     */
    void setPenStyle(PenStyle newStyle) {
        PenStyle oldStyle = getCurrentPenStyle();
        if (newStyle == oldStyle) return;
        PenStyle eraser = PenStyle.ERASE;
        if (newStyle == eraser && drawView.getPaint().getPenStyle() != eraser) {
            drawView.paintBucket.penPaint.setStrokeWidth(drawView.paintBucket.penPaint.getStrokeWidth() * drawView.config.eraserSizeFactor);
        } else if (oldStyle == eraser) {
            drawView.paintBucket.penPaint.setStrokeWidth(drawView.paintBucket.penPaint.getStrokeWidth() / drawView.config.eraserSizeFactor);
        }
        // The new paint is built from drawView.getPaint() after the width change and passes
        // through applyPaint, so in highlight mode it is stored as the fill paint instead.
        SMPaint paint = new SMPaint(drawView.getPaint());
        paint.setPenStyle(newStyle);
        applyPaint(paint);

        drawView.initPaint();
    }

    void setStylusPressureFilter(PressureFilter stylusPressureFilter) {
        this.stylusPressureFilter = stylusPressureFilter;
    }

    /**
     * Does nothing when rememberPenStyle was never called, and returns the resulting current style
     * either way.
     */
    PenStyle restorePenStyle() {
        if (savedPenStyle != null)
            setPenStyle(savedPenStyle);
        return getCurrentPenStyle();
    }

    /**
     * FILL, TEXT and LINE turn off highlight mode and drop the fill paint; any mode change
     * discards the active tool and any stroke in progress.
     */
    void setFormMode(FormMode formMode) {
        this.formMode = formMode;
        if (formMode == FormMode.FILL || formMode == FormMode.TEXT || formMode == FormMode.LINE) {
            drawView.config.highlightMode = false;
            drawView.paintBucket.highlightPaint = null;
        }
        this.activeTool = null;
        if (drawView.currentPath != null)
            drawView.currentPath.reset();
        drawView.bufferEnabled = true;
        drawView.resetSelectionMatrix();
    }

    /**
     * Point constraints and PathSimplifier exclude each other: adding a constraint drops one
     * simplifier.
     */
    void addPointFilter(PointConstraint pointFilter) {
        removeComponentOfClass(PathSimplifier.class);
        pointFilters.add(pointFilter);
    }

    void addComponent(PathModifier component) {
        // Adding a PathSimplifier clears all point constraints and drops one ArrowModifier before
        // it is appended.
        if (component instanceof PathSimplifier) {
            clearPointFilters();
            removeComponentOfClass(ArrowModifier.class);

        }
        components.add(component);
    }
}
