package de.lanritro.x4.server.bpm.casemanagement.beans;

import de.lanritro.x4.server.dataaccess.IdObject;

import java.util.UUID;

/**
 * A bean linked to its parent by the parent's UUID instead of an object reference. T is bound to
 * IdObject<UUID> so that applyRelation can read the parent's id.
 */
public interface HasParent<T extends IdObject<UUID>> extends IdObject<UUID> {

    /** Applies the id of the given parent as relation; a null parent clears the relation. */
    default void applyRelation(T relation) {
        setRelationUuid(relation == null ? null : relation.getId());
    }

    UUID getRelationUuid();

    void setRelationUuid(UUID relationUuid);
}
