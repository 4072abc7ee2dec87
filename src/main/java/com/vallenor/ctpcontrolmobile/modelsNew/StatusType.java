/*
 * Maps the integer status codes 0, 1, 2 and -1 to enum constants and back.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

public enum StatusType {
    OK(0),
    WARN(1),
    FAIL(2),
    NOT_SUPPORTED(-1),
    ;

    private Integer value;

    StatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants for a matching code; null or an unknown code such as 5 falls through to
     * NOT_SUPPORTED, as does -1 itself.
     */
    public static StatusType getStatusType(Integer value) {
        if(value != null) {
            for (StatusType type : StatusType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
        }

        return NOT_SUPPORTED;
    }

    public boolean isSupported() {
        return !this.equals(StatusType.NOT_SUPPORTED);
    }
}
