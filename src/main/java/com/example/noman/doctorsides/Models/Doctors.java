/*
 * Holds one doctor's account and practice record as plain mutable fields: personal details,
 * account flags, fees, ratings and profile texts. The all-argument constructor fills these fields,
 * and a matching getter and setter then reads or replaces each one. No method checks, converts or
 * derives a value, so every getter returns exactly what the constructor or the last setter stored,
 * including null Strings and any int. Every field is an int or a String, so default Java
 * serialization writes and restores the whole record without custom code. toString joins every
 * field into one bracketed line.
 */
package com.example.noman.doctorsides.Models;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the runtime computes one from the
 * class shape. Adding, removing or retyping a field changes that value, and instances serialized
 * before the change then fail to deserialize with InvalidClassException.
 */
public class Doctors implements Serializable{
    /**
     * personID, personLoginID, doctorLoginID and doctorID are four independent ints. Nothing here
     * links one to another, so each lookup must use the right one.
     */
    private int personID;
    private int personLoginID;
    private String personNationalRegistration;
    private String personFirstName;
    private String personLastName;
    private String personMiddleName;
    /**
     * personDOB and every date field below are raw Strings. No format is parsed or enforced, so
     * comparing dates or computing an age means parsing them first.
     */
    private String personDOB;
    private String personGender;
    private String personMaritalStatus;
    private String personProfilePicUrl;
    private String personAlternativeEmail;
    private String personSalutatuion;
    /**
     * personIsDoctor, personIsAdmin and personIsPatient are ints rather than booleans, so any int
     * can be stored. The class never checks their values or how they combine.
     */
    private int personIsDoctor;
    private int personIsAdmin;
    private int personIsPatient;
    private String personDateCreated;
    private String personDateModified;
    private String personMediaURL;
    /**
     * isApproved, deleted, isCorporate, isOnline and isCompleted are also plain ints, stored and
     * returned without any range check.
     */
    private int isApproved;
    /**
     * balance and the fee fields are whole-number ints, so they cannot hold fractional amounts.
     * The currency is kept apart in doctorFeeCurrency, and nothing in this class ties an amount to
     * it.
     */
    private int balance;

    private int deleted;
    private int emergencyFee;
    private int isCorporate;
    private int doctorLoginID;
    private String doctorPenSketch;
    /**
     * doctorPecentage is stored as given, for example 15, and is never scaled or applied to a fee
     * here.
     */
    private int doctorPecentage;
    /**
     * doctorHomeVisit is a String while doctorHomeVisitFee is an int. The class sets no relation
     * between them, so the fee may hold any number whatever text or null doctorHomeVisit holds.
     */
    private String doctorHomeVisit;
    private int doctorHomeVisitFee;
    private int doctorVisitCorporateClients;
    private int doctorConsultingFee;
    private String  doctorDateCreated;
    private String  doctorDateModified;
    private int isOnline;
    private String doctorFeeCurrency;
    private int numberOfPrescriptions;

    /**
     * ratingAverage is text, not a number, so sorting or arithmetic on it needs parsing. ratCount
     * is a separate int that this class never keeps in step with it.
     */
    private String ratingAverage;
    private String specialityMain;
    private String degreeMain;

    private int isCompleted;
    /**
     * degreeList, specialityList and languageList are each a single String, not a collection, so
     * any splitting into items happens outside this class. degreeCountryList below is an int.
     */
    private String degreeList;
    private String specialityList;
    private String languageList;
    private int category;

    /**
     * discountText and discountVideo accept any int, including negatives or values above 100,
     * because nothing here bounds them.
     */
    private int discountText;
    private int discountVideo;
    private int degreeCountryList;
    private int doctorID;
    private int ratCount;

    /**
     * typeForDisplay also appears in MissedCalls and UpcomingAppointments. In all three classes it
     * is only stored, returned and printed, and no code here reads it to choose behaviour.
     */
    private int typeForDisplay;
    private int totalExp;

    /**
     * The accessors for typeForDisplay and totalExp sit above the constructor, apart from the
     * other accessors, which follow it.
     */
    public int getTypeForDisplay() {
        return typeForDisplay;
    }

    public void setTypeForDisplay(int typeForDisplay) {
        this.typeForDisplay = typeForDisplay;
    }

    public int getTotalExp() {
        return totalExp;
    }

    public void setTotalExp(int totalExp) {
        this.totalExp = totalExp;
    }

