/*
 * Immutable pair of a numeric state id and its name; toString returns the name, which is what an
 * ArrayAdapter shows for each row.
 */
package com.norvalia.model;

/**
 * One state of the state list.
 */
public class StateItem {
    private final int stateId;
    private final String stateName;

    public StateItem(int stateId, String stateName) {
        this.stateId = stateId;
        this.stateName = stateName;
    }

    public int getStateId() { return stateId; }
    public String getStateName() { return stateName; }

    @Override
    public String toString() { return stateName; }
}
