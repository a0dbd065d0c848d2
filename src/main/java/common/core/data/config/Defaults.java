package common.core.data.config;

import common.core.data.model.Ids;

/** Default values. */
public final class Defaults {
    public static final Ids.Entry ENTRY = new Ids.Entry();

    private Defaults() {
    }
}
