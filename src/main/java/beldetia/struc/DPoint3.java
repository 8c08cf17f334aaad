package beldetia.struc;

import java.util.Arrays;

/**
 * A point or vector in three-dimensional space.
 */
public class DPoint3 implements Cloneable {

    /** The x coordinate. */
    public double x;

    /** The y coordinate. */
    public double y;

    /** The z coordinate. */
    public double z;

    /**
     * Creates the origin.
     */
    public DPoint3() {
    }

    /**
     * Creates a point from its coordinates.
     *
     * @param   x  the x coordinate
     * @param   y  the y coordinate
     * @param   z  the z coordinate
     */
    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Adds another vector to this one.
     *
     * @param   p  the vector to add
     */
    public void add(DPoint3 p) {
        x += p.x;
        y += p.y;
        z += p.z;
    }

    /**
     * Subtracts another vector from this one.
     *
     * @param   p  the vector to subtract
     */
    public void subtract(DPoint3 p) {
        x -= p.x;
        y -= p.y;
        z -= p.z;
    }

    /**
     * Returns the squared length of this vector.
     *
     * @return  the squared length
     */
    public double lengthSquare() {
        return x * x + y * y + z * z;
    }

    /**
     * Returns the angle between this vector and another one.
     *
     * @param   p  the other vector
     * @return  the angle in radians, between 0 and pi; 0 if either vector is zero
     */
    public double angle3D(DPoint3 p) {
        double lengths = Math.sqrt(lengthSquare() * p.lengthSquare());
        if (lengths == 0) {
            return 0;
        }
        double cos = scalar(this, p) / lengths;
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    /**
     * Returns the difference of two points.
     *
     * @param   a  the first point
     * @param   b  the point subtracted from the first one
     * @return  a new point, a - b
     */
    public static DPoint3 subtract(DPoint3 a, DPoint3 b) {
        return new DPoint3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * Returns the scalar (dot) product of two vectors.
     *
     * @param   a  the first vector
     * @param   b  the second vector
     * @return  the scalar product
     */
    public static double scalar(DPoint3 a, DPoint3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * Returns whether three points lie on one line: the sine of the angle at the middle point is
     * below 1e-3. Coincident points count as collinear.
     *
     * @param   a  the first point
     * @param   b  the middle point
     * @param   c  the last point
     * @return  <code>true</code> if the points are collinear, <code>false</code> otherwise
     */
    public static boolean isCollinear(DPoint3 a, DPoint3 b, DPoint3 c) {
        double angle = subtract(a, b).angle3D(subtract(c, b));
        return Math.sin(angle) < 1e-3;
    }

    /**
     * Returns a copy of this point.
     *
     * @return  the copy
     */
    public DPoint3 clone() {
        return new DPoint3(x, y, z);
    }

    /**
     * Compares the coordinates of two points.
     *
     * @param   o  the other object
     * @return  <code>true</code> if the coordinates are the same, <code>false</code> otherwise
     */
    public boolean equals(Object o) {
        if (!(o instanceof DPoint3)) {
            return false;
        }
        DPoint3 p = (DPoint3) o;
        return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0 && Double.compare(z, p.z) == 0;
    }

    /**
     * Returns a hash code of the coordinates.
     *
     * @return  the hash code
     */
    public int hashCode() {
        return Arrays.hashCode(new double[]{x, y, z});
    }
}
