package app.metrics;

import org.apache.thrift.TEnum;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
public enum Gender implements TEnum {
    MALE(0), FEMALE(1), UNKNOWN(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static Gender findByValue(int value) {
        for (Gender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }
}
