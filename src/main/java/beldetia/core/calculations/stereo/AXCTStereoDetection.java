/*
 * Finds pairs of active atoms joined by a chain of rigid parts and adds an axial or cis/trans
 * descriptor for each pair to a caller's set. From every active atom, a depth-first search steps
 * from rigid part to rigid part and records each path that ends on another active atom. Each
 * recorded path is checked at both ends, and its number of rigid parts picks the kind: an even
 * count gives an axial descriptor at the path's middle atom, an odd count a cis/trans descriptor.
 * Values come from 2D coordinates with wedges turned into z offsets, from 3D coordinates carried
 * along the path by the rigid parts, or in 0D from the cis/trans flags of the double bond.
 */
package beldetia.core.calculations.stereo;

import beldetia.common.util.IntVector;
import beldetia.struc.AxialStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CTransform3D;
import beldetia.struc.CisTransStereoDescriptor;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.util.moleculeutil.TopologyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;

class AXCTStereoDetection {

    MoleculeGraph molecule;
    /**
     * A path may start at, and is recorded only when it ends at, an atom whose bit is set here;
     * the search still walks through atoms whose bit is clear.
     */
    BitSet activeAtoms;
    /**
     * Indexed by atom index; isLeavingAtomAllowed compares these values to decide whether a path
     * may leave an atom through a rigid part.
     */
    int[] graphInvariants;
    /**
     * Detected once in the constructor and shared by every search; Path membership is checked by
     * reference against these objects.
     */
    RigidPart[] rigidParts;
    /**
     * AXIAL yields only axial descriptors and CISTRANS only cis/trans ones; null, to which every
     * other value is mapped, yields both.
     */
    CIPStereoDescriptorIface.CIPType descriptorType;
    
    /**A path of rigid parts leading from the first atom, built during the
     * depth-first search.*/
    private static class Path {
        /**
         * The start atom is kept apart from connectingAtoms, so both lists below always have the
         * same length, one atom per rigid part crossed.
         */
        int firstAtom;
        ArrayList<Integer> connectingAtoms;
        ArrayList<RigidPart> connectingRigidParts;
        
        /**
         * Copies both lists so each branch of the depth-first search extends its own path without
         * changing its parent's.
         */
        Path(Path path) {
            connectingAtoms = new ArrayList<Integer>(path.connectingAtoms);
            firstAtom = path.firstAtom;
            connectingRigidParts = new ArrayList<RigidPart>(path.connectingRigidParts);
        }
        
        Path(int firstAtom) {
            connectingAtoms = new ArrayList<Integer>();
            connectingRigidParts = new ArrayList<RigidPart>();
            this.firstAtom = firstAtom;
        }
        
        int lastAtom() {
            return connectingAtoms.get(connectingAtoms.size() - 1);
        }
        
        /**
         * Middle atom of an even-length path, counting firstAtom as position zero. For an allene
         * C1=C2=C3, connectingAtoms is [C2, C3], so size 2 gives index 0 and returns C2; with four
         * parts, [a2, a3, a4, a5] gives index 1 and returns a3.
         */
        int centerAtom() {
            return connectingAtoms.get(connectingAtoms.size() / 2 - 1);
        }
        
        RigidPart firstRigidPart() {
            return connectingRigidParts.get(0);
        }
        
        RigidPart lastRigidPart() {
            return connectingRigidParts.get(connectingRigidParts.size() - 1);
        }
        
        /**
         * Compares by reference, matching the shared RigidPart objects held in rigidParts.
         */
        public boolean contains(RigidPart rigidPart) {
            for (int i = 0; i < connectingRigidParts.size(); i++) {
                if (connectingRigidParts.get(i) == rigidPart) {
                    return true;
                }
            }
            return false;
        }
    }
    
    public AXCTStereoDetection(MoleculeGraph molecule, BitSet activeAtoms, int[] graphInvariants) {
        this(molecule, activeAtoms, graphInvariants, null);
    }
    
    /**
     * Rigid parts are computed here for the whole molecule, so a later change to the molecule is
     * not reflected in this instance.
     */
    public AXCTStereoDetection(MoleculeGraph molecule, BitSet activeAtoms, int[] graphInvariants, CIPStereoDescriptorIface.CIPType descriptorType) {
        this.molecule = molecule;
        this.activeAtoms = activeAtoms;
        this.graphInvariants = graphInvariants;
        this.rigidParts = RigidPartDetection.detectRigidParts(molecule);
        this.descriptorType = (descriptorType == CIPStereoDescriptorIface.CIPType.AXIAL || descriptorType == CIPStereoDescriptorIface.CIPType.CISTRANS) ? descriptorType : null;
    }

