package com.branoro.ac.meisdk.model;

/**
 * The family (home) whose appliances the chat talks about.
 */
public class FamilyBean {

    private String familyId;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
}
