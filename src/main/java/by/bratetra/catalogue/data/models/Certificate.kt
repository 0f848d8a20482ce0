/*
 * Certificate page record that Gson fills from the JSON keys named below and Room stores as a row.
 * pageImgSrc is kept as JSON text through Converter.
 */
package by.bratetra.catalogue.data.models

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters

import by.bratetra.catalogue.data.local.database.Converter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The table takes the class name Certificate, which CertificateDao queries by name. page_id is the
 * primary key, so a REPLACE insert with an existing id overwrites that row.
 */
@Entity
data class Certificate(
        @PrimaryKey
        @SerializedName("page_id")
        val id: String,
        @SerializedName("page_region")
        val pageRegion: String,
        @SerializedName("page_title")
        var pageTitle: String,
        @SerializedName("page_publish")
        var pagePublish: String,
        @TypeConverters(Converter::class)
        @SerializedName("page_img_src")
        var pageImgSrc: List<String>,
        @SerializedName("page_thumbnail")
        var pageThumbnail: String,
        @SerializedName("page_body")
        var pageBody: String,
        @SerializedName("page_style_version")
        var pageStyleVersion: String,
        @SerializedName("page_header_img")
        var pageHeaderImg: String
) : Serializable