    /**
     * Results are only added to the given set and nothing is cleared, so descriptors from earlier
     * calls stay in it.
     */
    public void calculateAXCTStereoDescriptors(HashSet<CIPStereoDescriptorIface> stereoDescriptors) {
        for (int i = activeAtoms.nextSetBit(0); i >= 0; i = activeAtoms.nextSetBit(i + 1)) {
            ArrayList<Path> connections = new ArrayList<Path>();
            // Every active atom starts its own search, and a path may end on an active atom that
            // comes earlier in this scan.
            findActiveAtomPairs(i, connections, new Path(i));
            if (connections.size() > 0) {
                calculateStereoValue(connections, stereoDescriptors);
            }
        }
    }

    private void calculateStereoValue(ArrayList<Path> sterecenterPaths, HashSet<CIPStereoDescriptorIface> stereoDescriptors) {
        for (Path path : sterecenterPaths) {
            CIPStereoDescriptorIface sd = null;
            // Ligands are taken from outside the first and last rigid part, so the atoms that form
            // the axis or double bond are left out.
            int[] firstLigands = getStereoActivePartLigands(path.firstAtom, path.firstRigidPart(), molecule);
            int[] lastLigands = getStereoActivePartLigands(path.lastAtom(), path.lastRigidPart(), molecule);
            if (isAXCTStereoCenter(path.firstAtom, firstLigands) &&
                    isAXCTStereoCenter(path.lastAtom(), lastLigands)) {
                StereoActivePart part1 = new StereoActivePart(path.firstAtom, firstLigands);
                StereoActivePart part2 = new StereoActivePart(path.lastAtom(), lastLigands);
                // One rigid part, such as a single double bond, gives cis/trans; two, such as the
                // cumulated double bonds of an allene, give an axis; three give cis/trans again.
                if (path.connectingRigidParts.size() % 2 == 0) {
                    if (descriptorType != CIPStereoDescriptorIface.CIPType.CISTRANS) {
                        CIPValue.AxialStereoValue value = calculateAxialValue(path, molecule, part1, part2);
                        // centerAtom is used only here, where the part count is even and at least
                        // two, so its index is never negative.
                        sd = new AxialStereoDescriptor(value, path.centerAtom(), part1, part2);
                    }
                } else if (descriptorType != CIPStereoDescriptorIface.CIPType.AXIAL) {
                    CIPValue.CisTransStereoValue value = calculateCisTransValue(path, molecule, part1, part2);
                    sd = new CisTransStereoDescriptor(value, part1, part2);
                }
                if (sd != null) {
                    stereoDescriptors.add(sd);
                }
            }
        }
    }

    /**
     * True, if the atom can be an axial or cis/trans stereo center.
     * A neutral nitrogen which is not an imine nitrogen has to be rigid.
     * The atom also needs a ligand outside the rigid part or an implicit hydrogen.
     * @param atomIndex
     * @param ligands
     * @return 
     */
    private boolean isAXCTStereoCenter(int atomIndex, int[] ligands) {
        MolAtom atom = molecule.getAtom(atomIndex);
        boolean isAxctStereocenter = true;
        if (atom.getAtno() == 7 && atom.getCharge() == 0 && !TopologyUtil.isImineN(atom)) {
            isAxctStereocenter = TopologyUtil.isRigidN(atom);
        }
        // With neither an outside ligand nor an implicit hydrogen, nothing marks a direction at
        // this end, so the atom cannot be a stereo end.
        boolean canHaveStableValence = (ligands.length > 0)
                || (atom.getImplicitHcount() > 0);
        return isAxctStereocenter && canHaveStableValence;
    }

