/*
 * Caches per-account app data in a local SQLite database across seven tables: doctors, missed
 * calls, patients, upcoming appointments, chat threads, consultations and appointments. For each
 * table, one method deletes an account's rows by its email column, one inserts a single model
 * object as a row, and one reads the account's rows back as HashMaps or JSONObjects keyed by the
 * column-name constants. The readers fetch values by column position from SELECT *, so they depend
 * on the column order in onCreate. Any schema change must also raise DATABASE_VERSION, so that
 * onUpgrade rebuilds the tables. Every public method opens the database and closes it before
 * returning.
 */
package com.example.noman.doctorsides.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an SQLiteOpenHelper subclass, the framework calls onCreate when the database file does not
 * exist yet and onUpgrade when the stored version is lower than DATABASE_VERSION. Neither runs
 * when the helper is constructed; both wait for the first getReadableDatabase or
 * getWritableDatabase call, which every public method below makes.
 */
public class MySQLiteHelper extends SQLiteOpenHelper{

    /**
     * The framework stores this number inside the database file. Raising it, for example from 4 to
     * 5, makes the next open call onUpgrade, which drops all seven tables and recreates them
     * empty. It must be raised whenever a CREATE statement in onCreate changes, because onCreate
     * never runs again on a file that already exists.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * The file name handed to the framework. Changing it makes the helper open a new, empty
     * database under the new name and leaves the file with the old name where it is.
     */
    private static final String DATABASE_NAME = "RingADoctor";

    // Missed Calls table name
    private static final String tableMissedCalls = "tableMissedCalls";

    // My Patients table name
    private static final String tableMyPatients = "tableMyPatients";

    // Upcoming Appointments table name
    private static final String tableUpcomingAppointments = "tableUpcomingAppointments";

    // Doctors table name
    private static final String doctorsTable = "doctorsTable";

    // Chat Threads table name
    private static final String TableChatThreads = "ChatThreads";

    // Consultations table name
    private static final String tableConsultations = "tableConsultations";

    // Appointments table name
    private static final String tableAppointments = "tableAppointments";

    // ChatThreads Table Columns names
    private static final String ThreadID = "threadID";
    /**
     * The chat thread column strings reuse names also used by the doctor table, such as personID
     * and personLoginID. Each CREATE statement is scoped to its own table, so equal strings do not
     * clash. These same strings become the keys of the JSON objects built in getChatThreads.
     */
    private static final String PersonID = "personID";
    private static final String PersonLoginID = "personLoginID";
    private static final String MediaType = "mediaType";
    private static final String Unread = "unread";
    private static final String DateModified = "dateModified";
    private static final String Text = "text";
    private static final String Media = "media";
    private static final String PersonNationalRegistration = "personNationalRegistration";
    private static final String PersonSalutatuion = "personSalutatuion";
    private static final String PersonMiddleName = "personMiddleName";
    private static final String PersonFirstName = "personFirstName";
    private static final String PersonLastName = "personLastName";
    private static final String PersonDOB = "personDOB";
    private static final String PersonGender = "personGender";
    private static final String PersonMaritalStatus = "personMaritalStatus";
    private static final String PersonProfilePicUrl = "personProfilePicUrl";
    private static final String PersonAlternativeEmail = "personAlternativeEmail";
    private static final String PersonDateCreated = "personDateCreated";
    private static final String PersonDateModified = "personDateModified";
    private static final String PersonMediaURL = "personMediaURL";
    /**
     * This is the account key for chat threads. insertChatThreads reads it from the ChatThreads
     * object instead of a parameter. deleteChatThreads and getChatThreads both filter on it.
     */
    private static final String emailCT = "emailCT";
    /**
     * The column is declared INTEGER. getChatThreads turns a stored 1 into true and every other
     * value into false; a NULL cell reads as 0 through getInt and so also becomes false.
     */
    private static final String serverFlag = "serverFlag";

    // Table Columns names
    private static final String patientID = "patientID";
    /**
     * These are the column names for tableMissedCalls. Several of them share their string with
     * columns of other tables; for example, dateCreatedMC and dateCreatedMP are both
     * "dateCreated". Each constant is only used with its own table, so the shared strings cause no
     * conflict.
     */
    private static final String dateCreatedMC = "dateCreated";
    private static final String personFirstNameMC = "personFirstName";
    private static final String personLastNameMC = "personLastName";
    private static final String personDOBMC = "personDOB";
    private static final String personGenderMC = "personGender";
    private static final String personMaritalStatusMC = "personMaritalStatus";
    private static final String personMediaURLMC = "personMediaURL";
    private static final String typeForDisplayMC = "typeForDisplay";
    /**
     * This is the account column for missed calls. Its value comes from the email parameter of
     * insertMissedCalls, not from the MissedCalls object. deleteMissedCalls and getMissedCalls
     * filter on it alone, with no display-group condition.
     */
    private static final String emailMC = "emailMC";

    // Table Columns names
    private static final String prescriptionPatientID = "prescriptionPatientID";
    /**
     * These are the column names for tableMyPatients. The table has the same ten-column layout as
     * tableMissedCalls, except for the first and last names. Its rows are filled from MissedCalls
     * objects, so prescriptionPatientID receives the value of getPatientID().
     */
    private static final String dateCreatedMP = "dateCreated";
    private static final String personFirstNameMP = "personFirstName";
    private static final String personLastNameMP = "personLastName";
    private static final String personDOBMP = "personDOB";
    private static final String personGenderMP = "personGender";
    private static final String personMaritalStatusMP = "personMaritalStatus";
    private static final String personMediaURLMP = "personMediaURL";
    private static final String typeForDisplayMP = "typeForDisplay";
    /**
     * This is the account column for the patient list. Its value comes from the email parameter of
     * insertMyPatients. It is the only filter used by deleteMyPatients and getMyPatients.
     */
    private static final String emailMP = "emailMP";

    // Table Columns names
    private static final String appointmentIDUA = "appointmentID";
    /**
     * These are the upcoming-appointment columns. Unlike tableAppointments, this table also keeps
     * appointmentID and the patient's birth date, gender and marital status. It stores the email
     * and typeForDisplay in the last two positions, 17 and 18.
     */
    private static final String patientIDUA = "patientID";
    private static final String statusUA = "status";
    private static final String patientCommentsUA = "patientComments";
    private static final String patientCommentsRejectionUA = "patientCommentsRejection";
    private static final String doctorCommentsApprovalUA = "doctorCommentsApproval";
    private static final String doctorCommentsRejectionUA = "doctorCommentsRejection";
    private static final String startTimeUA = "startTime";
    private static final String appointmentDateUA = "appointmentDate";
    private static final String personSalutatuionUA = "personSalutatuion";
    private static final String personMiddleNameUA = "personMiddleName";
    private static final String personFirstNameUA = "personFirstName";
    private static final String personLastNameUA = "personLastName";
    private static final String personDOBUA = "personDOB";
    private static final String personGenderUA = "personGender";
    private static final String personMaritalStatusUA = "personMaritalStatus";
    private static final String personMediaURLUA = "personMediaURL";
    /**
     * The email comes from the insert parameter. Unlike the appointments table, delete and read
     * both pair this email with typeForDisplay.
     */
    private static final String emailUA = "emailUA";
    /**
     * typeForDisplay splits one account's upcoming appointments into groups.
     * deleteUpcomingAppointments and getUpcomingAppointments both match it together with the
     * email, so clearing one group leaves the other groups cached.
     */
    private static final String typeForDisplayUA = "typeForDisplay";

