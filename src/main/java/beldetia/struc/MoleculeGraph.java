package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A molecule as a graph of atoms and bonds, with its dimension (0, 2 or 3) and the graph
 * algorithms that the stereo calculations rest on.
 */
public class MoleculeGraph implements Cloneable {

    private List<MolAtom> atoms = new ArrayList<MolAtom>();
    private List<MolBond> bonds = new ArrayList<MolBond>();
    private int dim;

    /**
     * Adds an atom.
     *
     * @param   atom  the atom
     */
    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /**
     * Adds a bond, and adds it to both of its atoms.
     *
     * @param   bond  the bond
     */
    public void add(MolBond bond) {
        bonds.add(bond);
        // Atoms must be added before their bonds. Each atom's bond list grows in the order bonds
        // are added here.
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
    }

    /**
     * Returns the number of atoms.
     *
     * @return  the atom count
     */
    public int getAtomCount() {
        return atoms.size();
    }

    /**
     * Returns the number of bonds.
     *
     * @return  the bond count
     */
    public int getBondCount() {
        return bonds.size();
    }

    /**
     * Returns an atom.
     *
     * @param   i  the atom index
     * @return  the atom
     */
    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    /**
     * Returns a bond.
     *
     * @param   i  the bond index
     * @return  the bond
     */
    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * Returns the index of an atom.
     *
     * @param   atom  the atom
     * @return  its index, or -1 if it is not in the molecule
     */
    public int indexOf(MolAtom atom) {
        // MolAtom does not override equals, so this is a linear search by identity. Calling it
        // inside loops makes those loops quadratic.
        return atoms.indexOf(atom);
    }

    /**
     * Returns the index of a bond.
     *
     * @param   bond  the bond
     * @return  its index, or -1 if it is not in the molecule
     */
    public int indexOf(MolBond bond) {
        return bonds.indexOf(bond);
    }

    /**
     * Returns the dimension of the coordinates.
     *
     * @return  0, 2 or 3
     */
    public int getDim() {
        return dim;
    }

    /**
     * Sets the dimension of the coordinates.
     *
     * @param   dim  0, 2 or 3
     */
    public void setDim(int dim) {
        this.dim = dim;
    }

    /**
     * Returns a deep copy: the same atom and bond indices, bond order on every atom, coordinates,
     * charges, flags and dimension.
     *
     * @return  the copy
     */
    public MoleculeGraph clone() {
        MoleculeGraph copy = new MoleculeGraph();
        copy.dim = dim;
        for (MolAtom atom : atoms) {
            DPoint3 p = atom.getLocation();
            // Copying the atoms in order keeps every atom index the same.
            MolAtom atomCopy = new MolAtom(atom.getAtno(), p.x, p.y, p.z);
            atomCopy.setCharge(atom.getCharge());
            copy.add(atomCopy);
        }
        for (MolBond bond : bonds) {
            // This runs after all atoms are copied. Indices looked up in this molecule pick the
            // matching copies. Re-adding the bonds in order gives each copied atom its bonds in
            // the original order, as long as those were all added through add.
            MolBond bondCopy = new MolBond(copy.getAtom(indexOf(bond.getAtom1())),
                    copy.getAtom(indexOf(bond.getAtom2())), bond.getType());
            bondCopy.setFlags(bond.getFlags());
            copy.add(bondCopy);
        }
        return copy;
    }

    /**
     * Returns the connection table: <code>ctab[j][i]</code> is the index of the atom at the other
     * end of bond i of atom j.
     *
     * @return  the connection table
     */
    public int[][] getCtab() {
        int[][] ctab = new int[atoms.size()][];
        for (int j = 0; j < ctab.length; j++) {
            MolAtom atom = atoms.get(j);
            ctab[j] = new int[atom.getBondCount()];
            for (int i = 0; i < ctab[j].length; i++) {
                // The neighbours are listed in the order of the atom's bonds.
                ctab[j][i] = indexOf(atom.getLigand(i));
            }
        }
        return ctab;
    }

