/*
 * Data holder pairing a string id with an integer list named books.
 */
package com.belberex.bedtime.common.model;

import java.util.ArrayList;

public class Promo {
    public ArrayList<Integer> books;
    public String id;
}
