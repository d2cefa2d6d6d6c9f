// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory store: one table (a list of JSON rows with an auto id) per entity, the accounts
 * with salted SHA-256 password hashes and their login tokens, the verification codes sent by
 * "SMS", the uploaded files and the reference lists. Everything starts from the data file.
 */
public final class Store {

    /** The id key of each table. */
    static final Map<String, String> ID_KEYS = Map.ofEntries(
            Map.entry("accounts", "personLoginID"), Map.entry("prescriptions", "prescriptionID"),
            Map.entry("diagnoses", "diagnosisID"), Map.entry("drugs", "drugID"), Map.entry("tests", "testID"),
            Map.entry("referrals", "refferellID"), Map.entry("followUps", "followID"),
            Map.entry("medicineDeliveries", "deliveryID"), Map.entry("immediateRequests", "requestID"),
            Map.entry("doctorAddresses", "daID"), Map.entry("doctorQualifications", "doctorDegreeID"),
            Map.entry("doctorSpecialities", "dsID"), Map.entry("doctorLanguages", "dlID"),
            Map.entry("doctorExperience", "experienceID"), Map.entry("doctorRegistrations", "docRegistrationID"),
            Map.entry("doctorPhones", "phoneID"), Map.entry("payments", "paymentID"), Map.entry("schedules", "sceduleID"),
            Map.entry("patientAddresses", "paID"), Map.entry("patientPhones", "phoneID"),
            Map.entry("medicalProfiles", "profileID"), Map.entry("patientAllergies", "paID"),
            Map.entry("patientMedications", "pmID"), Map.entry("patientConditions", "pcID"), Map.entry("reports", "id"));

    private static final Set<String> PRIVATE = Set.of("passwordSalt", "passwordHash");
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    JsonArray countries = new JsonArray();
    JsonArray languages = new JsonArray();
    JsonArray specialities = new JsonArray();
    JsonArray allergies = new JsonArray();

    /** Reads the data file: reference lists, seed accounts (plain passwords, hashed here), tables, files. */
    static Store load(Path file) throws IOException {
        Store s = new Store();
        if (!Files.exists(file)) {
            System.err.println("backend stand-in: data file " + file.toAbsolutePath() + " not found, starting empty");
            return s;
        }
        JsonObject d = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        if (d.has("countries")) s.countries = d.getAsJsonArray("countries");
        if (d.has("languages")) s.languages = d.getAsJsonArray("languages");
        if (d.has("specialities")) s.specialities = d.getAsJsonArray("specialities");
        if (d.has("allergies")) s.allergies = d.getAsJsonArray("allergies");
        if (d.has("accounts")) for (JsonElement e : d.getAsJsonArray("accounts")) {
            JsonObject a = withDefaults(e.getAsJsonObject());
            String pw = a.remove("password").getAsString();
            s.setPassword(a, pw);
            s.rows("accounts").add(a);
        }
        if (d.has("tables")) for (Map.Entry<String, JsonElement> t : d.getAsJsonObject("tables").entrySet())
            for (JsonElement e : t.getValue().getAsJsonArray()) s.rows(t.getKey()).add(e.getAsJsonObject());
        if (d.has("files")) for (Map.Entry<String, JsonElement> f : d.getAsJsonObject("files").entrySet())
            s.files.put(f.getKey(), Base64.getMimeDecoder().decode(f.getValue().getAsString()));
        return s;
    }

