/*
 * Reads the nine values of an android.graphics.Matrix, in row-major order, to map points and fetch
 * the scale factors.
 */
package me.myfont.show.util;

import android.graphics.Matrix;

public class MatrixUtils {

    /**
     * 求矩阵映射原points变换后的点
     */
    public static void mapPoints(Matrix matrix, float[] points) {
        float[] values = new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
        matrix.getValues(values);
        // Applies only scale and translation and ignores skew and perspective: with scale 2 and x
        // translation 10, x = 5 maps to 20. A second pair is mapped only when the array has
        // exactly four entries.
        points[0] = points[0] * values[0] + values[2];
        points[1] = points[1] * values[4] + values[5];
        if (points.length == 4) {
            points[2] = points[2] * values[0] + values[2];
            points[3] = points[3] * values[4] + values[5];
        }
    }

    public static float[] getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return new float[]{values[0], values[4]};
    }

    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
