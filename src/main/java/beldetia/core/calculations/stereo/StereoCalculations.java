package beldetia.core.calculations.stereo;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Calculations shared by the stereo recognizers: wedges and the value of an axis from vectors.
 * Looking along the axis from the front stereo atom to the back one, the value is ODD if the
 * front ligand turns clockwise onto the back ligand, EVEN if counterclockwise.
 */
final class StereoCalculations {

    private StereoCalculations() {
    }

    /**
     * Returns the largest element of an array.
     *
     * @param   values  the array, not empty
     * @return  the largest element
     */
    static int getMaxValue(int[] values) {
        int max = values[0];
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * Returns the wedge of a bond as seen from an atom. If the bond has no wedge (or is null,
     * standing for the implicit hydrogen), the opposite of the first wedge of the other bonds of
     * the atom is taken when asked for.
     *
     * @param   atom  the atom the wedge is seen from
     * @param   bond  a bond of the atom, or null
     * @param   useOthers  whether the other bonds of the atom may decide
     * @return  MolBond.UP, MolBond.DOWN or 0
     */
    static int convertWedge(MolAtom atom, MolBond bond, boolean useOthers) {
        int stereo = (bond == null) ? 0 : bond.getStereo1(atom);
        if (stereo == MolBond.UP || stereo == MolBond.DOWN) {
            return stereo;
        }
        for (int i = 0; useOthers && i < atom.getBondCount(); i++) {
            stereo = atom.getBond(i).getStereo1(atom);
            if (atom.getBond(i) != bond && (stereo == MolBond.UP || stereo == MolBond.DOWN)) {
                return stereo ^ (MolBond.UP | MolBond.DOWN);
            }
        }
        return 0;
    }

    /**
     * Calculates the value of an atropisomeric axis.
     *
     * @param   u  the ligand vector of the front axis atom
     * @param   v  the axis from the front atom to the back one
     * @param   w  the ligand vector of the back axis atom
     * @param   base  the front axis atom (not needed)
     * @return  ODD, EVEN, or UNKNOWN if the vectors do not decide
     */
    static CIPValue.AtropStereoValue calculateValueFromVectors(DPoint3 u, DPoint3 v, DPoint3 w, DPoint3 base) {
        int sign = getTurn(u, v, w);
        return (sign > 0) ? CIPValue.AtropStereoValue.ODD
                : (sign < 0) ? CIPValue.AtropStereoValue.EVEN : CIPValue.AtropStereoValue.UNKNOWN;
    }

    /**
     * Calculates the value of a stereo axis.
     *
     * @param   posVector  the ligand vector of the front stereo atom
     * @param   axisVector  the ligand vector of the back stereo atom, moved to the front end
     * @param   base  the front stereo atom (not needed)
     * @param   vec  the axis from the front stereo atom to the back
     * @return  ODD, EVEN, or UNKNOWN if the vectors do not decide
     */
    static CIPValue.AxialStereoValue calculateValue(DPoint3 posVector, DPoint3 axisVector, DPoint3 base, DPoint3 vec) {
        int sign = getTurn(posVector, vec, axisVector);
        return (sign > 0) ? CIPValue.AxialStereoValue.ODD
                : (sign < 0) ? CIPValue.AxialStereoValue.EVEN : CIPValue.AxialStereoValue.UNKNOWN;
    }

    /**
     * Returns the turn from the front ligand onto the back ligand, looking along the axis.
     *
     * @param   u  the front ligand vector
     * @param   v  the axis from front to back
     * @param   w  the back ligand vector
     * @return  1 if clockwise, -1 if counterclockwise, 0 if the ligands are (nearly) in one plane
     *          with the axis or a vector is (nearly) zero
     */
    private static int getTurn(DPoint3 u, DPoint3 v, DPoint3 w) {
        double axisSquare = v.lengthSquare();
        if (axisSquare < AtropStereoRecognizer.TRESHOLD) {
            return 0;
        }
        DPoint3 uPerpendicular = u.clone();
        DPoint3 wPerpendicular = w.clone();
        double uAlong = DPoint3.scalar(u, v) / axisSquare;
        double wAlong = DPoint3.scalar(w, v) / axisSquare;
        uPerpendicular.subtract(new DPoint3(v.x * uAlong, v.y * uAlong, v.z * uAlong));
        wPerpendicular.subtract(new DPoint3(v.x * wAlong, v.y * wAlong, v.z * wAlong));
        if (uPerpendicular.lengthSquare() < AtropStereoRecognizer.TRESHOLD
                || wPerpendicular.lengthSquare() < AtropStereoRecognizer.TRESHOLD) {
            return 0;
        }
        double angle = uPerpendicular.angle3D(wPerpendicular);
        if (angle < AtropStereoRecognizer.TRESHOLD_FOR_UNKNOWN
                || angle > Math.PI - AtropStereoRecognizer.TRESHOLD_FOR_UNKNOWN) {
            return 0;
        }
        return (tripleProduct(u, w, v) > 0) ? 1 : -1;
    }

    /**
     * Returns the triple product (a x b) . c, the signed volume of the three vectors.
     *
     * @param   a  the first vector
     * @param   b  the second vector
     * @param   c  the third vector
     * @return  the triple product
     */
    static double tripleProduct(DPoint3 a, DPoint3 b, DPoint3 c) {
        return (a.y * b.z - a.z * b.y) * c.x + (a.z * b.x - a.x * b.z) * c.y + (a.x * b.y - a.y * b.x) * c.z;
    }
}
