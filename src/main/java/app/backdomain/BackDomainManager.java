package app.backdomain;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The HttpDNS backup domains, from the JSON array of BC1010's "backDomains" (also stored as
 * "key_back_domain_string").
 */
public final class BackDomainManager {
    public static volatile BackDomainManager instance;
    public final CopyOnWriteArrayList<String> backDomains = new CopyOnWriteArrayList<>();

    public static BackDomainManager getInstance() {
        if (instance == null) {
            synchronized (BackDomainManager.class) {
                if (instance == null) {
                    instance = new BackDomainManager();
                }
            }
        }
        return instance;
    }

    /** Replaces the list with the array's non-empty entries; an empty or invalid string keeps it. */
    public void apply(String domains) {
        if (domains == null || domains.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(domains);
            CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String domain = array.optString(i);
                if (!domain.isEmpty() && !list.contains(domain)) {
                    list.add(domain);
                }
            }
            backDomains.addAll(0, list);
            backDomains.subList(list.size(), backDomains.size()).clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
