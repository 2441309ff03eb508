/*
 * Stand-in for Google Analytics' HitBuilders (not served by any registry), under the short names
 * the code calls: a is the event hit builder (m, n, o set its category, action and label), c the
 * screen-view hit builder with its e-commerce products. build() gives the hit's fields.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    /**
     * Unlike the real event builder, a has no product, impression or product-action setters and no
     * generic set, so its hits carry only the hit type and the three event fields.
     */
    public static class a {
        private final Map<String, String> hit = new LinkedHashMap<String, String>();

        public a() {
            hit.put("&t", "event");
        }

        public a m(String category) {
            hit.put("&ec", category);
            return this;
        }

        public a n(String action) {
            hit.put("&ea", action);
            return this;
        }

        public a o(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(hit);
        }
    }

    public static class c {
        private final List<Product> products = new ArrayList<Product>();
        private final Map<String, List<Product>> impressions = new LinkedHashMap<String, List<Product>>();
        private ProductAction productAction;

        public c addProduct(Product product) {
            products.add(product);
            return this;
        }

        public c addImpression(Product product, String listName) {
            if (!impressions.containsKey(listName)) {
                impressions.put(listName, new ArrayList<Product>());
            }
            impressions.get(listName).add(product);
            return this;
        }

        public c setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<String, String>();
            hit.put("&t", "screenview");
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).fields("&pr" + (i + 1)));
            }
            int list = 1;
            for (Map.Entry<String, List<Product>> entry : impressions.entrySet()) {
                hit.put("&il" + list + "nm", entry.getKey());
                for (int i = 0; i < entry.getValue().size(); i++) {
                    hit.putAll(entry.getValue().get(i).fields("&il" + list + "pi" + (i + 1)));
                }
                list++;
            }
            if (productAction != null) {
                hit.putAll(productAction.fields());
            }
            return hit;
        }
    }
}
