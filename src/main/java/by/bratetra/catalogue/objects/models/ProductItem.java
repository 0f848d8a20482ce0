/*
 * Product row model: makeInstance fills it from a ContentValues, the name constructor builds an
 * item with a random category, and setters change the name and the favorite flag.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.utils.Utils;

public class ProductItem extends BaseDbItem {

	private String name;
	private Integer categoryId;
	private String description;
	private Long date;
	private boolean isFavorite;
	private Integer styleVersion;

	private Long lastSyncDate;
	private String imageThumbnailUrl, imageHeaderUrl;
	private Object thumbnailPath;

	public ProductItem() {
		super();
	}

	public ProductItem(int id) {
		super();
		this.id = id;
	}

	/**
	 * categoryId gets a random value from 1 to 4; the other fields stay null or false.
	 */
	public ProductItem(String name) {
		super();
		this.name = name;
		this.categoryId = makeRandomCategoryId(4);
	}

	/**
	 * Math.random() lies in [0, 1), so multiplying by max and adding 1 gives a value in [1, max +
	 * 1), and the cast truncates it. With max 4, a draw of 0.99 gives 4.96 and then 4, and a draw
	 * of 0.0 gives 1.
	 */
	private Integer makeRandomCategoryId(int max) {
		return (int) (Math.random() * max + 1f);
	}

	//gets
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * Returns null for null input. Only a favorite value that safeParseInt turns into 1 marks the
	 * item as favorite; any other value gives false.
	 */
	public static ProductItem makeInstance(ContentValues cv) {
		if (cv != null) {
			ProductItem pi = new ProductItem();
			pi.id = cv.getAsInteger(ProductsManager.Column._ID.getName());
			pi.extId = cv.getAsInteger(ProductsManager.Column.TPROD_EXT_ID.getName());
			pi.region = cv.getAsString(ProductsManager.Column.TPROD_REGION.getName());
			pi.name = cv.getAsString(ProductsManager.Column.TPROD_NAME.getName());
			pi.date = cv.getAsLong(ProductsManager.Column.TPROD_DATE.getName());
			pi.imageHeaderUrl = cv.getAsString(ProductsManager.Column.TPROD_IMAGE_HEADER_URL.getName());
			pi.imageThumbnailUrl = cv.getAsString(ProductsManager.Column.TPROD_IMAGE_THUMBNAIL_URL.getName());
			pi.description = cv.getAsString(ProductsManager.Column.TPROD_DESCRIPTION.getName());
			pi.styleVersion = cv.getAsInteger(ProductsManager.Column.TPROD_STYLE_VERSION.getName());
			pi.categoryId = cv.getAsInteger(ProductsManager.Column.TPROD_CATEGORY_ID.getName());
			pi.isFavorite = Utils.safeParseInt(cv.getAsInteger(ProductsManager.Column.TPROD_IS_FAVORITE.getName()), 0) == 1;
			pi.lastSyncDate = cv.getAsLong(ProductsManager.Column.TPROD_LAST_SYNC_DATE.getName());
			return pi;
		}
		return null;

	}

	public ContentValues getContentValues() {
		return new ContentValues();
	}


	public Integer getCategoryId() {
		return categoryId;
	}

	public String getDescription() {
		return description;
	}

	public String getImageHeaderPath() {
		return imageHeaderUrl;
	}

	public String getThumbnailPath() {
		return imageThumbnailUrl;
	}
}
