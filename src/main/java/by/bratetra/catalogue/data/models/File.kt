/*
 * Holds one file record, filled by Gson from the JSON keys in @SerializedName and passed between
 * Android components as a Parcelable. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them, with oldName last. The companion also holds the table and id column
 * names.
 */
package by.bratetra.catalogue.data.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class File constructor(

    @SerializedName("id") var id: Int,
    @SerializedName("model_type") var modelType: String,
    @SerializedName("model_id") var modelId: Int,
    @SerializedName("original_name") var originalName: String,
    @SerializedName("path") var path: String,
    @SerializedName("path_thumbnail") var pathThumbnail: String,
    @SerializedName("createdAt") var createdAt: Int

) : Parcelable {

    /**
     * Declared outside the primary constructor, so it is left out of equals, hashCode, copy and
     * toString.
     */
    var oldName: String? = null

    /**
     * Mutates this instance and returns it, so the call can be chained.
     */
    fun withOldName(oldName: String): File {
        this.oldName = oldName
        return this
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
        // Read last because it is written last, and a null stays null.
        oldName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(modelType)
        parcel.writeInt(modelId)
        parcel.writeString(originalName)
        parcel.writeString(path)
        parcel.writeString(pathThumbnail)
        parcel.writeInt(createdAt)
        parcel.writeString(oldName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<File> {

        const val TABLE_NAME = "files"
        const val COLUMN_ID = "id"

        override fun createFromParcel(parcel: Parcel): File {
            return File(parcel)
        }

        override fun newArray(size: Int): Array<File?> {
            return arrayOfNulls(size)
        }
    }

}
