package beldetia.struc;

/**
 * An atropisomeric axis: a hindered single bond between two aromatic rings.
 */
public class AtropStereoDescriptor extends StereoDescriptor {

    /**
     * Creates the descriptor.
     *
     * @param   value  the stereo value
     * @param   part1  the axis atom at one end with its ring ligands
     * @param   part2  the axis atom at the other end with its ring ligands
     */
    public AtropStereoDescriptor(CIPValue.AtropStereoValue value, StereoActivePart part1, StereoActivePart part2) {
        super(CIPType.ATROP, value, part1, part2);
    }
}
