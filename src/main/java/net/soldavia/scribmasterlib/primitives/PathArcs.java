package net.soldavia.scribmasterlib.primitives;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public abstract class PathArcs {

    /**
     * Appends an SVG elliptical arc from (x1,y1) to (x2,y2) by converting endpoint form to a
     * center, a start angle and a sweep, all in degrees. Example: (0,0) to (10,0) with radii 2, no
     * rotation and both flags 0 gives radii 5, center (5,0), start 180 and sweep -180.
     */
    public static void addArc(Path path, float x1, float y1, float x2, float y2, float radiusX, float radiusY, float xAxisRotation, int largeArcFlag, int sweepFlag) {
        // A zero radius degenerates the arc to a straight line.
        if (radiusX == 0 || radiusY == 0) {
            path.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(xAxisRotation);
        double pp, pm, cphi, sfhi, xpmd, ypmd, l, f, cxpm, cypm, cx1, cy1, ux, uy, vx, vy, sdr;
        double cx, cy, rot, dth, rx, ry;
        cphi = Math.cos(phi);
        sfhi = Math.sin(phi);
        xpmd = (x1 - x2) / 2.0;
        ypmd = (y1 - y2) / 2.0;
        cx1 = cphi * xpmd + sfhi * ypmd;
        cy1 = -sfhi * xpmd + cphi * ypmd;
        rx = Math.abs(radiusX);
        ry = Math.abs(radiusY);
        l = cx1 * cx1 / (rx * rx) + cy1 * cy1 / (ry * ry);
        // Radii too small to span both endpoints are scaled up just enough for the ellipse to pass
        // through them.
        if (l > 1.0) {
            l = Math.sqrt(l);
            rx *= l;
            ry *= l;
        }
        sdr = (largeArcFlag == sweepFlag ? -1 : 1);
        // sdr picks which of the two possible centers is used. The max(0) stops rounding after
        // that scaling from taking the root of a negative.
        f = sdr
                * Math.sqrt(Math.max(0.0, ((rx * rx) * (ry * ry) - (rx * rx) * (cy1 * cy1) - (ry * ry) * (cx1 * cx1))
                / ((rx * rx) * (cy1 * cy1) + (ry * ry) * (cx1 * cx1)))
                );
        cxpm = f * rx * cy1 / ry;
        cypm = -f * ry * cx1 / rx;
        cx = cphi * cxpm - sfhi * cypm + (x1 + x2) / 2.0;
        cy = sfhi * cxpm + cphi * cypm + (y1 + y2) / 2.0;
        ux = (cx1 - cxpm) / rx;
        uy = (cy1 - cypm) / ry;
        vx = (-cx1 - cxpm) / rx;
        vy = (-cy1 - cypm) / ry;
        l = Math.sqrt(ux * ux + uy * uy);
        pp = ux;
        // Clamped to [-1,1] so that rounding never makes acos return NaN.
        pp = Math.min(1.0, Math.max(-1.0, pp / l));
        dth = Math.toDegrees(Math.acos(pp));
        if (uy < 0) {
            dth = -dth;
        }

        pp = ux * vx + uy * vy;
        pm = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
        pp = Math.min(1.0, Math.max(-1.0, pp / pm));
        rot = Math.toDegrees(Math.acos(pp));

        if (ux * vy - uy * vx < 0) {
            rot = -rot;
        }

        // Two possible ways start and end can be reached on the ellipse: the endpoint may appear before the start
        // there may be a revolution too much or too little. Compensate this here:
        if (sweepFlag == 0 && rot > 0) {
            rot -= 360;
        } else if (sweepFlag == 1 && rot < 0) {
            rot += 360;
        }
        // arcTo only draws axis-aligned ellipses, so the path is rotated into the ellipse frame and back.
        Matrix m = new Matrix();
        m.setRotate(-xAxisRotation, (float) cx, (float) cy);
        path.transform(m);
        path.arcTo(new RectF((float) (cx - rx), (float) (cy - ry), (float) (cx + rx), (float) (cy + ry)), (float) dth, (float) rot);
        m.setRotate(xAxisRotation, (float) cx, (float) cy);
        path.transform(m);

    }
}