    /** An id sent as 12, "12" or "12.0" (int(float(str(v)))); 0 when missing or not a number. */
    static int toId(JsonElement e) {
        String v = Req.str(e).trim();
        try {
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    // ---- tables ----

    public synchronized List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** Adds the row under a new id (stored under the table's id key) and returns the id. */
    synchronized int insert(String table, JsonObject row) {
        String key = ID_KEYS.get(table);
        int id = nextIds.computeIfAbsent(table, t -> rows(t).stream().mapToInt(r -> toId(r.get(key))).max().orElse(0) + 1);
        nextIds.put(table, id + 1);
        row.addProperty(key, id);
        rows(table).add(row);
        return id;
    }

    synchronized JsonObject get(String table, int id) {
        if (id == 0) return null;
        String key = ID_KEYS.get(table);
        for (JsonObject r : rows(table)) if (toId(r.get(key)) == id) return r;
        return null;
    }

    synchronized boolean delete(String table, int id) {
        JsonObject r = get(table, id);
        return r != null && rows(table).remove(r);
    }

    /** The rows whose value under key is the given id. */
    synchronized List<JsonObject> where(String table, String key, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows(table)) if (id != 0 && toId(r.get(key)) == id) out.add(r);
        return out;
    }

    // ---- accounts ----

    synchronized JsonObject account(int id) {
        return get("accounts", id);
    }

    /** Accounts whose login (email, or the phone given at sign-up) is the given text. */
    synchronized List<JsonObject> accountsByLogin(String login) {
        List<JsonObject> out = new ArrayList<>();
        String l = login == null ? "" : login.trim();
        if (l.isEmpty()) return out;
        for (JsonObject a : rows("accounts"))
            if (Req.str(a.get("loginEmail")).equalsIgnoreCase(l) || Req.str(a.get("mobileNumber")).equals(l)
                    || Req.str(a.get("personAlternativeEmail")).equals(l)) out.add(a);
        return out;
    }

    synchronized boolean emailTaken(String email) {
        for (JsonObject a : rows("accounts"))
            if (Req.str(a.get("loginEmail")).equalsIgnoreCase(email.trim())) return true;
        return false;
    }

    /** Creates an account from the person fields given, with defaults for the rest. */
    synchronized JsonObject createAccount(JsonObject person, String password) {
        JsonObject a = withDefaults(person);
        a.addProperty("personDateCreated", BackendServer.now());
        setPassword(a, password);
        insert("accounts", a);
        return a;
    }

    /** A patient without a clinic unless the fields given say otherwise; text fields default to "". */
    private static JsonObject withDefaults(JsonObject person) {
        JsonObject a = new JsonObject();
        if (person.has("personLoginID")) a.add("personLoginID", person.get("personLoginID"));
        for (String k : new String[]{"loginEmail", "mobileNumber", "personSalutatuion", "personFirstName", "personMiddleName",
                "personLastName", "personDOB", "personGender", "personMaritalStatus", "personAlternativeEmail",
                "personMediaURL", "doctorPenSketch", "promoCode", "personDateCreated"}) a.addProperty(k, "");
        for (String k : new String[]{"personIsDoctor", "personIsPatient", "personIsAdmin", "deleted", "isApproved",
                "balance", "isOnline"}) a.addProperty(k, 0);
        a.addProperty("clinicId", -1);
        for (Map.Entry<String, JsonElement> e : person.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    synchronized void setPassword(JsonObject account, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        account.addProperty("passwordSalt", HexFormat.of().formatHex(salt));
        account.addProperty("passwordHash", hash(salt, password));
    }

    synchronized boolean checkPassword(JsonObject account, String password) {
        byte[] salt = HexFormat.of().parseHex(Req.str(account.get("passwordSalt")));
        return MessageDigest.isEqual(hash(salt, password).getBytes(StandardCharsets.UTF_8),
                Req.str(account.get("passwordHash")).getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return HexFormat.of().formatHex(md.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a new random token for the account (earlier tokens stay valid). */
    synchronized String newToken(JsonObject account) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        String t = HexFormat.of().formatHex(b);
        tokens.put(t, toId(account.get("personLoginID")));
        return t;
    }

    synchronized void dropTokens(int accountId) {
        tokens.values().removeIf(v -> v == accountId);
    }

    /** The account of a current token, or null. */
    public synchronized JsonObject accountByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : account(id);
    }

    /** The account's fields without the password hash. */
    static JsonObject publicView(JsonObject account) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : account.entrySet())
            if (!PRIVATE.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        return o;
    }

    // ---- verification codes ----

    synchronized String newCode(String mobileNumber) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(mobileNumber, code);
        return code;
    }

    /** The last verification code sent to the number, or null. */
    public synchronized String lastCode(String mobileNumber) {
        return codes.get(mobileNumber);
    }
}
