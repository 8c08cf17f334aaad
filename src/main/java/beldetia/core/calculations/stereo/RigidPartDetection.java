package beldetia.core.calculations.stereo;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * Class containing algorithm to detect the rigid parts of the molecule, i.e. the part of the
 * molecule which cannot rotate around a single bond.
 */
class RigidPartDetection {

    private RigidPartDetection() {
    }

    /**
     * Collection of rings.
     */
    private static class RingCollection {

        /**
         * Each ring is a BitSet over bond indices, kept in insertion order. The search methods
         * below return the first match in that order.
         */
        private List rings = new ArrayList();         //rings given as bond bitsets

        private BitSet gatheredRings = new BitSet();  //union of the bonds of all rings


        /**
         * Initializes these two collections.
         */
        public RingCollection() {
        }

        /**
         * Adds a ring to the current collection. The ring is given by a bitset.
         *
         * @param   ringToAdd  bitset representing the ring
         */
        public void addRing(BitSet ringToAdd) {
            rings.add(ringToAdd);
            gatheredRings.or(ringToAdd);
        }

        /**
         * Adds the data of another ring collection to the current one.
         *
         * @param   ringCollection  the other ring collection
         */
        public void addRingCollection(RingCollection ringCollection) {
            rings.addAll(ringCollection.rings);
            gatheredRings.or(ringCollection.gatheredRings);
        }

        /**
         * Returns whether the ring given by the bitset has common bonds with the ring collection
         * or not. Should be called before adding the ring using the addRing method.
         *
         * @param   nRing  bitset representing the ring
         *
         * @return  <code>true</code> if the rings have common bonds, <code>false</code> otherwise
         */
        public boolean hasCommonBond(BitSet nRing) {
            return gatheredRings.intersects(nRing);
        }

        /**
         * Returns whether the other ring collection is fused to the current one.
         *
         * @param   other  the other ring collection
         *
         * @return  <code>true</code> if the other ring collection is fused to the current one,
         *          <code>false</code> otherwise
         */
        public boolean hasCommonBond(RingCollection other) {
            return gatheredRings.intersects(other.gatheredRings);
        }

        /**
         * Checks whether the current collection has the given bond or not.
         *
         * @param   bondIndex  index of the given bond
         *
         * @return  <code>true</code> if the given bond is included, false otherwise
         */
        public boolean hasBond(int bondIndex) {
            return gatheredRings.get(bondIndex);
        }

        /**
         * Gets the common bonds of the current ring collection with another one.
         *
         * @param  other  other ring collection
         * @return  bitset representing the common bonds
         */
        public BitSet getCommonBonds(RingCollection other) {
            // The union is copied first so that the and does not change this collection's own
            // gatheredRings.
            BitSet commonBits = new BitSet(gatheredRings.size());
            commonBits.or(gatheredRings);
            commonBits.and(other.gatheredRings);
            return commonBits;
        }

        /**
         * Gets the ring containing the given bond.
         *
         * @param   bondIndex  index of the given bond
         *
         * @return  bitset representing the ring containing the given bond. If there is no such ring
         *          then an empty bitset is returned.
         */
        public BitSet getRingContainingBond(int bondIndex) {
            for (Iterator it = rings.iterator(); it.hasNext();) {
                BitSet nextRing = (BitSet) it.next();
                if (nextRing.get(bondIndex)) {
                    return nextRing;
                }
            }
            // An empty bitset, not null, means no match. Callers test isEmpty.
            return new BitSet();
        }

        /**
         * Returns the ring which is fused to the given one at the given bond.
         *
         * @param   ring  bitset representing the given ring
         * @param   bond  index of the bond where the rings are fused
         *
         * @return  bitset representing the fused ring if there is such, an empty bitset otherwise
         */
        public BitSet getFusedRing(BitSet ring,
                int bond) {
            for (Iterator it = rings.iterator(); it.hasNext();) {
                BitSet nextRing = (BitSet) it.next();
                // The given ring shares all of its bonds with itself, so it is never returned as
                // its own fused partner.
                if (nextRing.get(bond) && hasExactlyOneCommonBond(nextRing, ring)) {
                    return nextRing;
                }
            }
            return new BitSet();
        }

        /**
         * Returns every pair of the ring fused to it.
         *
         * @param   ring  a fused ring
         *
         * @return  every pair of the ring
         */
        public List getFusedRingPairs(BitSet ring) {
            List fusedRings = new ArrayList();
            for (Iterator it = rings.iterator(); it.hasNext();) {
                BitSet nextRing = (BitSet) it.next();
                // Only rings fused through exactly one bond are paired. Rings sharing two or more
                // bonds produce no pair.
                if (hasExactlyOneCommonBond(ring, nextRing)) {
                    BitSet pair = new BitSet(ring.size());
                    pair.or(nextRing);
                    // The xor keeps the outer perimeter and drops the shared bond. For two
                    // six-membered rings that is 6 + 6 - 2 = 10 bonds.
                    pair.xor(ring);
                    fusedRings.add(pair);
                }
            }
            return fusedRings;
        }

