/*
 * Bundles the three references that OfflineListener receives once a queued write has been
 * replayed. The constructor stores the references as given, and no field changes afterwards.
 */
package com.jalvalia.android.api.impl;

import com.jalvalia.android.api.IClientObjectType;

/** An offline write that has been replayed: its type, operation and resulting object. */
public class OfflineData {
    /**
     * Typed as the concrete ClientObjectType and ClientObject rather than the interfaces, so
     * listeners get the implementation types.
     */
    private final ClientObjectType type;
    private final IClientObjectType.Operation operation;
    private final ClientObject clientObject;

    public OfflineData(ClientObjectType type, IClientObjectType.Operation operation, ClientObject clientObject) {
        this.type = type;
        this.operation = operation;
        this.clientObject = clientObject;
    }

    public ClientObjectType getType() {
        return type;
    }

    public IClientObjectType.Operation getOperation() {
        return operation;
    }

    public ClientObject getClientObject() {
        return clientObject;
    }
}
