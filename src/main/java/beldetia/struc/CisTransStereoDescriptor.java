package beldetia.struc;

/**
 * A cis/trans stereo element: a double bond, or a ring path between two stereo atoms.
 */
public class CisTransStereoDescriptor extends StereoDescriptor {

    /**
     * Creates the descriptor.
     *
     * @param   value  the stereo value
     * @param   part1  the stereo atom at one end with its ligands
     * @param   part2  the stereo atom at the other end with its ligands
     */
    public CisTransStereoDescriptor(CIPValue.CisTransStereoValue value, StereoActivePart part1, StereoActivePart part2) {
        // The type is always CISTRANS. Only the value and the two end parts vary.
        super(CIPType.CISTRANS, value, part1, part2);
    }
}
