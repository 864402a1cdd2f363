/*
 * Carries two lists side by side: subcategories with a boxed id, a name and an image, and items
 * with a state, details and an image. The boxed Integer id may be null, unlike an int.
 */
package com.renvivex.alhudan.responses;

import java.util.ArrayList;

public class AllCategoryItemsResponse {
    public ArrayList<AllSubcatModerseen> allSubcatModerseen;
    public ArrayList<AllItemModerseen> allItemModerseen;

    public static class AllSubcatModerseen {
        public Integer id;
        public String name;
        public String image;
    }

    public static class AllItemModerseen {
        public String state;
        public String details;
        public String image;
    }
}
