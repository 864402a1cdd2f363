/*
 * Holds one data object with facebook, youtube and twitter strings and a content text.
 */
package com.renvivex.alhudan.responses;

public class ContactUsResponse {
    public Data data;

    public static class Data {
        public String facebook;
        public String youtube;
        public String twitter;
        public String content;
    }
}
