package obrolio.gui.help;

/**
 * Name, title and version of a program.
 */
public class ProductInfo {

    public static final String VERSION = "1.0";

    private String product;

    public ProductInfo(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }

    /**
     * "ME-Backup 1.0" for the product "backup".
     */
    public String getTitle() {
        return "ME-" + product.substring(0, 1).toUpperCase() + product.substring(1) + " " + VERSION;
    }
}
