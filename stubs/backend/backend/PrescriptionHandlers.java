// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.data;
import static backend.BackendServer.desc;
import static backend.BackendServer.lastId;
import static backend.BackendServer.sucess;

/** Consultations (prescriptions) and their diagnosis, drugs, tests, referrals and follow-ups, the
 *  finalize call, medicine delivery requests, immediate requests and reviews. Lists are pages of 10. */
final class PrescriptionHandlers {
    private PrescriptionHandlers() {
    }

    static final int PAGE = 10;
    private static final String[] PERSON = {"personSalutatuion", "personFirstName", "personMiddleName", "personLastName", "personMediaURL"};
    private static final String[] DRUG = {"drugBrandName", "drugGeneric", "drugType", "drugStrength", "drugStrengthUnits", "drugQuantity",
            "drugDose", "drugDuration", "drugDurationSpan", "drugRemarks"};

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getPrescriptionDoctorFree", q -> consultations(q, "prescriptionDoctorID", q.owner("doctorID"), "prescriptionPatientID"));
        m.put("getPrescriptionPatientFree", q -> consultations(q, "prescriptionPatientID", q.owner("patientID"), "prescriptionDoctorID"));
        m.put("getPrescriptionPatient", q -> consultations(q, "prescriptionPatientID", q.id("patientID"), "prescriptionDoctorID"));
        m.put("prescriptionSubmittedFree", q -> {
            JsonObject p = q.st.get("prescriptions", q.id("prescriptionID"));
            JsonObject me = q.st.accountByToken(q.s("token"));
            if (p == null) return desc("prescription not found");
            if (me != null && Store.toId(me.get("personLoginID")) != Store.toId(p.get("prescriptionDoctorID")))
                return desc("not your prescription");
            if (submitted(p)) return desc("prescription already submitted");
            p.addProperty("prescriptionSubmitted", 1);
            p.addProperty("noPrescription", 0);
            p.addProperty("prescriptionDateModified", BackendServer.now());
            return sucess();
        });
        m.put("addMedicineDelivery", q -> {
            int patient = q.owner("PatientID", "patientID");
            JsonObject p = q.st.get("prescriptions", q.id("prescriptionID"));
            if (p == null || patient == 0) return desc("prescription not found");
            JsonObject row = q.pick("address", "country", "city", "contact");
            for (String k : row.keySet()) if (row.get(k).getAsString().isBlank()) return desc("failed");
            row.addProperty("PatientID", patient);
            row.addProperty("prescriptionID", q.id("prescriptionID"));
            row.addProperty("status", "requested");
            row.addProperty("dateCreated", BackendServer.now());
            return lastId(q.st.insert("medicineDeliveries", row));
        });

        children(m, "Diagnosis", "getDiagnosisFree", "insertDiagnosisfree", "updateDiagnosisfree", "deleteDiagnosisFree",
                "diagnoses", "diagnosisID", "diagnosisPrescriptionID", "diagnosisDescription");
        children(m, "Drug", "getDrugsFree", "insertDrugFree", "updateDrugsFree", "deleteDrugsFree",
                "drugs", "drugID", "drugPrescriptionID", DRUG);
        children(m, "Test", "getTestsFree", "insertTestFree", "updateTestFree", "deleteTestFree",
                "tests", "testID", "prescriptionID", "testName", "testCategory");
        children(m, "Referral", "getRefferellsFree", "insertRefferellsFree", "updateRefferellsFree", "deleteRefferellsFree",
                "referrals", "refferellID", "refferellPrescriptionID", "refferellName", "refferellDescription");
        children(m, "Follow-up", "getFollowUpsFree", "insertFollowUpFree", "updateFollowUpFree", "deleteFollowUpFree",
                "followUps", "followID", "followPrescriptionID", "follow", "followDurationSpan", "followDescription");

