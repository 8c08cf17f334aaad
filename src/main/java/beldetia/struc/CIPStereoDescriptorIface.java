package beldetia.struc;

/**
 * A stereo element of a molecule: its type, its value and the stereo active parts that it is
 * made of.
 */
public interface CIPStereoDescriptorIface {

    /**
     * The types of stereo elements.
     */
    enum CIPType {
        TETRAHEDRAL, CISTRANS, AXIAL, ATROP
    }

    /**
     * The value of a stereo element.
     */
    interface CIPValue {

        /** Value of a tetrahedral stereocenter (MDL parity). */
        enum TetrahedralStereoValue implements CIPValue {
            ODD, EVEN, UNKNOWN, WIGGLY
        }

        /** Value of a stereo axis (allenes, alkylidene rings). */
        enum AxialStereoValue implements CIPValue {
            ODD, EVEN, UNKNOWN, WIGGLY
        }

        /** Value of an atropisomeric axis. */
        enum AtropStereoValue implements CIPValue {
            ODD, EVEN, UNKNOWN, WIGGLY
        }

        /** Value of a cis/trans element. */
        enum CisTransStereoValue implements CIPValue {
            CIS, TRANS, UNKNOWN, WIGGLY
        }
    }

    /**
     * Returns the type of the stereo element.
     *
     * @return  the type
     */
    CIPType getType();

    /**
     * Returns the stereo active parts of the element.
     *
     * @return  the parts
     */
    StereoActivePart[] getStereoActiveParts();

    /**
     * Returns the value of the element.
     *
     * @return  the value
     */
    CIPValue getStereoValue();
}
