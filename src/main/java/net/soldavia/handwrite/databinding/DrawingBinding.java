/*
 * Binds the main drawing screen: a CoordinatorLayout root holding a drawer layout, two toolbars,
 * an app bar, scroll views, a DrawView inside a ZoomView, a button, and two included layouts
 * wrapped in their own binding objects. inflate builds the tree and calls bind, which looks up
 * each ID in a fixed order and throws on the first one missing. For an include, bind finds the
 * included root as a plain View and passes it to that layout's binding class, so nested binding
 * happens during the same pass. The root is stored twice, as rootView and as coordinatorLayout.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.ZoomView;

/**
 * Binding-Klasse für `R.layout.drawing`.
 *
 * `includedColorSidebar` und `includedDrawingDrawer` sind verschachtelte Binding-Objekte
 * eingebundener Layouts.
 */
public final class DrawingBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same object as coordinatorLayout, so both fields always refer
     * to one view.
     */
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBarLayout;
    public final ScrollView colorScroller;
    public final CoordinatorLayout coordinatorLayout;
    public final DrawView drawView;
    public final DrawerLayout drawerLayout;
    /**
     * Nested binding for the included color sidebar, built from the view found under
     * includedColorSidebar; its own views are reached through this object rather than through
     * fields here.
     */
    public final ColorSidebarBinding includedColorSidebar;
    public final DrawingDrawerBinding includedDrawingDrawer;
    public final AppCompatButton invisibleBarButton;
    public final ScrollView leftDrawer;
    public final Toolbar toolbar;
    public final Toolbar toolbarBottom;
    public final ZoomView zoomview;

    private DrawingBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout,
            ScrollView colorScroller, CoordinatorLayout coordinatorLayout, DrawView drawView,
            DrawerLayout drawerLayout, ColorSidebarBinding includedColorSidebar,
            DrawingDrawerBinding includedDrawingDrawer, AppCompatButton invisibleBarButton,
            ScrollView leftDrawer, Toolbar toolbar, Toolbar toolbarBottom, ZoomView zoomview) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.colorScroller = colorScroller;
        this.coordinatorLayout = coordinatorLayout;
        this.drawView = drawView;
        this.drawerLayout = drawerLayout;
        this.includedColorSidebar = includedColorSidebar;
        this.includedDrawingDrawer = includedDrawingDrawer;
        this.invisibleBarButton = invisibleBarButton;
        this.leftDrawer = leftDrawer;
        this.toolbar = toolbar;
        this.toolbarBottom = toolbarBottom;
        this.zoomview = zoomview;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build layout params for it, while the attach itself is
        // the explicit addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.drawing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawingBinding bind(@NonNull View rootView) {
        int id;
        // Every step sets id before searching, so a break reports the first view not found; if
        // drawer_layout is missing, appBarLayout, color_scroller and drawView were found and
        // nothing after drawer_layout is searched, including both includes.
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }
            id = R.id.color_scroller;
            ScrollView colorScroller = ViewBindings.findChildViewById(rootView, id);
            if (colorScroller == null) {
                break missingId;
            }
            // The root itself is used as coordinatorLayout, and the cast happens after the first
            // two lookups: a root of another type with appBarLayout missing throws the
            // missing-view exception, while one with both present throws ClassCastException here.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
            id = R.id.drawView;
            DrawView drawView = ViewBindings.findChildViewById(rootView, id);
            if (drawView == null) {
                break missingId;
            }
            id = R.id.drawer_layout;
            DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
            if (drawerLayout == null) {
                break missingId;
            }
            id = R.id.includedColorSidebar;
            // The include is found as a plain View because only its ID is needed here; the typed
            // access comes from the nested binding created next.
            View viewIncludedColorSidebar = ViewBindings.findChildViewById(rootView, id);
            if (viewIncludedColorSidebar == null) {
                break missingId;
            }
            // Binding the include right away means the nested binding is complete before the
            // remaining outer views are searched.
            ColorSidebarBinding includedColorSidebar = ColorSidebarBinding.bind(viewIncludedColorSidebar);
            id = R.id.includedDrawingDrawer;
            View viewIncludedDrawingDrawer = ViewBindings.findChildViewById(rootView, id);
            if (viewIncludedDrawingDrawer == null) {
                break missingId;
            }
            // Same step for the drawing drawer include; it runs only if every earlier lookup,
            // including the color sidebar, succeeded.
            DrawingDrawerBinding includedDrawingDrawer = DrawingDrawerBinding.bind(viewIncludedDrawingDrawer);
            id = R.id.invisibleBarButton;
            AppCompatButton invisibleBarButton = ViewBindings.findChildViewById(rootView, id);
            if (invisibleBarButton == null) {
                break missingId;
            }
            id = R.id.left_drawer;
            ScrollView leftDrawer = ViewBindings.findChildViewById(rootView, id);
            if (leftDrawer == null) {
                break missingId;
            }
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.toolbar_bottom;
            Toolbar toolbarBottom = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBottom == null) {
                break missingId;
            }
            id = R.id.zoomview;
            ZoomView zoomview = ViewBindings.findChildViewById(rootView, id);
            if (zoomview == null) {
                break missingId;
            }
            // coordinatorLayout is passed for both the root and the coordinatorLayout parameter,
            // which is why the two fields hold the same view.
            return new DrawingBinding(coordinatorLayout, appBarLayout, colorScroller, coordinatorLayout,
                    drawView, drawerLayout, includedColorSidebar, includedDrawingDrawer, invisibleBarButton,
                    leftDrawer, toolbar, toolbarBottom, zoomview);
        }
        // Converts the failing numeric ID into its readable resource name, e.g. ending in
        // id/zoomview when only that last lookup failed.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
