package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * An atom of a molecule graph: its element, charge, location and bonds.
 */
public class MolAtom {

    private int atno;
    private int charge;
    private double x;
    private double y;
    private double z;
    /**
     * This list is package-private so that MoleculeGraph.add can append each bond to both of its
     * atoms. Its order is the order in which the bonds were added, and getLigand, getCtab and the
     * ring walks all follow that order.
     */
    List<MolBond> bonds = new ArrayList<MolBond>();

    /**
     * Creates an atom.
     *
     * @param   atno  the atomic number
     * @param   x  the x coordinate
     * @param   y  the y coordinate
     * @param   z  the z coordinate
     */
    public MolAtom(int atno, double x, double y, double z) {
        this.atno = atno;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Returns the atomic number.
     *
     * @return  the atomic number
     */
    public int getAtno() {
        return atno;
    }

    /**
     * Returns the charge.
     *
     * @return  the charge
     */
    public int getCharge() {
        return charge;
    }

    /**
     * Sets the charge.
     *
     * @param   charge  the charge
     */
    public void setCharge(int charge) {
        this.charge = charge;
    }

    /**
     * Returns the location of the atom as a new point, which the caller may change.
     *
     * @return  the location
     */
    public DPoint3 getLocation() {
        // A new point is made on each call, so changing it never moves the atom.
        return new DPoint3(x, y, z);
    }

    /**
     * Returns the number of bonds of the atom.
     *
     * @return  the bond count
     */
    public int getBondCount() {
        return bonds.size();
    }

    /**
     * Returns a bond of the atom.
     *
     * @param   i  the index of the bond among the bonds of this atom
     * @return  the bond
     */
    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * Returns the atom at the other end of a bond of this atom.
     *
     * @param   i  the index of the bond among the bonds of this atom
     * @return  the neighbour atom
     */
    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    /**
     * Returns the neighbour atoms, in the order of the bonds.
     *
     * @return  the neighbour atoms
     */
    public MolAtom[] getLigands() {
        MolAtom[] ligands = new MolAtom[bonds.size()];
        for (int i = 0; i < ligands.length; i++) {
            ligands[i] = getLigand(i);
        }
        return ligands;
    }

    /**
     * Returns the bond between this atom and another one.
     *
     * @param   other  the other atom
     * @return  the bond, or null if there is none
     */
    public MolBond getBondTo(MolAtom other) {
        for (MolBond bond : bonds) {
            // Atoms are compared by identity, and the first matching bond is returned.
            if (bond.getOtherAtom(this) == other) {
                return bond;
            }
        }
        return null;
    }

    /**
     * Returns the number of implicit hydrogens: the usual valence of the element (corrected by the
     * charge) less the sum of the bond orders (aromatic bonds count 1.5), rounded down, at least 0.
     *
     * @return  the implicit hydrogen count
     */
    public int getImplicitHcount() {
        int valence;
        switch (atno) {
            case 1: case 9: case 17: case 35: case 53:
                valence = 1;
                break;
            case 8: case 16:
                valence = 2;
                break;
            case 5: case 7: case 15:
                valence = 3;
                break;
            case 6:
                valence = 4;
                break;
            default:
                // Elements outside this table never get implicit hydrogens.
                return 0;
        }
        // Carbon loses one for either sign of charge (C+ or C- gives 3). Boron loses one per
        // positive charge. The other elements gain one, so N+ gives 4 and O- gives 1.
        valence = (atno == 6) ? valence - Math.abs(charge) : (atno == 5) ? valence - charge : valence + charge;
        double orders = 0;
        for (MolBond bond : bonds) {
            // An aromatic bond counts 1.5. An aromatic carbon with two aromatic bonds and no other
            // bond gets 4 - 3 = 1 hydrogen.
            orders += (bond.getType() == MolBond.AROMATIC) ? 1.5 : bond.getType();
        }
        // Floor turns a fractional rest such as 0.5 into 0. The max keeps an over-bonded atom, for
        // example 4 - 4.5, at 0.
        return Math.max(0, (int) Math.floor(valence - orders));
    }
}
