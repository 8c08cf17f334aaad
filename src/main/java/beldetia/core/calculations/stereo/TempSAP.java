/*
 * Records one atom and the two atoms bonded to it, each with its index in the graph. The
 * constructor fixes the central atom, and assignNeighbors must run afterwards to fill the
 * neighbour fields; until then they stay null and their indices stay -1.
 */
package beldetia.core.calculations.stereo;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

class TempSAP {
    private MolAtom atom = null;
    private MolAtom higherAtom = null;
    private MolAtom lowerAtom = null;
    /**
     * The value -1 marks an index that has not been assigned yet.
     */
    private int atomIndex = -1;
    private int higherIndex = -1;
    private int lowerIndex = -1;

    public MolAtom getAtom() {
        return atom;
    }

    public MolAtom getHigherAtom() {
        return higherAtom;
    }

    public MolAtom getLowerAtom() {
        return lowerAtom;
    }

    public int getAtomIndex() {
        return atomIndex;
    }

    public int getHigherIndex() {
        return higherIndex;
    }

    public int getLowerIndex() {
        return lowerIndex;
    }

    public TempSAP(MolAtom atom, MoleculeGraph mol) {
        this.atom = atom;
        this.atomIndex = mol.indexOf(atom);
    }

    /**
     * Assign Neighbors to their correct place in the
     * temp SAP object, ordered by their index in the graph.
     * @param bonds - length 2
     */

    public void assignNeighbors(MoleculeGraph graph, MolBond[] bonds) {
        // getOtherAtom gives the far end of each bond relative to the central atom, so the order
        // of the two bonds does not matter.
        int index0 = graph.indexOf(bonds[0].getOtherAtom(atom));
        int index1 = graph.indexOf(bonds[1].getOtherAtom(atom));
        // For example, neighbour indices 7 and 3 give higher 7 and lower 3; equal indices take the
        // else branch.
        if (index0 > index1) {
            higherAtom = graph.getAtom(index0);
            higherIndex = index0;
            lowerAtom = graph.getAtom(index1);
            lowerIndex = index1;
        } else {
            higherAtom = graph.getAtom(index1);
            higherIndex = index1;
            lowerAtom = graph.getAtom(index0);
            lowerIndex = index0;
        }
    }


}