    /**Calculates the axial value from the reference frame coordinates,
     * where the ligand of the first stereo atom is moved next to the
     * second stereo atom and the wedges are translated to z and -z values.*/
    public CIPValue.AxialStereoValue calculateAxialValue(Path path, MoleculeGraph molecule,
            StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        // wiggly if the first or last atom has a wiggly bond
        // or a connecting double bond is marked both cis and trans
        if (isWigglyByBondStereo(path, molecule, stereoActivePart1, stereoActivePart2)) {
            return CIPValue.AxialStereoValue.WIGGLY;
        }
        // coords holds the moved first-ligand point, the axis end beside the second stereo atom,
        // the second stereo atom and its ligand point, in that order.
        DPoint3[] coords = getReferenceFrameCoords(path, molecule, stereoActivePart1, stereoActivePart2);
        
        // Turns the second ligand point into its vector from the second stereo atom.
        coords[3].subtract(coords[2]);
        DPoint3 posVector = coords[3];
        
        // Leaves the transported first-ligand vector. This must run before vec is shifted below,
        // because vec is the same object as coords[1] and is changed in place.
        coords[0].subtract(coords[1]);
        DPoint3 axisVector = coords[0];
        DPoint3 base = coords[2];
        DPoint3 vec = coords[1];
        // vec now points from the second stereo atom to the axis end next to it.
        vec.subtract(base);
        return StereoCalculations.calculateValue(posVector, axisVector, base, vec);
    }
    
    private boolean isWigglyByBondStereo(Path path, MoleculeGraph molecule, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        return hasWiggly(stereoActivePart1, molecule)
                || hasWiggly(stereoActivePart2, molecule)
                || hasCisTransDoubleBond(molecule, path);
    }
    
    private boolean hasCisTransDoubleBond(MoleculeGraph molecule, Path path) {
        // Walks the path part by part and checks the bond between each pair of consecutive path
        // atoms; a part whose two ends are not directly bonded yields null and is passed over.
        int centralAtom = path.firstAtom;
        for (RigidPart rigpart : path.connectingRigidParts) {
            int nextCentralAtom = rigpart.getOppositeAtom(centralAtom);
            MolBond bond = getConnectingDoubleBond(molecule, centralAtom, nextCentralAtom);
            // cis/trans flags of the bond: both cis and trans set
            if (bond != null && (bond.getFlags() & 0x1c0) == 192) {
                return true;
            }
            centralAtom = nextCentralAtom;
        }
        return false;
    }

    /** Moves the ligand vector of the first stereo atom along the path
     * to the axis end next to the second stereo atom.
     * Returns with a sequence of four points:
     * p1 = the moved ligand of the first stereo atom,
     * p2 = the axis end next to the second stereo atom,
     * p3 = the second stereo atom,
     * p4 = the ligand of the second stereo atom
     */
    private DPoint3[] getReferenceFrameCoords(Path path, MoleculeGraph molecule, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        // Order matters: the first ligand vector gets its wedge z, is carried to the far end of
        // the path, and is then placed at the axis end beside the second atom.
        DPoint3 posVector = getLigandVector(molecule, stereoActivePart1);
        translateLigandToOtherEnd(molecule, path, posVector);
        return generateReferenceCoords(molecule, path, stereoActivePart1, stereoActivePart2, posVector);
    }

    private DPoint3[] generateReferenceCoords(MoleculeGraph molecule, Path path, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2, DPoint3 posVector) {
        DPoint3[] coords = new DPoint3[4];
        int stereoAtom2 = stereoActivePart2.getStereoActiveAtom();
        // The axis end and the stereo atom both come from the last rigid part, so the frame sits
        // at the second end of the path.
        coords[1] = path.lastRigidPart().getAxisOtherEndLocation(stereoAtom2);
        coords[2] = molecule.getAtom(stereoAtom2).getLocation();
        
        // Adding the transported vector to the axis end puts the first ligand where it would be if
        // it were bonded beside the second stereo atom.
        coords[0] = coords[1].clone();
        coords[0].add(posVector);
        
        // Without a ligand, the point starts at the axis end: in 3D it is shifted along the
        // implicit hydrogen direction, while in 2D only its z is set by the wedge conversion, with
        // no bond passed.
        if (stereoActivePart2.getLigands().length == 0) {
            coords[3] = coords[1].clone();
            if (molecule.getDim() == 3) {
                addImplicitHcoord(coords[3], molecule.getAtom(stereoActivePart2.getStereoActiveAtom()));
            } else {
                convertWedges(-1, coords[3], stereoActivePart2, molecule);
            }
        } else {
            // The ligand chosen by getMaxValue defines the second end, and its own wedge sets the
            // z of its location.
            int maxLigand2 = StereoCalculations.getMaxValue(stereoActivePart2.getLigands());
            coords[3] = molecule.getAtom(maxLigand2).getLocation();
            convertWedges(maxLigand2, coords[3], stereoActivePart2, molecule);
        }
        return coords;
    }