        m.put("getDoctorImmediateRequestFree", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : q.st.where("immediateRequests", "doctorID", q.owner("doctorID"))) {
                JsonObject row = withPerson(q, r, Store.toId(r.get("patientID")));
                if (matches(q, row, "dateCreated")) rows.add(row);
            }
            return data(page(rows, "dateCreated", q.id("page")));
        });
        m.put("getReviews", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : q.st.where("prescriptions", "prescriptionDoctorID", q.owner("doctorID")))
                if (!Req.str(p.get("prescriptionStarsByPatient")).isEmpty())
                    rows.add(withPerson(q, p, Store.toId(p.get("prescriptionPatientID"))));
            return data(page(rows, "prescriptionDateModified", q.id("page")));
        });
    }

    /** The consultations of one person, with the other party's name and photo, filtered by date and name. */
    private static JsonObject consultations(Req q, String mineKey, int me, String otherKey) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.where("prescriptions", mineKey, me)) {
            JsonObject row = withPerson(q, p, Store.toId(p.get(otherKey)));
            if (matches(q, row, "prescriptionStartTime")) rows.add(row);
        }
        return data(page(rows, "prescriptionStartTime", q.id("page")));
    }

    /** The row's date under dateKey starts with the request's "date", and the person's name holds "searchName". */
    private static boolean matches(Req q, JsonObject row, String dateKey) {
        String date = q.s("date").trim(), name = q.s("searchName").trim().toLowerCase();
        String full = (Req.str(row.get("personFirstName")) + " " + Req.str(row.get("personMiddleName")) + " "
                + Req.str(row.get("personLastName"))).replaceAll("\\s+", " ").toLowerCase();
        String shortName = (Req.str(row.get("personFirstName")) + " " + Req.str(row.get("personLastName"))).toLowerCase();
        return Req.str(row.get(dateKey)).startsWith(date) && (full.contains(name) || shortName.contains(name));
    }

    private static JsonObject withPerson(Req q, JsonObject row, int personId) {
        JsonObject out = row.deepCopy();
        JsonObject person = q.st.account(personId);
        for (String k : PERSON) out.addProperty(k, person == null ? "" : Req.str(person.get(k)));
        return out;
    }

    /** Newest first by sortKey, then the 0-based page of 10. */
    private static List<JsonObject> page(List<JsonObject> rows, String sortKey, int page) {
        rows.sort(Comparator.comparing((JsonObject r) -> Req.str(r.get(sortKey))).reversed());
        int from = Math.max(0, page) * PAGE;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static boolean submitted(JsonObject p) {
        return Store.toId(p.get("prescriptionSubmitted")) == 1;
    }

    /** get/insert/update/delete of one kind of prescription detail; a submitted prescription can't change. */
    private static void children(Map<String, BackendServer.Endpoint> m, String what, String get, String insert, String update,
                                 String delete, String table, String idKey, String presKey, String... keys) {
        m.put(get, q -> data(q.st.where(table, presKey, q.id("prescriptionID"))));
        m.put(insert, q -> {
            JsonObject p = q.st.get("prescriptions", q.id(presKey));
            if (p == null) return desc("prescription not found");
            if (submitted(p)) return desc("prescription already submitted");
            JsonObject row = q.pick(keys);
            if (Req.str(row.get(keys[0])).isBlank()) return desc(what + " is empty");
            clean(row);
            if (table.equals("tests")) {
                row.addProperty("testURL", "");
                row.addProperty("testDate", BackendServer.today());
            }
            row.addProperty(presKey, q.id(presKey));
            return lastId(q.st.insert(table, row));
        });
        m.put(update, q -> {
            int id = q.id(idKey) != 0 ? q.id(idKey) : q.id(idKey.replace("refferell", "refferells"));
            JsonObject row = q.st.get(table, id);
            if (row == null) return desc(what + " not found");
            JsonObject p = q.st.get("prescriptions", Store.toId(row.get(presKey)));
            if (p != null && submitted(p)) return desc("prescription already submitted");
            q.copySent(row, keys);
            if (table.equals("referrals")) for (String k : keys) {
                String alias = k.replace("refferell", "refferells");
                if (q.has(alias)) row.addProperty(k, q.s(alias));
            }
            clean(row);
            return lastId(id);
        });
        m.put(delete, q -> {
            JsonObject row = q.st.get(table, q.id(idKey));
            if (row == null) return sucess();
            JsonObject p = q.st.get("prescriptions", Store.toId(row.get(presKey)));
            if (p != null && submitted(p)) return desc("prescription already submitted");
            q.st.delete(table, q.id(idKey));
            return sucess();
        });
    }

    /** Numbers the screens parse: a drug duration must be numeric or "", a follow-up count is a number. */
    private static void clean(JsonObject row) {
        if (row.has("drugDuration")) {
            String d = row.get("drugDuration").getAsString().trim();
            row.addProperty("drugDuration", d.matches("\\d+(\\.\\d+)?") ? d : "");
        }
        if (row.has("follow")) row.addProperty("follow", DoctorProfileHandlers.number(Req.str(row.get("follow"))));
    }
}
