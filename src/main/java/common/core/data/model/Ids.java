package common.core.data.model;

/** Id holders. */
public final class Ids {
    private Ids() {
    }

    /** One id entry. */
    public static final class Entry {
    }
}
