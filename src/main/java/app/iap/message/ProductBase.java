/*
 * Holds one product's catalogue data and its run-time state, and gives products a sort order.
 * parseField reads language, country, product number, names, counts, prices and difficulty from
 * tagged lines, after ProductDescriptor has read the id, price and app tags. The remaining fields
 * change only through setters. Subclasses must supply isEligible and populate, and can override
 * the hooks that here return null, false, 0 or nothing. Sorting runs by language, country, rank,
 * tier and product number, in that order.
 */
package app.iap.message;

import app.bytes.DoubleUtil;
import app.catalog.AppInfo;
import app.protocol.MessageReader;
import com.havos.base.message.MSException;

/**
 * Base class for comparable products.
 *
 */
public abstract class ProductBase extends app.iap.message.ProductDescriptor implements Comparable<app.iap.message.ProductBase> {
  private int adPrice;
  private String country;
  private int difficulty;
  private int gemDiscount;
  private int itemCount;
  private String language;
  private String description;
  private String displayName;
  private int productNumber;
  private int tier;
  private transient double weight;

  private transient boolean available;
  /**
   * Starts at 1 rather than 0, and visible likewise starts true; the other flags start false.
   */
  private transient int multiplier = 1;
  private transient boolean processed;
  private transient double rating;
  private boolean selected;
  private transient boolean enabled;
  private transient boolean visible = true;
  private transient int position;

  /**
   * Read by getEffectiveAdPrice: a parent whose rating equals 1 makes this product's ad price 0.
   */
  private ProductBase parent;

  /**
   * Only counts below 10 get a leading zero: 7 gives "07", while 12 and 123 stay as they are.
   */
  protected String padToTwoDigits(int count) {
    return (count < 10 ? "0" : "") + Integer.toString(count);
  }

  @Override
  public int compareTo(app.iap.message.ProductBase other) {
    if (!language.equals(other.language)) {
      return language.compareTo(other.language);
    }
    if (!country.equals(other.country)) {
      return country.compareTo(other.country);
    }
    if (getRank() != other.getRank()) {
      return getRank() < other.getRank() ? -1 : 1;
    }
    if (tier != other.tier) {
      return tier < other.tier ? -1 : 1;
    }
    if (productNumber != other.productNumber) {
      return productNumber < other.productNumber ? -1 : 1;
    }
    return 0;
  }

  public String getCountry() {
    return country;
  }

  public int getDifficulty() {
    return difficulty;
  }

  public int getTier() {
    return tier;
  }

  public double getWeight() {
    return weight;
  }

  public String getDescription() {
    return description;
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Signed difference: with an own id of 12, getDistanceFrom(15) gives 3 and getDistanceFrom(9)
   * gives -3.
   */
  public int getDistanceFrom(int productId) {
    return productId - getProductId();
  }

  public int getEffectiveAdPrice() {
    // Gives 0 only when a parent exists and its rating equals 1 as judged by DoubleUtil.areEqual;
    // otherwise it gives the stored adPrice, which may itself be 0.
    if (parent != null && DoubleUtil.areEqual(parent.getRating(), 1d)) {
      return 0;
    } else {
      return adPrice;
    }
  }

  public int getCost() {
    // The coins an unlock without ads costs (the shop's first unlock item, and the second price
    // on a locked pack's tile in the free edition); an unlock with ads costs the effective ad price.
    return gemDiscount;
  }

  public abstract boolean isEligible(int accessTier);

  public int getItemCount() {
    return itemCount;
  }

  public String getLabelFor(int productId) {
    return null;
  }

  public String getLanguage() {
    return language;
  }

  public int getMultiplier() {
    return multiplier;
  }

  public int getPosition() {
    return position;
  }

  public ProductBase getParent() {
    return parent;
  }

  public int getProductIdFor(int position) {
    return getProductId();
  }

  public int getProductNumber() {
    return productNumber;
  }

  public int getRank() {
    return 0;
  }

  public double getRating() {
    return rating;
  }

  public String getSubtitle() {
    return null;
  }

  public void incrementItemCount() {
    itemCount++;
  }

  public boolean isAvailable() {
    return available;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isProcessed() {
    return processed;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean matches(String filterString, int paddedDifficulty, int appRating) {
    return false;
  }

  public abstract void populate(AppInfo appInfo, String[] fields, String[] line, int tier);

  public void onRatingChange(int productId, double rating) {
  }

  public void onTransition(int info, int difficulty) {
  }

  @Override
  public void parseField(MessageReader bufferedReader, String tag, String restOfLine) throws MSException {
    // ProductDescriptor reads PRDID, PRICE, APPABR and APPCOL first, and tags matched by neither
    // chain are ignored.
    super.parseField(bufferedReader, tag, restOfLine);
    if (tag.equals("LANG")) {
      language = restOfLine;
    } else if (tag.equals("CTRY")) {
      country = restOfLine;
    } else if (tag.equals("PNUM")) {
      productNumber = Integer.parseInt(restOfLine);
    } else if (tag.equals("XNAM")) {
      displayName = restOfLine;
    } else if (tag.equals("XDSC")) {
      description = restOfLine;
    } else if (tag.equals("NUM")) {
      itemCount = Integer.parseInt(restOfLine);
    } else if (tag.equals("PWA")) {
      // Assigns the field directly, bypassing setAdPrice, so parsing a 0 here does not mark the
      // product available.
      adPrice = Integer.parseInt(restOfLine);
    } else if (tag.equals("GD")) {
      gemDiscount = Integer.parseInt(restOfLine);
    } else if (tag.equals("DIFF")) {
      difficulty = Integer.parseInt(restOfLine);
    }
  }

  public void setAdPrice(int adPrice) {
    this.adPrice = adPrice;
    // Setting the price to 0 always makes the product available. From then on, setAvailable calls
    // are ignored until a positive price is set.
    if (adPrice == 0) {
      available = true;
    }
  }

  public void setAvailable(boolean available) {
    // Only priced products can change availability. For adPrice 0 the call does nothing, so
    // available keeps its earlier value: true if setAdPrice(0) ran, false if the price was only
    // parsed.
    if (adPrice > 0) {
      this.available = available;
    }
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDifficulty(int difficulty) {
    this.difficulty = difficulty;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setGemDiscount(int gemDiscount) {
    this.gemDiscount = gemDiscount;
  }

  public void setItemCount(int itemCount) {
    this.itemCount = itemCount;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
  }

  public void setParent(ProductBase parent) {
    this.parent = parent;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setProcessed(boolean processed) {
    this.processed = processed;
  }

  public void setProductNumber(int productNumber) {
    this.productNumber = productNumber;
  }

  public void setRating(double rating) {
    this.rating = rating;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    // Selecting marks the product processed, but deselecting leaves processed unchanged, so this
    // setter never clears it.
    if (selected) {
      processed = true;
    }
  }

  public void setTier(int tier) {
    this.tier = tier;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

}
