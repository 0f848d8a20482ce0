/*
 * Gson target holding one flag read from the JSON key hasupdated.
 */
package by.bratetra.catalogue.communication.api.entities;

import com.google.gson.annotations.SerializedName;

public class UpdateDB {

    @SerializedName("hasupdated")
    public boolean hasupdated;

    public UpdateDB () {
    }
}
