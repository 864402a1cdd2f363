/*
 * Pairs an error code and a message with user records of LogInResponse's Datum type.
 */
package com.renvivex.alhudan.responses;

import java.util.List;

public class RegisterationResponse {
    public int error;
    public String message;
    public List<LogInResponse.Datum> data;
}
