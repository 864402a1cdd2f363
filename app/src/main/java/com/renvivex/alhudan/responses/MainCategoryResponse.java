/*
 * Holds categoryData as a list of untyped objects, so readers must cast each element.
 */
package com.renvivex.alhudan.responses;

import java.util.List;

public class MainCategoryResponse {
    public List<Object> categoryData;
}
