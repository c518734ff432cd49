package obrolio.gui.help;

/**
 * Stand-in for a licence manager. The program only initialises it and never reads a licence state
 * from it, so it keeps the product and grants nothing.
 */
public class LicenseManager {

    private static ProductInfo product;

    public static void initLicenseManager(ProductInfo productInfo) {
        product = productInfo;
    }
}
