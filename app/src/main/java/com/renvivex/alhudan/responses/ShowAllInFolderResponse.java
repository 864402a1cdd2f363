/*
 * Holds one folder's items: the id that FolderAdapter uses to open or delete an item, its name and
 * its type.
 */
package com.renvivex.alhudan.responses;

import java.util.ArrayList;

public class ShowAllInFolderResponse {
    public ArrayList<Datum> data;

    public static class Datum {
        public int id;
        public String name;
        // "folder" or "file"
        public String type;
    }
}
