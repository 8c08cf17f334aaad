package beldetia.core.calculations.stereo;

import beldetia.struc.AtropStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;

import java.util.BitSet;
import java.util.Collection;

/**
 * Class for calculating atrop stereo stereocenters in a molecule.
 */

class AtropStereoRecognizer {

    /** Treshold for deciding chirality */
    static final double TRESHOLD = 1.0e-16d;

    static final double TRESHOLD_FOR_UNKNOWN = Math.PI / 36.0d; // 5 degree

    /**
     * Class, containing the information about the 2 stereocenters of an atrop stereocenter.
     * Class is responsible to order the ligands of each stereocenter.
     */

    class TempSAP {

        private MolAtom axisAtom = null;

        private MolAtom ligandHigh = null;

        private MolAtom ligandLow = null;

        private int axisAtomIndex = -1;

        private int ligandHighIndex = -1;

        private int ligandLowIndex = -1;


        public MolAtom getAxisAtom() {
            return axisAtom;
        }

        public MolAtom getLigandHigh() {
            return ligandHigh;
        }


        public MolAtom getLigandLow() {
            return ligandLow;
        }


        public int getAxisAtomIndex() {
            return axisAtomIndex;
        }

        public int getLigandHighIndex() {
            return ligandHighIndex;
        }


        public int getLigandLowIndex() {
            return ligandLowIndex;
        }

        /**
         * The index is looked up once here and cached for the descriptor built later.
         */
        public TempSAP(MolAtom axisAtom, MoleculeGraph molecule) {
            this.axisAtom = axisAtom;
            this.axisAtomIndex = molecule.indexOf(axisAtom);
        }

        /**
         * Sets the ligands of the current stereocenter based on their atom indices.
         *
         * @param   molecule where we store the tempSAPs
         * @param   ringBonds ligand bonds of the axisAtom in ring
         */
        public void setLigands(MoleculeGraph molecule, MolBond[] ringBonds) {
            // "High" and "low" mean only the larger and the smaller atom index here, not a CIP
            // ranking.
            int index1 = molecule.indexOf(ringBonds[0].getOtherAtom(axisAtom));
            int index2 = molecule.indexOf(ringBonds[1].getOtherAtom(axisAtom));

            if (index1 > index2) {
                ligandHigh = molecule.getAtom(index1);
                ligandHighIndex = index1;
                ligandLow = molecule.getAtom(index2);
                ligandLowIndex = index2;
            } else {
                ligandHigh = molecule.getAtom(index2);
                ligandHighIndex = index2;
                ligandLow = molecule.getAtom(index1);
                ligandLowIndex = index1;
            }

        }

    }

    /**
     * Calculates the atrop stereocenters of a molecule, and stores them in a collection of AtropStereoDescriptors.
     *
     * @param   molecule  The molecule that the stereocenters are calculated
     * @param   cipDescriptors  collection of CIPStereo descriptors
     */