    // doctorsTable Columns names
    private static final String personID = "personID";
    /**
     * These are the doctorsTable column names. They follow the CREATE statement's order, which
     * getDoctors relies on when it reads cells by index.
     */
    private static final String personLoginID = "personLoginID";
    private static final String personNationalRegistration = "personNationalRegistration";
    private static final String personFirstName = "personFirstName";
    private static final String personLastName = "personLastName";
    private static final String personMiddleName = "personMiddleName";
    private static final String personDOB = "personDOB";
    private static final String personGender = "personGender";
    private static final String personMaritalStatus = "personMaritalStatus";
    private static final String personProfilePicUrl = "personProfilePicUrl";
    private static final String personAlternativeEmail = "personAlternativeEmail";
    private static final String personSalutatuion = "personSalutatuion";
    /**
     * These person flags are declared INTEGER. insertAllDoctors writes whatever the Doctors
     * getters return, and getDoctors reads them back with getInt, so a NULL cell arrives as 0.
     */
    private static final String personIsDoctor = "personIsDoctor";
    private static final String personIsAdmin = "personIsAdmin";
    private static final String personIsPatient = "personIsPatient";

    /**
     * These columns continue the doctor schema at indices 15 onward. Their order here matches
     * neither a constraint nor a key; only the CREATE statement's order matters to the reader.
     */
    private static final String personDateCreated = "personDateCreated";
    private static final String personDateModified = "personDateModified";
    private static final String personMediaURL = "personMediaURL";
    private static final String isApproved = "isApproved";
    private static final String balance = "balance";
    private static final String deleted = "deleted";
    private static final String emergencyFee = "emergencyFee";
    private static final String isCorporate = "isCorporate";
    private static final String doctorLoginID = "doctorLoginID";
    private static final String doctorPenSketch = "doctorPenSketch";
    private static final String doctorPecentage = "doctorPecentage";
    private static final String doctorHomeVisit = "doctorHomeVisit";
    private static final String doctorHomeVisitFee = "doctorHomeVisitFee";
    private static final String doctorVisitCorporateClients = "doctorVisitCorporateClients";
    private static final String doctorConsultingFee = "doctorConsultingFee";
    private static final String doctorDateCreated = "doctorDateCreated";
    private static final String doctorDateModified = "doctorDateModified";
    private static final String isOnline = "isOnline";
    private static final String doctorFeeCurrency = "doctorFeeCurrency";
    private static final String numberOfPrescriptions = "numberOfPrescriptions";
    private static final String ratingAverage = "ratingAverage";
    private static final String specialityMain = "specialityMain";
    private static final String degreeMain = "degreeMain";
    private static final String isCompleted = "isCompleted";
    private static final String degreeList = "degreeList";
    private static final String specialityList = "specialityList";
    private static final String languageList = "languageList";
    private static final String category = "category";
    private static final String discountText = "discountText";
    private static final String discountVideo = "discountVideo";
    private static final String degreeCountryList = "degreeCountryList";

    /**
     * doctorID and ratCount sit at indices 46 and 47, just before the two filter columns.
     * totalExp, declared last in the CREATE statement, ends up at index 50.
     */
    private static final String doctorID = "doctorID";
    private static final String ratCount = "ratCount";
    private static final String totalExp = "totalExp";
    /**
     * Doctor rows are grouped by this value and by emailDoctor. deleteAllDoctors and getDoctors
     * require both to match, so one account can hold several separately cached doctor lists.
     */
    private static final String typeForDisplay = "typeForDisplay";
    /**
     * This is the account column for doctors. It is filled from the email parameter of
     * insertAllDoctors rather than from the Doctors object, so the same doctor data can be cached
     * under different accounts.
     */
    private static final String emailDoctor = "emailDoctor";

    // Table Columns names
    private static final String PersonSalutatuionCon = "personSalutatuion";
    /**
     * These are the consultation column names. prescriptionID is declared TEXT, while the doctor
     * and patient ids are INTEGER, and getConsultations reads them with getString and getInt to
     * match.
     */
    private static final String PersonFirstNameCon = "personFirstName";
    private static final String PersonLastNameCon = "personLastName";
    private static final String PersonMiddleNameCon = "personMiddleName";
    private static final String prescriptionStartTimeCon = "prescriptionStartTime";
    private static final String noPrescriptionCon = "noPrescription";
    private static final String prescriptionSubmittedCon = "prescriptionSubmitted";
    private static final String PersonMediaURLCon = "personMediaURL";
    private static final String prescriptionIDCon = "prescriptionID";
    private static final String prescriptionDoctorIDCon = "prescriptionDoctorID";
    private static final String prescriptionPatientIDCon = "prescriptionPatientID";
    /**
     * This is the account column for consultations. insertConsultations takes its value from
     * Consultations.getEmail(), and deleteConsultations and getConsultations filter on it.
     */
    private static final String emailCon = "emailCon";

    // Table Columns names
    private static final String personSalutatuionApp = "personSalutatuion";
    /**
     * These are the appointment column names. They are stored in the order listed here, which
     * fixes indices 0 to 14 in getAppointments.
     */
    private static final String personFirstNameApp = "personFirstName";
    private static final String personLastNameApp = "personLastName";
    private static final String personMiddleNameApp = "personMiddleName";
    private static final String patientIDApp = "patientID";
    private static final String statusApp = "status";
    private static final String startTimeApp = "startTime";
    private static final String appointmentDateApp = "appointmentDate";
    private static final String patientCommentsApp = "patientComments";
    private static final String personMediaURLApp = "personMediaURL";
    private static final String doctorCommentsApprovalApp = "doctorCommentsApproval";
    private static final String doctorCommentsRejectionApp = "doctorCommentsRejection";
    private static final String patientCommentsRejectionApp = "patientCommentsRejection";
    /**
     * The column is named plain "email", unlike the suffixed names of the other tables. Its value
     * comes from Appointments.getEmail(), and deleteAppointments and getAppointments filter only
     * on it.
     */
    private static final String emailApp = "email";
    private static final String typeForDisplayApp = "typeForDisplay";

