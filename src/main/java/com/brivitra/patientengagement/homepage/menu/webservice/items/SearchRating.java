package com.brivitra.patientengagement.homepage.menu.webservice.items;

/**
 * Represents all the levels of matching we have in the menu search
 */
public enum SearchRating {
    /**
     * Only the declaration order is used when results are compared, not these values. A smaller
     * value means a closer match.
     */
    NO_MATCH(-1),
    START_OF_ITEM (1),
    START_OF_SYNONYM (2),
    WORD_IN_ITEM (3),
    WORD_IN_SYNONYM (4),
    TEXT_IN_ITEM (5),
    TEXT_IN_SYNONYM(6),
    ;

    SearchRating(int intValue) {
        _value = intValue;
    }
    private final int _value;
    public int getValue() {
        return _value;
    }

}
