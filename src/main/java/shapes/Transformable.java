/*
 * Lets a shape absorb a matrix, reset it, and expose its transform.
 */
package shapes;

import android.graphics.Matrix;

public interface Transformable {
    void applyTransform(Matrix matrix, boolean mapStroke);
    void reset();

    Matrix getTransform();
}
