package beldetia.core.calculations.stereo;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.TetrahedralStereoDescriptor;
import beldetia.struc.util.moleculeutil.TopologyUtil;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;

/**
 * Detects the tetrahedral stereocenters of a molecule and calculates their MDL parity: with the
 * ligands numbered by increasing atom index, an implicit hydrogen or lone pair last, and viewed with
 * the last one pointing away, 1-2-3 clockwise is ODD, counterclockwise EVEN.
 */
class TetrahedralStereoDetection {

    /** Below this signed volume of the unit ligand vectors the center counts as planar. */
    private static final double PLANAR_VOLUME = 0.01;

    /**
     * Finds the tetrahedral stereocenters among the atoms whose ligands are all different, clears
     * them from the active atoms, so that the cis/trans and axial detection do not take them up,
     * and adds their descriptors to the collection.
     *
     * @param   activeAtoms  the active atoms; the stereocenters are cleared from it
     * @param   pseudoAtoms  the atoms whose ligands are all different
     * @param   molecule  the aromatized molecule
     * @param   descriptors  the collection to add the descriptors to, or null
     */
    public void calculateTetrahedralDescriptors(BitSet activeAtoms, BitSet pseudoAtoms, MoleculeGraph molecule,
                                                Collection<CIPStereoDescriptorIface> descriptors) {
        for (int i = pseudoAtoms.nextSetBit(0); i >= 0; i = pseudoAtoms.nextSetBit(i + 1)) {
            MolAtom center = molecule.getAtom(i);
            if (!isTetrahedral(center)) {
                continue;
            }
            activeAtoms.clear(i);
            if (descriptors != null) {
                int[] ligands = new int[center.getBondCount()];
                for (int b = 0; b < ligands.length; b++) {
                    ligands[b] = molecule.indexOf(center.getLigand(b));
                }
                Arrays.sort(ligands);
                descriptors.add(new TetrahedralStereoDescriptor(calculateValue(center, ligands, molecule),
                        new StereoActivePart(i, ligands)));
            }
        }
    }

    /**
     * Returns whether the atom is tetrahedral: four ligands with the implicit hydrogens, or three
     * and a lone pair on a sulfur, a phosphorus or a nitrogen that cannot invert.
     *
     * @param   atom  the atom
     * @return  <code>true</code> if the atom is tetrahedral, <code>false</code> otherwise
     */
    private boolean isTetrahedral(MolAtom atom) {
        int count = atom.getBondCount() + atom.getImplicitHcount();
        int atno = atom.getAtno();
        return count == 4 || (count == 3 && (atno == 16 || atno == 15 || TopologyUtil.isRigidN(atom)));
    }

    /**
     * Calculates the parity of a stereocenter from the 3D coordinates, or in 2D from the wedges.
     *
     * @param   center  the stereocenter
     * @param   ligands  the indices of its ligands in increasing order
     * @param   molecule  the molecule
     * @return  the parity; UNKNOWN in 0D, in 2D without a wedge or if the center is near planar;
     *          WIGGLY for a wavy bond on the center
     */
    private CIPValue.TetrahedralStereoValue calculateValue(MolAtom center, int[] ligands, MoleculeGraph molecule) {
        boolean wedged = false;
        for (int b = 0; b < center.getBondCount(); b++) {
            int stereo = center.getBond(b).getStereo1(center);
            if (stereo == (MolBond.UP | MolBond.DOWN)) {
                return CIPValue.TetrahedralStereoValue.WIGGLY;
            }
            wedged |= stereo != 0;
        }
        if (molecule.getDim() == 0 || (molecule.getDim() == 2 && !wedged)) {
            return CIPValue.TetrahedralStereoValue.UNKNOWN;
        }
        DPoint3[] vectors = new DPoint3[4];
        DPoint3 sum = new DPoint3();
        for (int k = 0; k < ligands.length; k++) {
            MolAtom ligand = molecule.getAtom(ligands[k]);
            vectors[k] = DPoint3.subtract(ligand.getLocation(), center.getLocation());
            if (molecule.getDim() == 2) {
                int stereo = center.getBondTo(ligand).getStereo1(center);
                double length = Math.hypot(vectors[k].x, vectors[k].y);
                vectors[k].z = (stereo == MolBond.UP) ? length : (stereo == MolBond.DOWN) ? -length : 0;
            }
            toUnit(vectors[k]);
            sum.add(vectors[k]);
        }
        if (ligands.length == 3) {
            // the implicit hydrogen or the lone pair
            vectors[3] = new DPoint3();
            vectors[3].subtract(sum);
            toUnit(vectors[3]);
        }
        DPoint3 a = vectors[0];
        double volume = StereoCalculations.tripleProduct(DPoint3.subtract(vectors[1], a),
                DPoint3.subtract(vectors[2], a), DPoint3.subtract(vectors[3], a));
        if (Math.abs(volume) < PLANAR_VOLUME) {
            return CIPValue.TetrahedralStereoValue.UNKNOWN;
        }
        return (volume > 0) ? CIPValue.TetrahedralStereoValue.ODD : CIPValue.TetrahedralStereoValue.EVEN;
    }

    /**
     * Scales a vector to unit length; a zero vector stays zero.
     *
     * @param   v  the vector
     */
    private static void toUnit(DPoint3 v) {
        double length = Math.sqrt(v.lengthSquare());
        if (length > 0) {
            v.x /= length;
            v.y /= length;
            v.z /= length;
        }
    }
}
