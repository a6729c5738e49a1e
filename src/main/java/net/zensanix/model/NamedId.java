package net.zensanix.model;

/**
 * An id with a name, as stored in the batches table of the label database.
 */
public class NamedId {

    public Long id;
    public String name;

    public NamedId() {
    }

    public NamedId(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
