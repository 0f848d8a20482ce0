/*
 * Pairs a description with an optional drawable resource id; the one-argument constructor leaves
 * drawableRes null, so getDrawableRes returns null for such items.
 */
package by.bratetra.catalogue.objects.models;

public class TraceryItem {
	private Integer drawableRes;

	private String description;


	public TraceryItem(String desc) {
		this.description = desc;
	}

	public TraceryItem(Integer res, String desc) {
		this.drawableRes = res;
		this.description = desc;
	}

	public Integer getDrawableRes() {
		return drawableRes;
	}



	public String getDescription() {
		return description;
	}


}