    /**
     * Calculates the graph invariant classes: two atoms get the same class exactly when they are
     * topologically equivalent. The classes are refined from the element, the charge and the bond
     * types until the partition stops splitting.
     *
     * @param   gi  the array to fill, one class (at least 0) an atom
     * @param   options  calculation options; they do not change the result
     */
    public void getGrinv(int[] gi, int options) {
        String[] keys = new String[atoms.size()];
        for (int i = 0; i < keys.length; i++) {
            // The starting key is element and charge, for example "6/0" for a neutral carbon.
            keys[i] = atoms.get(i).getAtno() + "/" + atoms.get(i).getCharge();
        }
        int classCount = rank(keys, gi);
        while (true) {
            for (int i = 0; i < keys.length; i++) {
                MolAtom atom = atoms.get(i);
                String[] neighbours = new String[atom.getBondCount()];
                for (int b = 0; b < neighbours.length; b++) {
                    // Each neighbour is described by bond type and current class. Sorting makes
                    // the key independent of the bond order.
                    neighbours[b] = atom.getBond(b).getType() + "-" + gi[indexOf(atom.getLigand(b))];
                }
                Arrays.sort(neighbours);
                // The atom's own class leads the key, so a round can only split classes, never
                // merge them. The count never falls and is bounded by the atom count, so the loop
                // ends.
                keys[i] = gi[i] + ":" + Arrays.toString(neighbours);
            }
            int[] refined = new int[keys.length];
            int refinedCount = rank(keys, refined);
            // An equal count means no class split, so gi already holds the final classes.
            if (refinedCount == classCount) {
                return;
            }
            System.arraycopy(refined, 0, gi, 0, gi.length);
            classCount = refinedCount;
        }
    }

    /**
     * Numbers the different keys by their order.
     *
     * @param   keys  a key an atom
     * @param   classes  the array to fill with the number of each atom's key
     * @return  the number of different keys
     */
    private static int rank(String[] keys, int[] classes) {
        // The TreeSet sorts the keys and drops duplicates, and binarySearch gives each key's rank.
        // The order is string order, so keys "6/0", "17/0", "6/0" give classes 1, 0, 1.
        List<String> sorted = new ArrayList<String>(new TreeSet<String>(Arrays.asList(keys)));
        for (int i = 0; i < keys.length; i++) {
            classes[i] = Collections.binarySearch(sorted, keys[i]);
        }
        return sorted.size();
    }

    /**
     * Returns the smallest rings: for every ring bond one shortest cycle through it, duplicates
     * removed. Each ring is chordless.
     *
     * @return  the rings, each as the indices of its atoms in cycle order
     */
    public int[][] getCSSR() {
        List<int[]> rings = new ArrayList<int[]>();
        // Rings are told apart by their atom sets, so one cycle found through several of its bonds
        // is kept once.
        Set<BitSet> ringAtomSets = new HashSet<BitSet>();
        for (int b = 0; b < bonds.size(); b++) {
            // This runs one breadth-first search for each bond.
            int[] ring = getShortestCycle(b);
            if (ring != null) {
                BitSet atomSet = new BitSet();
                for (int atom : ring) {
                    atomSet.set(atom);
                }
                if (ringAtomSets.add(atomSet)) {
                    rings.add(ring);
                }
            }
        }
        return rings.toArray(new int[rings.size()][]);
    }

    /**
     * Returns the ring bonds as a bit set: bond i at bit <code>63 - i % 64</code> of word
     * <code>i / 64</code>.
     *
     * @return  the bit set of the ring bonds
     */
    public long[] getSSSRBondSetInLong() {
        // The word count is rounded up, so 65 bonds need 2 words.
        long[] set = new long[(bonds.size() + 63) / 64];
        for (int i = 0; i < bonds.size(); i++) {
            if (getShortestCycle(i) != null) {
                // Bond 0 is the top bit of word 0, and bond 63 is bit 0. The long literal matters,
                // because an int shift would wrap at 32.
                set[i / 64] |= 1L << (63 - i % 64);
            }
        }
        return set;
    }