    public void calculateAtropStereo(MoleculeGraph molecule, Collection<CIPStereoDescriptorIface> cipDescriptors) {

        // The SSSR bonds arrive packed into longs; see get for the bit order.
        long[] sssrBondSet = molecule.getSSSRBondSetInLong();
        BitSet ringAtoms = setRingAtoms(sssrBondSet, molecule);
        AtropStereoDescriptor descriptor;
        CIPStereoDescriptorIface.CIPValue.AtropStereoValue value;

        int[] grinv = new int[molecule.getAtomCount()];
        molecule.getGrinv(grinv, 3);
        int bc = molecule.getBondCount();
        for (int i = 0; i < bc; i++) {
            // The axis bond itself must not lie in a ring. Only acyclic bonds can act as a
            // rotation axis.
            if (get(i, sssrBondSet)) {
                continue;
            }
            MolBond postAxisBond = molecule.getBond(i);

            if (postAxisBond.getType() == MolBond.SINGLE) {
                // for each potential pre-axis and post-axis atoms
                TempSAP tempSAP1 = new TempSAP(postAxisBond.getAtom1(), molecule);
                TempSAP tempSAP2 = new TempSAP(postAxisBond.getAtom2(), molecule);
                // pre-axes and post-axes atoms are in a ring
                // both pre- and post-axis atoms are tri-valent
                if (!ringAtoms.get(tempSAP1.getAxisAtomIndex())
                        || !ringAtoms.get(tempSAP2.getAxisAtomIndex())
                        || tempSAP1.getAxisAtom().getBondCount() != 3
                        || tempSAP2.getAxisAtom().getBondCount() != 3) {
                    continue;
                }

                // region Calculate ring bonds

                MolBond[] ringBonds1 = calculateRingBonds(postAxisBond, tempSAP1.getAxisAtom());

                // the axis atom needs exactly two aromatic ring bonds
                if (ringBonds1 == null) {
                    continue;
                }

                // The ligands of side 1 are set before side 2 is checked. If side 2 fails, this
                // TempSAP is simply discarded.
                tempSAP1.setLigands(molecule, ringBonds1);


                MolBond[] ringBonds2 = calculateRingBonds(postAxisBond, tempSAP2.getAxisAtom());

                // the axis atom needs exactly two aromatic ring bonds
                if (ringBonds2 == null) {
                    continue;
                }

                tempSAP2.setLigands(molecule, ringBonds2);

                // endregion

                // if the axis is big enough (more than 2 ortho substituent)
                if (calculateOrthoLigandNumber(tempSAP1.getLigandHigh(), tempSAP1.getLigandLow(),
                        tempSAP2.getLigandHigh(), tempSAP2.getLigandLow()) <= 2) {
                    continue;
                }

                // conditions for WIGGLY value (48: up or down stereo bond)
                value = CIPStereoDescriptorIface.CIPValue.AtropStereoValue.UNKNOWN;
                // Only the axis bond's stereo value as seen from the side 1 atom is tested here.
                // The four ring bonds are tested from their own axis atoms.
                if ((ringBonds1[0].getStereo1(tempSAP1.getAxisAtom()) == 48)
                        || (ringBonds1[1].getStereo1(tempSAP1.getAxisAtom()) == 48)
                        || (ringBonds2[0].getStereo1(tempSAP2.getAxisAtom()) == 48)
                        || (ringBonds2[1].getStereo1(tempSAP2.getAxisAtom()) == 48)
                        || (postAxisBond.getStereo1(tempSAP1.getAxisAtom()) == 48)) {
                    value = CIPStereoDescriptorIface.CIPValue.AtropStereoValue.WIGGLY;
                } else {
                    // Only the bond to the high ligand on each side is turned into a projection
                    // type. calculateValue compares that type against MolBond.UP and MolBond.DOWN.
                    int conv1 = StereoCalculations.convertWedge(
                            tempSAP1.getAxisAtom(),
                            tempSAP1.getAxisAtom().getBondTo(tempSAP1.getLigandHigh()),
                            true);
                    int conv2 = StereoCalculations.convertWedge(
                            tempSAP2.getAxisAtom(),
                            tempSAP2.getAxisAtom().getBondTo(tempSAP2.getLigandHigh()),
                            true);
                    // no wedge on either side in 2D
                    if (molecule.getDim() == 2 && conv1 == 0 && conv2 == 0) {
                        value = CIPStereoDescriptorIface.CIPValue.AtropStereoValue.UNKNOWN;
                    } else {
                        // The side with the lower high-ligand index is passed first. This keeps
                        // the result the same whichever end is atom1 of the axis bond.
                        if (tempSAP1.getLigandHighIndex() > tempSAP2.getLigandHighIndex()) {
                            value =
                                    calculateValue(
                                            tempSAP2.getLigandHigh(),
                                            tempSAP2.getAxisAtom(),
                                            tempSAP1.getAxisAtom(),
                                            tempSAP1.getLigandHigh(),
                                            conv2, conv1, molecule
                                    );
                        } else {
                            value =
                                    calculateValue(
                                            tempSAP1.getLigandHigh(),
                                            tempSAP1.getAxisAtom(),
                                            tempSAP2.getAxisAtom(),
                                            tempSAP2.getLigandHigh(),
                                            conv1, conv2, molecule
                                    );
                        }
                    }
                }

                // Each stereo part lists its ligands as high index first, then low index.
                descriptor = new AtropStereoDescriptor(value,
                        new StereoActivePart(tempSAP1.getAxisAtomIndex(),
                                new int[]{tempSAP1.getLigandHighIndex(), tempSAP1.getLigandLowIndex()}),
                        new StereoActivePart(tempSAP2.getAxisAtomIndex(),
                                new int[]{tempSAP2.getLigandHighIndex(), tempSAP2.getLigandLowIndex()}));
                cipDescriptors.add(descriptor);

            }
        }


    }