    private void translateLigandToOtherEnd(MoleculeGraph molecule, Path path, DPoint3 posVector) {
        if (molecule.getDim() == 3) {
            translateLigandToOtherEnd3D(path, posVector);
        } else {
            // Any dimension other than 3 takes the 2D rotation; this includes 0D when an axial
            // value is requested.
            translateLigandToOtherEnd2D(molecule, path, posVector);
        }
    }
    
    private void translateLigandToOtherEnd2D(MoleculeGraph molecule, Path path, DPoint3 posVector) {
        // first points from the first atom to the far end of its axis, and last from the far end
        // of the last axis to the last atom; rotating by the angle between them about z lines the
        // ligand up with the second end.
        DPoint3 first = path.firstRigidPart().getAxisOtherEndLocation(path.firstAtom);
        first.subtract(molecule.getAtom(path.firstAtom).getLocation());
        DPoint3 last = molecule.getAtom(path.lastAtom()).getLocation();
        last.subtract(path.lastRigidPart().getAxisOtherEndLocation(path.lastAtom()));
        double angle = first.angle3D(last);
        // A sine near zero means the two axis directions are parallel or opposite, so no rotation
        // is done; a rotation about z keeps any z set from a wedge.
        if (Math.sin(angle) > 0.00001) {
            CTransform3D transform3D = new CTransform3D();
            transform3D.setRotation(0, 0, 1, angle);
            transform3D.transform(posVector);
        }
    }
    
    /**
     * Each rigid part maps the vector from its entry atom to its exit atom, so after the loop the
     * vector is expressed at the last atom.
     */
    private void translateLigandToOtherEnd3D(Path path, DPoint3 posVector) {
        ArrayList<RigidPart> rigidparts = path.connectingRigidParts;
        int firstAtom = path.firstAtom;
        for (RigidPart part : rigidparts) {
            int secondAtom = part.getOppositeAtom(firstAtom);
            part.transform(posVector, firstAtom, secondAtom);
            firstAtom = secondAtom;
        }
    }
    
    /**
     * Only 2D input is changed: v.z becomes 10 for an up wedge and -10 for a down wedge, and
     * otherwise keeps its value. A negative ligand index passes no bond to convertWedge.
     */
    private void convertWedges(int ligand1, DPoint3 v, StereoActivePart stereoActivePart1, MoleculeGraph molecule) {
        if (molecule.getDim() != 2) {
            return;
        }
        MolAtom atom = molecule.getAtom(stereoActivePart1.getStereoActiveAtom());
        MolBond bond1 = null;
        if (ligand1 >= 0) {
            bond1 = atom.getBondTo(molecule.getAtom(ligand1));
        }
        int stereo1 = StereoCalculations.convertWedge(atom, bond1, false);
        // 16: up wedge, 32: down wedge
        if (stereo1 == MolBond.UP) {
            v.z = 10.0;
        } else if (stereo1 == MolBond.DOWN) {
            v.z = -10.0;
        }
    }

    /**
     * A wiggly bond counts only when it starts at the stereo atom, meaning the stereo atom is the
     * bond's first atom; bonds inside the rigid part are not looked at.
     */
    private boolean hasWiggly(StereoActivePart stereoActivePart, MoleculeGraph molecule) {
        int[] ligands = stereoActivePart.getLigands();
        MolAtom stereoAtom = molecule.getAtom(stereoActivePart.getStereoActiveAtom());
        for (int i = 0; i < ligands.length; i++) {
            MolBond bond = stereoAtom.getBondTo(molecule.getAtom(ligands[i]));
            // 48: wiggly bond
            if (bond.getStereo1(stereoAtom) == 48 && stereoAtom.equals(bond.getAtom1())) {
                return true;
            }
        }
        return false;
    }

    /** Returns with the indexes of the ligands of the atom
     which are not in the rigid part.
     */
    private int[] getStereoActivePartLigands(int atomIndex, RigidPart rigidPart, MoleculeGraph molecule) {
        MolAtom atom = molecule.getAtom(atomIndex);
        IntVector ligandIdxArray = new IntVector(4);
	// Bonds are read from last to first, so the ligands come out in reverse bond order; the array
	// is empty when every neighbour lies in the rigid part.
	for (int b = atom.getBondCount() - 1; b > -1 ; b--) {
	    if (!rigidPart.containsAtom(molecule.indexOf(atom.getLigand(b)))) {
                ligandIdxArray.add(molecule.indexOf(atom.getLigand(b)));
            }
	}
        return ligandIdxArray.toArray();
    }
    
