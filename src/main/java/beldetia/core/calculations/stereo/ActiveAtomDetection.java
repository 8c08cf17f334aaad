package beldetia.core.calculations.stereo;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.BitSet;

/**
 * Detects active atoms in a graph.
 */
final class ActiveAtomDetection {

    /**
     * Returns the active atoms in the given molecule.
     * Preconditions:
     * i) the molecule must be aromatized
     * ii) there can be pyramid atoms with less than 3 explicit neighbours
     * <br>The method gives back 2 bitsets. The first bitset contains all the valid
     * active atoms. An atom is a valid active atom if it's ligand atoms are
     * different (in case of trigonal atoms, only the single bonded ligands are compared).
     * The second bit set contains the cases when all 4 ligands are different but the
     * ligands are involved in more than one double bond. These could be
     * pseudo-stereoatoms.
     *
     * @param molecule  aromatic molecule
     * @return  bitset of active atoms and bitset of stereoatoms with 2 or more double bonds
     */
    public static BitSet[] getActiveAtoms(MoleculeGraph molecule) {
        // The grinv array is indexed by atom, so ctab[j][i] must be the neighbour across
        // atom.getBond(i) for the two loops below to pair bond types with the right ligand
        // classes.
        int ac = molecule.getAtomCount();
        int[] grinv = new int[ac];
        BitSet activities = new BitSet(ac);
        BitSet pseudo = new BitSet(ac); //pseudo means atoms containing 2 or more double bonds; such atoms can be a pseudo-stereoatom
        int[][] ctab = molecule.getCtab();
        int[] onlySingleGrinvs = new int[4];
        int[] allBondGrinvs = new int[4];

        molecule.getGrinv(grinv, 3);

        // For each atom:
        for (int j = 0; j < ac; j++) {
            MolAtom atom = molecule.getAtom(j);

            //never active
            int bondCount = atom.getBondCount();
            // Atoms with 0, 1, 5 or more bonds cannot be active and get no bit in either bitset.
            if (bondCount < 2 || bondCount > 4) {
                continue;
            }

            int i = 0;
            boolean hasNonSingleDouble = false;

            //initialize grinv array elements to -1
            for (; i < (4 - bondCount); i++) {
                // The unused tail slots are filled with -1, working back from index 3. For a
                // 3-bond atom only slot 3 is set. For a 2-bond atom slots 2 and 3 are set, so
                // allBondGrinvs then holds two equal -1 entries and fourGrinvDiff is always false
                // for it.
                allBondGrinvs[3 - i] = onlySingleGrinvs[3 - i] = -1;
            }

            int[] ctj = ctab[j];
            int cnt2 = 0, cnt1 = 0;

            //for each bond of atom:
            for (i = 0; i < bondCount; i++) {
                MolBond bond = atom.getBond(i);
                int bondType = bond.getType();
                if (bondType == MolBond.DOUBLE) { //we have double bond
                    cnt2++;
                    // A double-bonded ligand counts only toward the all-bond comparison, never
                    // toward onlySingleGrinvs.
                    allBondGrinvs[i] = grinv[ctj[i]];
                } else if (bondType == MolBond.SINGLE) { //we have single bond
                    onlySingleGrinvs[cnt1++] = grinv[ctj[i]];
                    allBondGrinvs[i] = grinv[ctj[i]];
                } else {
                    // Any other bond type, for example aromatic after aromatization, rules the
                    // atom out of both bitsets.
                    hasNonSingleDouble = true;
                    break;
                }

            }

            if (!hasNonSingleDouble) {
                // If all four entries are distinct, the atom goes into the pseudo set. It also
                // becomes active when it has at most one double bond.
                if (fourGrinvDiff(allBondGrinvs)) {
                    pseudo.set(j);
                    if (cnt2 < 2) {
                        activities.set(j);
                    }
                } else if (isActiveAtom(onlySingleGrinvs, cnt2, cnt1)) {
                    activities.set(j);
                }
            }
        }
        return new BitSet[]{activities, pseudo};
    }


    /**
     * Detects whether the atom is active, or not.
     * <br>Atom is active if:
     * <ul>
     *  <li>it's ligands are different</li>
     *  <li>all of its ligands are single bonded and 3 of them are different</li>
     * </ul>
     *
     * @param onlySingleGrinvs atoms connected with single bonds
     * @param cnt2 count of atoms connected with double bond
     * @param cnt1 count of atoms connected with single bond
     * @return  true if atom is active, false otherwise
     */
    private static boolean isActiveAtom(int[] onlySingleGrinvs, int cnt2, int cnt1) {

        // onlySingleGrinvs is a 4-slot array filled from the front. With cnt1 == 3, slot 3 still
        // holds the -1 padding.
        if (cnt2 == 0) {
            if (cnt1 == 3
                    && onlySingleGrinvs[0] != -1 && onlySingleGrinvs[1] != -1 && onlySingleGrinvs[2] != -1) {
                //if X(A)(B)C, where A, B and C are different, but only if a,b and c != -1;
                if (ActiveAtomDetection.threeDifferent(onlySingleGrinvs)) {
                    return true;
                }
                //if X(A)(B)(C)D
            } else if (cnt1 == 4 && ActiveAtomDetection.threeDifferent(onlySingleGrinvs)) {
                return true;
            }
            //if X(=A)B;
        } else if (cnt2 == 1) {
            // For X(=A)B, one single-bonded ligand with a real grinv is enough.
            if (cnt1 == 1
                    && onlySingleGrinvs[0] != -1) {
                return true;
            }
            //X(=A)(B) where a != b
            if (cnt1 == 2
                    && onlySingleGrinvs[0] != onlySingleGrinvs[1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if there are no pairs in the first 4 grinvs.
     *
     * @param  grinvGroups  set of grinvs with 4 elements
     * @return  true if there are no pairs, false else
     */
    static boolean fourGrinvDiff(int[] grinvGroups) {
        return differentGrinv(grinvGroups, false);
    }

    /**
     * Returns true if there is at most one pair of equal grinvs.
     *
     * @param   grinvGroups  grinv groups of X(A)(B)(C)D
     * @return  true if at most one pair of equal grinvs is found, false else
     */
    static boolean threeDifferent(int[] grinvGroups) {
        return differentGrinv(grinvGroups, true);
    }

    /**
     * Private function to check if the values are different in the input array.
     *
     * @param   grinvGroups  the input array
     * @param   pairs  true if one pair of equal values is allowed
     * @return  true if the values are different enough, false else
     */
    static boolean differentGrinv(int[] grinvGroups, boolean pairs) {
        // Each equal pair raises the counter. With pairs set, more than one equal pair fails.
        // {5,5,7,9} passes; {5,5,7,7} and {5,5,5,9} fail, since three equal values make three
        // pairs.
        int ngrinv = grinvGroups.length;
        int triplets = 1;
        for (int k = 0; k < ngrinv; k++) {
            int nigr = grinvGroups[k];
            for (int j = k + 1; j < ngrinv; j++) {
                if (nigr == grinvGroups[j]) {
                    if (!pairs) {
                        return false;
                    }
                    triplets++;
                    if (triplets > 2) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
