package me.myfont.show.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class GeometryUtils {

  /**
   * Grows the rect by width and height in total, half on each side, keeping its center fixed.
   */
  public static void inflateRect(RectF rect, final float width, final float height) {
    rect.left -= width / 2;
    rect.top -= height / 2;
    rect.right += width / 2;
    rect.bottom += height / 2;
  }

  /**
   * Returns angle in degrees of the vector between fromA and toA.
   * Treat float arrays as pairs of x,y elements.
   * 
   * @param fromA the start point
   * @param toA the end point
   * @return angle in degrees
   */
  public static double getAngleBetweenArrays(final float[] fromA, final float[] toA) {
    return GeometryUtils.getAngleSnapped(fromA[0], fromA[1],
                                          toA[0], toA[1],
                                          0f);
  }

  /**
   * Returns angle in degrees of the vector between fromA and toA.
   * 
   * @param fromA the start point
   * @param toA the end point
   * @return angle in degrees
   */
  public static double getAngleBetweenPoints(final PointF fromA, final PointF toA) {
    return GeometryUtils.getAngleBetweenPointsSnapped(fromA, toA, 0f);
  }

  /**
   * Returns angle between the points, snapped to gradient when it is positive,
   * otherwise in degrees
   *
   * @param fromA the start point
   * @param toA the end point
   * @param gradient The gradient to snap line
   * @return snapped angle
   */
  public static double getAngleBetweenPointsSnapped(final PointF fromA, final PointF toA, final float gradient) {
    return GeometryUtils.getAngleSnapped(fromA.x, fromA.y,
                                          toA.x, toA.y,
                                          gradient);
  }

  /**
   * Returns 0 when the two points coincide. atan2 takes (dx, dy) here, not (dy, dx), so the angle
   * is measured from the y axis.
   */
  public static double getAngleSnapped(final float x1, final float y1,
                                         final float x2, final float y2,
                                         final float gradient) {
    final boolean undefined = (x1 == x2) && (y1 == y2);

    if (undefined) {
      return 0d;
    } else {
      final double angleRad = Math.atan2(x1 - x2, y1 - y2);

      // When gradient is positive, the result stays in radians, rounded to the nearest multiple of
      // gradient. Otherwise it is converted to degrees in [0, 360).
      if (gradient > 0f) {
        return Math.round(angleRad / gradient) * gradient;
      } else {
        return normalizeDegrees(radToDeg(angleRad));
      }
    }
  }

  /**
   * Maps any angle into [0, 360); e.g. -90 gives 270 and 450 gives 90. Exactly -360 gives 360.
   */
  public static double normalizeDegrees(final double degrees) {
    double normalized = degrees;

    if (degrees < 0d) {
      normalized = (degrees % -360d) + 360d;
    } else {
      normalized = degrees % 360d;
    }

    return normalized;
  }

  public static double radToDeg(final double radians) {
    return (radians * (180d / Math.PI));
  }

  public static double getDistanceBetweenArrays(final float[] fromA, final float[] toA) {
    return GeometryUtils.getDistance(fromA[0], fromA[1],
                                    toA[0], toA[1]);
  }


  public static double getDistanceBetweenPoints(final PointF fromA, final PointF toA) {
    return GeometryUtils.getDistance(fromA.x, fromA.y,
                                    toA.x, toA.y);
  }

  public static double getDistance(final float x1, final float y1, final float x2, final float y2) {
    return Math.sqrt(Math.pow(x1 - x2, 2d) + Math.pow(y1 - y2, 2d));
  }

  public static double getRectDiagonal(final RectF rect) {
    return Math.sqrt(Math.pow(rect.right - rect.left, 2d) + Math.pow(rect.bottom - rect.top, 2d));
  }

  /**
   * Converts degrees to radians
   * @param degrees The angle in degrees to convert
   * @return Returns angle in radians
   */
  public static double degToRad(final double degrees) {
    // The constant is pi/180.
    return (0.0174532925199433 * degrees);
  }

  public static void rotatePointsRad(final PointF[] points, final double radians) {
    for (int i = 0; i < points.length; i++) {
      GeometryUtils.rotatePointRad(points[i], radians);
    }
  }

  public static void rotatePointAroundPivot(PointF point, PointF pivot, float angle) {
    double angleRad = angle * 0.0174532925199433;
    double cosTheta = Math.cos(angleRad);
    double sinTheta = Math.sin(angleRad);
    // newX is held in a local because point.x must keep its old value while point.y is computed.
    float newX = (float) (cosTheta * (point.x - pivot.x) - sinTheta * (point.y - pivot.y) + pivot.x);
    point.y = (float) (sinTheta * (point.x - pivot.x) + cosTheta * (point.y - pivot.y) + pivot.y);
    point.x = newX;
  }

  /**
   * Despite the parameter name, the angle is taken in degrees and converted first.
   */
  public static void rotatePointAroundCenter(final PointF point, final PointF center, float angleRad)
  {
    angleRad = (float)GeometryUtils.degToRad(angleRad);

    float sinAngle = (float) Math.sin(angleRad);
    float cosAngle = (float) Math.cos(angleRad);
    point.x -= center.x;
    point.y -= center.y;

    float nx = point.x * cosAngle - point.y * sinAngle;
    float ny = point.x * sinAngle + point.y * cosAngle;

    point.x = nx + center.x;
    point.y = ny + center.y;
  }

  /**
   * Rotates about the origin. x and y are copied first so both outputs use the original
   * coordinates.
   */
  public static void rotatePointRad(final PointF point, final double angleRad) {
    float x = point.x;
    float y = point.y;
    final double cosTheta = Math.cos(angleRad);
    final double sinTheta = Math.sin(angleRad);
    point.x = (float) (cosTheta * x - sinTheta * y);
    point.y = (float) (sinTheta * x + cosTheta * y);
  }

  public static void translatePoints(final PointF[] points, final float offsetX, final float offsetY) {
    for (int i = 0; i < points.length; i++) {
      GeometryUtils.translatePoint(points[i], offsetX, offsetY);
    }
  }

  public static void translatePoint(final PointF point, final float offsetX, final float offsetY) {
    point.x += offsetX;
    point.y += offsetY;
  }

  public static PointF getLineIntersection(PointF[] l1, PointF[] l2) {
    float x1 = l1[0].x;
    float y1 = l1[0].y;
    float x2 = l1[1].x;
    float y2 = l1[1].y;
    float x3 = l2[0].x;
    float y3 = l2[0].y;
    float x4 = l2[1].x;
    float y4 = l2[1].y;

    // Intersection of the two infinite lines through each pair of points. Parallel lines make the
    // shared denominator zero, giving infinite or NaN coordinates.
    float x = ((x1*y2 - y1*x2)*(x3-x4) - (x1-x2)*(x3*y4-y3*x4)) / ((x1-x2)*(y3-y4) - (y1-y2)*(x3-x4));
    float y = ((x1*y2 - y1*x2)*(y3-y4) - (y1-y2)*(x3*y4-y3*x4)) / ((x1-x2)*(y3-y4) - (y1-y2)*(x3-x4));

    return new PointF(x, y);
  }

  /*
    returns size of this rect
   */
  public static PointF getRectSizeFromCorners(final PointF[] corners) {
    return new PointF(corners[1].x - corners[0].x, corners[3].y - corners[0].y);
  }

  /**
   * step 0 yields src and 1 yields dest; values outside [0, 1] extrapolate.
   */
  public static void interpolatePoint(final PointF src, final PointF dest, final float step, PointF outPoint) {
    outPoint.set(src.x + (dest.x - src.x) * step,
                 src.y + (dest.y - src.y) * step);
  }
}
