package beldetia.struc;

import java.util.Arrays;

/**
 * A stereo active atom with the indices of its ligands that take part in a stereo element.
 */
public class StereoActivePart {

    private int atomIndex;
    private int[] ligands;

    /**
     * Creates a part.
     *
     * @param   atomIndex  the index of the stereo active atom
     * @param   ligands  the indices of its ligands
     */
    public StereoActivePart(int atomIndex, int[] ligands) {
        this.atomIndex = atomIndex;
        this.ligands = ligands;
    }

    /**
     * Returns the index of the stereo active atom.
     *
     * @return  the atom index
     */
    public int getStereoActiveAtom() {
        return atomIndex;
    }

    /**
     * Returns the indices of the ligands.
     *
     * @return  the ligand indices
     */
    public int[] getLigands() {
        return ligands;
    }

    /**
     * Returns the ligand indices in increasing order.
     *
     * @return  a sorted copy of the ligand indices
     */
    private int[] getSortedLigands() {
        int[] sorted = ligands.clone();
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * Compares the atom and the set of ligands.
     *
     * @param   o  the other object
     * @return  <code>true</code> if the atom and the ligand sets are the same
     */
    public boolean equals(Object o) {
        if (!(o instanceof StereoActivePart)) {
            return false;
        }
        StereoActivePart other = (StereoActivePart) o;
        return atomIndex == other.atomIndex && Arrays.equals(getSortedLigands(), other.getSortedLigands());
    }

    /**
     * Returns a hash code of the atom and the set of ligands.
     *
     * @return  the hash code
     */
    public int hashCode() {
        return 31 * atomIndex + Arrays.hashCode(getSortedLigands());
    }
}
