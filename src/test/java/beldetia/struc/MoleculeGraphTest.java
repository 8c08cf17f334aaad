package beldetia.struc;

import static beldetia.core.calculations.stereo.Molecules.build;
import static beldetia.core.calculations.stereo.Molecules.carbons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The graph algorithms of the molecule that the stereo recognition rests on.
 */
public class MoleculeGraphTest {

    /** Returns the bond types of a molecule as a string. */
    private static String bondTypes(MoleculeGraph molecule) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < molecule.getBondCount(); i++) {
            types.append(molecule.getBond(i).getType());
        }
        return types.toString();
    }

    @Test
    public void aromatizesHuckelRingsOnly() {
        // naphthalene in the Kekulé form whose fusion bond 0-5 is single: ring 0-5-6-7-8-9, listed
        // first, is found aromatic only once ring 0-1-2-3-4-5 is
        MoleculeGraph naphthalene = build(2, carbons(10), null, new int[][]{{5, 6, 1}, {6, 7, 2}, {7, 8, 1}, {8, 9, 2},
            {9, 0, 1}, {0, 5, 1}, {0, 1, 2}, {1, 2, 1}, {2, 3, 2}, {3, 4, 1}, {4, 5, 2}});
        // aromatize changes bond types in place, so it runs on a clone and the original keeps its
        // input Kekulé types.
        MoleculeGraph copy = naphthalene.clone();
        copy.aromatize();
        // All 11 bonds, the fusion bond included, become type 4.
        assertEquals("44444444444", bondTypes(copy));
        assertEquals("12121121212", bondTypes(naphthalene));
        int[][] fiveRing = {{0, 1, 2}, {1, 2, 1}, {2, 3, 2}, {3, 4, 1}, {4, 0, 1}};
        MoleculeGraph pyrrole = build(2, new int[]{6, 6, 6, 6, 7}, null, fiveRing);
        pyrrole.aromatize();
        // The nitrogen between the two single bonds adds its lone pair, giving six pi electrons.
        assertEquals("44444", bondTypes(pyrrole));
        MoleculeGraph cyclopentadiene = build(2, carbons(5), null, fiveRing);
        cyclopentadiene.aromatize();
        // A CH2 in that place leaves four pi electrons, so no bond changes type.
        assertEquals("21211", bondTypes(cyclopentadiene));
    }

    @Test
    public void graphInvariantsSeparateOnlyInequivalentAtoms() {
        // 3-methylpentane: chain 0-1-2-3-4, methyl 5 on atom 2
        MoleculeGraph molecule = build(0, carbons(6), null, new int[][]{{0, 1, 1}, {1, 2, 1}, {2, 3, 1}, {3, 4, 1}, {2, 5, 1}});
        int[] grinv = new int[6];
        molecule.getGrinv(grinv, 3);
        assertEquals(grinv[0], grinv[4]);
        assertEquals(grinv[1], grinv[3]);
        // Both are methyl carbons, but atom 0 borders a CH2 and atom 5 the branch carbon.
        assertNotEquals(grinv[0], grinv[5]);
    }

    @Test
    public void implicitHydrogensFollowChargeAndBondOrders() {
        MoleculeGraph molecule = build(0, new int[]{7, 6, 8, 6, 5}, null, new int[][]{{0, 1, 1}, {1, 2, 1}, {1, 3, 4}});
        molecule.getAtom(0).setCharge(1);
        molecule.getAtom(2).setCharge(-1);
        molecule.getAtom(4).setCharge(-1);
        // N+ takes four bonds, so one single bond leaves three hydrogens.
        assertEquals(3, molecule.getAtom(0).getImplicitHcount());
        assertEquals(0, molecule.getAtom(1).getImplicitHcount());
        assertEquals(0, molecule.getAtom(2).getImplicitHcount());
        // Carbon 3 has only the type-4 bond and still gets two hydrogens.
        assertEquals(2, molecule.getAtom(3).getImplicitHcount());
        // a boron anion has the valence of carbon: BH4-
        assertEquals(4, molecule.getAtom(4).getImplicitHcount());
    }
}
