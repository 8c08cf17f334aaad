/*
 * Checks the rules behind stereo recognition, mostly through value(), which asks the entry point
 * for one type and expects at most one descriptor. Wedge flags map as none to UNKNOWN and UP|DOWN
 * to WIGGLY; 3D coordinates, 0D bond flags, collinear points, lone pairs, invertible nitrogens and
 * ring systems each get a case. Two tests call
 * AXCTStereoDetection.calcCisTransStereoFromCoordinates and RigidPartDetection.detectRigidParts
 * directly.
 */
package beldetia.core.calculations.stereo;

import static beldetia.core.calculations.stereo.CIPStereoRecognizerTest.bromochlorofluoromethane;
import static beldetia.core.calculations.stereo.CIPStereoRecognizerTest.pentadiene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.junit.Test;

/**
 * The rules that the stereo recognition rests on: which atoms and bonds take part, and the
 * branches of the value calculations.
 */
public class StereoRulesTest {

    /** Returns the single value that the entry point finds for the type, or null when there is none. */
    private static CIPValue value(MoleculeGraph molecule, CIPType type) {
        // Collects the values so that the assertion below can print all of them when more than one
        // descriptor is found.
        List<CIPValue> values = new ArrayList<CIPValue>();
        for (CIPStereoDescriptorIface descriptor : CIPStereoRecognizer.calculateCIPStereoDescriptors(molecule, EnumSet.of(type))) {
            values.add(descriptor.getStereoValue());
        }
        assertTrue(values.toString(), values.size() <= 1);
        // Null stands for "no stereo element of this type was found".
        return values.isEmpty() ? null : values.get(0);
    }

    @Test
    public void atropValueFromWedgesAndCoordinates() {
        // Without a wedge on bond 0=1 the 2D axis is UNKNOWN.
        assertEquals(CIPValue.AtropStereoValue.UNKNOWN, value(Molecules.biphenyl(0, 0, 15), CIPType.ATROP));
        assertEquals(CIPValue.AtropStereoValue.WIGGLY, value(Molecules.biphenyl(MolBond.UP | MolBond.DOWN, 0, 15), CIPType.ATROP));
        // zSign 1 stands ring B upright in 3D, so the value comes from coordinates alone, with no
        // flag.
        assertEquals(CIPValue.AtropStereoValue.ODD, value(Molecules.biphenyl(0, 1, 15), CIPType.ATROP));
        // two ortho substituents do not hinder the rotation
        assertEquals(null, value(Molecules.biphenyl(MolBond.UP, 0, 14), CIPType.ATROP));
    }

    @Test
    public void tetrahedralCentersNeedFourDifferentLigandsOrAFixedLonePair() {
        // Atoms 2 and 3 are both chlorine, so the carbon has two equal ligands and no center is
        // found.
        assertEquals(null, value(Molecules.build(2, new int[]{6, 9, 17, 17}, new double[][]{{0, 0}, {0, 1.3}, {1.126, -0.65}, {-1.126, -0.65}},
                new int[][]{{0, 1, 1, MolBond.UP}, {0, 2, 1}, {0, 3, 1}}), CIPType.TETRAHEDRAL));
        // ethyl methyl sulfoxide: three bonds and a lone pair
        double[][] pyramid = {{0, 0, 0}, {0, 1.3, 0.4}, {1.126, -0.65, 0.4}, {-1.126, -0.65, 0.4}, {-2.2, 0, 0.4}};
        // The sulfur has only three bonds: =O, methyl and ethyl. All three sit 0.4 above it, and
        // the center still counts.
        assertEquals(CIPValue.TetrahedralStereoValue.ODD, value(Molecules.build(3, new int[]{16, 8, 6, 6, 6}, pyramid,
                new int[][]{{0, 1, 2}, {0, 2, 1}, {0, 3, 1}, {3, 4, 1}}), CIPType.TETRAHEDRAL));
        // a tetrahedral sulfur is no end of a cis/trans double bond: CH3-CH=S(CH3)CH2CH3
        assertEquals(null, value(Molecules.build(0, new int[]{16, 6, 6, 6, 6, 6}, null,
                new int[][]{{0, 1, 2}, {1, 2, 1}, {0, 3, 1}, {0, 4, 1}, {4, 5, 1}}), CIPType.CISTRANS));
        // an amine nitrogen inverts, one in a three-membered ring (an aziridinone) cannot
        double[][] amine = {{0, 0, 0}, {0, 1.3, 0.4}, {1.126, -0.65, 0.4}, {-1.126, -0.65, 0.4}, {-2.2, 0, 0.4}};
        // Same pyramid as the sulfoxide, but an open-chain nitrogen with C, O and ethyl gives no
        // center.
        assertEquals(null, value(Molecules.build(3, new int[]{7, 6, 8, 6, 6}, amine,
                new int[][]{{0, 1, 1}, {0, 2, 1}, {0, 3, 1}, {3, 4, 1}}), CIPType.TETRAHEDRAL));
        // N0, C3 and C4 form a three-membered ring because C3-C4 is bonded, and C3 also carries
        // =O2.
        double[][] aziridinone = {{0, 0, 0}, {0, 1.3, 0.4}, {2.2, -1.3, 0.4}, {1.126, -0.65, 0.4}, {-1.126, -0.65, 0.4}};
        assertEquals(CIPValue.TetrahedralStereoValue.ODD, value(Molecules.build(3, new int[]{7, 6, 8, 6, 6}, aziridinone,
                new int[][]{{0, 1, 1}, {0, 3, 1}, {0, 4, 1}, {3, 4, 1}, {3, 2, 2}}), CIPType.TETRAHEDRAL));
    }

