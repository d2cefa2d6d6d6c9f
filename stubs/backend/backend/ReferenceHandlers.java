// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.data;
import static backend.BackendServer.obj;

/** Reference lists from the data file: countries, cities, country codes, languages, specialities, allergies. */
final class ReferenceHandlers {
    private ReferenceHandlers() {
    }

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getCountries", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement c : q.st.countries)
                rows.add(obj("countryID", c.getAsJsonObject().get("countryID"), "countryName", c.getAsJsonObject().get("countryName")));
            return data(rows);
        });
        m.put("getCities", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement c : q.st.countries) {
                JsonObject country = c.getAsJsonObject();
                int cid = country.get("countryID").getAsInt();
                if (cid != q.id("id") || !country.has("cities")) continue;
                JsonArray cities = country.getAsJsonArray("cities");
                for (int i = 0; i < cities.size(); i++)
                    rows.add(obj("cityID", cid * 100 + i + 1, "cityName", cities.get(i), "countryID", cid));
            }
            return data(rows);
        });
        m.put("getCountryCodes", q -> {
            List<String> codes = new ArrayList<>();
            for (JsonElement c : q.st.countries)
                codes.add(c.getAsJsonObject().get("countryName").getAsString() + " (" + c.getAsJsonObject().get("phoneCode").getAsString() + ")");
            return data(codes);
        });
        m.put("getLanguages", q -> obj("languages", named(q.st.languages, "languageID", "language")));
        m.put("getSpecialities", q -> obj("specialities", named(q.st.specialities, "specialityID", "specialityName")));
        m.put("getAllAllergies", q -> obj("Description", "sucess", "data", named(q.st.allergies, "allergyID", "allergyName")));
    }

    /** Turns a list of names into rows {idKey: n, nameKey: name}. */
    private static List<JsonObject> named(JsonArray names, String idKey, String nameKey) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) rows.add(obj(idKey, i + 1, nameKey, names.get(i)));
        return rows;
    }
}
