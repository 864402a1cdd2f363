/*
 * Holds the list of categories, each an int id with a name and an image.
 */
package com.renvivex.alhudan.responses;

import java.util.ArrayList;

public class AllCategoryResponse {
    public ArrayList<CategoryDatum> categoryData;

    public static class CategoryDatum {
        public int id;
        public String name;
        public String image;
    }
}