    @Test
    public void tetrahedralValueFromWedgesAndCoordinates() {
        // the wedge UP drawn from the fluorine points down from the carbon
        assertEquals(CIPValue.TetrahedralStereoValue.EVEN, value(Molecules.build(2, new int[]{6, 9, 17, 35},
                new double[][]{{0, 0}, {0, 1.3}, {1.126, -0.65}, {-1.126, -0.65}},
                new int[][]{{1, 0, 1, MolBond.UP}, {0, 2, 1}, {0, 3, 1}}), CIPType.TETRAHEDRAL));
        // No flag in 2D leaves the center UNKNOWN.
        assertEquals(CIPValue.TetrahedralStereoValue.UNKNOWN, value(bromochlorofluoromethane(0), CIPType.TETRAHEDRAL));
        assertEquals(CIPValue.TetrahedralStereoValue.WIGGLY, value(bromochlorofluoromethane(MolBond.UP | MolBond.DOWN), CIPType.TETRAHEDRAL));
        // All three drawn ligands lie 0.4 above the carbon, which puts the implicit hydrogen
        // below. This gives ODD, the same as the UP wedge to fluorine in findsTetrahedralCenter.
        assertEquals(CIPValue.TetrahedralStereoValue.ODD, value(Molecules.build(3, new int[]{6, 9, 17, 35},
                new double[][]{{0, 0, 0}, {0, 1.3, 0.4}, {1.126, -0.65, 0.4}, {-1.126, -0.65, 0.4}},
                new int[][]{{0, 1, 1}, {0, 2, 1}, {0, 3, 1}}), CIPType.TETRAHEDRAL));
    }

    @Test
    public void cisTransFromFlagsIn0D() {
        // Each flag pairs by index with the expected value below: CIS, TRANS, both (WIGGLY) and
        // none (UNKNOWN).
        int[] flags = {MolBond.CIS, MolBond.TRANS, MolBond.CIS | MolBond.TRANS, 0};
        CIPValue[] expected = {CIPValue.CisTransStereoValue.CIS, CIPValue.CisTransStereoValue.TRANS,
            CIPValue.CisTransStereoValue.WIGGLY, CIPValue.CisTransStereoValue.UNKNOWN};
        for (int i = 0; i < flags.length; i++) {
            // Null coordinates put every atom at the origin, so in 0D only the bond flags can
            // decide.
            assertEquals(expected[i], value(Molecules.build(0, Molecules.carbons(4), null,
                    new int[][]{{0, 1, 1}, {1, 2, 2, flags[i]}, {2, 3, 1}}), CIPType.CISTRANS));
        }
        // the flag speaks of ligand 0, the value of the highest-indexed ligand 4
        assertEquals(CIPValue.CisTransStereoValue.TRANS, value(Molecules.build(0, new int[]{6, 6, 6, 6, 17}, null,
                new int[][]{{0, 1, 1}, {1, 2, 2, MolBond.CIS}, {2, 3, 1}, {1, 4, 1}}), CIPType.CISTRANS));
    }