    /**
     * Tests run in order: a wiggly bond or a double bond flagged both cis and trans first, then
     * the 0D flags, and otherwise coordinates, which are first tested for undefined positions.
     */
    private CIPValue.CisTransStereoValue calculateCisTransValue(Path path, MoleculeGraph molecule, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        // wiggly if the first or last atom has a wiggly bond
        if (isWigglyByBondStereo(path, molecule, stereoActivePart1, stereoActivePart2)) {
            return CIPValue.CisTransStereoValue.WIGGLY;
        } else if (molecule.getDim() == 0) {
            // 0D: use the cis/trans flags of the double bond
            return calcCisTransStereoIn0D(molecule, stereoActivePart1, stereoActivePart2);
        }
        return calcCisTransStereoIn2or3D(path, molecule, stereoActivePart1, stereoActivePart2);
    }

    private CIPValue.CisTransStereoValue calcCisTransStereoIn2or3D(Path path, MoleculeGraph molecule, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        if (isUndeterminableCisTrans(molecule, path, stereoActivePart1, stereoActivePart2)) {
            return CIPValue.CisTransStereoValue.UNKNOWN;
        }

        DPoint3[] coords = getReferenceFrameCoords(path, molecule, stereoActivePart1, stereoActivePart2);
        // The points are the moved first ligand, the axis end, the second stereo atom and its
        // ligand, so the torsion is measured across the last bond of the path.
        return calcCisTransStereoFromCoordinates(coords[0], coords[1], coords[2], coords[3]);
    }

    private static boolean isUndeterminableCisTrans(MoleculeGraph molecule, Path path, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        // The wedge test applies only in 2D, while the ligand position tests run for both 2D and
        // 3D.
        return (molecule.getDim() == 2 && hasUndefinedWedges(molecule, stereoActivePart1, stereoActivePart2))
                || hasUndefinedLigandPositions(molecule, path.firstRigidPart(), stereoActivePart1)
                || hasUndefinedLigandPositions(molecule, path.lastRigidPart(), stereoActivePart2);
    }

    private static boolean hasUndefinedWedges(MoleculeGraph molecule, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        // Undefined when either end has two ligands with the same wedge, or when only one of the
        // two stereo atoms carries any wedge.
        return !isConsistentWedges(molecule, stereoActivePart1) || !isConsistentWedges(molecule, stereoActivePart2)
                || hasWedge(molecule.getAtom(stereoActivePart1.getStereoActiveAtom())) != hasWedge(molecule.getAtom(stereoActivePart2.getStereoActiveAtom()));
    }

    /**
     * Looks at every bond of the atom, including bonds inside the rigid part, and reads the stereo
     * from the atom's side.
     */
    private static boolean hasWedge(MolAtom atom) {
        for (MolAtom ligand : atom.getLigands()) {
            int stereo = atom.getBondTo(ligand).getStereo1(atom);
            if (stereo == MolBond.UP || stereo == MolBond.DOWN) {
                return true;
            }
        }
        return false;
    }

    private static boolean isConsistentWedges(MoleculeGraph molecule, StereoActivePart stereoActivePart) {
        int[] ligands = stereoActivePart.getLigands();
        // Only an end with two ligands can clash: both up or both down is inconsistent, while up
        // with down, or any plain bond, is accepted.
        if (ligands.length == 2) {
            MolAtom stereoAtom = molecule.getAtom(stereoActivePart.getStereoActiveAtom());
            int bondStereo1 = molecule.getAtom(ligands[0]).getBondTo(stereoAtom).getStereo1(stereoAtom);
            int bondStereo2 = molecule.getAtom(ligands[1]).getBondTo(stereoAtom).getStereo1(stereoAtom);
            if (bondStereo1 == bondStereo2 && (bondStereo1 == MolBond.UP || bondStereo1 == MolBond.DOWN)) {
                return false;
            }
        }
        return true;
    }

