package beldetia.core.calculations.stereo;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.Arrays;

/**
 * Builds the test molecules through the public calls of the model.
 */
public final class Molecules {

    private Molecules() {
    }

    /**
     * Builds a molecule.
     *
     * @param   dim  the dimension, 0, 2 or 3
     * @param   atnos  the atomic number of each atom
     * @param   xyz  the coordinates of each atom (z may be left out)
     * @param   bonds  each bond as {atom1, atom2, type} or {atom1, atom2, type, flags}
     * @return  the molecule
     */
    public static MoleculeGraph build(int dim, int[] atnos, double[][] xyz, int[][] bonds) {
        MoleculeGraph molecule = new MoleculeGraph();
        MolAtom[] atoms = new MolAtom[atnos.length];
        for (int i = 0; i < atoms.length; i++) {
            // Without coordinates every atom sits at the origin, as 0D molecules need.
            double[] p = (xyz == null) ? new double[3] : xyz[i];
            // Rows with two entries are 2D points with z 0.
            atoms[i] = new MolAtom(atnos[i], p[0], p[1], (p.length > 2) ? p[2] : 0);
            molecule.add(atoms[i]);
        }
        for (int[] b : bonds) {
            MolBond bond = new MolBond(atoms[b[0]], atoms[b[1]], b[2]);
            // Rows with three entries get no flags.
            bond.setFlags((b.length > 3) ? b[3] : 0);
            molecule.add(bond);
        }
        molecule.setDim(dim);
        return molecule;
    }

    /**
     * Returns the atomic numbers of n carbons.
     *
     * @param   n  the atom count
     * @return  the atomic numbers
     */
    public static int[] carbons(int n) {
        int[] atnos = new int[n];
        Arrays.fill(atnos, 6);
        return atnos;
    }

    /**
     * Builds 2,2',6-trimethylbiphenyl in Kekulé form, in 2D, or in 3D with ring B turned upright.
     * Methyl 13 is on ring B, methyl 14 on ring A.
     *
     * @param   flags  the flags of bond 0=1
     * @param   zSign  0 for 2D; 1 for 3D with ring B upright, -1 for its mirror image
     * @param   atomCount  15, or 14 to leave out methyl 14 (2,2'-dimethylbiphenyl)
     * @return  the molecule
     */
    public static MoleculeGraph biphenyl(int flags, int zSign, int atomCount) {
        // Ring A is atoms 0 to 5 and ring B is atoms 6 to 11, joined by bond 0-6. Methyls 12 and
        // 14 sit on atoms 1 and 5, and methyl 13 on atom 7.
        double[][] xy = {{0, 0}, {-0.7, 1.212}, {-2.1, 1.212}, {-2.8, 0}, {-2.1, -1.212}, {-0.7, -1.212},
            {1.5, 0}, {2.2, 1.212}, {3.6, 1.212}, {4.3, 0}, {3.6, -1.212}, {2.2, -1.212},
            {0, 2.424}, {1.5, 2.424}, {0, -2.424}};
        // For 3D, the y of ring B and of methyl 13 moves to z, scaled by zSign, which puts ring B
        // upright against ring A. Atom 12 is on ring A, so it is left alone.
        for (int i = 6; zSign != 0 && i <= 13; i++) {
            if (i != 12) {
                xy[i] = new double[]{xy[i][0], 0, zSign * xy[i][1]};
            }
        }
        int[][] bonds = {{0, 1, 2, flags}, {1, 2, 1}, {2, 3, 2}, {3, 4, 1}, {4, 5, 2}, {5, 0, 1},
            {6, 7, 2}, {7, 8, 1}, {8, 9, 2}, {9, 10, 1}, {10, 11, 2}, {11, 6, 1},
            {0, 6, 1}, {1, 12, 1}, {7, 13, 1}, {5, 14, 1}};
        // Fifteen atoms have 16 bonds. With atomCount 14, both copies drop the last entry, methyl
        // 14 and its bond 5-14.
        return build((zSign == 0) ? 2 : 3, carbons(atomCount), Arrays.copyOf(xy, atomCount),
                Arrays.copyOf(bonds, atomCount + 1));
    }

    /**
     * Builds a chair cyclohexane (atoms 0-5) in 3D with more atoms bonded to it.
     *
     * @param   extra  the coordinates of the further atoms
     * @param   extraBonds  the further bonds
     * @return  the molecule
     */
    public static MoleculeGraph chair(double[][] extra, int[][] extraBonds) {
        double[][] xyz = new double[6 + extra.length][];
        int[][] bonds = new int[6 + extraBonds.length][];
        for (int k = 0; k < 6; k++) {
            double angle = Math.toRadians(60 * k);
            // Atoms lie on a circle of radius 1.446 at 60 degree steps. The z value alternates
            // +0.25 and -0.25 for the chair pucker, and the last bond closes 5-0.
            xyz[k] = new double[]{1.446 * Math.cos(angle), 1.446 * Math.sin(angle), (k % 2 == 0) ? 0.25 : -0.25};
            bonds[k] = new int[]{k, (k + 1) % 6, 1};
        }
        // Extra atoms are numbered from 6, so extraBonds refer to them as 6, 7 and so on.
        System.arraycopy(extra, 0, xyz, 6, extra.length);
        System.arraycopy(extraBonds, 0, bonds, 6, extraBonds.length);
        return build(3, carbons(xyz.length), xyz, bonds);
    }
}
