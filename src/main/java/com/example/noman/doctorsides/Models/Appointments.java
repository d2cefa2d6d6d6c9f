/*
 * A serializable value holder for one appointment record: name parts, patient ID, status, time and
 * date strings, comments, media URL, email and a display type. The constructor sets every field by
 * position, and each field has a getter and setter pair. No method validates or converts a value,
 * so nulls and any string format pass through unchanged.
 */
package com.example.noman.doctorsides.Models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared and the warning is suppressed, so Java computes the UID from the
 * class shape. Adding, removing or retyping a field makes instances serialized before the change
 * fail to deserialize.
 */
@SuppressWarnings("serial")
public class Appointments implements Serializable{

	private String personSalutatuion;
	private String personFirstName;
	private String personLastName;
	private String personMiddleName;
	private int patientID;
	/**
	 * The status is stored as a raw int. This class gives its values no meaning or range.
	 */
	private int status;
	/**
	 * Time and date are plain strings. Nothing here parses them, so their format is whatever the
	 * caller supplies.
	 */
	private String startTime;
	private String appointmentDate;
	private String patientComments;
	private String personMediaURL;
	private String doctorCommentsApproval;
	private String doctorCommentsRejection;
	private String patientCommentsRejection;
	private String email;
	private int typeForDisplay;

	/**
	 * Arguments are positional and many share a type. patientID and status are adjacent ints, and
	 * most of the rest are Strings. Swapping two of them compiles but stores the values in the
	 * wrong fields.
	 */
	public Appointments(String personSalutatuion, String personFirstName,
                        String personLastName, String personMiddleName, int patientID,
                        int status, String startTime, String appointmentDate,
                        String patientComments, String personMediaURL,
                        String doctorCommentsApproval, String doctorCommentsRejection,
                        String patientCommentsRejection,
                        String email, int typeForDisplay) {
		super();
		this.personSalutatuion = personSalutatuion;
		this.personFirstName = personFirstName;
		this.personLastName = personLastName;
		this.personMiddleName = personMiddleName;
		this.patientID = patientID;
		this.status = status;
		this.startTime = startTime;
		this.appointmentDate = appointmentDate;
		this.patientComments = patientComments;
		this.personMediaURL = personMediaURL;
		this.doctorCommentsApproval = doctorCommentsApproval;
		this.doctorCommentsRejection = doctorCommentsRejection;
		this.patientCommentsRejection = patientCommentsRejection;
		this.email = email;
		this.typeForDisplay = typeForDisplay;
	}

	public String getPersonSalutatuion() {
		return personSalutatuion;
	}

	/**
	 * Setters overwrite the field with no check. A null is stored as given and later returned by
	 * the getter.
	 */
	public void setPersonSalutatuion(String personSalutatuion) {
		this.personSalutatuion = personSalutatuion;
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

	public String getPersonMiddleName() {
		return personMiddleName;
	}

	public void setPersonMiddleName(String personMiddleName) {
		this.personMiddleName = personMiddleName;
	}

	public int getPatientID() {
		return patientID;
	}

	public void setPatientID(int patientID) {
		this.patientID = patientID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getPatientComments() {
		return patientComments;
	}

	public void setPatientComments(String patientComments) {
		this.patientComments = patientComments;
	}

	public String getPersonMediaURL() {
		return personMediaURL;
	}

	public void setPersonMediaURL(String personMediaURL) {
		this.personMediaURL = personMediaURL;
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

	public String getPatientCommentsRejection() {
		return patientCommentsRejection;
	}

	public void setPatientCommentsRejection(String patientCommentsRejection) {
		this.patientCommentsRejection = patientCommentsRejection;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getTypeForDisplay() {
		return typeForDisplay;
	}

	public void setTypeForDisplay(int typeForDisplay) {
		this.typeForDisplay = typeForDisplay;
	}

	@Override
	public String toString() {
		// This builds a debug string by concatenation. A null field appears as the text null
		// rather than throwing.
		return "Appointments [personSalutatuion=" + personSalutatuion
				+ ", personSalutatuion=" + personSalutatuion
				+ ", personFirstName=" + personFirstName + ", personLastName="
				+ personLastName + ", personMiddleName=" + personMiddleName
				+ ", patientID=" + patientID + ", status=" + status
				+ ", startTime=" + startTime + ", appointmentDate="
				+ appointmentDate + ", patientComments=" + patientComments
				+ ", personMediaURL=" + personMediaURL
				+ ", doctorCommentsApproval=" + doctorCommentsApproval
				+ ", doctorCommentsRejection=" + doctorCommentsRejection
				+ ", patientCommentsRejection=" + patientCommentsRejection
				+ ", email=" + email + ", typeForDisplay=" + typeForDisplay
				+ "]";
	}

}
