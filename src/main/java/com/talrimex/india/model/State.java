package com.talrimex.india.model;

/**
 * A state of the store locator's and the 4G form's state picker.
 */
public class State {
    String stateId;
    String stateName;

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