        /**
         * Returns whether the two rings have exactly one common bond or not.
         *
         * @param   ring1  bitset representing a ring
         * @param   ring2  bitset representing the other ring
         *
         * @return  true if exactly one common bond is included, false otherwise
         */
        private boolean hasExactlyOneCommonBond(BitSet ring1,
                BitSet ring2) {
            BitSet commonBits = new BitSet(ring1.size());
            commonBits.or(ring2);
            commonBits.and(ring1);
            return commonBits.cardinality() == 1;
        }
    }

    /**
     * Returns the detected rigid parts of the given molecule. Rigid parts are parts of the
     * molecule which cannot rotate. The method handles rings and double bonds
     *
     * @param   molecule  the molecule
     *
     * @return  array of rigid parts
     */
    public static RigidPart[] detectRigidParts(MoleculeGraph molecule) {
        IntVector doubleBonds = findDoubleBonds(molecule);
        // Each entry is a ring given as an array of atom indices. Rings with eight or more atoms
        // match no case and are ignored.
        int[][] ssr = molecule.getCSSR();
        List detectedRingPairs = new ArrayList();
        RingCollection fiveSevenMemberedRings = new RingCollection();
        RingCollection fourMemberedRings = new RingCollection();
        RingCollection sixMemberedRings = new RingCollection();
        RingCollection fusedRingCollection = null;
        for (int i = 0; i < ssr.length; i++) {
            int[] ringAtoms = ssr[i];
            switch (ringAtoms.length) {
                case 1:
                case 2:
                    // there aren't 1 or 2 membered rings
                    throw new RuntimeException("Error in CSSR result: 1 or 2 membered ring found.");
                case 4:
                    BitSet nRing = generateRingBitSet(ringAtoms, molecule);
                    // checkRing pairs a ring only with rings of its own collection. A 4-membered
                    // ring fused to a 6-membered ring is therefore not paired here.
                    checkRing(nRing, fourMemberedRings, detectedRingPairs);
                    //the 4 membered rings are added to the rigid parts too
                    detectedRingPairs.add(nRing);
                    break;
                case 6:
                    nRing = generateRingBitSet(ringAtoms, molecule);
                    checkRing(nRing, sixMemberedRings, detectedRingPairs);
                    //the 6 membered rings are added to the rigid parts too
                    detectedRingPairs.add(nRing);
                    break;
                case 3:
                case 5:
                case 7:
                    nRing = generateRingBitSet(ringAtoms, molecule);
                    // Odd rings become rigid parts only as members of a fused pair or of an
                    // odd-even-odd chain, never on their own.
                    checkRing(nRing, fiveSevenMemberedRings, detectedRingPairs);
                    break;

            }
        }

        // Chains are searched only when some odd ring shares a bond with some even ring.
        if (fiveSevenMemberedRings.hasCommonBond(fourMemberedRings) || fiveSevenMemberedRings.hasCommonBond(sixMemberedRings)) {
            // The 4-membered collection is extended in place into a combined even collection. This
            // is why it is not read again afterwards.
            fusedRingCollection = fourMemberedRings;
            fusedRingCollection.addRingCollection(sixMemberedRings);
            List fusedRingsOfAll = findOddEvenOddChains(fiveSevenMemberedRings, fusedRingCollection, molecule);
            detectedRingPairs.addAll(fusedRingsOfAll);
        }
        // Double bonds come first in the array, followed by ring pairs, single rings and chains,
        // in the order they were collected.
        RigidPart[] rigidParts = new RigidPart[doubleBonds.size() + detectedRingPairs.size()];
        for (int i = 0; i < doubleBonds.size(); i++) {
            rigidParts[i] = new DoubleBondRigidPart(doubleBonds.get(i), molecule);
        }
        for (int i = 0; i < detectedRingPairs.size(); i++) {
            rigidParts[doubleBonds.size() + i] = new RingRigidPart((BitSet) detectedRingPairs.get(i), molecule);
        }
        return rigidParts;
    }