    /**
     * Returns a shortest cycle through a bond, found by a breadth-first search from one end of the
     * bond to the other without it.
     *
     * @param   bondIndex  the index of the bond
     * @return  the atom indices of the cycle in order, or null if the bond is in no ring
     */
    private int[] getShortestCycle(int bondIndex) {
        MolBond bond = bonds.get(bondIndex);
        int start = indexOf(bond.getAtom1());
        int end = indexOf(bond.getAtom2());
        int[] previous = new int[atoms.size()];
        Arrays.fill(previous, -1);
        // Marking start as its own predecessor makes it count as visited, and ends the path walk
        // below.
        previous[start] = start;
        List<Integer> queue = new ArrayList<Integer>();
        queue.add(start);
        // The search stops as soon as end is reached. Breadth-first order makes that path one with
        // the fewest bonds.
        for (int q = 0; q < queue.size() && previous[end] < 0; q++) {
            MolAtom atom = atoms.get(queue.get(q));
            for (int b = 0; b < atom.getBondCount(); b++) {
                int next = indexOf(atom.getLigand(b));
                // Skipping the bond itself forces another route. Otherwise end would be found at
                // once.
                if (atom.getBond(b) != bond && previous[next] < 0) {
                    previous[next] = queue.get(q);
                    queue.add(next);
                }
            }
        }
        if (previous[end] < 0) {
            return null;
        }
        List<Integer> path = new ArrayList<Integer>();
        // The path runs from end back to start. For bond 0-1 in the ring 0 to 5 this gives [1, 2,
        // 3, 4, 5, 0], and the last-to-first step is the skipped bond.
        for (int a = end; a != start; a = previous[a]) {
            path.add(a);
        }
        path.add(start);
        int[] ring = new int[path.size()];
        for (int i = 0; i < ring.length; i++) {
            ring[i] = path.get(i);
        }
        return ring;
    }

    /**
     * Sets the bonds of every Hückel aromatic ring of {@link #getCSSR()} to AROMATIC, repeating
     * until nothing changes, so that fused rings come out whole in any Kekulé form.
     */
    public void aromatize() {
        // Rings are found once. Bond types change below, but ring membership does not.
        int[][] rings = getCSSR();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int[] ring : rings) {
                MolBond[] ringBonds = new MolBond[ring.length];
                boolean allAromatic = true;
                for (int i = 0; i < ring.length; i++) {
                    // Consecutive ring atoms are always bonded, and so are the last and the first,
                    // so this is never null.
                    ringBonds[i] = atoms.get(ring[i]).getBondTo(atoms.get(ring[(i + 1) % ring.length]));
                    // Rings that are already all aromatic are skipped. Otherwise changed would
                    // stay true forever.
                    allAromatic &= ringBonds[i].getType() == MolBond.AROMATIC;
                }
                // A ring with an atom that cannot take part gives -1, and -1 % 4 is -1 in Java, so
                // it never matches. Benzene gives 6, and pyrrole 4 + 2 = 6.
                if (!allAromatic && countPiElectrons(ring, ringBonds) % 4 == 2) {
                    for (MolBond bond : ringBonds) {
                        // Atoms set aromatic here count 1 on a later pass. That is how a fused
                        // ring whose Kekulé form alone fails the count gets taken up.
                        bond.type = MolBond.AROMATIC;
                    }
                    changed = true;
                }
            }
        }
    }

    /**
     * Counts the pi electrons of a ring: 1 for an atom on a double or aromatic bond of the ring or
     * on any aromatic bond, 2 for a neutral N, O or S with only single bonds.
     *
     * @param   ring  the atom indices of the ring in order
     * @param   ringBonds  the bonds of the ring, bond i between ring atoms i and i + 1
     * @return  the number of pi electrons, or -1 if an atom cannot take part
     */
    private int countPiElectrons(int[] ring, MolBond[] ringBonds) {
        int electrons = 0;
        for (int i = 0; i < ring.length; i++) {
            MolAtom atom = atoms.get(ring[i]);
            // Adding ring.length keeps the index at 0 or above for i = 0, which picks the closing
            // bond.
            int before = ringBonds[(i + ring.length - 1) % ring.length].getType();
            int after = ringBonds[i].getType();
            boolean onlySingle = true;
            boolean aromatic = false;
            for (MolBond bond : atom.bonds) {
                onlySingle &= bond.getType() == MolBond.SINGLE;
                aromatic |= bond.getType() == MolBond.AROMATIC;
            }
            // Any aromatic bond on the atom counts, even one outside this ring.
            if (before == MolBond.DOUBLE || after == MolBond.DOUBLE || aromatic) {
                electrons++;
            } else if (onlySingle && atom.getCharge() == 0
                    && (atom.getAtno() == 7 || atom.getAtno() == 8 || atom.getAtno() == 16)) {
                // A lone pair, as on the N of pyrrole, the O of furan or the S of thiophene.
                electrons += 2;
            } else {
                // An sp3 ring carbon, such as the CH2 of cyclopentadiene, rules the ring out.
                return -1;
            }
        }
        return electrons;
    }
}
