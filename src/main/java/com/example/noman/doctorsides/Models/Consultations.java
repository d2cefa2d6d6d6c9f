/*
 * A serializable value holder for one consultation record. It keeps a person's name parts, a
 * prescription start time, two prescription status strings, a media URL, a prescription ID, doctor
 * and patient IDs, and an email. The constructor sets all twelve fields by position. The getter
 * and setter pairs store and return values as given, and toString joins them for logging.
 */
package com.example.noman.doctorsides.Models;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, the runtime computes one from the class structure. Editing
 * the fields breaks deserialization of instances stored before the edit.
 */
@SuppressWarnings("serial")
public class Consultations implements Serializable {
	private String personSalutatuion;
	private String personFirstName;
	private String personLastName;
	private String personMiddleName;
	private String prescriptionStartTime;
	/**
	 * noPrescription and prescriptionSubmitted are held as strings, not booleans. Any text the
	 * caller passes, including null, is kept unchanged.
	 */
	private String noPrescription;
	private String prescriptionSubmitted;
	private String personMediaURL;
	/**
	 * prescriptionID is a String while the doctor and patient IDs are ints. Comparing it with
	 * those IDs needs a conversion.
	 */
	private String prescriptionID;
	private int prescriptionDoctorID;
	private int prescriptionPatientID;
	private String email;

	/**
	 * The trailing arguments run String, int, int, String: prescriptionID, doctor ID, patient ID,
	 * email. The two ints are adjacent, so swapping doctor and patient IDs compiles without error.
	 */
	public Consultations(String personSalutatuion, String personFirstName,
                         String personLastName, String personMiddleName,
                         String prescriptionStartTime, String noPrescription,
                         String prescriptionSubmitted, String personMediaURL, String prescriptionID,
                         int prescriptionDoctorID, int prescriptionPatientID, String email) {
		super();
		this.personSalutatuion = personSalutatuion;
		this.personFirstName = personFirstName;
		this.personLastName = personLastName;
		this.personMiddleName = personMiddleName;
		this.prescriptionStartTime = prescriptionStartTime;
		this.noPrescription = noPrescription;
		this.prescriptionSubmitted = prescriptionSubmitted;
		this.personMediaURL = personMediaURL;
		this.prescriptionID = prescriptionID;
		this.prescriptionDoctorID = prescriptionDoctorID;
		this.prescriptionPatientID = prescriptionPatientID;
		this.email = email;
	}

	public String getPersonSalutatuion() {
		return personSalutatuion;
	}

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

	public String getPrescriptionStartTime() {
		return prescriptionStartTime;
	}

	public void setPrescriptionStartTime(String prescriptionStartTime) {
		this.prescriptionStartTime = prescriptionStartTime;
	}

	public String getNoPrescription() {
		return noPrescription;
	}

	public void setNoPrescription(String noPrescription) {
		this.noPrescription = noPrescription;
	}

	public String getPrescriptionSubmitted() {
		return prescriptionSubmitted;
	}

	public void setPrescriptionSubmitted(String prescriptionSubmitted) {
		this.prescriptionSubmitted = prescriptionSubmitted;
	}

	public String getPersonMediaURL() {
		return personMediaURL;
	}

	public void setPersonMediaURL(String personMediaURL) {
		this.personMediaURL = personMediaURL;
	}

	public String getPrescriptionID() {
		return prescriptionID;
	}

	/**
	 * The setter performs no format or null check. The value passed is the value getPrescriptionID
	 * returns.
	 */
	public void setPrescriptionID(String prescriptionID) {
		this.prescriptionID = prescriptionID;
	}

	public int getPrescriptionDoctorID() {
		return prescriptionDoctorID;
	}

	public void setPrescriptionDoctorID(int prescriptionDoctorID) {
		this.prescriptionDoctorID = prescriptionDoctorID;
	}

	public int getPrescriptionPatientID() {
		return prescriptionPatientID;
	}

	public void setPrescriptionPatientID(int prescriptionPatientID) {
		this.prescriptionPatientID = prescriptionPatientID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		// This concatenates every field into one line. Null values print as null, so it is usable
		// on partly filled objects.
		return "Consultations [personSalutatuion=" + personSalutatuion
				+ ", personSalutatuion=" + personSalutatuion
				+ ", personFirstName=" + personFirstName + ", personLastName="
				+ personLastName + ", personMiddleName=" + personMiddleName
				+ ", prescriptionStartTime=" + prescriptionStartTime
				+ ", noPrescription=" + noPrescription
				+ ", prescriptionSubmitted=" + prescriptionSubmitted
				+ ", personMediaURL=" + personMediaURL + ", prescriptionID="
				+ prescriptionID + ", prescriptionDoctorID="
				+ prescriptionDoctorID + ", prescriptionPatientID="
				+ prescriptionPatientID + ", email=" + email + "]";
	}

}
