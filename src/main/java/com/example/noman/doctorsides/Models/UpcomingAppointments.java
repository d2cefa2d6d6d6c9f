/*
 * Holds one appointment joined with the patient's details: appointment and patient IDs, an int
 * status, and patient and doctor comment texts. It also holds a start time and a date as strings,
 * the patient's name parts and personal details, a media URL and typeForDisplay. The all-argument
 * constructor sets every field, and getters and setters then read or replace the values as given,
 * without validation. toString flattens the field values into one line.
 */
package com.example.noman.doctorsides.Models;

import java.io.Serializable;

public class UpcomingAppointments implements Serializable {

    /**
     * appointmentID, patientID and status are three ints in a row, so they are easy to swap by
     * mistake when calling the constructor.
     */
    private int appointmentID;
    private int patientID;
    /**
     * status accepts any int. The class neither restricts its values nor ties it to which comment
     * fields are filled.
     */
    private int status;
    /**
     * Four separate comment Strings, any of which may be null. Nothing here stops approval and
     * rejection comments from both being set.
     */
    private String patientComments;
    private String patientCommentsRejection;
    private String doctorCommentsApproval;
    private String doctorCommentsRejection;
    /**
     * startTime and appointmentDate are separate Strings. Turning them into one point in time
     * needs parsing outside this class, and no format is assumed here.
     */
    private String startTime;
    private String appointmentDate;
    /**
     * personSalutatuion and personMiddleName have their accessors above the constructor, apart
     * from the other name accessors.
     */
    private String personSalutatuion;
    private String personMiddleName;
    private String personFirstName;
    private String personLastName;
    private String personDOB;
    private String personGender;
    private String personMaritalStatus;
    private String personMediaURL;

    /**
     * typeForDisplay is only stored, returned and printed in this class.
     */
    private int typeForDisplay;

    public String getPersonSalutatuion() {
        return personSalutatuion;
    }

    public void setPersonSalutatuion(String personSalutatuion) {
        this.personSalutatuion = personSalutatuion;
    }

    public String getPersonMiddleName() {
        return personMiddleName;
    }

    public void setPersonMiddleName(String personMiddleName) {
        this.personMiddleName = personMiddleName;
    }

    /**
     * Assigns all eighteen fields from same-named parameters, in field declaration order. Fourteen
     * Strings run in a row, from patientComments to personMediaURL. Passing personLastName where
     * personFirstName belongs therefore compiles and silently swaps the two.
     */
    public UpcomingAppointments(int appointmentID, int patientID, int status,
                                String patientComments, String patientCommentsRejection,
                                String doctorCommentsApproval, String doctorCommentsRejection,
                                String startTime, String appointmentDate, String personSalutatuion,
                                String personMiddleName, String personFirstName, String personLastName,
                                String personDOB, String personGender, String personMaritalStatus,
                                String personMediaURL, int typeForDisplay) {
        this.appointmentID = appointmentID;
        this.patientID = patientID;
        this.status = status;
        this.patientComments = patientComments;
        this.patientCommentsRejection = patientCommentsRejection;
        this.doctorCommentsApproval = doctorCommentsApproval;
        this.doctorCommentsRejection = doctorCommentsRejection;
        this.startTime = startTime;
        this.appointmentDate = appointmentDate;
        this.personSalutatuion = personSalutatuion;
        this.personMiddleName = personMiddleName;
        this.personFirstName = personFirstName;
        this.personLastName = personLastName;
        this.personDOB = personDOB;
        this.personGender = personGender;
        this.personMaritalStatus = personMaritalStatus;
        this.personMediaURL = personMediaURL;
        this.typeForDisplay = typeForDisplay;
    }

    public int getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(int appointmentID) {
        this.appointmentID = appointmentID;
    }

    public int getPatientID() {
        return patientID;
    }

    public void setPatientID(int patientID) {
        this.patientID = patientID;
    }

    /**
     * The getter and setter for status are split by the typeForDisplay accessors placed between
     * them.
     */
    public int getStatus() {
        return status;
    }

    public int getTypeForDisplay() {
        return typeForDisplay;
    }

    public void setTypeForDisplay(int typeForDisplay) {
        this.typeForDisplay = typeForDisplay;
    }

    /**
     * Stores any int as the new status; nothing here updates the comment fields to match it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getPatientComments() {
        return patientComments;
    }

    public void setPatientComments(String patientComments) {
        this.patientComments = patientComments;
    }

    public String getPatientCommentsRejection() {
        return patientCommentsRejection;
    }

    public void setPatientCommentsRejection(String patientCommentsRejection) {
        this.patientCommentsRejection = patientCommentsRejection;
    }

    public String getDoctorCommentsApproval() {
        return doctorCommentsApproval;
    }

    public void setDoctorCommentsApproval(String doctorCommentsApproval) {
        this.doctorCommentsApproval = doctorCommentsApproval;
    }

    public String getDoctorCommentsRejection() {
        return doctorCommentsRejection;
    }

    public void setDoctorCommentsRejection(String doctorCommentsRejection) {
        this.doctorCommentsRejection = doctorCommentsRejection;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    /**
     * Name parts are returned one by one with no combined name. Joining them with the salutation
     * and middle name, either of which may be null, is left to the caller.
     */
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

    @Override
    public String toString() {
        // Concatenates the field values in constructor order; any null String appears as the word
        // null.
        return "UpcomingAppointments [appointmentID=" + appointmentID + ", patientID=" + patientID
                + ", status=" + status + ", patientComments=" + patientComments
                + ", patientCommentsRejection=" + patientCommentsRejection
                + ", doctorCommentsApproval=" + doctorCommentsApproval
                + ", doctorCommentsRejection=" + doctorCommentsRejection + ", startTime=" + startTime
                + ", appointmentDate=" + appointmentDate + ", personFirstName=" + personSalutatuion
                + ", personLastName=" + personMiddleName + ", personFirstName=" + personFirstName
                + ", personLastName=" + personLastName + ", personDOB=" + personDOB
                + ", personGender=" + personGender + ", personMaritalStatus=" + personMaritalStatus
                + ", personMediaURL=" + personMediaURL + ", typeForDisplay="+typeForDisplay+ "]";
    }
}
