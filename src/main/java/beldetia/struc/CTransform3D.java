package beldetia.struc;

/**
 * A linear transformation of three-dimensional space, given by its matrix.
 */
public class CTransform3D {

    private double[][] matrix = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    /**
     * Sets this transformation to a right-handed rotation about an axis through the origin.
     *
     * @param   x  x component of the axis
     * @param   y  y component of the axis
     * @param   z  z component of the axis
     * @param   angle  the angle of the rotation in radians
     */
    public void setRotation(double x, double y, double z, double angle) {
        double length = Math.sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double t = 1 - c;
        matrix = new double[][]{
            {t * x * x + c, t * x * y - s * z, t * x * z + s * y},
            {t * x * y + s * z, t * y * y + c, t * y * z - s * x},
            {t * x * z - s * y, t * y * z + s * x, t * z * z + c}};
    }

    /**
     * Transforms a point in place.
     *
     * @param   p  the point to transform
     */
    public void transform(DPoint3 p) {
        double[] v = {p.x, p.y, p.z};
        p.x = matrix[0][0] * v[0] + matrix[0][1] * v[1] + matrix[0][2] * v[2];
        p.y = matrix[1][0] * v[0] + matrix[1][1] * v[1] + matrix[1][2] * v[2];
        p.z = matrix[2][0] * v[0] + matrix[2][1] * v[1] + matrix[2][2] * v[2];
    }
}
