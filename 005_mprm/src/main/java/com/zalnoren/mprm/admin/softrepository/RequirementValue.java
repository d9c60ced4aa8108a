package com.zalnoren.mprm.admin.softrepository;

/**
 * The instance of this class represents a requirement value.
 * It stores the requirement value together with resolution, cardinality
 * and effective information.
 */
public class RequirementValue {

    /** The value of the requirement */
    private String value;
    /** Resolution value: <code>true</code> if the requirement is optional, otherwise <code>false</code>; default value is <code>false</code>*/
    private final boolean optionalFlag;
    /** Effective value: <code>true</code> if the requirement is extended, otherwise <code>false</code>; default value is <code>false</code>*/
    private final boolean extendFlag;
    /** Cardinality value: <code>true</code> if multiple directive is set, otherwise <code>false</code>; default value is <code>false</code>*/
    private final boolean multipleFlag;

    /**
     * Creates an instance with the given value; all flags are
     * <code>false</code>.
     *
     * @param value String representation of the requirement.
     */
    public RequirementValue(String value) {
        // All three flags are final, so only value can change after construction.
        this.value = value;
        this.optionalFlag = false;
        this.extendFlag = false;
        this.multipleFlag = false;
    }

    /**
     * Creates an instance with the given value, optional, extend
     * and multiple flags set as parameters.
     *
     * @param value String representation of the requirement.
     * @param optional resolution value: <code>true</code> if the requirement is optional, otherwise <code>false</code>.
     * @param extend effective value: <code>true</code> if the requirement is extended, otherwise <code>false</code>.
     * @param multiple cardinality value: <code>true</code> if multiple directive is set, otherwise <code>false</code>.
     */
    public RequirementValue(String value, boolean optional, boolean extend, boolean multiple) {
        this.value = value;
        this.optionalFlag = optional;
        this.extendFlag = extend;
        this.multipleFlag = multiple;
    }

    /**
     * Returns the value of the requirement.
     *
     * @return the value of the requirement.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the String representation of the requirement.
     *
     * @param value String representation of the requirement.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the value of extend effective directive.
     *
     * @return <code>true</code> if extend effective directive is set, otherwise <code>false</code>.
     */
    public boolean extend() {
        return extendFlag;
    }

    /**
     * Returns the value of optional resolution directive.
     *
     * @return <code>true</code> if optional resolution directive is set, otherwise <code>false</code>.
     */
    public boolean optional() {
        return optionalFlag;
    }

    /**
     * Returns the value of multiple cardinality directive.
     *
     * @return <code>true</code> if multiple cardinality directive is set, otherwise <code>false</code>.
     */
    public boolean multiple() {
        return multipleFlag;
    }

    /**
     * Determines if the supplied instance is equal to the current one.
     * Two instances with non-null values are considered equal if they have
     * the same value, effective, resolution and cardinality directive values;
     * instances with null values are equal to each other.
     *
     * @return if <code> this </code> is equal to the parameter passed.
    */
    @Override
    public boolean equals(Object object) {

        if (object instanceof RequirementValue) {
            RequirementValue reqValueObject = ((RequirementValue)object);
            // When this value is null, the result depends only on whether the other value is also
            // null. The flags are not compared in that case.
            if (this.value == null) {
                return reqValueObject.getValue() == null;
            } else {
                if (reqValueObject.getValue() == null) {
                    return false;
                }
                // When both values are non-null, all three flags must match as well as the value.
                return this.value.equals( reqValueObject.getValue() ) &&
                reqValueObject.optional() == this.optionalFlag &&
                reqValueObject.extend() == this.extendFlag &&
                reqValueObject.multiple() == this.multipleFlag;
            }
        } else {
            return false;
        }
    }

    /**
     * Overriding the default hashCode method to meet the requirements
     * for the Object class.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        // Each flag adds its own weight. optional plus extend (1+2) gives the same sum as multiple
        // alone (3), and equals still tells those two apart.
        int hash = -1;
        if (this.value == null) {
            return hash;
        }
        hash += this.value == null ? 0 : this.value.hashCode();
        hash += this.optionalFlag ? 1 : 0;
        hash += this.extendFlag ? 2 : 0;
        hash += this.multipleFlag ? 3 : 0;
        return hash;
    }

    /**
     * Returns string representation of the RequirementValue object.
     *
     * @return string representation of the RequirementValue object.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(32);
        // The output starts with a newline, and each false flag gets a "!" prefix. For example,
        // value x with only extend set prints "\nx(!optional, extend, !multiple )".
        sb.append("\n" + this.getValue() + "(");
        sb.append(this.optional() ? "" : "!");
        sb.append("optional, ");
        sb.append(this.extend() ? "" : "!");
        sb.append("extend, ");
        sb.append(this.multiple() ? "" : "!");
        sb.append("multiple )");
        return sb.toString();
    }
}
