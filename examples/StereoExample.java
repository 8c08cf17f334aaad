/*
 * Builds a six-atom 2D molecule of five carbons and a chlorine, with a double bond between atoms 1
 * and 2 and a wedge from atom 3 to the chlorine. It runs the stereo recognizer and prints one line
 * per descriptor, giving its type, its value, and each stereo active atom with its ligand indices.
 */
import beldetia.core.calculations.stereo.CIPStereoRecognizer;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;

import java.util.Arrays;

/**
 * Finds the stereo elements of (E)-4-chloropent-2-ene drawn in 2D, with a wedge on the C-Cl bond.
 */
public class StereoExample {

    /**
     * Builds the molecule, runs the recognizer and prints each descriptor.
     *
     * @param   args  not used
     */
    public static void main(String[] args) {
        double[][] xy = {{0, 0}, {0.75, 1.3}, {2.25, 1.3}, {3.0, 2.6}, {4.5, 2.6}, {2.25, 3.9}};
        MoleculeGraph molecule = new MoleculeGraph();
        MolAtom[] atoms = new MolAtom[xy.length];
        for (int i = 0; i < xy.length; i++) {
            // Index 5 gets atomic number 17, chlorine; the others get 6, carbon.
            atoms[i] = new MolAtom(i == 5 ? 17 : 6, xy[i][0], xy[i][1], 0);
            molecule.add(atoms[i]);
        }
        molecule.add(new MolBond(atoms[0], atoms[1], MolBond.SINGLE));
        molecule.add(new MolBond(atoms[1], atoms[2], MolBond.DOUBLE));
        molecule.add(new MolBond(atoms[2], atoms[3], MolBond.SINGLE));
        molecule.add(new MolBond(atoms[3], atoms[4], MolBond.SINGLE));
        MolBond wedge = new MolBond(atoms[3], atoms[5], MolBond.SINGLE);
        // UP is read from atom 3, the bond's first atom; getStereo1 reports DOWN when seen from
        // the chlorine.
        wedge.setFlags(MolBond.UP);
        molecule.add(wedge);
        // In 2D the tetrahedral parity comes from wedges, so without one it is UNKNOWN.
        molecule.setDim(2);

        for (CIPStereoDescriptorIface descriptor : CIPStereoRecognizer.calculateCIPStereoDescriptors(molecule)) {
            StringBuilder line = new StringBuilder(descriptor.getType() + " " + descriptor.getStereoValue());
            for (StereoActivePart part : descriptor.getStereoActiveParts()) {
                line.append(", atom ").append(part.getStereoActiveAtom())
                        .append(" ligands ").append(Arrays.toString(part.getLigands()));
            }
            System.out.println(line);
        }
    }
}
