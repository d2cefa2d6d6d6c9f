// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

import static backend.BackendServer.desc;
import static backend.BackendServer.obj;
import static backend.BackendServer.sucess;

/** Login, sign-up, phone verification, passwords, deactivation and the e-mail calls. */
final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("loginFree", AccountHandlers::login);
        m.put("login", AccountHandlers::login);
        m.put("insertDoctorFree", q -> signUpDoctor(q, "1"));
        m.put("insertDoctor", q -> signUpDoctor(q, null));
        m.put("SignUpPatientFree", AccountHandlers::signUpPatient);
        m.put("signUpPatientFree", AccountHandlers::signUpPatient);
        m.put("checkEmail", q -> q.st.emailTaken(q.s("email"))
                ? obj("Description", "sucess", "data", obj("personLoginID", q.st.accountsByLogin(q.s("email")).get(0).get("personLoginID")))
                : sucess());
        m.put("mobileVerification", AccountHandlers::mobileVerification);
        m.put("verifyNumber", q -> {
            String code = q.st.lastCode(q.s("mobileNumber"));
            return obj("Description", "sucess", "exist", code != null && code.equals(q.s("token").trim()) ? "1" : "0");
        });
        m.put("forgetPasswordFreeApp", q -> {
            if (q.st.accountsByLogin(q.s("email")).isEmpty()) return desc("not found");
            System.out.println("Email to " + q.s("email") + ": a link to reset your password.");
            return sucess();
        });
        m.put("resetPassword2", AccountHandlers::resetPassword);
        m.put("deActivateUser", q -> {
            JsonObject a = q.st.account(q.owner("loginId"));
            if (a == null) return desc("failed");
            a.addProperty("deleted", 1);
            q.st.dropTokens(Store.toId(a.get("personLoginID")));
            return desc("success");
        });
        m.put("sendEmail", q -> mail(q.s("email"), "welcome, your account has been created"));
        m.put("sendemailPat", q -> mail("patient " + q.id("ptid"), "welcome, your account has been created"));
        m.put("sendEmail4", q -> {
            JsonObject a = q.st.account(q.owner("dcid"));
            if (a == null) return desc("failed");
            a.addProperty("profileSubmitted", 1);
            return mail(a.get("loginEmail").getAsString(), "your profile has been submitted for approval");
        });
    }

    /** loginFree / login: the login record with a new token; {"data":{}} for wrong credentials. */
    private static JsonObject login(Req q) {
        for (JsonObject a : q.st.accountsByLogin(q.s("loginEmail"))) {
            if (!q.st.checkPassword(a, q.s("loginPassword"))) continue;
            JsonObject data = Store.publicView(a);
            data.addProperty("token", a.get("deleted").getAsInt() == 1 ? "" : q.st.newToken(a));
            return obj("Description", "sucess", "data", data);
        }
        return obj("Description", "Invalid email or password", "data", new JsonObject());
    }

    /** insertDoctorFree (status "1") and insertDoctor: a doctor without a clinic, not yet approved. */
    private static JsonObject signUpDoctor(Req q, String status) {
        String email = q.s("loginEmail").trim();
        if (email.isEmpty() || q.s("loginPassword").isEmpty()) return obj("status", "0", "description", "failed", "Description", "failed");
        if (q.st.emailTaken(email)) return obj("status", "-11", "description", "exists", "Description", "exists");
        JsonObject p = q.pick("personSalutatuion", "personFirstName", "personMiddleName", "personLastName", "personDOB",
                "personGender", "personAlternativeEmail", "promoCode");
        p.addProperty("loginEmail", email);
        p.addProperty("mobileNumber", q.s("personAlternativeEmail"));
        p.addProperty("personIsDoctor", 1);
        JsonObject a = q.st.createAccount(p, q.s("loginPassword"));
        JsonObject out = obj("description", "sucess", "Description", "sucess", "loginID", a.get("personLoginID"), "token", q.st.newToken(a));
        if (status != null) out.addProperty("status", status);
        return out;
    }

    /** SignUpPatientFree (lower-case "description") and signUpPatientFree ("Description"): "success". */
    private static JsonObject signUpPatient(Req q) {
        String login = q.s("loginEmail").trim();
        if (login.isEmpty() || q.s("loginPassword").isEmpty()) return obj("status", "0", "description", "failed", "Description", "failed");
        if (q.st.emailTaken(login)) return obj("status", "-11", "description", "exists", "Description", "exists");
        JsonObject p = q.pick("personFirstName", "personLastName");
        p.addProperty("loginEmail", login);
        String mobile = q.has("mobileNumber") ? q.s("mobileNumber") : login.matches("\\+?[0-9]{6,}") ? login : "";
        p.addProperty("mobileNumber", mobile);
        p.addProperty("personAlternativeEmail", mobile);
        p.addProperty("personIsPatient", 1);
        JsonObject a = q.st.createAccount(p, q.s("loginPassword"));
        return obj("status", "1", "description", "success", "Description", "success",
                "loginID", a.get("personLoginID"), "token", q.st.newToken(a));
    }

    private static JsonObject mobileVerification(Req q) {
        String number = q.s("mobileNumber").trim();
        if (!number.matches("\\+?[0-9]{6,15}")) return desc("failed");
        String code = q.st.newCode(number);
        System.out.println("SMS to " + number + ": Please enter " + code + " to verify your mobile number.");
        return sucess();
    }

    /** resetPassword2: last_id "0.0" when the current password is wrong (as text: the app re-parses
     *  the reply, which turns a number 0.0 into "0"), 1 once changed. */
    private static JsonObject resetPassword(Req q) {
        JsonObject a = null;
        for (JsonObject c : q.st.accountsByLogin(q.s("email"))) if (q.st.checkPassword(c, q.s("oldPassword"))) a = c;
        if (a == null) a = q.st.accountByToken(q.s("token"));
        if (a == null || !q.st.checkPassword(a, q.s("oldPassword"))) return obj("Description", "sucess", "last_id", "0.0");
        if (q.s("password").isEmpty()) return desc("failed");
        q.st.setPassword(a, q.s("password"));
        return obj("Description", "sucess", "last_id", 1);
    }

    private static JsonObject mail(String to, String text) {
        System.out.println("Email to " + to + ": " + text + ".");
        return sucess();
    }
}
