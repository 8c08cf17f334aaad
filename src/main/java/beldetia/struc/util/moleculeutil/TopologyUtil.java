package beldetia.struc.util.moleculeutil;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Topological properties of atoms.
 */
public final class TopologyUtil {

    private TopologyUtil() {
    }

    /**
     * Returns whether the atom is an imine nitrogen: a nitrogen on a double bond to a carbon.
     *
     * @param   atom  the atom
     * @return  <code>true</code> for an imine nitrogen, <code>false</code> otherwise
     */
    public static boolean isImineN(MolAtom atom) {
        if (atom.getAtno() != 7) {
            return false;
        }
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getType() == MolBond.DOUBLE && atom.getLigand(i).getAtno() == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the atom is a nitrogen that cannot invert: one in a three-membered ring.
     *
     * @param   atom  the atom
     * @return  <code>true</code> for a rigid nitrogen, <code>false</code> otherwise
     */
    public static boolean isRigidN(MolAtom atom) {
        if (atom.getAtno() != 7) {
            return false;
        }
        MolAtom[] ligands = atom.getLigands();
        for (int i = 0; i < ligands.length; i++) {
            for (int j = i + 1; j < ligands.length; j++) {
                if (ligands[i].getBondTo(ligands[j]) != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
