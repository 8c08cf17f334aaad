package beldetia.core.calculations.stereo;

import beldetia.struc.DPoint3;
import beldetia.struc.MoleculeGraph;

/**
 * Object to represent a single double bond. Uses the molecule graph and the index of the bond.
 */
class DoubleBondRigidPart implements RigidPart {

    private MoleculeGraph molecule;
    private int bondIndex;

    /**
     * Creates a new object to represent a double bond with one neighbour on each ends.
     *
     * @param   bondIndex  Index of the double bond
     * @param   molecule  The molecule graph where we can find the double bond
     */
    public DoubleBondRigidPart(int bondIndex,
                               MoleculeGraph molecule) {
        this.bondIndex = bondIndex;
        this.molecule = molecule;
    }

    /**
     * Returns the first atom of the bond.
     *
     * @return  the first atom of the bond
     */
    private int getAtomIndex1() {
        // The atom index is looked up from the molecule on every call instead of being stored.
        return molecule.indexOf(molecule.getBond(bondIndex).getAtom1());
    }

    /**
     * Returns the second atom of the bond.
     *
     * @return  the second atom of the bond
     */
    private int getAtomIndex2() {
        return molecule.indexOf(molecule.getBond(bondIndex).getAtom2());
    }

    /**
     * Returns the neighbour of the double bond which is not the given one.
     *
     * @param   atomIndex  index of the given neighbour
     *
     * @return  the index of the atom, or -1 if there is none
     */
    public int getOppositeAtom(int atomIndex) {
        // The result stays -1 when the given atom is not an end of this bond.
        int result = -1;
        if (atomIndex == getAtomIndex1()) {
            result = getAtomIndex2();
        } else if (atomIndex == getAtomIndex2()) {
            result = getAtomIndex1();
        }

        //result must be >= 0 and
        // it must have a neighbour besides its double bond partner
        return (result > -1 && molecule.getAtom(result).getBondCount() > 1)
                ? result
                : -1;
    }

    /**
     * Returns whether this object represents a double bond which includes the given atom.
     *
     * @param   atomIndex  index of the atom
     *
     * @return  <code>true</code> if the atom is included in the double bond, <code>false</code>
     *          otherwise
     */

    public boolean containsAtom(int atomIndex) {
        return getAtomIndex1() == atomIndex || getAtomIndex2() == atomIndex;
    }


    /**
     * Transfers the location by multiplying with the transformation matrix. As a double bond is a
     * rigid part, we do not perform any transformations.
     */
    public void transform(DPoint3 p, int fromAtom, int toAtom) {
        // DO NOT PERFORM ANY TRANSFORMATION AS A DOUBLE BOND IS A RIGID PART
    }

    /**
     * Returns whether this object represents a double bond which includes the given bond.
     *
     * @param   bondIndex  index of the bond
     *
     * @return  <code>true</code> if the bond is included, <code>false</code> otherwise
     */
    public boolean containsBond(int bondIndex) {
        return this.bondIndex == bondIndex;
    }

    /**
     * Returns whether there is a common bond with another rigid part.
     *
     * @param   rigidPart  other rigid part
     *
     * @return  <code>true</code> if there is a common bond, <code>false</code> otherwise
     */
    public boolean hasCommonBond(RigidPart rigidPart) {
        // The check is delegated to the other part, so only the single bond index of this part is
        // tested.
        return rigidPart.containsBond(bondIndex);
    }

    /**
     * Returns the coordinate of the atom opposite to the given one.
     *
     * @param   atomIndex  index of the given atom
     *
     * @return  coordinate of the opposite atom
     */
    public DPoint3 getAxisOtherEndLocation(int atomIndex) {
        return molecule.getAtom(getOppositeAtom(atomIndex)).getLocation();
    }
}
