/*
 * Holds the list of messages, each with the sender's id as a string and the message text.
 */
package com.renvivex.alhudan.responses;

import java.util.ArrayList;

public class ShowMessageResponse {
    public ArrayList<Content> content;

    public static class Content {
        public String senderId;
        public String message;
    }
}
