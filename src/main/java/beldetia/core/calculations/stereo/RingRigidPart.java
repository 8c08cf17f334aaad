package beldetia.core.calculations.stereo;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.BitSet;

/**
 * Object to represent an even ring, or the rim of fused rings, as a rigid part. Uses the molecule
 * graph and the bonds of the cycle.
 */
class RingRigidPart implements RigidPart {

    private BitSet ringBonds;
    private MoleculeGraph molecule;

    /**
     * Creates a new object to represent a cycle of bonds.
     *
     * @param   ringBonds  the indices of the bonds of the cycle
     * @param   molecule  The molecule graph where we can find the cycle
     */
    public RingRigidPart(BitSet ringBonds, MoleculeGraph molecule) {
        // The bit set is kept as passed, not copied, so later changes to it change which bonds
        // form the cycle.
        this.ringBonds = ringBonds;
        this.molecule = molecule;
    }

    /**
     * Returns the atom of the cycle opposite to the given one, half the cycle away.
     *
     * @param   atomIndex  index of the given atom
     *
     * @return  the index of the opposite atom, or -1 if the atom is not in the cycle
     */
    public int getOppositeAtom(int atomIndex) {
        // Without this guard the walk would find no cycle bond at any step and would return the
        // start atom itself.
        if (!containsAtom(atomIndex)) {
            return -1;
        }
        MolAtom atom = molecule.getAtom(atomIndex);
        MolBond previous = null;
        // Half the bond count is half the cycle. A six-membered ring takes 3 steps, and a rim of
        // two fused six-rings with 10 bonds takes 5. In decalin, the rim walk from atom 1 goes 0,
        // 5, 9, 8 and ends on 7.
        for (int step = 0; step < ringBonds.cardinality() / 2; step++) {
            for (int i = 0; i < atom.getBondCount(); i++) {
                MolBond bond = atom.getBond(i);
                // The first cycle bond in the atom's bond order is taken. Skipping the bond just
                // walked keeps the walk going forward. On a simple even cycle, both directions end
                // on the same atom.
                if (bond != previous && containsBond(molecule.indexOf(bond))) {
                    atom = bond.getOtherAtom(atom);
                    previous = bond;
                    break;
                }
            }
        }
        return molecule.indexOf(atom);
    }

    /**
     * Returns the coordinate of the atom opposite to the given one.
     *
     * @param   atomIndex  index of the given atom
     *
     * @return  coordinate of the opposite atom
     */
    public DPoint3 getAxisOtherEndLocation(int atomIndex) {
        // getLocation returns a new point, so the caller may change it without moving the atom.
        return molecule.getAtom(getOppositeAtom(atomIndex)).getLocation();
    }

    /**
     * Returns whether a bond of the cycle includes the given atom.
     *
     * @param   atomIndex  index of the atom
     *
     * @return  <code>true</code> if the atom is in the cycle, <code>false</code> otherwise
     */
    public boolean containsAtom(int atomIndex) {
        // An atom counts as in the cycle as soon as any one of its bonds is a cycle bond.
        MolAtom atom = molecule.getAtom(atomIndex);
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (containsBond(molecule.indexOf(atom.getBond(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the cycle includes the given bond.
     *
     * @param   bondIndex  index of the bond
     *
     * @return  <code>true</code> if the bond is included, <code>false</code> otherwise
     */
    public boolean containsBond(int bondIndex) {
        // A bond not in the molecule gets index -1 from indexOf, and BitSet.get throws for a
        // negative index.
        return ringBonds.get(bondIndex);
    }

    /**
     * Transfers the location by multiplying with the transformation matrix. As the ring is a
     * rigid part, we do not perform any transformations.
     */
    public void transform(DPoint3 p, int fromAtom, int toAtom) {
        // DO NOT PERFORM ANY TRANSFORMATION AS A RING IS A RIGID PART
    }

    /**
     * Returns whether there is a common bond with another rigid part.
     *
     * @param   rigidPart  other rigid part
     *
     * @return  <code>true</code> if there is a common bond, <code>false</code> otherwise
     */
    public boolean hasCommonBond(RigidPart rigidPart) {
        // This walks the set bits in ascending order and stops at the first bond that the other
        // part also holds.
        for (int i = ringBonds.nextSetBit(0); i >= 0; i = ringBonds.nextSetBit(i + 1)) {
            if (rigidPart.containsBond(i)) {
                return true;
            }
        }
        return false;
    }
}
