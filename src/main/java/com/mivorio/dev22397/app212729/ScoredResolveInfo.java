/*
 * Pairs a ResolveInfo with a mutable float weight used for ranking. Ordering, equality and hashing
 * look only at the weight's bit pattern, so entries with equal weights match even when their
 * ResolveInfo differs.
 */
package com.mivorio.dev22397.app212729;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ScoredResolveInfo implements Comparable {
    public ScoredResolveInfo(final ResolveInfoModel owner, final ResolveInfo info) {
        this.owner = owner;
        resolveInfo = info;
    }

    /* (non-Javadoc)
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
    @Override
    public final int compareTo(final Object another) {
        final ScoredResolveInfo o = (ScoredResolveInfo) another;

        // Taking this weight's bits from the other's gives descending order. For non-negative
        // floats the bit patterns rise with the value and their difference fits in an int, so a
        // weight of 2.0 sorts before 1.0.
        return (Float.floatToIntBits(o.weight) -
                Float.floatToIntBits(weight));
    }

    /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
    @Override
    public final boolean equals(Object obj) {
        boolean equals = true;

        if (this == obj) {
            equals = true;

        } else if (obj == null) {
            equals = false;

        } else if (this.getClass() != obj.getClass()) {
            equals = false;

        } else {
            final ScoredResolveInfo other = (ScoredResolveInfo) obj;

            if (Float.floatToIntBits(weight) !=
                    Float.floatToIntBits(other.weight)) {
                equals = false;
            }
        }

        return equals;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;

        result = (prime * result + Float.floatToIntBits(weight));

        return result;
    }

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    @Override
    public final String toString() {
        final StringBuilder b = new StringBuilder();

        b.append("[");
        b.append("resolveInfo:").append(
                resolveInfo.toString());
        // BigDecimal prints the exact binary value, so a weight of 0.1f appears as
        // 0.100000001490116119384765625.
        b.append("; weight:").append(new BigDecimal(weight));

        b.append("]");

        return b.toString();
    }

    public final ResolveInfo resolveInfo;
    /**
     * Not final. Changing it after construction changes the entry's ordering, equality and hash.
     */
    public float weight;

    final ResolveInfoModel owner;
}
