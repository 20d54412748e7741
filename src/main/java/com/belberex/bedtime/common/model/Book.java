/*
 * Plain data holder for a book's text, cover images, archive file, purchase and ordering fields.
 */
package com.belberex.bedtime.common.model;

public class Book {
    public int id;

    public String title;
    public String synopsis;
    public String cover;
    public String bigCover;
    public String zipFile;
    public int purchase;
    public int ord;
    public int isFree=0;

}
