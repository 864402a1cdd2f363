/*
 * Holds the list of users, each with a boxed id that may be null, first and last names and an
 * image.
 */
package com.renvivex.alhudan.responses;

import java.util.ArrayList;

public class ShowAllUsersResponse {
    public ArrayList<AllUser> allUsers;

    public static class AllUser {
        public Integer id;
        public String first_name;
        public String last_name;
        public String image;
    }
}
