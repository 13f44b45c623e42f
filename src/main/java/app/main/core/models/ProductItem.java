package app.main.core.models;

/**
 * A product on the Plus screen: its billing product id and the title shown for it.
 */
public class ProductItem {

    public final String productId;
    public final String title;

    public ProductItem(String productId, String title) {
        this.productId = productId;
        this.title = title;
    }
}
