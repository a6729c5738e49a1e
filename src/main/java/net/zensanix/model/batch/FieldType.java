package net.zensanix.model.batch;

public enum FieldType {
    /**
     * Masks are distinct bits, so types can be OR-combined; for example TEXT | DATE = 0x05.
     */
    TEXT("text", 0x01),
    NUMERIC("numeric", 0x02),
    DATE("date", 0x04);
    public final String typeName;
    public final int mask;

    FieldType(String name, int mask) {
        this.typeName = name;
        this.mask = mask;
    }

    /**
     * Resolve a field type from string.
     *
     * Defaults to FieldType.TEXT for external values
     * with no match in local enumeration
     */
    public static final FieldType fromString(String name) {
        // Matching is case-insensitive, e.g. "Numeric" resolves to NUMERIC.
        if (name != null) {
            for (FieldType type : values()) {
                if (type.typeName.equals(name.toLowerCase())) {
                    return type;
                }
            }
        }

        return FieldType.TEXT;
    }
}
