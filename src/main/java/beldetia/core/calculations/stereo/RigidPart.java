package beldetia.core.calculations.stereo;

import beldetia.struc.DPoint3;

/**
 * Interface for a part of the molecule which can be rotated around an axis.
 */
interface RigidPart {
    /**
     * Gets the atom which is in the same part as this one and is the other neighbour of the
     * selected atom. If there are more than one possible neighbour, -1 is returned, as
     * then the neighbours are substituted at the same point and the part where the atoms are
     * breaks.
     *
     * @param   i  index of the selected atom
     *
     * @return  the other neighbour if exists and unique, -1 in all other cases
     */
    public int getOppositeAtom(int i);

    /**
     * Gets the coordinate of the other neighbour atom.
     *
     * @param   index  index of the given atom
     *
     * @return  coordinate of the other atom
     */
    public DPoint3 getAxisOtherEndLocation(int index);

    /**
     * Returns whether this part includes the given atom.
     *
     * @param   index  index of the atom
     *
     * @return  <code>true</code> if the atom is included, <code>false</code>
     *          otherwise
     */
    public boolean containsAtom(int index);

    /**
     * Returns whether this part includes the given bond.
     *
     * @param   bondIndex  index of the bond
     *
     * @return  <code>true</code> if the bond is included, <code>false</code> otherwise
     */
    public boolean containsBond(int bondIndex);

    /**
     * Transfers the location by multiplying with the transformation matrix.
     *
     * @param   p  point in space to transform
     * @param   fromAtom  index of the atom the location is moved from
     * @param   toAtom  index of the atom the location is moved to
     */
    public void transform(DPoint3 p, int fromAtom, int toAtom);

    /**
     * Returns whether there is a common bond with another rigid part.
     *
     * @param   rigidPart  other rigid part
     *
     * @return  <code>true</code> if there is a common bond, <code>false</code> otherwise
     */
    public boolean hasCommonBond(RigidPart rigidPart);
}
