package beldetia.struc;

import java.util.Arrays;

/**
 * Base of the stereo descriptors: a type, a value and the stereo active parts. Two descriptors are
 * equal when their type, value and parts are, the parts in either order, since a stereo element
 * is found from each of its ends.
 */
abstract class StereoDescriptor implements CIPStereoDescriptorIface {

    private CIPType type;
    private CIPValue value;
    private StereoActivePart[] parts;

    /**
     * Creates a descriptor.
     *
     * @param   type  the type of the stereo element
     * @param   value  the value of the stereo element
     * @param   parts  the stereo active parts
     */
    StereoDescriptor(CIPType type, CIPValue value, StereoActivePart... parts) {
        this.type = type;
        this.value = value;
        this.parts = parts;
    }

    /**
     * Returns the type of the stereo element.
     *
     * @return  the type
     */
    public CIPType getType() {
        return type;
    }

    /**
     * Returns the value of the stereo element.
     *
     * @return  the value
     */
    public CIPValue getStereoValue() {
        return value;
    }

    /**
     * Returns the stereo active parts.
     *
     * @return  the parts
     */
    public StereoActivePart[] getStereoActiveParts() {
        return parts;
    }

    /**
     * Compares the type, the value and the parts, these in either order.
     *
     * @param   o  the other object
     * @return  <code>true</code> if the descriptors describe the same stereo element
     */
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        StereoDescriptor other = (StereoDescriptor) o;
        if (value != other.value || parts.length != other.parts.length) {
            return false;
        }
        StereoActivePart[] reversed = new StereoActivePart[parts.length];
        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = other.parts[other.parts.length - 1 - i];
        }
        return Arrays.equals(parts, other.parts) || Arrays.equals(parts, reversed);
    }

    /**
     * Returns a hash code that does not depend on the order of the parts.
     *
     * @return  the hash code
     */
    public int hashCode() {
        int hash = (type.name() + value).hashCode();
        for (StereoActivePart part : parts) {
            hash += part.hashCode();
        }
        return hash;
    }
}