    /**
     * The constructor only records the file name and version. No file is opened or created until a
     * method asks for the database. Passing null as the CursorFactory makes queries return the
     * platform's default cursors.
     */
    public MySQLiteHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }


    /**
     * onCreate runs when the file is first created and again after onUpgrade drops the tables. The
     * column order in each CREATE statement is the order SELECT * returns, and every reader below
     * indexes cursor cells by that position. Putting a new column in the middle therefore shifts
     * every later index; adding it at the end leaves existing indices unchanged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The doctor table has 51 columns, read as indices 0 to 50 in getDoctors. It has no
        // primary key, so the only thing that tells one cached list from another is the pair of
        // typeForDisplay and emailDoctor.
        String CREATE_doctorsTable = "CREATE TABLE " + doctorsTable + " ( " +
                personID + " INTEGER, " +
                personLoginID + " INTEGER, " +
                personNationalRegistration + " TEXT, " +
                personFirstName + " TEXT, " +
                personLastName + " TEXT, " +
                personMiddleName + " TEXT, " +
                personDOB + " TEXT, " +
                personGender + " TEXT, " +
                personMaritalStatus + " TEXT, " +
                personProfilePicUrl + " TEXT, "+
                personAlternativeEmail + " TEXT, "+
                personSalutatuion + " TEXT, "+
                personIsDoctor + " INTEGER, "+
                personIsAdmin + " INTEGER, "+
                personIsPatient + " INTEGER, "+
                personDateCreated + " TEXT, "+
                personDateModified + " TEXT, "+
                personMediaURL + " TEXT, "+
                isApproved + " INTEGER, "+
                balance + " INTEGER, "+
                deleted + " INTEGER, "+
                emergencyFee + " INTEGER, "+
                isCorporate + " INTEGER, "+
                doctorLoginID + " INTEGER, "+
                doctorPenSketch + " TEXT, "+
                doctorPecentage + " INTEGER, "+
                doctorHomeVisit + " TEXT, "+
                doctorHomeVisitFee + " INTEGER, "+
                doctorVisitCorporateClients + " INTEGER, "+
                doctorConsultingFee + " INTEGER, "+
                doctorDateCreated + " TEXT, "+
                doctorDateModified + " TEXT, "+
                isOnline + " INTEGER, "+
                doctorFeeCurrency + " TEXT, "+
                numberOfPrescriptions + " INTEGER, "+
                ratingAverage + " TEXT, "+
                specialityMain + " TEXT, "+
                degreeMain + " TEXT, "+
                isCompleted + " INTEGER, "+
                degreeList + " TEXT, "+
                specialityList + " TEXT, "+
                languageList + " TEXT, "+
                category + " INTEGER, "+
                discountText + " INTEGER, "+
                discountVideo + " INTEGER, "+
                degreeCountryList + " INTEGER, "+
                doctorID + " INTEGER, "+
                ratCount + " INTEGER, "+
                typeForDisplay + " INTEGER, "+
                emailDoctor + " TEXT, "+
                totalExp + " INTEGER "+
                ")";
        // execSQL throws on a failing statement. None of these CREATE statements use IF NOT
        // EXISTS, so onCreate relies on the tables being absent. That holds on first creation and
        // after the drops in onUpgrade.
        db.execSQL(CREATE_doctorsTable);

        // The missed-call table has ten columns and no key. getMissedCalls reads only indices 0 to
        // 7, so typeForDisplay at 8 and emailMC at 9 never appear in its maps.
        String CREATE_tableMissedCalls = "CREATE TABLE " + tableMissedCalls + " ( " +
                patientID + " INTEGER, " +
                dateCreatedMC + " TEXT, " +
                personFirstNameMC + " TEXT, " +
                personLastNameMC + " TEXT, " +
                personDOBMC + " TEXT, " +
                personGenderMC + " TEXT, " +
                personMaritalStatusMC + " TEXT, " +
                personMediaURLMC + " TEXT, "+
                typeForDisplayMC + " INTEGER, "+
                emailMC + " TEXT "+
                ")";
        db.execSQL(CREATE_tableMissedCalls);

        // The patient table has the same column types and order as the missed-call table. That is
        // why getMyPatients can use the same indices, 0 to 7, as getMissedCalls.
        String CREATE_tableMyPatients = "CREATE TABLE " + tableMyPatients + " ( " +
                prescriptionPatientID + " INTEGER, " +
                dateCreatedMP + " TEXT, " +
                personFirstNameMP + " TEXT, " +
                personLastNameMP + " TEXT, " +
                personDOBMP + " TEXT, " +
                personGenderMP + " TEXT, " +
                personMaritalStatusMP + " TEXT, " +
                personMediaURLMP + " TEXT, "+
                typeForDisplayMP + " INTEGER, "+
                emailMP + " TEXT "+
                ")";
        db.execSQL(CREATE_tableMyPatients);

        // The upcoming-appointment table has 19 columns and no key. getUpcomingAppointments reads
        // indices 0 to 17, ending with emailUA, and leaves out typeForDisplay at 18, which its
        // query already fixes.
        String CREATE_tableUpcomingAppointments= "CREATE TABLE " + tableUpcomingAppointments + " ( " +
                appointmentIDUA + " INTEGER, " +
                patientIDUA + " INTEGER, " +
                statusUA + " INTEGER, " +
                patientCommentsUA + " TEXT, " +
                patientCommentsRejectionUA + " TEXT, " +
                doctorCommentsApprovalUA + " TEXT, " +
                doctorCommentsRejectionUA + " TEXT, " +
                startTimeUA + " TEXT, "+
                appointmentDateUA + " TEXT, "+
                personSalutatuionUA + " TEXT, "+
                personMiddleNameUA + " TEXT, "+
                personFirstNameUA + " TEXT, "+
                personLastNameUA + " TEXT, " +
                personDOBUA + " TEXT, " +
                personGenderUA + " TEXT, " +
                personMaritalStatusUA + " TEXT, "+
                personMediaURLUA + " TEXT, "+
                emailUA + " TEXT, "+
                typeForDisplayUA + " INTEGER "+
                ")";
        db.execSQL(CREATE_tableUpcomingAppointments);

        // In SQLite, an INTEGER PRIMARY KEY column is an alias for the rowid. A thread inserted
        // with an id already present fails, and db.insert then returns -1. A row inserted with a
        // NULL id is given a new unique one.
        String CREATE_TableChatThreads = "CREATE TABLE " + TableChatThreads + " ( " +
                ThreadID + " INTEGER PRIMARY KEY, " +
                PersonID + " INTEGER, " +
                PersonLoginID + " INTEGER, " +
                MediaType + " INTEGER, " +
                Unread + " INTEGER, " +
                DateModified + " TEXT, " +
                Text + " TEXT, " +
                Media + " TEXT, " +
                PersonNationalRegistration + " TEXT, " +
                PersonSalutatuion + " TEXT, " +
                PersonMiddleName + " TEXT, " +
                PersonFirstName + " TEXT, " +
                PersonLastName + " TEXT, " +
                PersonDOB + " TEXT, " +
                PersonGender + " TEXT, " +
                PersonMaritalStatus + " TEXT, " +
                PersonProfilePicUrl + " TEXT, "+
                PersonAlternativeEmail + " TEXT, "+
                PersonDateCreated + " TEXT, "+
                PersonDateModified + " TEXT, "+
                PersonMediaURL + " TEXT, "+
                emailCT + " TEXT, "+
                serverFlag + " INTEGER "+
                ")";
        db.execSQL(CREATE_TableChatThreads);

        // The consultation table has twelve columns and no key, so inserting the same consultation
        // twice yields two rows until deleteConsultations clears the account.
        String CREATE_tableConsultations = "CREATE TABLE " + tableConsultations + " ( " +
                PersonSalutatuionCon + " TEXT, "+
                PersonFirstNameCon + " TEXT, "+
                PersonLastNameCon + " TEXT, "+
                PersonMiddleNameCon + " TEXT, "+
                prescriptionStartTimeCon + " TEXT, "+
                noPrescriptionCon + " TEXT, "+
                prescriptionSubmittedCon + " TEXT, "+
                PersonMediaURLCon + " TEXT, "+
                prescriptionIDCon + " TEXT, "+
                prescriptionDoctorIDCon + " INTEGER, "+
                prescriptionPatientIDCon + " INTEGER, "+
                emailCon + " TEXT "+
                ")";
        db.execSQL(CREATE_tableConsultations);

        // The appointment table has fifteen columns and no key. getAppointments reads every
        // column, including typeForDisplay at index 14.
        String CREATE_tableAppointments = "CREATE TABLE " + tableAppointments + " ( " +
                personSalutatuionApp + " TEXT, "+
                personFirstNameApp + " TEXT, "+
                personLastNameApp + " TEXT, "+
                personMiddleNameApp + " TEXT, "+
                patientIDApp + " INTEGER, "+
                statusApp + " INTEGER, "+
                startTimeApp + " TEXT, "+
                appointmentDateApp + " TEXT, "+
                patientCommentsApp + " TEXT, "+
                personMediaURLApp + " TEXT, "+
                doctorCommentsApprovalApp + " TEXT, "+
                doctorCommentsRejectionApp + " TEXT, "+
                patientCommentsRejectionApp + " TEXT, "+
                emailApp + " TEXT, "+
                typeForDisplayApp + " INTEGER "+
                ")";
        db.execSQL(CREATE_tableAppointments);
    }

    /**
     * onUpgrade ignores oldVersion and newVersion: an upgrade from any stored version discards all
     * cached rows and rebuilds the schema from onCreate. Nothing is migrated, so cached data is
     * lost and must be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // DROP TABLE IF EXISTS succeeds even when a table is absent from the stored file, so a
        // partial schema does not stop the rebuild.
        db.execSQL("DROP TABLE IF EXISTS " + doctorsTable);
        db.execSQL("DROP TABLE IF EXISTS " + tableMissedCalls);
        db.execSQL("DROP TABLE IF EXISTS " + tableMyPatients);
        db.execSQL("DROP TABLE IF EXISTS " + tableUpcomingAppointments);
        db.execSQL("DROP TABLE IF EXISTS " + TableChatThreads);
        db.execSQL("DROP TABLE IF EXISTS " + tableConsultations);
        db.execSQL("DROP TABLE IF EXISTS " + tableAppointments);
        // onCreate must run after all seven drops, because its CREATE TABLE statements fail on any
        // table that still exists.
        onCreate(db);
    }

    /**
     * This removes every doctor row cached for one account and display group. For example, email E
     * with displayBit 2 deletes only rows that hold typeForDisplay 2 and emailDoctor E, and leaves
     * that account's other groups in place.
     */
    public void deleteAllDoctors(String email, int displayBit) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The arguments bind in placeholder order: displayBit first, then email. The display bit
        // is bound as text, such as "2", and the INTEGER affinity of typeForDisplay converts it to
        // 2 before comparing, so it matches. A null email becomes the text "null" through
        // String.valueOf, and that only matches rows holding that text.
        db.delete(doctorsTable, typeForDisplay + " =? AND " + emailDoctor + " =? ", new String[] {String.valueOf(displayBit), String.valueOf(email)});
        // Closing here ends the helper's open database. The next getReadableDatabase or
        // getWritableDatabase call opens it again, so no method depends on a connection left open
        // by another.
        db.close();
    }

    // Adding Doctor
    public long insertAllDoctors(Doctors doctors, String email) {
        // This writes one doctor as a new row. The email comes from the parameter, while
        // typeForDisplay comes from the Doctors object. The full toString of the object is written
        // to the log under the tag addEmployee on every call.
        Log.i("addEmployee", doctors.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // Each put pairs a column name with its getter. The order of the puts does not matter,
        // because ContentValues maps names to values and SQLite places each value by column name,
        // not by position.
        values.put(personID, doctors.getPersonID());
        values.put(personLoginID, doctors.getPersonLoginID());
        values.put(personNationalRegistration, doctors.getPersonNationalRegistration());
        values.put(personFirstName, doctors.getPersonFirstName());
        values.put(personLastName, doctors.getPersonLastName());
        values.put(personMiddleName, doctors.getPersonMiddleName());
        values.put(personDOB, doctors.getPersonDOB());
        values.put(personGender, doctors.getPersonGender());
        values.put(personMaritalStatus, doctors.getPersonMaritalStatus());
        values.put(personProfilePicUrl, doctors.getPersonProfilePicUrl());
        values.put(personAlternativeEmail, doctors.getPersonAlternativeEmail());
        values.put(personSalutatuion, doctors.getPersonSalutatuion());
        values.put(personIsDoctor, doctors.getPersonIsDoctor());
        values.put(personIsAdmin, doctors.getPersonIsAdmin());
        values.put(personIsPatient, doctors.getPersonIsPatient());
        values.put(personDateCreated, doctors.getPersonDateCreated());
        values.put(personDateModified, doctors.getPersonDateModified());
        values.put(personMediaURL, doctors.getPersonMediaURL());
        values.put(isApproved, doctors.getIsApproved());
        values.put(balance, doctors.getBalance());
        values.put(deleted, doctors.getDeleted());
        values.put(emergencyFee, doctors.getEmergencyFee());
        values.put(isCorporate, doctors.getIsCorporate());
        values.put(doctorLoginID, doctors.getDoctorLoginID());
        values.put(doctorPenSketch, doctors.getDoctorPenSketch());
        values.put(doctorPecentage, doctors.getDoctorPecentage());
        values.put(doctorHomeVisit, doctors.getDoctorHomeVisit());
        values.put(doctorHomeVisitFee, doctors.getDoctorHomeVisitFee());
        values.put(doctorVisitCorporateClients, doctors.getDoctorVisitCorporateClients());
        values.put(doctorConsultingFee, doctors.getDoctorConsultingFee());
        values.put(doctorDateCreated, doctors.getDoctorDateCreated());
        values.put(doctorDateModified, doctors.getDoctorDateModified());
        values.put(isOnline, doctors.getIsOnline());
        values.put(doctorFeeCurrency, doctors.getDoctorFeeCurrency());
        values.put(numberOfPrescriptions, doctors.getNumberOfPrescriptions());
        values.put(ratingAverage, doctors.getRatingAverage());
        values.put(specialityMain, doctors.getSpecialityMain());
        values.put(degreeMain, doctors.getDegreeMain());
        values.put(isCompleted, doctors.getIsCompleted());
        values.put(degreeList, doctors.getDegreeList());
        values.put(specialityList, doctors.getSpecialityList());
        values.put(languageList, doctors.getLanguageList());
        values.put(category, doctors.getCategory());
        values.put(discountText, doctors.getDiscountText());
        values.put(discountVideo, doctors.getDiscountVideo());
        values.put(degreeCountryList, doctors.getDegreeCountryList());
        // MySQLiteHelper.doctorID names the same static column constant that getDoctors uses
        // unqualified, so the value lands in the column read back at index 46.
        values.put(MySQLiteHelper.doctorID, doctors.getDoctorID());
        values.put(ratCount, doctors.getRatCount());
        values.put(typeForDisplay, doctors.getTypeForDisplay());
        // emailDoctor is taken from the parameter rather than from the object, which is what ties
        // this row to the account that deleteAllDoctors and getDoctors later filter on.
        values.put(emailDoctor, email);
        values.put(totalExp, doctors.getTotalExp());

        // 3. insert
        long id = db.insert(doctorsTable, null, values);

        // 4. close
        db.close();

        // This is the new row id, or -1 when SQLite rejects the insert; db.insert reports such
        // errors through its return value and the log instead of throwing.
        return id;
    }

    //////////////////Missed Calls Table////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void deleteMissedCalls(String email) {
        // This deletes all of the account's missed-call rows, whatever their typeForDisplay, which
        // differs from deleteAllDoctors and deleteUpcomingAppointments, where a display group is
        // also required.
        SQLiteDatabase db = this.getWritableDatabase();
        // A null email is turned into the text "null" by String.valueOf, so it only removes rows
        // whose emailMC holds that exact text.
        db.delete(tableMissedCalls, emailMC + " =? ", new String[] {String.valueOf(email)});
        db.close();
    }

    // Adding Missed Call
    public long insertMissedCalls(MissedCalls missedCalls, String email) {
        // This stores one missed call as a new row tagged with the email parameter. The table has
        // no key, so each call adds a row. The result is the row id, or -1 on failure.
        Log.i("addEmployee", missedCalls.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // Ten values are written, one per column. The reader returns only the first eight of them,
        // so typeForDisplay and the email stay in the database without reaching the maps.
        values.put(patientID, missedCalls.getPatientID());
        values.put(dateCreatedMC, missedCalls.getDateCreated());
        values.put(personFirstNameMC, missedCalls.getPersonFirstName());
        values.put(personLastNameMC, missedCalls.getPersonLastName());
        values.put(personDOBMC, missedCalls.getPersonDOB());
        values.put(personGenderMC, missedCalls.getPersonGender());
        values.put(personMaritalStatusMC, missedCalls.getPersonMaritalStatus());
        values.put(personMediaURLMC, missedCalls.getPersonMediaURL());
        values.put(typeForDisplayMC, missedCalls.getTypeForDisplay());
        values.put(emailMC, email);

        // 3. insert
        long id = db.insert(tableMissedCalls, null, values);

        // 4. close
        db.close();

        // The returned value is the row id from db.insert, or -1 when the insert failed.
        return id;
    }

    //////////////////My Patients Table//////////////////////////////////////////////////////////////////////////////////////////
    public void deleteMyPatients(String email) {
        // This clears the whole cached patient list for one account. There is no display-group
        // condition here.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableMyPatients, emailMP + " =? ", new String[] {String.valueOf(email)});
        db.close();
    }

    // Adding Patient
    public long insertMyPatients(MissedCalls myPatients, String email) {
        // This takes a MissedCalls object because patient rows share the missed-call record
        // layout. The first column, prescriptionPatientID, receives getPatientID(), and the email
        // comes from the parameter.
        Log.i("addEmployee", myPatients.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // The value of getPatientID lands in the column named prescriptionPatientID. getMyPatients
        // returns it under that key, not under patientID.
        values.put(prescriptionPatientID, myPatients.getPatientID());
        values.put(dateCreatedMP, myPatients.getDateCreated());
        values.put(personFirstNameMP, myPatients.getPersonFirstName());
        values.put(personLastNameMP, myPatients.getPersonLastName());
        values.put(personDOBMP, myPatients.getPersonDOB());
        values.put(personGenderMP, myPatients.getPersonGender());
        values.put(personMaritalStatusMP, myPatients.getPersonMaritalStatus());
        values.put(personMediaURLMP, myPatients.getPersonMediaURL());
        values.put(typeForDisplayMP, myPatients.getTypeForDisplay());
        values.put(emailMP, email);

        // 3. insert
        long id = db.insert(tableMyPatients, null, values);

        // 4. close
        db.close();

        // The returned value is the row id, or -1 if the insert failed.
        return id;
    }

    ///////////Upcoming Appointments Table//////////////////////////////////////////////////////////////////////////////////
    public void deleteUpcomingAppointments(String email, int displayBit) {
        // This deletes the upcoming appointments of one account and one display group, for example
        // email E with displayBit 1, and keeps that account's rows that carry other typeForDisplay
        // values.
        SQLiteDatabase db = this.getWritableDatabase();
        // The argument order here is email first, then displayBit, which is the reverse of
        // deleteAllDoctors. The array has to follow the order of the placeholders in this where
        // clause, or the condition compares each value with the wrong column.
        db.delete(tableUpcomingAppointments, emailUA + " =? AND " + typeForDisplayUA + " =? ", new String[] {String.valueOf(email), String.valueOf(displayBit)});
        db.close();
    }

    // Upcoming Appointments
    public long insertUpcomingAppointments(UpcomingAppointments upcomingAppointments, String email) {
        // This writes one upcoming appointment as a new row, with the email taken from the
        // parameter and typeForDisplay from the object. The result is the row id, or -1 on
        // failure.
        Log.i("addEmployee", upcomingAppointments.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // appointmentID is the first column of the table, so getUpcomingAppointments reads it back
        // at index 0 with getInt.
        values.put(appointmentIDUA, upcomingAppointments.getAppointmentID());
        values.put(patientIDUA, upcomingAppointments.getPatientID());
        values.put(statusUA, upcomingAppointments.getStatus());
        values.put(patientCommentsUA, upcomingAppointments.getPatientComments());
        values.put(patientCommentsRejectionUA, upcomingAppointments.getPatientCommentsRejection());
        values.put(doctorCommentsApprovalUA, upcomingAppointments.getDoctorCommentsApproval());
        values.put(doctorCommentsRejectionUA, upcomingAppointments.getDoctorCommentsRejection());
        values.put(startTimeUA, upcomingAppointments.getStartTime());
        values.put(appointmentDateUA, upcomingAppointments.getAppointmentDate());
        values.put(personSalutatuionUA, upcomingAppointments.getPersonSalutatuion());
        values.put(personMiddleNameUA, upcomingAppointments.getPersonMiddleName());
        values.put(personFirstNameUA, upcomingAppointments.getPersonFirstName());
        values.put(personLastNameUA, upcomingAppointments.getPersonLastName());
        values.put(personDOBUA, upcomingAppointments.getPersonDOB());
        values.put(personGenderUA, upcomingAppointments.getPersonGender());
        values.put(personMaritalStatusUA, upcomingAppointments.getPersonMaritalStatus());
        values.put(personMediaURLUA, upcomingAppointments.getPersonMediaURL());
        // The email is written from the parameter, which is what deleteUpcomingAppointments and
        // getUpcomingAppointments later match against.
        values.put(emailUA, email);
        values.put(typeForDisplayUA, upcomingAppointments.getTypeForDisplay());

        // 3. insert
        long id = db.insert(tableUpcomingAppointments, null, values);

        // 4. close
        db.close();

        // The returned value is the row id from db.insert, or -1 when the insert failed.
        return id;
    }

    /////////// Missed Calls ////////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<HashMap<String, Object>> getMissedCalls(String email) {
        // This returns one HashMap per missed call stored for the account. There is no ORDER BY,
        // so the rows come back in the order SQLite returns them, and the list is empty when
        // nothing matches.
        SQLiteDatabase db = this.getReadableDatabase();

        //2. build query
        String whereQuery = "SELECT * FROM " + tableMissedCalls + " WHERE " + emailMC + " = ?";
        Log.i("Query: ",whereQuery);
        // The email is bound to the ? placeholder, so its characters are compared as a value and
        // never become part of the SQL text.
        Cursor cursor = db.rawQuery(whereQuery, new String[] {String.valueOf(email)});
        ArrayList<HashMap<String,Object>> getMissedCalls = new ArrayList<HashMap<String,Object>>();
        //3. go over each row, build a map and add it to list
        HashMap<String,Object> missedCallsList;
        // moveToFirst returns false for an empty result, which skips the loop and returns the
        // empty list. Otherwise the do-while visits each row exactly once, advancing with
        // moveToNext until it returns false.
        if(cursor.moveToFirst()){
            do {

                try {
                    missedCallsList = new HashMap<String, Object>();
                    // getInt on a NULL cell yields 0, and getString yields null. HashMap keeps
                    // null values, so a missing name shows up as a key mapped to null rather than
                    // a missing key.
                    missedCallsList.put(patientID,cursor.getInt(0));
                    missedCallsList.put(dateCreatedMC,cursor.getString(1));
                    missedCallsList.put(personFirstNameMC, cursor.getString(2));
                    missedCallsList.put(personLastNameMC, cursor.getString(3));
                    missedCallsList.put(personDOBMC, cursor.getString(4));
                    missedCallsList.put(personGenderMC, cursor.getString(5));
                    missedCallsList.put(personMaritalStatusMC, cursor.getString(6));
                    missedCallsList.put(personMediaURLMC, cursor.getString(7));
                    Log.i("ABCD: ",missedCallsList.toString());
                    getMissedCalls.add(missedCallsList);

                } catch (Exception e) {
                    // Any exception on one row is printed and that row is left out, and the loop
                    // then continues with the next row.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database. The maps hold the values already read, so the
        // returned list stays usable after both are closed.
        cursor.close();
        db.close();

        //5. return list
        return getMissedCalls;
    }

    /////////// My Patients ////////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<HashMap<String, Object>> getMyPatients(String email) {
        // This returns one HashMap per patient cached for the account, with the same shape as
        // getMissedCalls except that the first key is prescriptionPatientID.
        SQLiteDatabase db = this.getReadableDatabase();

        //2. build query
        String whereQuery = "SELECT * FROM " + tableMyPatients + " WHERE " + emailMP + " = ?";
        Log.i("Query: ",whereQuery);
        // The email is bound as a parameter. A null email is sent as the text "null", so it
        // matches no row stored with a NULL email.
        Cursor cursor = db.rawQuery(whereQuery, new String[] {String.valueOf(email)});
        ArrayList<HashMap<String,Object>> getMyPatients = new ArrayList<HashMap<String,Object>>();
        //3. go over each row, build a map and add it to list
        HashMap<String,Object> myPatientsList;
        // An empty result skips the loop, so an account with no cached patients gets an empty
        // list, never null.
        if(cursor.moveToFirst()){
            do {

                try {
                    myPatientsList = new HashMap<String, Object>();
                    // Indices 0 to 7 follow the column order of CREATE_tableMyPatients. The
                    // typeForDisplay and emailMP columns, at 8 and 9, are not copied into the map.
                    myPatientsList.put(prescriptionPatientID,cursor.getInt(0));
                    myPatientsList.put(dateCreatedMP,cursor.getString(1));
                    myPatientsList.put(personFirstNameMP, cursor.getString(2));
                    myPatientsList.put(personLastNameMP, cursor.getString(3));
                    myPatientsList.put(personDOBMP, cursor.getString(4));
                    myPatientsList.put(personGenderMP, cursor.getString(5));
                    myPatientsList.put(personMaritalStatusMP, cursor.getString(6));
                    myPatientsList.put(personMediaURLMP, cursor.getString(7));
                    Log.i("ABCD: ", myPatientsList.toString());
                    getMyPatients.add(myPatientsList);

                } catch (Exception e) {
                    // A failing row is printed and skipped, and the remaining rows are still read.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // Both the cursor and the database are closed before returning. The list built from them
        // stays valid after that.
        cursor.close();
        db.close();

        //5. return list
        return getMyPatients;
    }

    /////////// Upcoming Appointments ///////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<JSONObject> getUpcomingAppointments(String email, int displayBit){
        // This returns the upcoming appointments of one account and one display group, as
        // JSONObjects, in the order SQLite returns them.
        SQLiteDatabase db = this.getReadableDatabase();

        //2. build query
        String whereQuery = "SELECT * FROM " + tableUpcomingAppointments + " WHERE " + emailUA + " = ?" + " AND " + typeForDisplayUA + " = " + displayBit;
        // displayBit is appended to the SQL as a number literal; for example, 3 yields "... AND
        // typeForDisplay = 3". Only the email goes through the single ? placeholder, which is why
        // the argument array has just one element.
        Log.i("Query: ",whereQuery);
        Cursor cursor = db.rawQuery(whereQuery, new String[] {String.valueOf(email)});
        ArrayList<JSONObject> getUpcomingAppointments = new ArrayList<JSONObject>();
        //3. go over each row, build a JSON object and add it to list
        JSONObject upcomingAppointmentsList;
        // With no matching rows, the loop is skipped and an empty list is returned.
        if(cursor.moveToFirst()){
            do {

                try {
                    // JSONObject.put with a null value removes the key. As a result, a NULL text
                    // cell, such as an empty doctorCommentsRejection, is missing from the object
                    // instead of present as null, and a consumer has to use a lookup that
                    // tolerates absent keys.
                    upcomingAppointmentsList = new JSONObject();
                    // Indices 0 to 17 follow CREATE_tableUpcomingAppointments. NULL integer cells
                    // become 0 through getInt, so an appointment stored without a status reads as
                    // status 0.
                    upcomingAppointmentsList.put(appointmentIDUA, cursor.getInt(0));
                    upcomingAppointmentsList.put(patientIDUA, cursor.getInt(1));
                    upcomingAppointmentsList.put(statusUA, cursor.getInt(2));
                    upcomingAppointmentsList.put(patientCommentsUA,cursor.getString(3));
                    upcomingAppointmentsList.put(patientCommentsRejectionUA,cursor.getString(4));
                    upcomingAppointmentsList.put(doctorCommentsApprovalUA,cursor.getString(5));
                    upcomingAppointmentsList.put(doctorCommentsRejectionUA,cursor.getString(6));
                    upcomingAppointmentsList.put(startTimeUA,cursor.getString(7));
                    upcomingAppointmentsList.put(appointmentDateUA,cursor.getString(8));
                    upcomingAppointmentsList.put(personSalutatuionUA,cursor.getString(9));
                    upcomingAppointmentsList.put(personMiddleNameUA,cursor.getString(10));
                    upcomingAppointmentsList.put(personFirstNameUA,cursor.getString(11));
                    upcomingAppointmentsList.put(personLastNameUA,cursor.getString(12));
                    upcomingAppointmentsList.put(personDOBUA,cursor.getString(13));
                    upcomingAppointmentsList.put(personGenderUA,cursor.getString(14));
                    upcomingAppointmentsList.put(personMaritalStatusUA,cursor.getString(15));
                    upcomingAppointmentsList.put(personMediaURLUA,cursor.getString(16));
                    upcomingAppointmentsList.put(emailUA,cursor.getString(17));
                    Log.i("ABCD: ",upcomingAppointmentsList.toString());
                    getUpcomingAppointments.add(upcomingAppointmentsList);

                } catch (Exception e) {
                    // The catch takes any exception, both JSON and cursor errors. The failing row
                    // is printed and skipped, and the loop goes on.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }



        // The JSON objects hold the values already read, so closing the cursor and database here
        // does not affect the returned list.
        cursor.close();
        db.close();

        //5. return list
        return getUpcomingAppointments;
    }

    ///////////Doctors//////////////////////////////////////////////////////////////////////////////////
    public ArrayList<HashMap<String, Object>> getDoctors(int displayBit, String email) {
        // This returns the doctors cached for one display group and account, as HashMaps with 49
        // entries each: every column except typeForDisplay and emailDoctor.
        SQLiteDatabase db = this.getReadableDatabase();

        //2. build query
        String whereQuery = "SELECT * FROM " + doctorsTable + " WHERE " + typeForDisplay + " = " + displayBit + " AND " + emailDoctor + " = ?";
        // The display bit is part of the SQL text, so the single ? is the email. For example,
        // displayBit 2 and email E yield the rows whose typeForDisplay is 2 and whose emailDoctor
        // equals E.
        Log.i("Query: ",whereQuery);
        Cursor cursor = db.rawQuery(whereQuery, new String[] {String.valueOf(email)});
        ArrayList<HashMap<String, Object>> getD = new ArrayList<HashMap<String, Object>>();

        HashMap<String,Object> dList;

        // An empty result skips the loop, so the method returns an empty list when the account has
        // nothing cached for that display group.
        if(cursor.moveToFirst()){
            do {

                try {

                    dList = new HashMap<String,Object>();
                    // Index i is the i-th column of CREATE_doctorsTable; for example, 0 is
                    // personID, 46 is doctorID, and 50 is totalExp, the last column. NULL integer
                    // cells arrive as 0.
                    dList.put(personID, cursor.getInt(0));
                    dList.put(personLoginID, cursor.getInt(1));
                    dList.put(personNationalRegistration,cursor.getString(2));
                    dList.put(personFirstName,cursor.getString(3));
                    dList.put(personLastName,cursor.getString(4));
                    dList.put(personMiddleName,cursor.getString(5));
                    dList.put(personDOB,cursor.getString(6));
                    dList.put(personGender,cursor.getString(7));
                    dList.put(personMaritalStatus,cursor.getString(8));
                    dList.put(personProfilePicUrl,cursor.getString(9));
                    dList.put(personAlternativeEmail,cursor.getString(10));
                    dList.put(personSalutatuion,cursor.getString(11));
                    dList.put(personIsDoctor,cursor.getInt(12));
                    dList.put(personIsAdmin,cursor.getInt(13));
                    dList.put(personIsPatient,cursor.getInt(14));
                    dList.put(personDateCreated,cursor.getString(15));
                    dList.put(personDateModified,cursor.getString(16));
                    dList.put(personMediaURL,cursor.getString(17));
                    dList.put(isApproved,cursor.getInt(18));
                    dList.put(balance,cursor.getInt(19));
                    dList.put(deleted,cursor.getInt(20));
                    dList.put(emergencyFee,cursor.getInt(21));
                    dList.put(isCorporate,cursor.getInt(22));
                    dList.put(doctorLoginID,cursor.getInt(23));
                    dList.put(doctorPenSketch,cursor.getString(24));
                    dList.put(doctorPecentage,cursor.getInt(25));
                    dList.put(doctorHomeVisit,cursor.getString(26));
                    dList.put(doctorHomeVisitFee,cursor.getInt(27));
                    dList.put(doctorVisitCorporateClients,cursor.getInt(28));
                    dList.put(doctorConsultingFee,cursor.getInt(29));
                    dList.put(doctorDateCreated,cursor.getString(30));
                    dList.put(doctorDateModified,cursor.getString(31));
                    dList.put(isOnline,cursor.getInt(32));
                    dList.put(doctorFeeCurrency,cursor.getString(33));
                    dList.put(numberOfPrescriptions,cursor.getInt(34));
                    // ratingAverage is stored as TEXT and read with getString, so it reaches the
                    // map as a string even when it holds a number.
                    dList.put(ratingAverage, cursor.getString(35));
                    dList.put(specialityMain, cursor.getString(36));
                    dList.put(degreeMain, cursor.getString(37));
                    dList.put(isCompleted, cursor.getInt(38));
                    dList.put(degreeList, cursor.getString(39));
                    dList.put(specialityList, cursor.getString(40));
                    dList.put(languageList, cursor.getString(41));
                    dList.put(category, cursor.getInt(42));
                    dList.put(discountText, cursor.getInt(43));
                    dList.put(discountVideo, cursor.getInt(44));
                    dList.put(degreeCountryList, cursor.getInt(45));
                    dList.put(doctorID, cursor.getInt(46));
                    dList.put(ratCount, cursor.getInt(47));
                    // columns 48 (typeForDisplay) and 49 (emailDoctor) are not returned
                    dList.put(totalExp, cursor.getInt(50));
                    Log.i("ABCD: ",dList.toString());
                    getD.add(dList);

                } catch (Exception e) {
                    // An exception on one doctor row is printed and that row is left out of the
                    // list, while the loop continues.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed first, then the database. The returned maps keep the values already
        // read from them.
        cursor.close();
        db.close();

        //5. return list
        return getD;
    }

    ///////////Chat Threads Table//////////////////////////////////////////////////////////////////////////////////
    public void deleteChatThreads(String email) {
        // This deletes all chat threads whose emailCT matches, without a display condition. It
        // must run before threads are inserted again, because each threadID can only exist once.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TableChatThreads, emailCT + " =? ", new String[] {String.valueOf(email)});
        db.close();
    }

    // Adding or updating Chat Thread
    public long insertChatThreads(ChatThreads chatthreads, boolean isUpdate, int threadId) {
        // When isUpdate is false a new row is inserted, and threadId is ignored. When isUpdate is
        // true, the row whose threadID equals threadId is overwritten with all the values below,
        // including a possibly different threadID.
        Log.d("addEmployee", chatthreads.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // threadID is the primary key. Inserting a thread that is already stored fails unless
        // isUpdate is set.
        values.put(ThreadID, chatthreads.getThreadID());
        // Every remaining column is written on both paths, so an update replaces the whole stored
        // thread rather than merging fields. A getter that returns null stores NULL.
        values.put(PersonID, chatthreads.getPersonID());
        values.put(PersonLoginID, chatthreads.getPersonLoginID());
        values.put(MediaType, chatthreads.getMediaType());
        values.put(Unread, chatthreads.getUnread());
        values.put(DateModified, chatthreads.getDateModified());
        values.put(Text, chatthreads.getText());
        values.put(Media, chatthreads.getMedia());
        values.put(PersonNationalRegistration, chatthreads.getPersonNationalRegistration());
        values.put(PersonSalutatuion, chatthreads.getPersonSalutatuion());
        values.put(PersonMiddleName, chatthreads.getPersonMiddleName());
        values.put(PersonFirstName, chatthreads.getPersonFirstName());
        values.put(PersonLastName, chatthreads.getPersonLastName());
        values.put(PersonDOB, chatthreads.getPersonDOB());
        values.put(PersonGender, chatthreads.getPersonGender());
        values.put(PersonMaritalStatus, chatthreads.getPersonMaritalStatus());
        values.put(PersonProfilePicUrl, chatthreads.getPersonProfilePicUrl());
        values.put(PersonAlternativeEmail, chatthreads.getPersonAlternativeEmail());
        values.put(PersonDateCreated, chatthreads.getPersonDateCreated());
        values.put(PersonDateModified, chatthreads.getPersonDateModified());
        values.put(PersonMediaURL, chatthreads.getPersonMediaURL());
        // emailCT comes from the ChatThreads object itself. A thread whose getEmail does not match
        // the account passed to getChatThreads is therefore not returned by it.
        values.put(emailCT, chatthreads.getEmail());
        // The stored value is read back in getChatThreads and turned into a boolean that is true
        // only for 1.
        values.put(serverFlag, chatthreads.getServerFlag());

        // 3. insert a new row, or update the existing thread when isUpdate is set
        long id;
        // An insert returns the new row id, which equals the stored threadID because that column
        // is the rowid alias, or -1 on failure. An update instead returns the number of rows
        // changed: 0 when no thread has threadId, and at most 1 because the key is unique.
        if (!isUpdate) {
            id = db.insert(TableChatThreads, null, values);
        } else {
            // threadId is bound as text, and the rowid-alias key compares it as a number, so
            // threadId 42 matches the row whose threadID is 42.
            id = db.update(TableChatThreads, values, ThreadID + " =? ", new String[] {String.valueOf(threadId)});
        }
        // 4. close
        db.close();

        // Callers have to interpret this differently on the two paths: as a row id after an
        // insert, and as a count of changed rows after an update.
        return id;
    }

    /**
     * This returns the account's chat threads as JSONObjects, sorted by dateModified from greatest
     * to least.
     */
    public ArrayList<JSONObject> getChatThreads(String email) {
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        String whereQuery = "SELECT * FROM " + TableChatThreads + " WHERE " + emailCT + " = ?" + " ORDER BY " + DateModified + " DESC";
        // ORDER BY on the TEXT column dateModified sorts by string comparison, so the resulting
        // order follows the stored string format, and DESC puts the greatest string first.
        Cursor cursor = db.rawQuery(whereQuery, new String[] {String.valueOf(email)});
        ArrayList<JSONObject> getCThreads = new ArrayList<JSONObject>();

        // 3. go over each row, build a JSON object and add it to list
        JSONObject CTList;
        // With no threads for the account, moveToFirst is false and the method returns an empty
        // list.
        if (cursor.moveToFirst()) {
            do {

                try {
                    CTList = new JSONObject();
                    // Indices 0 to 22 follow CREATE_TableChatThreads. Text cells that are NULL are
                    // dropped from the JSON, because put with a null value removes the key.
                    CTList.put(ThreadID, cursor.getInt(0));
                    CTList.put(PersonID, cursor.getInt(1));
                    CTList.put(PersonLoginID, cursor.getInt(2));
                    CTList.put(MediaType, cursor.getInt(3));
                    CTList.put(Unread, cursor.getInt(4));
                    CTList.put(DateModified, cursor.getString(5));
                    CTList.put(Text, cursor.getString(6));
                    CTList.put(Media, cursor.getString(7));
                    CTList.put(PersonNationalRegistration, cursor.getString(8));
                    CTList.put(PersonSalutatuion, cursor.getString(9));
                    CTList.put(PersonMiddleName, cursor.getString(10));
                    CTList.put(PersonFirstName, cursor.getString(11));
                    CTList.put(PersonLastName, cursor.getString(12));
                    CTList.put(PersonDOB, cursor.getString(13));
                    CTList.put(PersonGender, cursor.getString(14));
                    CTList.put(PersonMaritalStatus, cursor.getString(15));
                    CTList.put(PersonProfilePicUrl, cursor.getString(16));
                    CTList.put(PersonAlternativeEmail, cursor.getString(17));
                    CTList.put(PersonDateCreated, cursor.getString(18));
                    CTList.put(PersonDateModified, cursor.getString(19));
                    CTList.put(PersonMediaURL, cursor.getString(20));
                    CTList.put(emailCT, cursor.getString(21));
                    // The stored flag becomes a JSON boolean: 1 gives true, while 0, 2 or NULL
                    // (read as 0) give false.
                    if (cursor.getInt(22) == 1) {
                        CTList.put(serverFlag, true);
                    } else {
                        CTList.put(serverFlag, false);
                    }
                    Log.i("ABCD: ", CTList.toString());
                    // A row is only added after all 23 values have been put, so a failure inside
                    // the try leaves no partial object in the list.
                    getCThreads.add(CTList);

                } catch (JSONException e) {
                    // Only JSONException is caught here, unlike the readers with HashMap results,
                    // so any other exception thrown while reading a row leaves the method.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database, and the list is returned after both are
        // closed.
        cursor.close();
        db.close();

        //5. return list
        return getCThreads;
    }

    ///////////Consultations Table//////////////////////////////////////////////////////////////////////////////////
    public void deleteConsultations(String email) {
        // This clears every consultation row with the matching emailCon. It is the only way to
        // remove rows, since the table has no key to update by.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableConsultations, emailCon + " =? ", new String[] {String.valueOf(email)});
        db.close();
    }

    // Adding Consultation
    public long insertConsultations(Consultations consultations) {
        // This writes one consultation as a new row. The account email comes from the
        // Consultations object rather than a parameter. The result is the row id, or -1 on
        // failure.
        Log.d("addEmployee", consultations.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(PersonSalutatuionCon, consultations.getPersonSalutatuion());
        values.put(PersonFirstNameCon, consultations.getPersonFirstName());
        values.put(PersonLastNameCon, consultations.getPersonLastName());
        values.put(PersonMiddleNameCon, consultations.getPersonMiddleName());
        values.put(prescriptionStartTimeCon, consultations.getPrescriptionStartTime());
        // noPrescription and prescriptionSubmitted go into TEXT columns, and getConsultations
        // reads them back with getString.
        values.put(noPrescriptionCon, consultations.getNoPrescription());
        values.put(prescriptionSubmittedCon, consultations.getPrescriptionSubmitted());
        values.put(PersonMediaURLCon, consultations.getPersonMediaURL());
        values.put(prescriptionIDCon, consultations.getPrescriptionID());
        values.put(prescriptionDoctorIDCon, consultations.getPrescriptionDoctorID());
        values.put(prescriptionPatientIDCon, consultations.getPrescriptionPatientID());
        values.put(emailCon, consultations.getEmail());

        // 3. insert
        long id;
        // Without a primary key, inserting the same consultation again adds a second row, so
        // refreshing the list depends on deleteConsultations running first.
        id = db.insert(tableConsultations, null, values);
        // 4. close
        db.close();

        return id;
    }

    /**
     * This returns the consultations stored for the account as JSONObjects. With no ORDER BY, they
     * come in the order SQLite returns them.
     */
    public ArrayList<JSONObject> getConsultations(String email) {
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        String whereQuery = "SELECT * FROM " + tableConsultations + " WHERE " + emailCon + " = ?";
        // The email is the only bound argument, and it matches against the emailCon column written
        // by insertConsultations.
        Cursor cursor = db.rawQuery(whereQuery, new String[] {String.valueOf(email)});
        ArrayList<JSONObject> consultations = new ArrayList<JSONObject>();

        // 3. go over each row, build a JSON object and add it to list
        JSONObject consultation;
        // An account with no consultations gets an empty list, because the loop body never runs.
        if (cursor.moveToFirst()) {
            do {

                try {
                    consultation = new JSONObject();
                    // Indices 0 to 11 follow CREATE_tableConsultations. Text columns that are NULL
                    // are left out of the JSON, because put removes the key for a null value.
                    consultation.put(PersonSalutatuionCon, cursor.getString(0));
                    consultation.put(PersonFirstNameCon, cursor.getString(1));
                    consultation.put(PersonLastNameCon, cursor.getString(2));
                    consultation.put(PersonMiddleNameCon, cursor.getString(3));
                    consultation.put(prescriptionStartTimeCon, cursor.getString(4));
                    consultation.put(noPrescriptionCon, cursor.getString(5));
                    consultation.put(prescriptionSubmittedCon, cursor.getString(6));
                    consultation.put(PersonMediaURLCon, cursor.getString(7));
                    consultation.put(prescriptionIDCon, cursor.getString(8));
                    // The doctor and patient ids are read with getInt, so a NULL id becomes 0 in
                    // the JSON instead of being dropped like NULL text.
                    consultation.put(prescriptionDoctorIDCon, cursor.getInt(9));
                    consultation.put(prescriptionPatientIDCon, cursor.getInt(10));
                    consultation.put(emailCon, cursor.getString(11));
                    Log.i("ABCD: ", consultation.toString());
                    consultations.add(consultation);

                } catch (JSONException e) {
                    // A JSONException on one row is printed and that row is skipped. Exceptions of
                    // other types propagate out of the method.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database, and the list is returned after both are
        // closed.
        cursor.close();
        db.close();

        //5. return list
        return consultations;
    }

    ///////////Appointments Table//////////////////////////////////////////////////////////////////////////////////
    public void deleteAppointments(String email, int displayBit) {
        // Clears all appointments cached for the account. displayBit is accepted but not used in
        // the filter.
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause uses only the email, so every appointment row of the account is
        // removed, whatever typeForDisplay it holds.
        db.delete(tableAppointments, emailApp + " =? ", new String[] {String.valueOf(email)});
        db.close();
    }

    // Adding Appointment
    public long insertAppointments(Appointments appointments) {
        // This writes one appointment as a new row. The email and typeForDisplay both come from
        // the Appointments object. The result is the row id, or -1 on failure.
        Log.d("addEmployee", appointments.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(personSalutatuionApp, appointments.getPersonSalutatuion());
        values.put(personFirstNameApp, appointments.getPersonFirstName());
        values.put(personLastNameApp, appointments.getPersonLastName());
        values.put(personMiddleNameApp, appointments.getPersonMiddleName());
        values.put(patientIDApp, appointments.getPatientID());
        values.put(statusApp, appointments.getStatus());
        values.put(startTimeApp, appointments.getStartTime());
        values.put(appointmentDateApp, appointments.getAppointmentDate());
        values.put(patientCommentsApp, appointments.getPatientComments());
        values.put(personMediaURLApp, appointments.getPersonMediaURL());
        values.put(doctorCommentsApprovalApp, appointments.getDoctorCommentsApproval());
        values.put(doctorCommentsRejectionApp, appointments.getDoctorCommentsRejection());
        values.put(patientCommentsRejectionApp, appointments.getPatientCommentsRejection());
        // emailApp is the value that deleteAppointments and getAppointments later filter on, and
        // it is taken from the object, not from a parameter.
        values.put(emailApp, appointments.getEmail());
        values.put(typeForDisplayApp, appointments.getTypeForDisplay());

        // 3. insert
        long id;
        // No key or unique constraint applies, so each call adds a row even for an appointment
        // that is already stored.
        id = db.insert(tableAppointments, null, values);

        // 4. close
        db.close();

        return id;
    }

    /**
     * Returns this account's appointment rows in storage order, since there is no ORDER BY.
     */
    public ArrayList<JSONObject> getAppointments(String email) {
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        String whereQuery = "SELECT * FROM " + tableAppointments + " WHERE " + emailApp + " = ?";
        // The single ? binds the email. A null email becomes the text "null" and matches no row
        // stored with a NULL email.
        Cursor cursor = db.rawQuery(whereQuery, new String[] {String.valueOf(email)});
        ArrayList<JSONObject> appointments = new ArrayList<JSONObject>();

        // 3. go over each row, build a JSON object and add it to list
        JSONObject appointment;
        // With no matching rows, the loop is skipped and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {

                try {
                    appointment = new JSONObject();
                    // Indices 0 to 14 follow the column order of CREATE_tableAppointments.
                    appointment.put(personSalutatuionApp, cursor.getString(0));
                    appointment.put(personFirstNameApp, cursor.getString(1));
                    appointment.put(personLastNameApp, cursor.getString(2));
                    appointment.put(personMiddleNameApp, cursor.getString(3));
                    // patientID and status are read with getInt, so NULL cells become 0. Text
                    // cells that are NULL are left out of the JSON entirely.
                    appointment.put(patientIDApp, cursor.getInt(4));
                    appointment.put(statusApp, cursor.getInt(5));
                    appointment.put(startTimeApp, cursor.getString(6));
                    appointment.put(appointmentDateApp, cursor.getString(7));
                    appointment.put(patientCommentsApp, cursor.getString(8));
                    appointment.put(personMediaURLApp, cursor.getString(9));
                    appointment.put(doctorCommentsApprovalApp, cursor.getString(10));
                    appointment.put(doctorCommentsRejectionApp, cursor.getString(11));
                    appointment.put(patientCommentsRejectionApp, cursor.getString(12));
                    appointment.put(emailApp, cursor.getString(13));
                    // Unlike getUpcomingAppointments, this query does not fix typeForDisplay, so
                    // the value is read here and included in each object.
                    appointment.put(typeForDisplayApp, cursor.getInt(14));
                    Log.i("ABCD: ", appointment.toString());
                    appointments.add(appointment);

                } catch (JSONException e) {
                    // A JSONException on one row is printed and that row is skipped, and the
                    // remaining rows are still collected.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // The cursor and database are closed before returning. The JSON objects already hold their
        // values, so the list stays usable.
        cursor.close();
        db.close();

        //5. return list
        return appointments;
    }
}
