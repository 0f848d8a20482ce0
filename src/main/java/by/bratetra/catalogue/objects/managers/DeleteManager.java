/*
 * Applies a deletion list from the server: a JSON array of objects whose keys are API names, each
 * mapped to an array of ids. Each key dispatches its ids to the matching manager's remove, and the
 * returned counts are summed. The last-delete timestamp is updated only when that sum is positive.
 * Failures are logged and swallowed, so the method returns 0 on error even when some deletions
 * already ran, because no transaction wraps them.
 */
package by.bratetra.catalogue.objects.managers;

import by.bratetra.catalogue.utils.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteManager extends BaseManager {

    /**
     * Parsing of Delete JSON and delete items with given ids
     * @param jsonObjectAsString String json object with data
     * @return int count of deleted items, 0 if parsing or deletion failed
     */
    public static int parseJsonAndDeleteFromDB(final String jsonObjectAsString) throws Exception {
        int itemsCountDeleted = 0;
        try {
            JSONArray jArray = new JSONArray(jsonObjectAsString);
            int runningCount = 0;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonItem = jArray.getJSONObject(i);
                Iterator<String> iter = jsonItem.keys();
                while (iter.hasNext()) {
                    String apiName = iter.next();
                    // getJSONArray throws if a key's value is not an array, which ends processing
                    // of the whole list.
                    JSONArray container = jsonItem.getJSONArray(apiName);
                    // Ids are passed on as strings exactly as read; an empty array still produces
                    // a remove call with zero ids.
                    String[] ids = new String[container.length()];
                    for (int idIndex = 0; idIndex < container.length(); idIndex++) {
                        ids[idIndex] = container.getString(idIndex);
                    }
                    if ("news".equals(apiName)) {
                        runningCount += NewsManager.remove(ids);
                    } else if ("style".equals(apiName)) {
                        runningCount += StylesManager.remove(ids);
                    } else if ("category".equals(apiName)) {
                        runningCount += CategoriesManager.remove(ids);
                    } else if ("product".equals(apiName)) {
                        runningCount += ProductsManager.remove(ids);
                    } else if ("plant".equals(apiName)) {
                        runningCount += PlantsManager.remove(ids);
                    } else if ("distributor".equals(apiName)) {
                        runningCount += DealersManager.remove(ids);
                    } else if ("pest".equals(apiName)) {
                        runningCount += PestsManager.remove(ids);
                    } else if ("prodtocat".equals(apiName)) {
                        runningCount += ProductsCategoriesManager.remove(ids);
                    } else if ("prodtoplanttopest".equals(apiName)) {
                        runningCount += ProductsPlantsPestsManager.remove(ids);
                    } else if ("substance".equals(apiName)) {
                        runningCount += SubstanceManager.remove(ids);
                    } else if ("prodtosubstance".equals(apiName)) {
                        runningCount += ProductSubstanceManager.remove(ids);
                    } else {
                        // An unrecognised name stops processing, including later keys and
                        // elements. Deletions already made by earlier calls are not undone.
                        throw new JSONException("Unknown Api-name in JSON from server: " + apiName);
                    }
                }
            }
            // The count is only reported when the whole JSON was processed
            itemsCountDeleted = runningCount;
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers get 0 instead of an error.
            Utils.DBG("Exception: " + e.getMessage());
        }
        // The timestamp moves only when something was removed, so a run that deleted nothing or
        // failed leaves it unchanged.
        if (itemsCountDeleted > 0) {
            Utils.setLastDeleteTimestamp(System.currentTimeMillis());
        }
        return itemsCountDeleted;
    }
}
