/*
 * Holds the list of user records. Unlike LogInResponse.Datum, each Content has a password and an
 * image and no type.
 */
package com.renvivex.alhudan.responses;

import java.util.List;

public class UpdateResponse {
    public List<Content> content;

    public static class Content {
        public int id;
        public String first_name;
        public String last_name;
        public String phone;
        public String email;
        public String password;
        public String firebaseToken;
        public String image;
    }
}
