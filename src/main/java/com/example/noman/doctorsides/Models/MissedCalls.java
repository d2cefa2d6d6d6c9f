/*
 * Holds a patient ID, a creation date string and that patient's name and personal details,
 * together with a media URL and typeForDisplay. The constructor fills every field, and plain
 * getters and setters then read or replace them with no checks or conversion. toString prints all
 * fields on one line.
 */
package com.example.noman.doctorsides.Models;

import java.io.Serializable;

public class MissedCalls implements Serializable {

    /**
     * patientID is the only identifier in this record; nothing here refers to a doctor or an
     * appointment.
     */
    private int patientID;

    /**
     * dateCreated is kept as unparsed text, so ordering entries by time needs parsing outside this
     * class.
     */
    private String dateCreated;

    private String personFirstName;
    private String personLastName;
    private String personDOB;
    private String personGender;
    private String personMaritalStatus;

    private String personMediaURL;
    /**
     * typeForDisplay is only stored, returned and printed here.
     */
    private int typeForDisplay;

    /**
     * Assigns each of the nine fields from the same-named parameter. Seven of them, dateCreated
     * through personMediaURL, are adjacent Strings, so swapped arguments compile without error and
     * land in the wrong fields.
     */
    public MissedCalls(int patientID, String dateCreated, String personFirstName,
                       String personLastName, String personDOB, String personGender,
                       String personMaritalStatus, String personMediaURL,int typeForDisplay) {
        this.patientID = patientID;
        this.dateCreated = dateCreated;
        this.personFirstName = personFirstName;
        this.personLastName = personLastName;
        this.personDOB = personDOB;
        this.personGender = personGender;
        this.personMaritalStatus = personMaritalStatus;
        this.personMediaURL = personMediaURL;
        this.typeForDisplay = typeForDisplay;
    }

    public int getPatientID() {
        return patientID;
    }

    public void setPatientID(int patientID) {
        this.patientID = patientID;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getPersonFirstName() {
        return personFirstName;
    }

    public void setPersonFirstName(String personFirstName) {
        this.personFirstName = personFirstName;
    }

    public String getPersonLastName() {
        return personLastName;
    }

    public void setPersonLastName(String personLastName) {
        this.personLastName = personLastName;
    }

    public String getPersonDOB() {
        return personDOB;
    }

    public void setPersonDOB(String personDOB) {
        this.personDOB = personDOB;
    }

    public String getPersonGender() {
        return personGender;
    }

    public void setPersonGender(String personGender) {
        this.personGender = personGender;
    }

    public String getPersonMaritalStatus() {
        return personMaritalStatus;
    }

    public void setPersonMaritalStatus(String personMaritalStatus) {
        this.personMaritalStatus = personMaritalStatus;
    }

    public String getPersonMediaURL() {
        return personMediaURL;
    }

    public void setPersonMediaURL(String personMediaURL) {
        this.personMediaURL = personMediaURL;
    }

    public int getTypeForDisplay() {
        return typeForDisplay;
    }

    public void setTypeForDisplay(int typeForDisplay) {
        this.typeForDisplay = typeForDisplay;
    }

    @Override
    public String toString() {
        // Lists the fields in constructor order. A null String prints as null, and the output
        // includes personDOB and personMaritalStatus.
        return "MissedCalls [" +
                "patientID=" + patientID +
                ", dateCreated=" + dateCreated +
                ", personFirstName=" + personFirstName +
                ", personLastName=" + personLastName +
                ", personDOB=" + personDOB +
                ", personGender=" + personGender +
                ", personMaritalStatus=" + personMaritalStatus +
                ", personMediaURL=" + personMediaURL +
                ", typeForDisplay="+typeForDisplay+
                "]";
    }
}