    /**
     * checks x<-s=s. situation, where x position is specifed in 2D but the real position is undefined
     */
    private static boolean hasUndefinedLigandPositions(MoleculeGraph molecule, RigidPart axis, StereoActivePart stereoActivePart1) {
        
        int[] ligands = stereoActivePart1.getLigands();
        MolAtom stereoAtom = molecule.getAtom(stereoActivePart1.getStereoActiveAtom());
        // A single plain-bonded ligand lying on a straight line through the stereo atom and the
        // axis end leaves its side of the axis unknown.
        if (ligands.length == 1) {
            MolAtom ligand = molecule.getAtom(ligands[0]);
            if (ligand.getBondTo(stereoAtom).getStereo1(ligand) == 0) {
                return DPoint3.isCollinear(ligand.getLocation(), 
                        stereoAtom.getLocation(),
                        axis.getAxisOtherEndLocation(stereoActivePart1.getStereoActiveAtom()));
            }
        } else if (ligands.length == 2) {
            MolAtom ligand1 = molecule.getAtom(ligands[0]);
            MolAtom ligand2 = molecule.getAtom(ligands[1]);
            MolBond bond1 = ligand1.getBondTo(stereoAtom);
            MolBond bond2 = ligand2.getBondTo(stereoAtom);          
            // For two plain-bonded ligands, the coordinate test, with the stereo atom and the axis
            // end as its middle points, compares the side of that line each ligand lies on. CIS
            // means both are on the same side and UNKNOWN means the sign is unreliable; either one
            // makes the position undefined.
            if (bond1.getStereo1(ligand1) == 0 && bond2.getStereo1(ligand2) == 0) {
                CIPValue.CisTransStereoValue bondS = calcCisTransStereoFromCoordinates(ligand1.getLocation(), stereoAtom.getLocation(), axis.getAxisOtherEndLocation(stereoActivePart1.getStereoActiveAtom()), ligand2.getLocation());
                return bondS == CIPValue.CisTransStereoValue.CIS || bondS == CIPValue.CisTransStereoValue.UNKNOWN;
            }
        }
        return false;
    }

    private CIPValue.CisTransStereoValue calcCisTransStereoIn0D(MoleculeGraph molecule, StereoActivePart stereoActivePart1, StereoActivePart stereoActivePart2) {
        // Flags are read only from a double bond that joins the two stereo atoms directly, so a
        // longer path gives UNKNOWN here.
        MolBond bond = getConnectingDoubleBond(molecule, stereoActivePart1.getStereoActiveAtom(), stereoActivePart2.getStereoActiveAtom());
        if (bond == null) {
            return CIPValue.CisTransStereoValue.UNKNOWN;
        }
        
        int atomA1;
        int atomA2;
        // Orders the bond's two reference atoms to match part1 and part2, depending on which end
        // of the bond the first stereo atom is.
        if (bond.getAtom1() == molecule.getAtom(stereoActivePart1.getStereoActiveAtom())) {
            atomA1 = molecule.indexOf(bond.getCTAtom1());
            atomA2 = molecule.indexOf(bond.getCTAtom4());
        } else {
            atomA1 = molecule.indexOf(bond.getCTAtom4());
            atomA2 = molecule.indexOf(bond.getCTAtom1());
        }
        
        int[] ligands = stereoActivePart1.getLigands();
        // In 0D the reference ligand at each end is the one with the highest atom index; -1 marks
        // an end with no ligand.
        Arrays.sort(ligands);
        int maxLigand1 = (ligands.length == 0) ? -1 : ligands[ligands.length - 1];
        
        ligands = stereoActivePart2.getLigands();
        Arrays.sort(ligands);
        int maxLigand2 = (ligands.length == 0) ? -1 : ligands[ligands.length - 1];
        
        // Swaps only when exactly one end's reference atom differs from its chosen ligand.
        // Example: atomA1 matches and atomA2 does not, so a CIS flag gives TRANS; if both differ,
        // the two changes cancel and CIS stays CIS.
        boolean shouldSwap = (atomA1 == maxLigand1) != (atomA2 == maxLigand2);
        
        // cis/trans flags of the bond: 64 cis, 128 trans, 192 both
        switch (bond.getFlags() & 0x1c0) {
            case MolBond.CIS:
                return shouldSwap ? CIPValue.CisTransStereoValue.TRANS : CIPValue.CisTransStereoValue.CIS;
            case MolBond.TRANS:
                return shouldSwap ? CIPValue.CisTransStereoValue.CIS : CIPValue.CisTransStereoValue.TRANS;
            case 192:
                return CIPValue.CisTransStereoValue.WIGGLY;
            // Any other flag combination, including no flag at all, gives UNKNOWN.
            default:
                return CIPValue.CisTransStereoValue.UNKNOWN;
        }
    }

