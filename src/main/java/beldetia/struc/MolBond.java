package beldetia.struc;

/**
 * A bond between two atoms, with its type and its stereo flags.
 */
public class MolBond {

    /** Single bond type. */
    public static final int SINGLE = 1;

    /** Double bond type. */
    public static final int DOUBLE = 2;

    /** Triple bond type. */
    public static final int TRIPLE = 3;

    /** Aromatic bond type. */
    public static final int AROMATIC = 4;

    /** Wedge flag: the bond points up from its first atom; with DOWN, a wavy bond. */
    public static final int UP = 16;

    /** Wedge flag: the bond points down from its first atom; with UP, a wavy bond. */
    public static final int DOWN = 32;

    /** Double bond flag: the reference ligands are on the same side. */
    public static final int CIS = 64;

    /** Double bond flag: the reference ligands are on opposite sides; with CIS, unknown. */
    public static final int TRANS = 128;

    private MolAtom atom1;
    private MolAtom atom2;
    int type;
    private int flags;

    /**
     * Creates a bond; the molecule graph adds it to its atoms.
     *
     * @param   a1  the first atom, the narrow end of a wedge
     * @param   a2  the second atom
     * @param   type  the bond type
     */
    public MolBond(MolAtom a1, MolAtom a2, int type) {
        this.atom1 = a1;
        this.atom2 = a2;
        this.type = type;
    }

    /**
     * Returns the bond type.
     *
     * @return  the bond type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the first atom.
     *
     * @return  the first atom
     */
    public MolAtom getAtom1() {
        return atom1;
    }

    /**
     * Returns the second atom.
     *
     * @return  the second atom
     */
    public MolAtom getAtom2() {
        return atom2;
    }

    /**
     * Returns the atom at the other end of the bond.
     *
     * @param   a  one atom of the bond
     * @return  the other atom
     */
    public MolAtom getOtherAtom(MolAtom a) {
        return (a == atom1) ? atom2 : atom1;
    }

    /**
     * Returns the flags (wedges and cis/trans).
     *
     * @return  the flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets the flags (wedges and cis/trans).
     *
     * @param   flags  the flags
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns the wedge of the bond as seen from one of its atoms: UP and DOWN are swapped when
     * seen from the second atom; a wavy bond stays wavy.
     *
     * @param   a  the atom the wedge is seen from
     * @return  UP, DOWN, UP | DOWN (wavy) or 0
     */
    public int getStereo1(MolAtom a) {
        int wedge = flags & (UP | DOWN);
        if (a == atom2 && (wedge == UP || wedge == DOWN)) {
            return wedge ^ (UP | DOWN);
        }
        return wedge;
    }

    /**
     * Returns the reference ligand of the first atom that the cis/trans flags speak of.
     *
     * @return  the first ligand of the first atom other than the second atom, or null
     */
    public MolAtom getCTAtom1() {
        return getReferenceLigand(atom1, atom2);
    }

    /**
     * Returns the reference ligand of the second atom that the cis/trans flags speak of.
     *
     * @return  the first ligand of the second atom other than the first atom, or null
     */
    public MolAtom getCTAtom4() {
        return getReferenceLigand(atom2, atom1);
    }

    /**
     * Returns the first ligand of an atom other than a given one.
     *
     * @param   atom  the atom
     * @param   other  the ligand to skip
     * @return  the ligand, or null if there is none
     */
    private static MolAtom getReferenceLigand(MolAtom atom, MolAtom other) {
        for (MolAtom ligand : atom.getLigands()) {
            if (ligand != other) {
                return ligand;
            }
        }
        return null;
    }
}
