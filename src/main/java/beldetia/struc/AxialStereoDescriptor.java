package beldetia.struc;

/**
 * An axial stereo element: an even path of rigid parts between two stereo atoms, such as an
 * allene or an alkylidene ring.
 */
public class AxialStereoDescriptor extends StereoDescriptor {

    private int centralAtomIndex;

    /**
     * Creates the descriptor.
     *
     * @param   value  the stereo value
     * @param   centralAtomIndex  the index of the central atom of the axis
     * @param   part1  the stereo atom at one end with its ligands
     * @param   part2  the stereo atom at the other end with its ligands
     */
    public AxialStereoDescriptor(CIPValue.AxialStereoValue value, int centralAtomIndex,
                                 StereoActivePart part1, StereoActivePart part2) {
        super(CIPType.AXIAL, value, part1, part2);
        this.centralAtomIndex = centralAtomIndex;
    }

    /**
     * Returns the index of the central atom of the axis.
     *
     * @return  the central atom index
     */
    public int getCentralAtomIndex() {
        return centralAtomIndex;
    }

    /**
     * Compares the stereo element and the central atom.
     *
     * @param   o  the other object
     * @return  <code>true</code> if the descriptors describe the same axis
     */
    public boolean equals(Object o) {
        return super.equals(o) && centralAtomIndex == ((AxialStereoDescriptor) o).centralAtomIndex;
    }
}
