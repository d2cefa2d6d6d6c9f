// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.BackendServer.data;
import static backend.BackendServer.del;
import static backend.BackendServer.desc;
import static backend.BackendServer.duplicate;
import static backend.BackendServer.insert;
import static backend.BackendServer.lastId;
import static backend.BackendServer.obj;
import static backend.BackendServer.sucess;
import static backend.BackendServer.update;

/** Patient personal info, photo upload, addresses, phones, medical profile, allergies, medications, conditions, reports. */
final class PatientProfileHandlers {
    private PatientProfileHandlers() {
    }

    private static final String[] ADDRESS = {"patientAddressLine1", "patientAddressLine2", "patientAddressCity", "patientAddressCountry"};
    private static final String[] PHONE = {"phoneType", "phoneTiming", "phoneNumber", "phoneCountryCode"};
    private static final String[] ALLERGY = {"paAllergyName", "paAllergyDescription", "paAllergyOthers"};
    private static final String[] MEDICATION = {"pmBrand", "pmGeneric", "pmType", "pmStrength", "pmStrengthUnit", "pmDose",
            "pmStartDate", "pmEndDate", "pmOthers"};
    private static final String[] CONDITION = {"pcConditionName", "pcConditionDescription", "pcConditionOthers"};

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getPatientPersonalInformation", q -> {
            int id = q.owner("patientLoginID");
            JsonObject a = q.st.account(id);
            return obj("data", a == null ? new JsonObject() : Store.publicView(a),
                    "addresses", q.st.where("patientAddresses", "paPatientID", id),
                    "phones", q.st.where("patientPhones", "phonePatientID", id));
        });
        m.put("updatePatientPersonalInformation", q -> {
            JsonObject a = q.st.account(q.owner("loginID"));
            if (a == null) return desc("failed");
            q.copySent(a, "personFirstName", "personLastName", "personDOB", "personGender", "personMaritalStatus");
            if (!q.s("personAlternativeEmail").isEmpty()) a.addProperty("personAlternativeEmail", q.s("personAlternativeEmail"));
            return sucess();
        });
        m.put("uploadFile", PatientProfileHandlers::uploadFile);
        m.put("uploadProfilePicture", q -> {
            JsonObject a = q.st.account(q.owner("personID"));
            if (a == null) return desc("failed");
            a.addProperty("personMediaURL", q.s("personMediaURL"));
            return sucess();
        });

        // Addresses (at most 2) and phones (at most 3): "already added" is any last_id below 1.
        m.put("insertPatientAddress", q -> insertLimited(q, "patientAddresses", "paPatientID", q.owner("loginID"), 2, ADDRESS));
        m.put("updatePatientAddress", q -> updateLimited(q, "patientAddresses", "paPatientID", q.id("paID"), ADDRESS));
        m.put("deletePatientAddress", q -> del(q, "patientAddresses", "addressID"));
        m.put("insertPatientPhones", q -> insertLimited(q, "patientPhones", "phonePatientID", q.owner("loginID"), 3, PHONE));
        m.put("updatePatientPhones", q -> updateLimited(q, "patientPhones", "phonePatientID", q.id("phoneID"), PHONE));
        m.put("deletePatientPhones", q -> del(q, "patientPhones", "phoneID"));

        // Medical profile: one per patient, returned as a one-element array.
        m.put("getPatientMedicalProfile", q -> data(q.st.where("medicalProfiles", "patientLoginID", q.owner("patientLoginID"))));
        m.put("insertPatientMedicalProfile", q -> saveMedicalProfile(q, q.owner("loginID", "patientID")));
        m.put("updatePatientMedicalProfile", q -> saveMedicalProfile(q, q.owner("patientID", "loginID")));

        // Allergies: a name already on the list gives last_id "-1.0", as text: the app re-parses the
        // reply, which would turn a number -1.0 into "-1".
        m.put("getPatientAllergies", q -> data(q.st.where("patientAllergies", "paPatientID", q.owner("patientID"))));
        m.put("insertPatientAllergies", q -> {
            int owner = q.owner("paPatientID");
            JsonObject row = q.pick(ALLERGY);
            if (owner == 0 || row.get("paAllergyName").getAsString().isBlank()) return desc("failed");
            if (duplicate(q.st.where("patientAllergies", "paPatientID", owner), row, null, "paAllergyName")) return lastId("-1.0");
            row.addProperty("paPatientID", owner);
            return lastId(q.st.insert("patientAllergies", row));
        });
        m.put("updatePatientAllergies", q -> {
            JsonObject row = q.st.get("patientAllergies", q.id("paID"));
            if (row == null) return desc("not found");
            JsonObject next = row.deepCopy();
            q.copySent(next, ALLERGY);
            if (duplicate(q.st.where("patientAllergies", "paPatientID", Store.toId(row.get("paPatientID"))), next, row, "paAllergyName"))
                return lastId("-1.0");
            q.copySent(row, ALLERGY);
            return lastId(q.id("paID"));
        });
        m.put("deletePatientAllergies", q -> del(q, "patientAllergies", "paID"));

        m.put("getPatientMedication", q -> data(q.st.where("patientMedications", "pmPatientID", q.owner("pmPatientID", "patientID"))));
        m.put("insertPatientMedication", q -> insert(q, "patientMedications", "pmPatientID", q.owner("pmPatientID"), MEDICATION));
        m.put("updatePatientMedication", q -> update(q, "patientMedications", q.id("pmID"), MEDICATION));
        m.put("deletePatientMedication", q -> del(q, "patientMedications", "pmID"));

        m.put("getPatientConditions", q -> data(q.st.where("patientConditions", "pcPatientID", q.owner("patientID"))));
        m.put("insertPatientCondition", q -> insert(q, "patientConditions", "pcPatientID", q.owner("patientID", "pcPatientID"), CONDITION));
        m.put("updatePatientCondition", q -> update(q, "patientConditions", q.id("pcID"), CONDITION));
        m.put("deletePatientConditions", q -> del(q, "patientConditions", "conditionID"));

        // Reports: a name already on the list gives last_id as the string "-1".
        m.put("getReports", q -> data(q.st.where("reports", "patientId", q.owner("patientId"))));
        m.put("insertReport", q -> {
            int owner = q.owner("patientId");
            JsonObject row = q.pick("name", "image");
            if (owner == 0 || q.s("name").isBlank()) return desc("failed");
            if (duplicate(q.st.where("reports", "patientId", owner), row, null, "name")) return lastId("-1");
            row.addProperty("patientId", owner);
            row.addProperty("dateCreated", BackendServer.now());
            return lastId(q.st.insert("reports", row));
        });
        m.put("updateReport", q -> {
            JsonObject row = q.st.get("reports", q.id("reportId"));
            if (row == null) return desc("not found");
            JsonObject next = row.deepCopy();
            q.copySent(next, "name", "image");
            if (duplicate(q.st.where("reports", "patientId", Store.toId(row.get("patientId"))), next, row, "name")) return lastId("-1");
            q.copySent(row, "name", "image");
            return lastId(q.id("reportId"));
        });
        m.put("deleteReport", q -> del(q, "reports", "reportId"));
    }

    /** uploadFile: stores the Base64 image under a new name and answers its URL on this server. */
    private static JsonObject uploadFile(Req q) {
        String b64 = q.s("image");
        if (b64.startsWith("data:") && b64.contains(",")) b64 = b64.substring(b64.indexOf(',') + 1);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return obj("Description", "failed", "fileName", "");
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        q.st.files.put(name, bytes);
        return obj("Description", "sucess", "fileName", "http://" + q.host + "/uploads/" + name);
    }

    private static JsonObject saveMedicalProfile(Req q, int patient) {
        if (q.st.account(patient) == null) return desc("failed");
        List<JsonObject> rows = q.st.where("medicalProfiles", "patientLoginID", patient);
        JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
        row.addProperty("patientLoginID", patient);
        if (q.has("bloodGroup")) row.addProperty("patientBloodGroup", q.s("bloodGroup"));
        if (q.has("medicalHistory")) row.addProperty("patientMedicalHistory", q.s("medicalHistory"));
        if (q.has("surgicalHistory")) row.addProperty("patientSurgicalHistory", q.s("surgicalHistory"));
        if (rows.isEmpty()) q.st.insert("medicalProfiles", row);
        return lastId(patient);
    }

    private static JsonObject insertLimited(Req q, String table, String ownerKey, int owner, int max, String... keys) {
        List<JsonObject> mine = q.st.where(table, ownerKey, owner);
        JsonObject row = q.pick(keys);
        if (owner == 0 || mine.size() >= max || duplicate(mine, row, null, keys)) return lastId(0);
        row.addProperty(ownerKey, owner);
        return lastId(q.st.insert(table, row));
    }

    private static JsonObject updateLimited(Req q, String table, String ownerKey, int id, String... keys) {
        JsonObject row = q.st.get(table, id);
        if (row == null) return lastId(0);
        JsonObject next = row.deepCopy();
        q.copySent(next, keys);
        if (duplicate(q.st.where(table, ownerKey, Store.toId(row.get(ownerKey))), next, row, keys)) return lastId(0);
        q.copySent(row, keys);
        return lastId(id);
    }
}
