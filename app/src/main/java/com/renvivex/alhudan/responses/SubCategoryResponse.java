/*
 * Holds the list of entries with state, details and image, the same fields as
 * AllCategoryItemsResponse.AllItemModerseen.
 */
package com.renvivex.alhudan.responses;

import java.util.ArrayList;

public class SubCategoryResponse {
    public ArrayList<CategoryDatum> categoryData;

    public static class CategoryDatum {
        public String state;
        public String details;
        public String image;
    }
}