    /**
     * Assigns every field from the parameter of the same name, in field declaration order, with no
     * defaults or validation. Many neighbouring parameters share a type, for example
     * personIsDoctor, personIsAdmin and personIsPatient are three ints in a row. Passing arguments
     * out of order therefore compiles and silently stores values under the wrong fields. Because
     * this is the only constructor, every value must be supplied, and callers lacking one pass a
     * placeholder such as 0 or null.
     */
    public Doctors(int personID, int personLoginID, String personNationalRegistration,
                   String personFirstName, String personLastName, String personMiddleName,
                   String personDOB, String personGender, String personMaritalStatus,
                   String personProfilePicUrl, String personAlternativeEmail,
                   String personSalutatuion, int personIsDoctor, int personIsAdmin,
                   int personIsPatient, String personDateCreated, String personDateModified,
                   String personMediaURL, int isApproved, int balance, int deleted,
                   int emergencyFee, int isCorporate, int doctorLoginID, String doctorPenSketch,
                   int doctorPecentage, String doctorHomeVisit, int doctorHomeVisitFee,
                   int doctorVisitCorporateClients, int doctorConsultingFee,
                   String doctorDateCreated, String doctorDateModified, int isOnline,
                   String doctorFeeCurrency, int numberOfPrescriptions, String ratingAverage,
                   String specialityMain, String degreeMain, int isCompleted, String degreeList,
                   String specialityList, String languageList, int category, int discountText,
                   int discountVideo, int degreeCountryList, int doctorID,int ratCount,
                   int typeForDisplay,int totalExp) {
        // Each parameter shadows its field, so the this. prefix is what makes these assignments
        // reach the fields. Without it, each parameter would be assigned to itself and every field
        // would stay at its default of 0 or null.
        this.personID = personID;
        this.personLoginID = personLoginID;
        this.personNationalRegistration = personNationalRegistration;
        this.personFirstName = personFirstName;
        this.personLastName = personLastName;
        this.personMiddleName = personMiddleName;
        this.personDOB = personDOB;
        this.personGender = personGender;
        this.personMaritalStatus = personMaritalStatus;
        this.personProfilePicUrl = personProfilePicUrl;
        this.personAlternativeEmail = personAlternativeEmail;
        this.personSalutatuion = personSalutatuion;
        this.personIsDoctor = personIsDoctor;
        this.personIsAdmin = personIsAdmin;
        this.personIsPatient = personIsPatient;
        this.personDateCreated = personDateCreated;
        this.personDateModified = personDateModified;
        this.personMediaURL = personMediaURL;
        this.isApproved = isApproved;
        this.balance = balance;
        this.deleted = deleted;
        this.emergencyFee = emergencyFee;
        this.isCorporate = isCorporate;
        this.doctorLoginID = doctorLoginID;
        this.doctorPenSketch = doctorPenSketch;
        this.doctorPecentage = doctorPecentage;
        this.doctorHomeVisit = doctorHomeVisit;
        this.doctorHomeVisitFee = doctorHomeVisitFee;
        this.doctorVisitCorporateClients = doctorVisitCorporateClients;
        this.doctorConsultingFee = doctorConsultingFee;
        this.doctorDateCreated = doctorDateCreated;
        this.doctorDateModified = doctorDateModified;
        this.isOnline = isOnline;
        this.doctorFeeCurrency = doctorFeeCurrency;
        this.numberOfPrescriptions = numberOfPrescriptions;
        this.ratingAverage = ratingAverage;
        this.specialityMain = specialityMain;
        this.degreeMain = degreeMain;
        this.isCompleted = isCompleted;
        this.degreeList = degreeList;
        this.specialityList = specialityList;
        this.languageList = languageList;
        this.category = category;
        this.discountText = discountText;
        this.discountVideo = discountVideo;
        this.degreeCountryList = degreeCountryList;
        this.doctorID = doctorID;
        this.ratCount = ratCount;
        this.typeForDisplay = typeForDisplay;
        this.totalExp = totalExp;
    }

    public int getPersonID() {
        return personID;
    }

    /**
     * Replacing personID does not touch doctorID or either login ID, because each identifier is
     * set on its own.
     */
    public void setPersonID(int personID) {
        this.personID = personID;
    }

    public int getPersonLoginID() {
        return personLoginID;
    }