    /**
     * Returns null when the atoms are not bonded or when the bond is not double.
     */
    private MolBond getConnectingDoubleBond(MoleculeGraph molecule, int atomIndex1, int atomIndex2) {
        MolBond bond = molecule.getAtom(atomIndex1).getBondTo(molecule.getAtom(atomIndex2));
	return bond == null ? null : bond.getType() == MolBond.DOUBLE ? bond : null;
    }

    /**
     * Returns the vector from the stereo atom to its highest ranked ligand,
     * or the implicit hydrogen direction in 3D if it has no ligand.
     */
    private DPoint3 getLigandVector(MoleculeGraph molecule, StereoActivePart stereoActivePart) {
        int ligandIdx = -1;
        DPoint3 posVector;
        MolAtom stereoAtom = molecule.getAtom(stereoActivePart.getStereoActiveAtom());
        // With no ligand the vector starts at zero: in 3D it takes the implicit hydrogen
        // direction, and in 2D it stays zero except for any z from the wedge conversion.
        if (stereoActivePart.getLigands().length == 0) {
            posVector = new DPoint3();
            if (molecule.getDim() == 3) {
                addImplicitHcoord(posVector, stereoAtom);
            }
        } else {
            ligandIdx = StereoCalculations.getMaxValue(stereoActivePart.getLigands());
            posVector = molecule.getAtom(ligandIdx).getLocation();
            posVector.subtract(stereoAtom.getLocation());
        }
        convertWedges(ligandIdx, posVector, stereoActivePart, molecule);
        return posVector;
    }
    
    /**
     * Adds to pt the vector from the centroid of the atom's neighbours to the atom. Example: an
     * atom at (0,0,0) with neighbours at (1,0,0) and (0,1,0) has centroid (0.5,0.5,0), so
     * (-0.5,-0.5,0) is added.
     */
    private void addImplicitHcoord(DPoint3 pt, MolAtom molAtom) {
        DPoint3 sum = new DPoint3();
        int ligandCount = molAtom.getBondCount();
        for (int i = 0; i < ligandCount; i++) {
            MolAtom ligand = molAtom.getLigand(i);
            sum.add(ligand.getLocation());
        }
        sum.x /= ligandCount;
        sum.y /= ligandCount;
        sum.z /= ligandCount;

        DPoint3 location = molAtom.getLocation();
        location.subtract(sum);
        pt.add(location);
    }

    /**
     * Each accepted step copies the path, records the copy if its new end is active, and keeps
     * extending it, so a path may pass through an active atom and still produce longer paths.
     */
    private void findActiveAtomPairs(int currentAtomIndex, ArrayList<Path> connections, Path path) {
        // next step:
        ArrayList<RigidPart> nextRigidParts = getNextRigidParts(currentAtomIndex, path);
        if (nextRigidParts.size() > 0) {
            for (RigidPart rigpart : nextRigidParts) {
                int nextAtomIndex = rigpart.getOppositeAtom(currentAtomIndex);
                // A step is skipped when the part has no opposite atom, the current atom has three
                // or more double bonds, the leaving-atom test fails, the part shares a bond with
                // the previous part, or the next atom is already on the path, which stops cycles.
                if (nextAtomIndex == -1 || !hasAllowedDoubleBondCount(currentAtomIndex)
                        || !isLeavingAtomAllowed(currentAtomIndex, rigpart)
                        || !isLeavingPartAllowed(path, rigpart)
                        || path.connectingAtoms.contains(nextAtomIndex)) {
                    continue;
                }
                Path newPath = new Path(path);
                newPath.connectingAtoms.add(nextAtomIndex);
                newPath.connectingRigidParts.add(rigpart);
                if (activeAtoms.get(nextAtomIndex)) {
                    connections.add(newPath);
                }
                // further continue the search until there is no rigidpart left
                findActiveAtomPairs(nextAtomIndex, connections, newPath);
            }
        }
    }

    /**
     * Counts all bonds of the atom, not only those in the next rigid part, so an atom with two
     * cumulated double bonds is still allowed.
     */
    private boolean hasAllowedDoubleBondCount(int atomIndex) {
        MolAtom molAtom = molecule.getAtom(atomIndex);
        int doubleBondCount = 0;
        for (int i = 0; i < molAtom.getBondCount(); i++) {
            if (molAtom.getBond(i).getType() == MolBond.DOUBLE) {
                doubleBondCount++;
            }
        }
        return doubleBondCount < 3;
    }

