/*
 * Style row model holding an API name, a version and CSS and JS text. It can be built from a
 * ContentValues either by the constructor or by makeInstance, and both read the same seven
 * columns.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.StylesManager;

public class StyleItem extends BaseDbItem {
	private String apiName;
	private int version;
	private String css;
	private String js;

	public StyleItem() {

	}

	/**
	 * Unlike makeInstance, this needs a non-null cv: a null cv throws NullPointerException at the
	 * first lookup. The version column must also be present, since its Integer is unboxed into an
	 * int.
	 */
	public StyleItem(ContentValues cv) {
		id = cv.getAsInteger(StylesManager.Column._ID.getName());
		extId = cv.getAsInteger(StylesManager.Column.TST_EXT_ID.getName());
		region = cv.getAsString(StylesManager.Column.TST_REGION.getName());
		apiName = cv.getAsString(StylesManager.Column.TST_API.getName());
		version = cv.getAsInteger(StylesManager.Column.TST_VERSION.getName());
		css = cv.getAsString(StylesManager.Column.TST_CSS.getName());
		js = cv.getAsString(StylesManager.Column.TST_JS.getName());
	}

	public String getApiName() {
		return apiName;
	}

	public int getVersion() {
		return version;
	}

	public String getCss() {
		return css;
	}

	public String getJs() {
		return js;
	}


	/**
	 * Returns null for null input; the version column must be non-null here too, for the same
	 * unboxing reason as in the constructor.
	 */
	public static StyleItem makeInstance(ContentValues cv) {
		if (cv != null) {
			StyleItem si = new StyleItem();
			si.id = cv.getAsInteger(StylesManager.Column._ID.getName());
			si.extId = cv.getAsInteger(StylesManager.Column.TST_EXT_ID.getName());
			si.region = cv.getAsString(StylesManager.Column.TST_REGION.getName());
			si.apiName = cv.getAsString(StylesManager.Column.TST_API.getName());
			si.version = cv.getAsInteger(StylesManager.Column.TST_VERSION.getName());
			si.css = cv.getAsString(StylesManager.Column.TST_CSS.getName());
			si.js = cv.getAsString(StylesManager.Column.TST_JS.getName());

			return si;
		}
		return null;
	}


	/**
	 * Builds one "column: value" line per field, joined by newlines with none at the end; null
	 * fields print as "null".
	 */
	public String testToString() {
		return StylesManager.Column._ID.getName() + ": " + id + '\n'
				+ StylesManager.Column.TST_EXT_ID.getName() + ": " + extId + '\n'
				+ StylesManager.Column.TST_REGION.getName() + ": " + region + '\n'
				+ StylesManager.Column.TST_API.getName() + ": " + apiName + '\n'
				+ StylesManager.Column.TST_VERSION.getName() + ": " + version + '\n'
				+ StylesManager.Column.TST_CSS.getName() + ": " + css + '\n'
				+ StylesManager.Column.TST_JS.getName() + ": " + js;
	}
}