    /**
     * Returns the indices of the double bonds detected in the molecule.
     *
     * @param   molecule  molecule in question
     *
     * @return  array of indices of the double bonds
     */
    private static IntVector findDoubleBonds(MoleculeGraph molecule) {
        IntVector doubleBonds = new IntVector();
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond bond = molecule.getBond(i);
            // Only bonds typed DOUBLE count. Aromatic bonds do not become double-bond rigid parts.
            if (bond.getType() == MolBond.DOUBLE) {
                doubleBonds.add(molecule.indexOf(bond));
            }
        }
        return doubleBonds;
    }

    /**
     * Algorithm to detect fused rings or to decide whether a ring is fused or not.
     *
     * @param  newRing  the ring to check, given by a bitset
     * @param  collection  the collection containing the rings
     * @param  detectedRingPairs  the rings of the molecule which are fused
     */
    private static void checkRing(BitSet newRing,
            RingCollection collection,
            List detectedRingPairs) {
        if (collection.hasCommonBond(newRing)) {
            detectedRingPairs.addAll(collection.getFusedRingPairs(newRing));
        }
        collection.addRing(newRing);
    }

    /**
     * Creates a bit set from the ring given by an array of atom indices. The bit set length
     * corresponds to the number of the bonds.
     *
     * @param   ring  array of indices of the atoms
     * @param   molecule  molecule where the atoms are
     *
     * @return  the ring as a bit set
     */
    private static BitSet generateRingBitSet(int[] ring,
            MoleculeGraph molecule) {
        BitSet resRing = new BitSet(molecule.getBondCount());
        for (int i = 0; i < ring.length; i++) {
            MolAtom fAtom = molecule.getAtom(ring[i]);
            // Every atom pair of the ring is tested, so a bond between two non-adjacent ring atoms
            // would also be set. The assert, which runs only with assertions enabled, expects
            // exactly one bond per ring atom.
            for (int k = i + 1; k < ring.length; k++) {
                MolAtom sAtom = molecule.getAtom(ring[k]);
                MolBond bond = fAtom.getBondTo(sAtom);
                if (bond != null) {
                    resRing.set(molecule.indexOf(bond));
                }
            }
        }
        assert resRing.cardinality() == ring.length;
        return resRing;
    }

    /**
     * Finds all chains consisting of odd, even and odd ring.
     *
     * @param oddRings  RingCollection containing the odd rings
     * @param evenRings  RingCollection containing the even rings
     * @param molecule  molecule in question
     * @return  bitset list with the collection of the rings in a chain
     */
    private static List findOddEvenOddChains(RingCollection oddRings,
            RingCollection evenRings,
            MoleculeGraph molecule) {
        BitSet commonBits = oddRings.getCommonBonds(evenRings);
        List result = new ArrayList();
        // Each bond shared by an odd ring and an even ring starts a walk across a row of fused
        // even rings.
        for (int j = commonBits.nextSetBit(0); j >= 0; j = commonBits.nextSetBit(j + 1)) {
            BitSet chainBonds = new BitSet(molecule.getBondCount());
            BitSet visitedBonds = new BitSet(molecule.getBondCount());
            BitSet nRing = evenRings.getRingContainingBond(j);
            int bondIdx = j;
            boolean finished = false;
            BitSet oRing = oddRings.getFusedRing(nRing, j);
            if (oRing.isEmpty()) {
                finished = true;
            }
            BitSet evenRing = nRing;
            while (!finished) {
                // The xor removes each fusion bond as the next ring is added. A linear 5-6-5 chain
                // gives 6, then 6+5-2 = 9, then 9+5-2 = 12 bonds.
                chainBonds.xor(evenRing);
                visitedBonds.set(bondIdx);
                int oppositionBond = getOppositeBond(evenRing, bondIdx, molecule);
                // Reaching a bond that was already visited means the walk has come back round, so
                // it stops without a result.
                if (visitedBonds.get(oppositionBond)) {
                    finished = true;
                } else if (oddRings.hasBond(oppositionBond)) {
                    BitSet oppositionFusedOddRing = oddRings.getFusedRing(evenRing, oppositionBond);
                    if (!oppositionFusedOddRing.isEmpty()) {
                        chainBonds.xor(oRing);
                        chainBonds.xor(oppositionFusedOddRing);
                        // BitSet equality compares the bits, so a chain reached again from its
                        // other end is stored only once.
                        if (!result.contains(chainBonds)) {
                            result.add(chainBonds);
                        }
                        finished = true;
                    }
                }
                // If the opposite bond borders no odd ring fused there, the walk moves on to the
                // even ring fused at that bond. It stops when there is none.
                if (!finished) {
                    bondIdx = oppositionBond;
                    evenRing = evenRings.getFusedRing(evenRing, bondIdx);
                    if (evenRing.isEmpty()) {
                        finished = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gets the opposition bond for the start bond in the ring.
     *
     * @param  ring  a ring whose size is even number
     * @param startBondIndex  the bond index which opposition we want to get
     * @param molecule  the molecule where this is checked
     * @return  index of the bond that is on the opposite site of the ring
     */
    private static int getOppositeBond(BitSet ring, int startBondIndex, MoleculeGraph molecule) {

        if (ring.cardinality() % 2 == 1) {
            throw new IllegalArgumentException("Size of the ring must be even.");
        }
        // Half the ring size in steps reaches the opposite bond. In a six-membered ring, three
        // steps from the start bond land on the bond across from it.
        int bondCount = ring.cardinality() / 2;

        MolBond checkedBond = molecule.getBond(startBondIndex);
        MolAtom currentAtom = checkedBond.getAtom1();
        for (int i = 0; i < bondCount; i++) {
            for (int j = 0; j < currentAtom.getBondCount(); j++) {
                MolBond tmpBond = currentAtom.getBond(j);
                // At each atom the walk takes the first ring bond other than the one it arrived
                // by. It starts from atom1 of the start bond.
                if (tmpBond != checkedBond && ring.get(molecule.indexOf(tmpBond))) {
                    currentAtom = tmpBond.getOtherAtom(currentAtom);
                    checkedBond = tmpBond;
                    break;
                }
            }
        }
        return molecule.indexOf(checkedBond);
    }
}