    @Test
    public void cisTransUnknownForCollinearPoints() {
        // Atoms 0, 1 and 2 all lie on y = 1.3, so atom 0 is on neither side of the double bond.
        MoleculeGraph butene = Molecules.build(2, Molecules.carbons(4), new double[][]{{-0.75, 1.3}, {0.75, 1.3}, {2.25, 1.3}, {3, 0}},
                new int[][]{{0, 1, 1}, {1, 2, 2}, {2, 3, 1}});
        assertEquals(CIPValue.CisTransStereoValue.UNKNOWN, value(butene, CIPType.CISTRANS));
        // Point (0, 0.001) is only 0.001 off the line through (1, 0) and (2, 0), and the test
        // expects it to count as collinear.
        assertEquals(CIPValue.CisTransStereoValue.UNKNOWN, AXCTStereoDetection.calcCisTransStereoFromCoordinates(
                new DPoint3(0, 0.001, 0), new DPoint3(1, 0, 0), new DPoint3(2, 0, 0), new DPoint3(3, 1, 0)));
    }

    /**
     * Ring atom 0 sits at z = 0.25 and atom 3 at z = -0.25. Methyl 6 at z = 1.78 is above atom 0
     * and methyl 7 at z = -1.78 is below atom 3, so they are on opposite faces: TRANS.
     */
    @Test
    public void cisTransAcrossSixMemberedRing() {
        // 1,4-dimethylcyclohexane in a chair, both methyls axial
        assertEquals(CIPValue.CisTransStereoValue.TRANS, value(Molecules.chair(
                new double[][]{{1.446, 0, 1.78}, {-1.446, 0, -1.78}}, new int[][]{{0, 6, 1}, {3, 7, 1}}), CIPType.CISTRANS));
    }

    @Test
    public void axialValueFromCoordinatesAndRings() {
        assertEquals(CIPValue.AxialStereoValue.UNKNOWN, value(pentadiene(0), CIPType.AXIAL));
        // End ligand 0 lies in the xy plane and ligand 4 points along z, so they are perpendicular
        // across the axis.
        assertEquals(CIPValue.AxialStereoValue.ODD, value(Molecules.build(3, Molecules.carbons(5),
                new double[][]{{-0.65, 1.1, 0}, {0, 0, 0}, {1.3, 0, 0}, {2.6, 0, 0}, {3.25, 0, 1.1}},
                new int[][]{{1, 0, 1}, {1, 2, 2}, {2, 3, 2}, {3, 4, 1}}), CIPType.AXIAL));
        // 1-ethylidene-4-methylcyclohexane: a ring and a double bond
        assertEquals(CIPValue.AxialStereoValue.ODD, value(Molecules.chair(new double[][]{{2.549, 0, 1.012}, {3.166, 1.299, 1.439},
            {-1.446, 0, -1.78}}, new int[][]{{0, 6, 2}, {6, 7, 1}, {3, 8, 1}}), CIPType.AXIAL));
        // two methyls on one end
        assertEquals(null, value(Molecules.build(2, Molecules.carbons(5), new double[][]{{-0.65, 1.1}, {0, 0}, {1.3, 0}, {2.6, 0}, {-0.65, -1.1}},
                new int[][]{{1, 0, 1, MolBond.UP}, {1, 2, 2}, {2, 3, 2}, {1, 4, 1}}), CIPType.AXIAL));
    }

    /**
     * Null coordinates put all atoms at the origin, so only the topology counts here.
     */
    @Test
    public void rigidPartsOfFusedRingsIncludeTheRim() {
        // decalin: rings 0-1-2-3-4-5 and 4-6-7-8-9-5, fused at bond 4-5
        MoleculeGraph decalin = Molecules.build(3, Molecules.carbons(10), null, new int[][]{{0, 1, 1}, {1, 2, 1}, {2, 3, 1},
            {3, 4, 1}, {4, 5, 1}, {5, 0, 1}, {4, 6, 1}, {6, 7, 1}, {7, 8, 1}, {8, 9, 1}, {9, 5, 1}});
        // Expected in the order ring A, rim, ring B, as read from the opposite-atom list below.
        RigidPart[] parts = RigidPartDetection.detectRigidParts(decalin);
        assertEquals(3, parts.length);
        List<Integer> opposites = new ArrayList<Integer>();
        for (RigidPart part : parts) {
            // Ring A gives 4, three steps from atom 1 in a six-ring. The ten-atom rim
            // 1-2-3-4-6-7-8-9-5-0 gives 7, five steps away. Ring B gives -1 because it lacks atom
            // 1.
            opposites.add(part.getOppositeAtom(1));
        }
        // ring A, the rim, and ring B, which does not hold atom 1
        assertEquals("[4, 7, -1]", opposites.toString());
        // Bond 4 is the fusion bond 4-5. The rim shares bonds with ring A but leaves out that
        // fusion bond.
        assertTrue(parts[1].hasCommonBond(parts[0]) && !parts[1].containsBond(4));
    }
}
