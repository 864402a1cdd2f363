/*
 * Declares no fields; FolderActivity's insertCallback only uses the fact that an answer came.
 */
package com.renvivex.alhudan.responses;

public class InsertFileResponse {
}