    /**
     * True if and only if the ligands of the atom bonded to it
     * inside the rigidpart all have the same graph invariant
     *
     */
    private boolean isLeavingAtomAllowed(int atomIndex, RigidPart rigpart) {
        // Collects invariants only from neighbours reached by a bond that lies in the rigid part.
        // An atom with no such neighbour gives an empty set and is rejected, as is one whose
        // neighbours have differing invariants.
        MolAtom molAtom = molecule.getAtom(atomIndex);
        HashSet<Integer> ligandInvariants = new HashSet<Integer>();
        for (MolAtom ligand : molAtom.getLigands()) {
            int idx = molecule.indexOf(ligand);
            if (rigpart.containsAtom(idx) && rigpart.containsBond(molecule.indexOf(molAtom.getBondTo(ligand)))) {
                ligandInvariants.add(graphInvariants[idx]);
            }
        }
        return ligandInvariants.size() == 1;
    }

    /**
     * The first step of a path has no previous part, so it is always allowed.
     */
    private boolean isLeavingPartAllowed(Path path, RigidPart rigpart) {
        if (path.connectingRigidParts.size() > 0) {
            RigidPart prevRigidpart = path.lastRigidPart();
            // choice of the next rigidpart is allowed only if it doesnt contain the same bond
            if (rigpart.hasCommonBond(prevRigidpart)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Candidates keep the order of rigidParts, so both the search order and the order of found
     * paths follow it.
     */
    private ArrayList<RigidPart> getNextRigidParts(int currentAtomIndex, Path path) {
        ArrayList<RigidPart> rigidparts = new ArrayList<RigidPart>();
        for (RigidPart rigpart : rigidParts) {
            if (!path.contains(rigpart) && rigpart.containsAtom(currentAtomIndex)) {
                rigidparts.add(rigpart);
            }
        }
        return rigidparts;
    }
        
    /**
     * Returns the instance containing the definition of the cis/trans double bond stereo configuration.
     * @param a The coordinates of the first terminal atom
     * @param b The coordinates of the first stereoatom
     * @param c The coordinates of the second stereoatom
     * @param d The coordinates of the second terminal atom
     * @return A {@link CIPValue.CisTransStereoValue}, UNKNOWN if A=B or C=D, null if any of the coordinates is null.
     */
    public static CIPValue.CisTransStereoValue calcCisTransStereoFromCoordinates(DPoint3 a, DPoint3 b, DPoint3 c,
            DPoint3 d) {
        // Null input gives null rather than UNKNOWN, so a caller that compares the result with CIS
        // or TRANS matches neither.
        if (a == null || b == null || c == null || d == null) {
            return null;
        }
        // no floating point error, we are really talking about duplicate coords:
        if (a.equals(b) || c.equals(d)) {
            return CIPValue.CisTransStereoValue.UNKNOWN;
        }
        // AB points from b to a, BC from b to c and CD from c to d; only the components
        // perpendicular to BC affect the sign.
        DPoint3 AB = DPoint3.subtract(a, b);
        DPoint3 BC = DPoint3.subtract(c, b);
        DPoint3 CD = DPoint3.subtract(d, c);
        
        // calculate value of (AB.BC)*(BC.CD)-(AB.CD)*|BC|^2
        double AB_dot_BC = DPoint3.scalar(AB, BC);
        double AB_dot_CD = DPoint3.scalar(AB, CD);
        double BC_dot_CD = DPoint3.scalar(BC, CD);
        double BC_squared = BC.lengthSquare();
        // This equals minus |BC|² times the dot product of the parts of AB and CD perpendicular to
        // BC, so it is positive when a and d lie on opposite sides. Example: a=(0,1,0), b=(0,0,0),
        // c=(1,0,0), d=(1,-1,0) gives 0·0 − (−1)·1 = 1, TRANS; with d=(1,1,0) it is −1, CIS.
        double invariant = AB_dot_BC * BC_dot_CD - AB_dot_CD * BC_squared;

        // below this limit the sign of the invariant is not reliable
        if (invariant * invariant < BC_squared * BC_squared * AB.lengthSquare() * CD.lengthSquare() * 5.77e-05) {
            // Both sides scale with the eighth power of length, so the test depends only on angles
            // and not on bond lengths or units; near-collinear ends and torsions close to
            // perpendicular fall below it.
            return CIPValue.CisTransStereoValue.UNKNOWN;
        }

        if (invariant > 0) {
            return CIPValue.CisTransStereoValue.TRANS;
        } else {
            return CIPValue.CisTransStereoValue.CIS;
        }
    }
}
