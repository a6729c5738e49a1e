package net.zensanix.model;

/**
 * Pairs a name with a count.
 */
public class NameCount {
    /**
     * A plain mutable holder; neither field is validated.
     */
    public String name;
    public int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public NameCount() {
    }
}
