package beldetia.core.calculations.stereo;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.MoleculeGraph;

import java.util.BitSet;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;

/**
 * Class for recognizing stereocenters of a molecule.
 * Stereocenters are tetrahedral atoms(pseudoatoms for chiral hydrogens), atrop stereocenters.
 * Result consists of the CIP stereodescriptors of the molecule, however CIP stereovalues are 
 * not calculated, so publicly only the location of the stereocenters and the ligands' priorities are set.
 */
public class CIPStereoRecognizer {

    /**
     * Calculation function to gather every CIP stereo information of the molecule.
     *
     * @param   molecule The molecule that is will be investigated
     *
     * @return  A collection of topological, drawing and CIP chirality information
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule) {
        return calculateCIPStereoDescriptors(molecule, EnumSet.allOf(CIPStereoDescriptorIface.CIPType.class));
    }


    /**
     * Calculation function to gather CIP stereo information of the molecule.
     *
     * @param   molecule The molecule that is will be investigated
     * @param   cipTypes the types of the CIP stereo we wanna calculate
     *
     * @return  A collection of topologiccal, drawing and CIP chirality information
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule, EnumSet<CIPType> cipTypes) {
        // A HashSet drops descriptors that compare equal and keeps no insertion order.
        HashSet<CIPStereoDescriptorIface> cipDescriptors = new HashSet<CIPStereoDescriptorIface>();
        // Detection works on an aromatized clone, so the caller's molecule is left unchanged.
        // ActiveAtomDetection requires an aromatized molecule.
        MoleculeGraph cipMolecule = initialize(molecule);
        BitSet[] resultBitSet = ActiveAtomDetection.getActiveAtoms(cipMolecule);
        // These grinvs come from the original molecule, not the clone. AXCT detection gets the
        // original molecule with a bitset indexed by the clone's atoms, so both atom orders must
        // agree.
        int[] grinvs = new int[molecule.getAtomCount()];
        molecule.getGrinv(grinvs, 3);

        // Atrop detection uses the clone. It needs aromatic ring bonds, so it depends on the
        // aromatization above.
        if (cipTypes.contains(CIPType.ATROP)) {
            AtropStereoRecognizer atropSR = new AtropStereoRecognizer();
            atropSR.calculateAtropStereo(cipMolecule, cipDescriptors);
        }

        if (cipTypes.contains(CIPType.TETRAHEDRAL)) {
            TetrahedralStereoDetection tetrahedralDetection = new TetrahedralStereoDetection();
            tetrahedralDetection.calculateTetrahedralDescriptors(resultBitSet[0], resultBitSet[1], cipMolecule, cipDescriptors);
        } else if (cipTypes.contains(CIPType.CISTRANS)) {
            // tetrahedral detection runs without collecting its descriptors
            TetrahedralStereoDetection tetrahedralDetection = new TetrahedralStereoDetection();
            tetrahedralDetection.calculateTetrahedralDescriptors(resultBitSet[0], resultBitSet[1], cipMolecule, null);
        }

        if (cipTypes.contains(CIPType.CISTRANS)) {
            // When both CISTRANS and AXIAL are requested, the constructor without a type
            // restriction is used. The single-type constructor is used only when one of the two is
            // asked for.
            if (cipTypes.contains(CIPType.AXIAL)) {
                AXCTStereoDetection axctDetection = new AXCTStereoDetection(molecule, resultBitSet[0], grinvs);
                axctDetection.calculateAXCTStereoDescriptors(cipDescriptors);
            } else {
                AXCTStereoDetection axctDetection = new AXCTStereoDetection(molecule, resultBitSet[0], grinvs, CIPType.CISTRANS);
                axctDetection.calculateAXCTStereoDescriptors(cipDescriptors);
            }

        } else if (cipTypes.contains(CIPType.AXIAL)) {
            AXCTStereoDetection axctDetection = new AXCTStereoDetection(molecule, resultBitSet[0], grinvs, CIPType.AXIAL);
            axctDetection.calculateAXCTStereoDescriptors(cipDescriptors);
        }


        return cipDescriptors;
    }

    /**
     * Initializes the molecule for stereo calculations(clones and aromatizes).
     *
     * @param   molecule  molecule that will be cloned for calculations
     * @return  a version of molecule that will be calculated on
     */
    private static MoleculeGraph initialize(MoleculeGraph molecule) {
        MoleculeGraph cipMolecule = molecule.clone();
        cipMolecule.aromatize();
        return cipMolecule;
    }


}
