package com.brivitra.patientengagement.core.model;

/**
 * A run of consecutive list indexes: the lower bound and the number of indexes from it.
 */
public class PEIndexRange {
    private final int _lowerBound;
    private final int _length;

    public PEIndexRange(int lowerBound, int length) {
        _lowerBound = lowerBound;
        _length = length;
    }

    public int getLowerBound() {
        return _lowerBound;
    }

    public int getLength() {
        return _length;
    }

    /**
     * @return The first index after the range
     */
    public int getUpperBoundExclusive() {
        return _lowerBound + _length;
    }
}
