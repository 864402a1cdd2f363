/*
 * Holds the list of notifications, each a title, a body and an image.
 */
package com.renvivex.alhudan.responses;

import java.util.ArrayList;

public class NotificationResponse {
    public ArrayList<CategoryDatum> categoryData;

    public static class CategoryDatum {
        public String title;
        public String body;
        public String image;
    }
}