    /**
     * Calculates the stereo value, by the highpriority ligand and axis atoms of both stereocenters
     * and the projection types of the higher priority ligands.
     *
     * @param   highLigand1 The high ligand of the first stereocenter
     * @param   axisAtom1 The axis atom of the first stereocenter
     * @param   axisAtom2 The axis atom of the second stereocenter
     * @param   highLigand2 The high ligand of the second stereocenter
     * @param   projectionType1 The projection type of the wedge of the high ligand in the first stereocenter
     * @param   projectionType2 The projection type of the wedge of the high ligand in the second stereocenter
     * @param   molecule The molecule that this stereocenter is calculated
     *
     * @return  Value of the stereo
     */
    private CIPStereoDescriptorIface.CIPValue.AtropStereoValue calculateValue(MolAtom highLigand1, MolAtom axisAtom1, MolAtom axisAtom2, MolAtom highLigand2, int projectionType1, int projectionType2, MoleculeGraph molecule) {

        DPoint3 a1Coords = axisAtom1.getLocation();
        DPoint3 a2Coords = axisAtom2.getLocation();

        DPoint3 hl1Coords;
        // if 2D
        if (molecule.getDim() == 2 && projectionType1 == MolBond.DOWN) {
            hl1Coords = new DPoint3(a1Coords.x, a1Coords.y, -1);
        } else if (molecule.getDim() == 2 && projectionType1 == MolBond.UP) {
            hl1Coords = new DPoint3(a1Coords.x, a1Coords.y, 1);
        } else {
            hl1Coords = highLigand1.getLocation();
        }
        DPoint3 hl2Coords;
        // if 2D
        if (molecule.getDim() == 2 && projectionType2 == MolBond.DOWN) {
            hl2Coords = new DPoint3(a2Coords.x, a2Coords.y, -1);
        } else if (molecule.getDim() == 2 && projectionType2 == MolBond.UP) {
            hl2Coords = new DPoint3(a2Coords.x, a2Coords.y, 1);
        } else {
            hl2Coords = highLigand2.getLocation();
        }

        // These are the three vectors along the chain high ligand 1, axis atom 1, axis atom 2,
        // high ligand 2. They are handed on with axis atom 1 as the origin.
        DPoint3 a1hl1 = new DPoint3(hl1Coords.x - a1Coords.x, hl1Coords.y - a1Coords.y, hl1Coords.z - a1Coords.z);
        DPoint3 a1a2 = new DPoint3(a2Coords.x - a1Coords.x, a2Coords.y - a1Coords.y, a2Coords.z - a1Coords.z);
        DPoint3 a2hl2 = new DPoint3(hl2Coords.x - a2Coords.x, hl2Coords.y - a2Coords.y, hl2Coords.z - a2Coords.z);


        return StereoCalculations.calculateValueFromVectors(a1hl1, a1a2, a2hl2, a1Coords);

    }

    /**
     * Counts the given ring ligands which have more than 2 bonds, i.e. the ortho-substituents
     * of the axis.
     *
     * @param   ligandHigh1 first axis' highest priority ligand
     * @param   ligandLow1 first axis' lowest priority ligand
     * @param   ligandHigh2 second axis' highest priority ligand
     * @param   ligandLow2 second axis' lowest priority ligand
     * @return  the number of the ortho-substituents
     */
    private int calculateOrthoLigandNumber(MolAtom ligandHigh1, MolAtom ligandLow1, MolAtom ligandHigh2, MolAtom ligandLow2) {
        int orthoLigandNumber = 0;
        if (ligandHigh1.getBondCount() > 2) {
            orthoLigandNumber++;
        }
        if (ligandLow1.getBondCount() > 2) {
            orthoLigandNumber++;
        }
        if (ligandHigh2.getBondCount() > 2) {
            orthoLigandNumber++;
        }
        if (ligandLow2.getBondCount() > 2) {
            orthoLigandNumber++;
        }
        return orthoLigandNumber;

    }

    /**
     * Calculates the aromatic ring bonds of the axis atom other than the post-axis.
     *
     * @param   postAxisBond the post-axis
     * @param   axisAtom the stereocenter atom that is checked
     * @return  the two ring bonds, or null if there are not exactly two
     */
    private MolBond[] calculateRingBonds(MolBond postAxisBond, MolAtom axisAtom) {
        MolBond[] resultBonds = new MolBond[2];
        int counter = 0;
        for (int i = 0; i < axisAtom.getBondCount(); i++) {
            MolBond currentBond = axisAtom.getBond(i);
            // The axis bond is excluded by identity. Any non-aromatic ring bond makes the count
            // miss 2, and the method returns null.
            if (currentBond != postAxisBond && currentBond.getType() == MolBond.AROMATIC) {
                resultBonds[counter] = currentBond;
                counter++;
            }
        }

        // Both fewer and more than two aromatic bonds give null.
        return (counter == 2)
                ? resultBonds : null;
    }

    /**
     * Collects the ring atoms, so we know on which one we should calculate.
     *
     * @param   sssrBondSet The bond set of the SSSR
     * @param   molecule  The molecule which we calculate the ring atoms
     * @return  bitset where 1 means the atom is in a ring
     */
    private BitSet setRingAtoms(long[] sssrBondSet, MoleculeGraph molecule) {
        BitSet resultAtoms = new BitSet(molecule.getAtomCount());
        int bc = molecule.getBondCount();
        // Every atom on an SSSR bond is marked as a ring atom.
        for (int i = 0; i < bc; i++) {
            if (get(i, sssrBondSet)) {
                MolBond currentBond = molecule.getBond(i);
                int index1 = molecule.indexOf(currentBond.getAtom1());
                int index2 = molecule.indexOf(currentBond.getAtom2());
                resultAtoms.set(index1);
                resultAtoms.set(index2);
            }
        }
        return resultAtoms;
    }

    /**
     * The get method of BitSets.
     *
     * @param   i the bond index whose value we want
     * @param   sssrBondSet the long bitset where we store if a bond is in a ring or not
     * @return  the boolean value of the i-th index
     */
    private boolean get(int i, long[] sssrBondSet) {
        // Bits are numbered from the most significant end of each long. Bond 0 is bit 63 of word
        // 0, and bond 65 is mask 1L<<62 in word 1.
        return (sssrBondSet[i / 64] & (1L << (63 - i % 64))) != 0;
    }


} // class
