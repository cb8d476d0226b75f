/*
 * Mutable float 2D point with public x and y; the no-argument constructor starts at the origin.
 */
package net.soldavia.scribmasterlib.primitives;

public class Point2 {
    public float x;
    public float y;
    public Point2(float x,float y) {
        this.x=x;
        this.y=y;
    }
    public void set(float x,float y) {
        this.x=x;
        this.y=y;
    }
    public Point2() {
        x=0;
        y=0;
    }
}
