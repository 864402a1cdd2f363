/*
 * Holds an int error code and a list of user records. Each Datum has an id, names, phone, email,
 * type and firebaseToken, and RegisterationResponse reuses it.
 */
package com.renvivex.alhudan.responses;

import java.util.List;

public class LogInResponse {
    public int error;
    public List<Datum> data;

    public static class Datum {
        public int id;
        public String first_name;
        public String last_name;
        public String phone;
        public String email;
        public String type;
        public String firebaseToken;
    }
}