    public void setPersonLoginID(int personLoginID) {
        this.personLoginID = personLoginID;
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

    public String getPersonMiddleName() {
        return personMiddleName;
    }

    public void setPersonMiddleName(String personMiddleName) {
        this.personMiddleName = personMiddleName;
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

    public String getPersonSalutatuion() {
        return personSalutatuion;
    }

    public void setPersonSalutatuion(String personSalutatuion) {
        this.personSalutatuion = personSalutatuion;
    }

    public int getPersonIsDoctor() {
        return personIsDoctor;
    }

    public void setPersonIsDoctor(int personIsDoctor) {
        this.personIsDoctor = personIsDoctor;
    }

    public int getPersonIsAdmin() {
        return personIsAdmin;
    }

    public void setPersonIsAdmin(int personIsAdmin) {
        this.personIsAdmin = personIsAdmin;
    }

    public int getPersonIsPatient() {
        return personIsPatient;
    }

    public void setPersonIsPatient(int personIsPatient) {
        this.personIsPatient = personIsPatient;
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

    public int getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(int isApproved) {
        this.isApproved = isApproved;
    }

    /**
     * Returns the stored int as it is. Callers adding fees to it can overflow past 2,147,483,647
     * and wrap to a negative number without any error.
     */
    public int getBalance() {
        return balance;
    }

    /**
     * Accepts any int, including negative amounts, because no check is made.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getEmergencyFee() {
        return emergencyFee;
    }

    public void setEmergencyFee(int emergencyFee) {
        this.emergencyFee = emergencyFee;
    }

    public int getIsCorporate() {
        return isCorporate;
    }

    public void setIsCorporate(int isCorporate) {
        this.isCorporate = isCorporate;
    }

    public int getDoctorLoginID() {
        return doctorLoginID;
    }

    public void setDoctorLoginID(int doctorLoginID) {
        this.doctorLoginID = doctorLoginID;
    }

    public String getDoctorPenSketch() {
        return doctorPenSketch;
    }

    public void setDoctorPenSketch(String doctorPenSketch) {
        this.doctorPenSketch = doctorPenSketch;
    }

    /**
     * Returns the raw number; a stored 15 is not divided by 100 or applied to any fee in this
     * class.
     */
    public int getDoctorPecentage() {
        return doctorPecentage;
    }

    public void setDoctorPecentage(int doctorPecentage) {
        this.doctorPecentage = doctorPecentage;
    }

    public String getDoctorHomeVisit() {
        return doctorHomeVisit;
    }

    public void setDoctorHomeVisit(String doctorHomeVisit) {
        this.doctorHomeVisit = doctorHomeVisit;
    }

    public int getDoctorHomeVisitFee() {
        return doctorHomeVisitFee;
    }

    public void setDoctorHomeVisitFee(int doctorHomeVisitFee) {
        this.doctorHomeVisitFee = doctorHomeVisitFee;
    }

    public int getDoctorVisitCorporateClients() {
        return doctorVisitCorporateClients;
    }

    public void setDoctorVisitCorporateClients(int doctorVisitCorporateClients) {
        this.doctorVisitCorporateClients = doctorVisitCorporateClients;
    }

    /**
     * Returns the consulting fee as a whole number with no currency attached; read
     * doctorFeeCurrency alongside it when the amount is shown.
     */
    public int getDoctorConsultingFee() {
        return doctorConsultingFee;
    }

    public void setDoctorConsultingFee(int doctorConsultingFee) {
        this.doctorConsultingFee = doctorConsultingFee;
    }

    public String getDoctorDateCreated() {
        return doctorDateCreated;
    }

    public void setDoctorDateCreated(String doctorDateCreated) {
        this.doctorDateCreated = doctorDateCreated;
    }

    public String getDoctorDateModified() {
        return doctorDateModified;
    }

    public void setDoctorDateModified(String doctorDateModified) {
        this.doctorDateModified = doctorDateModified;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getDoctorFeeCurrency() {
        return doctorFeeCurrency;
    }

    public void setDoctorFeeCurrency(String doctorFeeCurrency) {
        this.doctorFeeCurrency = doctorFeeCurrency;
    }

    public int getNumberOfPrescriptions() {
        return numberOfPrescriptions;
    }

    public void setNumberOfPrescriptions(int numberOfPrescriptions) {
        this.numberOfPrescriptions = numberOfPrescriptions;
    }

    /**
     * Returns the text as stored. A value such as "4.5" must go through Double.parseDouble before
     * any arithmetic, and that call throws NumberFormatException for non-numeric text and
     * NullPointerException for null.
     */
    public String getRatingAverage() {
        return ratingAverage;
    }

    public void setRatingAverage(String ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public String getSpecialityMain() {
        return specialityMain;
    }

    public void setSpecialityMain(String specialityMain) {
        this.specialityMain = specialityMain;
    }

    public String getDegreeMain() {
        return degreeMain;
    }

    public void setDegreeMain(String degreeMain) {
        this.degreeMain = degreeMain;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }

    /**
     * Returns the whole degree text in one String; splitting it into separate degrees happens
     * outside this class.
     */
    public String getDegreeList() {
        return degreeList;
    }

    public void setDegreeList(String degreeList) {
        this.degreeList = degreeList;
    }

    public String getSpecialityList() {
        return specialityList;
    }

    public void setSpecialityList(String specialityList) {
        this.specialityList = specialityList;
    }

    public String getLanguageList() {
        return languageList;
    }

    public void setLanguageList(String languageList) {
        this.languageList = languageList;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getDiscountText() {
        return discountText;
    }

    public void setDiscountText(int discountText) {
        this.discountText = discountText;
    }

    public int getDiscountVideo() {
        return discountVideo;
    }

    public void setDiscountVideo(int discountVideo) {
        this.discountVideo = discountVideo;
    }

    /**
     * Returns an int even though the three list fields above are Strings, so callers cannot treat
     * it the same way.
     */
    public int getDegreeCountryList() {
        return degreeCountryList;
    }

    public void setDegreeCountryList(int degreeCountryList) {
        this.degreeCountryList = degreeCountryList;
    }

    public int getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(int doctorID) {
        this.doctorID = doctorID;
    }

    public int getRatCount() {
        return ratCount;
    }

    public void setRatCount(int ratCount) {
        this.ratCount = ratCount;
    }

    /**
     * The annotation still applies to toString across the blank lines, so the compiler confirms
     * that this method overrides Object.toString.
     */
    @Override


    public String toString() {
        // Builds the text by concatenating fields in constructor order, ending with ratCount,
        // typeForDisplay and totalExp. A null String field prints as the word null, so a missing
        // middle name gives ", personMiddleName=null". The result includes
        // personNationalRegistration, personDOB and personAlternativeEmail, so anything that
        // prints the object also shows those values.
        return "Doctors [personID=" + personID + ", personLoginID=" + personLoginID
                + ", personNationalRegistration=" + personNationalRegistration
                + ", personFirstName=" + personFirstName + ", personLastName=" + personLastName
                + ", personMiddleName=" + personMiddleName + ", personDOB=" + personDOB
                + ", personGender=" + personGender + ", personMaritalStatus=" + personMaritalStatus
                + ", personProfilePicUrl=" + personProfilePicUrl + ", personAlternativeEmail="
                + personAlternativeEmail + ", personSalutatuion=" + personSalutatuion
                + ", personIsDoctor=" + personIsDoctor + ", personIsAdmin=" + personIsAdmin
                + ", personIsPatient=" + personIsPatient + ", personDateCreated="
                + personDateCreated + ", personDateModified=" + personDateModified
                + ", personMediaURL=" + personMediaURL + ", isApproved=" + isApproved
                + ", balance=" + balance + ", deleted=" + deleted + ", emergencyFee=" + emergencyFee
                + ", isCorporate=" + isCorporate + ", doctorLoginID=" + doctorLoginID
                + ", doctorPenSketch=" + doctorPenSketch + ", doctorPecentage=" + doctorPecentage
                + ", doctorHomeVisit=" + doctorHomeVisit
                + ", doctorHomeVisitFee=" + doctorHomeVisitFee
                + ", doctorVisitCorporateClients=" + doctorVisitCorporateClients
                + ", doctorConsultingFee=" + doctorConsultingFee + ", doctorDateCreated="
                + doctorDateCreated + ", doctorDateModified=" + doctorDateModified
                + ", isOnline=" + isOnline + ", doctorFeeCurrency=" + doctorFeeCurrency
                + ", numberOfPrescriptions=" + numberOfPrescriptions + ", ratingAverage="
                + ratingAverage + ", specialityMain=" + specialityMain + ", degreeMain=" + degreeMain
                + ", isCompleted=" + isCompleted + ", degreeList=" + degreeList
                + ", specialityList=" + specialityList + ", languageList=" + languageList
                + ", category=" + category + ", discountText=" + discountText + ", discountVideo="
                + discountVideo + ", degreeCountryList=" + degreeCountryList + ", doctorID="
                + doctorID +  ", ratCount="+ ratCount +", typeForDisplay=" + typeForDisplay + ", totalExp=" + totalExp+ "]";
    }
}
