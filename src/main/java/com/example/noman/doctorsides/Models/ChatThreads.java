/*
 * A serializable value holder for one chat thread joined with a person's profile. It keeps thread,
 * person and login IDs, a modified time, text, media with its type and an unread value. It also
 * keeps the person's registration, name parts, birth date, gender, marital status, picture URL,
 * emails, created and modified dates, media URL and a server flag. The constructor fills all 23
 * fields by position. The getters and setters store and return values as given, with no
 * validation, and toString concatenates every field for logging.
 */
package com.example.noman.doctorsides.Models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the fields and methods. Changing
 * this class's shape stops earlier serialized threads from being read back.
 */
@SuppressWarnings("serial")
public class ChatThreads implements Serializable{

	private int threadID;
	private int personID;
	private int personLoginID;
	private String dateModified;
	private String text;
	private String media;
	private int mediaType;
	/**
	 * The unread value is stored as an int. This class places no range on it.
	 */
	private int unread;
	private String personNationalRegistration;
	private String personSalutatuion;
	/**
	 * The accessors for personSalutatuion, personMiddleName and serverFlag sit above the field
	 * declarations. Java resolves fields anywhere in the class body, so this order has no effect
	 * on behaviour.
	 */
	public String getPersonSalutatuion() {
		return personSalutatuion;
	}

	public void setPersonSalutatuion(String personSalutatuion) {
		this.personSalutatuion = personSalutatuion;
	}

	public String getPersonMiddleName() {
		return personMiddleName;
	}

	public int getServerFlag() {
		return serverFlag;
	}

	public void setServerFlag(int serverFlag) {
		this.serverFlag = serverFlag;
	}

	public void setPersonMiddleName(String personMiddleName) {
		this.personMiddleName = personMiddleName;
	}

	private String personMiddleName;
	private String personFirstName;
	private String personLastName;
	/**
	 * The birth date and the other date values are kept as unparsed strings. Their format depends
	 * entirely on the caller.
	 */
	private String personDOB;
	private String personGender;
	private String personMaritalStatus;
	private String personProfilePicUrl;
	private String personAlternativeEmail;
	private String personDateCreated;
	private String personDateModified;
	private String personMediaURL;
	private String  email;
	private int serverFlag;

	/**
	 * Parameter order differs from field order. The five ints threadID, personID, personLoginID,
	 * mediaType and unread come first, then seventeen Strings, then serverFlag last. With so many
	 * adjacent Strings, a misplaced argument compiles and silently lands in the wrong field.
	 */
	public ChatThreads(int threadID, int personID, int personLoginID,
                       int mediaType, int unread, String dateModified, String text, String media,
					   String personNationalRegistration, String personSalutatuion, String personMiddleName,
					   String personFirstName, String personLastName, String personDOB,
                       String personGender, String personMaritalStatus, String personProfilePicUrl,
                       String personAlternativeEmail, String personDateCreated,
                       String personDateModified, String personMediaURL, String email, int serverFlag) {
		super();
		this.threadID = threadID;
		this.personID = personID;
		this.personLoginID = personLoginID;
		this.dateModified = dateModified;
		this.text = text;
		this.media = media;
		this.mediaType = mediaType;
		this.unread = unread;
		this.personNationalRegistration = personNationalRegistration;
		this.personSalutatuion = personSalutatuion;
		this.personMiddleName = personMiddleName;
		this.personFirstName = personFirstName;
		this.personLastName = personLastName;
		this.personDOB = personDOB;
		this.personGender = personGender;
		this.personMaritalStatus = personMaritalStatus;
		this.personProfilePicUrl = personProfilePicUrl;
		this.personAlternativeEmail = personAlternativeEmail;
		this.personDateCreated = personDateCreated;
		this.personDateModified = personDateModified;
		this.personMediaURL = personMediaURL;
		this.email = email;
		this.serverFlag = serverFlag;
	}

	public int getThreadID() {
		return threadID;
	}

	public void setThreadID(int threadID) {
		this.threadID = threadID;
	}

	public int getPersonID() {
		return personID;
	}

	public void setPersonID(int personID) {
		this.personID = personID;
	}

	public int getPersonLoginID() {
		return personLoginID;
	}

	public void setPersonLoginID(int personLoginID) {
		this.personLoginID = personLoginID;
	}

	public String getDateModified() {
		return dateModified;
	}

	/**
	 * Like every setter here, this replaces the reference without checks. Null is accepted and
	 * returned later by the getter.
	 */
	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getPersonNationalRegistration() {
		return personNationalRegistration;
	}

	public void setPersonNationalRegistration(String personNationalRegistration) {
		this.personNationalRegistration = personNationalRegistration;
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

	public String getPersonProfilePicUrl() {
		return personProfilePicUrl;
	}

	public void setPersonProfilePicUrl(String personProfilePicUrl) {
		this.personProfilePicUrl = personProfilePicUrl;
	}

	public String getPersonAlternativeEmail() {
		return personAlternativeEmail;
	}

	public void setPersonAlternativeEmail(String personAlternativeEmail) {
		this.personAlternativeEmail = personAlternativeEmail;
	}

	public String getPersonDateCreated() {
		return personDateCreated;
	}

	public void setPersonDateCreated(String personDateCreated) {
		this.personDateCreated = personDateCreated;
	}

	public String getPersonDateModified() {
		return personDateModified;
	}

	public void setPersonDateModified(String personDateModified) {
		this.personDateModified = personDateModified;
	}

	public String getPersonMediaURL() {
		return personMediaURL;
	}

	public void setPersonMediaURL(String personMediaURL) {
		this.personMediaURL = personMediaURL;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		// Fields appear in constructor order rather than declaration order, ending with
		// serverFlag. A null prints as the text null.
		return "ChatThreads [threadID=" + threadID + ", personID=" + personID
				+ ", personLoginID=" + personLoginID + ", mediaType="
				+ mediaType + ", unread=" + unread + ", dateModified="
				+ dateModified + ", text=" + text + ", media=" + media
				+ ", personNationalRegistration=" + personNationalRegistration
				+ ", personSalutatuion=" + personSalutatuion + ", personMiddleName="
				+ personMiddleName + ", personFirstName=" + personFirstName
				+ ", personLastName=" + personLastName + ", personDOB="
				+ personDOB + ", personGender=" + personGender
				+ ", personMaritalStatus=" + personMaritalStatus
				+ ", personProfilePicUrl=" + personProfilePicUrl
				+ ", personAlternativeEmail=" + personAlternativeEmail
				+ ", personDateCreated=" + personDateCreated
				+ ", personDateModified=" + personDateModified
				+ ", personMediaURL=" + personMediaURL + ", email=" + email
				+ ", serverFlag=" + serverFlag
				+ "]";
	}
}
