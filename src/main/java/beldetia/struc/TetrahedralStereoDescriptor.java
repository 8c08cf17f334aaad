package beldetia.struc;

/**
 * A tetrahedral stereocenter.
 */
public class TetrahedralStereoDescriptor extends StereoDescriptor {

    /**
     * Creates the descriptor.
     *
     * @param   value  the stereo value
     * @param   part  the stereocenter with its ligands
     */
    public TetrahedralStereoDescriptor(CIPValue.TetrahedralStereoValue value, StereoActivePart part) {
        super(CIPType.TETRAHEDRAL, value, part);
    }
}
