// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.data;
import static backend.BackendServer.del;
import static backend.BackendServer.desc;
import static backend.BackendServer.duplicate;
import static backend.BackendServer.lastId;
import static backend.BackendServer.obj;
import static backend.BackendServer.sucess;

/** Doctor profile: personal info, addresses, languages, qualifications, specialities, experience,
 *  registrations, phones, payments and schedules. Duplicates (and rows over the screens' limits)
 *  answer last_id "-1.0" as text (the app re-parses each reply, which would turn a number -1.0 into
 *  "-1"); the screens show it as "Already Added". */
final class DoctorProfileHandlers {
    private DoctorProfileHandlers() {
    }

    private static final String[] ADDRESS = {"doctorAddressLine1", "doctorAddressLine2", "doctorAddressCity", "doctorAddressCountry",
            "doctorAddressPostalCode", "doctorAddressState", "doctorAddressCityEntered", "doctorAddressStateEntered"};
    private static final String[] QUALIFICATION = {"doctorDegreeTitle", "doctorDegreeInstiute", "doctorDegreeURL", "doctorDegreeCity",
            "doctorDegreeCountry", "doctorDegreeOther"};
    private static final String[] EXPERIENCE = {"doctorOrganization", "doctorDesignation", "doctorExperienceStartDate",
            "doctorExperienceEndDate", "doctorExperienceCity", "doctorExperienceCounty", "doctorExperienceOthers"};
    private static final String[] REGISTRATION = {"docRegistrationOrganization", "docRegistrationRegistrationNO",
            "docRegistrationCountry", "doctorRegistrationUrl"};
    private static final String[] PHONE = {"phoneType", "phoneTiming", "phoneNumber", "phoneCountryCode"};
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getDoctorPersonalInformation2", q -> {
            JsonObject a = q.st.account(q.owner("doctorLoginID"));
            return data(a == null ? new JsonObject() : Store.publicView(a));
        });
        m.put("updatePenSketch", q -> {
            JsonObject a = q.st.account(q.owner("doctorLoginID"));
            if (a == null) return desc("failed");
            a.addProperty("doctorPenSketch", q.s("penSketch"));
            return sucess();
        });

        // Addresses: at most 2, a second one with the same line, city and country is a duplicate.
        m.put("getDoctorAddress", q -> data(q.st.where("doctorAddresses", "doctorAddressID", q.owner("daID"))));
        m.put("insertDoctorAddress", q -> {
            int owner = q.owner("doctorAddressID");
            List<JsonObject> mine = q.st.where("doctorAddresses", "doctorAddressID", owner);
            JsonObject row = q.pick(ADDRESS);
            row.addProperty("isClinic", q.id("isClinic"));
            if (owner == 0) return desc("failed");
            if (mine.size() >= 2 || duplicate(mine, row, null, "doctorAddressLine1", "doctorAddressCity", "doctorAddressCountry"))
                return lastId("-1.0");
            row.addProperty("doctorAddressID", owner);
            return lastId(q.st.insert("doctorAddresses", row));
        });
        m.put("updateDoctorAddress", q -> {
            JsonObject row = q.st.get("doctorAddresses", q.id("daID"));
            if (row == null) return desc("not found");
            JsonObject next = row.deepCopy();
            q.copySent(next, ADDRESS);
            if (duplicate(q.st.where("doctorAddresses", "doctorAddressID", Store.toId(row.get("doctorAddressID"))), next, row,
                    "doctorAddressLine1", "doctorAddressCity", "doctorAddressCountry")) return lastId("-1.0");
            q.copySent(row, ADDRESS);
            if (q.has("isClinic")) row.addProperty("isClinic", q.id("isClinic"));
            return lastId(q.id("daID"));
        });
        m.put("deleteDoctorAddress", q -> del(q, "doctorAddresses", "doctorAddressID"));

        // Languages and specialities (at most 5): stored by name; their insert replies use "description".
        m.put("getLanguagesOfDoctor", q -> obj("doctotID", q.st.where("doctorLanguages", "doctorID", q.owner("doctorID"))));
        m.put("insertDoctorLanguage", q -> insertNamed(q, "doctorLanguages", "dlLanguageID", q.s("languageID")));
        m.put("deleteDoctorLanguages", q -> del(q, "doctorLanguages", "dlID"));
        m.put("getDoctorSpeciality", q -> data(q.st.where("doctorSpecialities", "doctorID", q.owner("doctorLoginID", "doctorID"))));
        m.put("insertDoctorSpeciality", q -> insertNamed(q, "doctorSpecialities", "dsSpecialityID", q.s("specialityID")));
        m.put("deleteDoctorSpeciality", q -> del(q, "doctorSpecialities", "dsID"));

        // Qualifications (at most 5; same title and institute is a duplicate).
        m.put("getDoctorMedicalQulification", q -> data(q.st.where("doctorQualifications", "doctorID", q.owner("doctorLoginID"))));
        m.put("insertDoctorMedicalQulification", q -> insertChecked(q, "doctorQualifications", "doctorID", q.owner("doctorID"), 5,
                q.pick(QUALIFICATION), "doctorDegreeTitle", "doctorDegreeInstiute"));
        m.put("updateDoctorMedicalQulification", q -> updateChecked(q, "doctorQualifications", "doctorID", q.id("doctorDegreeID"),
                q.pick(QUALIFICATION), "doctorDegreeTitle", "doctorDegreeInstiute"));
        m.put("deleteMedicalQualification", q -> del(q, "doctorQualifications", "qualificationID"));

        // Experience (same organization, designation and start date is a duplicate); the update also
        // sends the fields under second names.
        m.put("getDoctorExperience", q -> data(q.st.where("doctorExperience", "experienceDoctorID", q.owner("doctorLoginID"))));
        m.put("insertDoctorExperience", q -> insertChecked(q, "doctorExperience", "experienceDoctorID", q.owner("experienceDoctorID"),
                Integer.MAX_VALUE, experience(q), "doctorOrganization", "doctorDesignation", "doctorExperienceStartDate"));
        m.put("updateDoctorExperience", q -> updateChecked(q, "doctorExperience", "experienceDoctorID", q.id("experienceID"),
                experience(q), "doctorOrganization", "doctorDesignation", "doctorExperienceStartDate"));
        m.put("deleteDoctorExperience", q -> del(q, "doctorExperience", "experienceID"));

        // Registrations: the new id comes back under "loginID" (and last_id).
        m.put("getDoctorRegistration", q -> data(q.st.where("doctorRegistrations", "docRegistrationDoctorID", q.owner("doctorLoginID"))));
        m.put("insertDoctorRegistration", q -> withLoginID(insertChecked(q, "doctorRegistrations", "docRegistrationDoctorID",
                q.owner("loginID", "docRegistrationDoctorID"), Integer.MAX_VALUE, q.pick(REGISTRATION),
                "docRegistrationRegistrationNO", "docRegistrationCountry")));
        m.put("updateDoctorRegistration", q -> withLoginID(updateChecked(q, "doctorRegistrations", "docRegistrationDoctorID",
                q.id("docRegistrationID"), q.pick(REGISTRATION), "docRegistrationRegistrationNO", "docRegistrationCountry")));
        m.put("deleteDoctorRegistration", q -> del(q, "doctorRegistrations", "docRegistrationID"));

        // Phones (at most 5; the same number and code is a duplicate).
        m.put("getDoctorPhones", q -> data(q.st.where("doctorPhones", "phoneDoctorID", q.owner("phoneDoctorID"))));
        m.put("insertDoctorPhones", q -> insertChecked(q, "doctorPhones", "phoneDoctorID", q.owner("phoneDoctorID"), 5,
                q.pick(PHONE), "phoneNumber", "phoneCountryCode"));
        m.put("updateDoctorPhones", q -> updateChecked(q, "doctorPhones", "phoneDoctorID", q.id("phoneID"),
                q.pick(PHONE), "phoneNumber", "phoneCountryCode"));
        m.put("deleteDoctorPhones", q -> del(q, "doctorPhones", "phoneID"));

        // Payment settings and bank account: one row per doctor.
        m.put("getDoctorPayment", q -> {
            JsonObject out = obj("doctorConsultingFee", 0, "doctorFeeCurrency", "PKR", "doctorPecentage", 0,
                    "doctorVisitCorporateClients", 0, "doctorHomeVisit", 0, "doctorHomeVisitFee", 0, "bankName", "",
                    "bankAddress", "", "swiftCode", "", "holderName", "", "accountNumber", "");
            payment(q, q.owner("doctorID"), false).entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            return data(out);
        });
        m.put("updateDoctorPayment", q -> {
            int doctor = q.owner("doctorLoginID", "doctorID");
            if (q.st.account(doctor) == null) return desc("failed");
            JsonObject p = payment(q, doctor, true);
            p.addProperty("doctorConsultingFee", number(q.s("doctorConsultingFee")));
            p.addProperty("doctorFeeCurrency", q.s("doctorFeeCurrency").isEmpty() ? "PKR" : q.s("doctorFeeCurrency"));
            p.addProperty("doctorPecentage", number(q.s("doctorPecentage")));
            p.addProperty("doctorVisitCorporateClients", number(q.s("doctorVisitCorporateClients")));
            p.addProperty("doctorHomeVisit", number(q.s("homeVisits")));
            p.addProperty("doctorHomeVisitFee", number(q.s("visitPrice")));
            q.copySent(p, "corporateClientsRate", "corporateRate");
            return sucess();
        });
        m.put("updateDoctorAccount", q -> {
            int doctor = q.owner("doctorID");
            if (q.st.account(doctor) == null) return desc("failed");
            q.copySent(payment(q, doctor, true), "bankName", "bankAddress", "swiftCode", "holderName", "accountNumber");
            return sucess();
        });

        // Schedules: times are kept as UTC "HH:mm:ss"; the read answers the seven weekday keys only.
        m.put("getDoctorSchedule", DoctorProfileHandlers::schedule);
        m.put("setSceduleOfDoctor", DoctorProfileHandlers::setSchedule);
        m.put("updateScheduleOfDoctor", DoctorProfileHandlers::updateSchedule);
        m.put("deleteSceduleOfDoctor", q -> del(q, "schedules", "sceduleID"));
    }

    private static JsonObject insertNamed(Req q, String table, String nameKey, String name) {
        int doctor = q.owner("doctorID");
        List<JsonObject> mine = q.st.where(table, "doctorID", doctor);
        JsonObject row = obj(nameKey, name);
        if (doctor == 0 || name.isBlank()) return obj("description", "failed", "Description", "failed");
        Object id = mine.size() >= 5 || duplicate(mine, row, null, nameKey) ? "-1.0" : null;
        if (id == null) {
            row.addProperty("doctorID", doctor);
            id = q.st.insert(table, row);
        }
        return obj("description", "sucess", "Description", "sucess", "last_id", id);
    }

    private static JsonObject insertChecked(Req q, String table, String ownerKey, int owner, int max, JsonObject row, String... dupKeys) {
        if (owner == 0) return desc("failed");
        List<JsonObject> mine = q.st.where(table, ownerKey, owner);
        if (mine.size() >= max || duplicate(mine, row, null, dupKeys)) return lastId("-1.0");
        row.addProperty(ownerKey, owner);
        return lastId(q.st.insert(table, row));
    }

    /** Updates the fields sent (taken from the picked row) unless that makes a duplicate. */
    private static JsonObject updateChecked(Req q, String table, String ownerKey, int id, JsonObject picked, String... dupKeys) {
        JsonObject row = q.st.get(table, id);
        if (row == null) return desc("not found");
        JsonObject next = row.deepCopy();
        for (String k : picked.keySet()) if (q.has(k) || !picked.get(k).getAsString().isEmpty()) next.add(k, picked.get(k));
        if (duplicate(q.st.where(table, ownerKey, Store.toId(row.get(ownerKey))), next, row, dupKeys)) return lastId("-1.0");
        for (String k : picked.keySet()) row.add(k, next.get(k));
        return lastId(id);
    }

    private static JsonObject withLoginID(JsonObject reply) {
        if (reply.has("last_id")) reply.add("loginID", reply.get("last_id"));
        return reply;
    }

    private static JsonObject experience(Req q) {
        JsonObject row = q.pick(EXPERIENCE);
        String[][] aliases = {{"doctorOrganization", "doctorExperienceOrganization"}, {"doctorDesignation", "doctorExperienceDesignation"},
                {"doctorExperienceCounty", "doctorExperienceCountry"}};
        for (String[] a : aliases) if (!q.has(a[0]) && q.has(a[1])) row.addProperty(a[0], q.s(a[1]));
        if (row.get("doctorExperienceEndDate").getAsString().isEmpty()) row.addProperty("doctorExperienceEndDate", "0000-00-00");
        return row;
    }

    /** The doctor's payment row; a new one is stored only when create is set. */
    private static JsonObject payment(Req q, int doctor, boolean create) {
        List<JsonObject> rows = q.st.where("payments", "doctorID", doctor);
        if (!rows.isEmpty()) return rows.get(0);
        JsonObject p = obj("doctorID", doctor);
        if (create) q.st.insert("payments", p);
        return p;
    }

    /** A number sent as text ("1500", "1500.5"); 0 when empty or not a number. */
    static Number number(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Number) (long) d : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- schedules ----

    private static JsonObject schedule(Req q) {
        int doctor = q.owner("doctorID");
        JsonObject out = new JsonObject();
        for (int d = 1; d <= 7; d++) {
            List<JsonObject> slots = new ArrayList<>();
            for (JsonObject r : q.st.where("schedules", "doctorID", doctor))
                if (Store.toId(r.get("day")) == d && (!q.has("isRad") || Store.toId(r.get("isRad")) == q.id("isRad"))) slots.add(r);
            slots.sort(Comparator.comparing(r -> r.get("startTime").getAsString()));
            out.add(DAYS[d - 1], BackendServer.json(slots));
        }
        return out;
    }

    private static JsonObject setSchedule(Req q) {
        int doctor = q.owner("doctorID");
        List<Integer> days = days(q.s("day"));
        String start = toUtc(q.s("startTime"), q.s("timeZone")), end = toUtc(q.s("endTime"), q.s("timeZone"));
        String from = date(q.s("validFrom")), till = date(q.first("validTill", "validTo"));
        if (q.st.account(doctor) == null || days.isEmpty() || start == null || end == null || from == null || till == null
                || till.compareTo(from) < 0) return desc("failed");
        int first = 0;
        for (int d : days) {
            JsonObject row = obj("doctorID", doctor, "day", d, "startTime", start, "endTime", end, "dateFrom", from,
                    "dateTo", till, "isRad", q.id("isRad"), "timeZone", q.s("timeZone"));
            int id = q.st.insert("schedules", row);
            if (first == 0) first = id;
        }
        return lastId(first);
    }

    private static JsonObject updateSchedule(Req q) {
        JsonObject row = q.st.get("schedules", q.id("sceduleID"));
        if (row == null) return desc("not found");
        String start = q.has("startTime") ? toUtc(q.s("startTime"), q.s("timeZone")) : row.get("startTime").getAsString();
        String end = q.has("endTime") ? toUtc(q.s("endTime"), q.s("timeZone")) : row.get("endTime").getAsString();
        String from = q.has("validFrom") ? date(q.s("validFrom")) : row.get("dateFrom").getAsString();
        String till = q.has("validTo") || q.has("validTill") ? date(q.first("validTo", "validTill")) : row.get("dateTo").getAsString();
        if (start == null || end == null || from == null || till == null || till.compareTo(from) < 0) return desc("failed");
        List<Integer> days = days(q.s("day"));
        if (!days.isEmpty()) row.addProperty("day", days.get(0));
        row.addProperty("startTime", start);
        row.addProperty("endTime", end);
        row.addProperty("dateFrom", from);
        row.addProperty("dateTo", till);
        if (q.has("timeZone")) row.addProperty("timeZone", q.s("timeZone"));
        return lastId(q.id("sceduleID"));
    }

    /** Weekday numbers 1 (Monday) to 7 sent as an array, a number or text. */
    private static List<Integer> days(String v) {
        List<Integer> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+(\\.0)?").matcher(v);
        while (m.find()) {
            int d = (int) Double.parseDouble(m.group());
            if (d >= 1 && d <= 7 && !out.contains(d)) out.add(d);
        }
        return out;
    }

    /** A "yyyy-MM-dd" date (optionally followed by T...) as a stored timestamp, or null. */
    private static String date(String v) {
        try {
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v) + "T00:00:00.000Z";
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** "HH:mm" picked in the device's time zone becomes UTC "HH:mm:ss"; "HH:mm:ss" is already stored UTC. */
    private static String toUtc(String time, String zone) {
        String t = pad(time.trim());
        try {
            LocalTime lt = LocalTime.parse(t);
            return (t.length() > 5 ? lt : lt.minusSeconds(offsetSeconds(zone))).format(HMS);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String pad(String t) {
        return t.indexOf(':') == 1 ? "0" + t : t;
    }

    private static int offsetSeconds(String zone) {
        Matcher m = Pattern.compile("([+-])(\\d{1,2}):?(\\d{2})?").matcher(zone == null ? "" : zone);
        if (m.find()) {
            int s = Integer.parseInt(m.group(2)) * 3600 + (m.group(3) == null ? 0 : Integer.parseInt(m.group(3)) * 60);
            return m.group(1).equals("-") ? -s : s;
        }
        try {
            return ZoneId.of(zone, ZoneId.SHORT_IDS).getRules().getOffset(Instant.now()).getTotalSeconds();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
