/*
 * Builds small molecules with Molecules.build and passes them to
 * CIPStereoRecognizer.calculateCIPStereoDescriptors, once for each stereo type named in an EnumSet
 * and once with no type set at all. Each result is compared as a whole against the expected
 * descriptors. The bromochlorofluoromethane and pentadiene builders take the wedge flags as a
 * parameter so that StereoRulesTest can reuse them through static imports. Descriptors compare
 * equal by value and parts, with ligands in either order and parts from either end, so the
 * expected parts can be written from either end of the element.
 */
package beldetia.core.calculations.stereo;

import static org.junit.Assert.assertEquals;

import beldetia.struc.AtropStereoDescriptor;
import beldetia.struc.AxialStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CisTransStereoDescriptor;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.TetrahedralStereoDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import org.junit.Test;

/**
 * One test of the entry point for each stereo type and for all of them at once, each on a molecule
 * built as a user would.
 */
public class CIPStereoRecognizerTest {

    /** Bromochlorofluoromethane in 2D; the hydrogen is implicit. */
    static MoleculeGraph bromochlorofluoromethane(int flags) {
        // The carbon sits at the origin with F, Cl and Br each 1.3 away (1.126² + 0.65² ≈ 1.69).
        // The flags go on bond 0-1, which starts at the carbon.
        return Molecules.build(2, new int[]{6, 9, 17, 35}, new double[][]{{0, 0}, {0, 1.3}, {1.126, -0.65}, {-1.126, -0.65}},
                new int[][]{{0, 1, 1, flags}, {0, 2, 1}, {0, 3, 1}});
    }

    /** Penta-2,3-diene in 2D with the flags on bond 1-0. */
    static MoleculeGraph pentadiene(int flags) {
        // Atoms 1, 2 and 3 lie on the x axis with cumulated double bonds. Both end atoms 0 and 4
        // sit at y = 1.1, so in the flat drawing they fall on the same side. The bond is listed
        // from 1 to 0, so a wedge starts at allene end 1.
        return Molecules.build(2, Molecules.carbons(5), new double[][]{{-0.65, 1.1}, {0, 0}, {1.3, 0}, {2.6, 0}, {3.25, 1.1}},
                new int[][]{{1, 0, 1, flags}, {1, 2, 2}, {2, 3, 2}, {3, 4, 1}});
    }

    /** Asserts that the result holds exactly the given descriptors. */
    static void assertDescriptors(Collection<CIPStereoDescriptorIface> result, CIPStereoDescriptorIface... expected) {
        // HashSet.equals needs the result to be a Set too, so a List with the same descriptors
        // fails. Duplicate expected descriptors collapse into one.
        assertEquals(new HashSet<CIPStereoDescriptorIface>(Arrays.asList(expected)), result);
    }

    /** Shortcut for a part. */
    static StereoActivePart part(int atom, int... ligands) {
        // The order of the ligands does not matter, because StereoActivePart compares sorted
        // copies.
        return new StereoActivePart(atom, ligands);
    }

    @Test
    public void findsAtropAxisOfTrimethylbiphenyl() {
        // UP wedge on the ring bond 0=1 in 2D. Each part holds an axis atom (0 or 6) with its two
        // ring neighbours.
        assertDescriptors(CIPStereoRecognizer.calculateCIPStereoDescriptors(Molecules.biphenyl(MolBond.UP, 0, 15),
                EnumSet.of(CIPType.ATROP)),
                new AtropStereoDescriptor(CIPValue.AtropStereoValue.EVEN, part(0, 5, 1), part(6, 11, 7)));
    }

    @Test
    public void findsTetrahedralCenter() {
        // The UP wedge from the carbon to the fluorine gives ODD over ligands 1, 2 and 3; the
        // hydrogen is implicit.
        assertDescriptors(CIPStereoRecognizer.calculateCIPStereoDescriptors(bromochlorofluoromethane(MolBond.UP),
                EnumSet.of(CIPType.TETRAHEDRAL)),
                new TetrahedralStereoDescriptor(CIPValue.TetrahedralStereoValue.ODD, part(0, 1, 2, 3)));
    }

    @Test
    public void findsCisDoubleBond() {
        // Both methyls 0 and 3 lie at y = 0, below the double bond 1=2 at y = 1.3, so they are on
        // the same side.
        MoleculeGraph butene = Molecules.build(2, Molecules.carbons(4), new double[][]{{0, 0}, {0.75, 1.3}, {2.25, 1.3}, {3, 0}},
                new int[][]{{0, 1, 1}, {1, 2, 2}, {2, 3, 1}});
        assertDescriptors(CIPStereoRecognizer.calculateCIPStereoDescriptors(butene, EnumSet.of(CIPType.CISTRANS)),
                new CisTransStereoDescriptor(CIPValue.CisTransStereoValue.CIS, part(1, 0), part(2, 3)));
    }

    @Test
    public void findsAxisOfAllene() {
        // Both end methyls are on one side in the flat drawing, and the UP wedge gives EVEN.
        assertDescriptors(CIPStereoRecognizer.calculateCIPStereoDescriptors(pentadiene(MolBond.UP),
                EnumSet.of(CIPType.AXIAL)),
                new AxialStereoDescriptor(CIPValue.AxialStereoValue.EVEN, 2, part(1, 0), part(3, 4)));
    }

    @Test
    public void findsAllTypesAtOnce() {
        // C0 lies below the double bond line y = 1.3 and C3 above it, so the bond is trans. C3
        // carries C2, C4, Cl5 and an implicit hydrogen, with an UP wedge from C3 to Cl5.
        MoleculeGraph chloropentene = Molecules.build(2, new int[]{6, 6, 6, 6, 6, 17},
                new double[][]{{0, 0}, {0.75, 1.3}, {2.25, 1.3}, {3.0, 2.6}, {4.5, 2.6}, {2.25, 3.9}},
                new int[][]{{0, 1, 1}, {1, 2, 2}, {2, 3, 1}, {3, 4, 1}, {3, 5, 1, MolBond.UP}});
        // With no type set, every type is searched. Only these two descriptors may come back, so
        // no axial or atrop element is found.
        assertDescriptors(CIPStereoRecognizer.calculateCIPStereoDescriptors(chloropentene),
                new CisTransStereoDescriptor(CIPValue.CisTransStereoValue.TRANS, part(1, 0), part(2, 3)),
                new TetrahedralStereoDescriptor(CIPValue.TetrahedralStereoValue.EVEN, part(3, 2, 4, 5)));
    }
}
