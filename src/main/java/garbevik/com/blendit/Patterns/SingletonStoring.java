/*
 * Holds app-wide ad lists in static vectors that any class can read or replace. The private
 * constructor runs once when INSTANCE is created during class initialisation, and it fills all
 * four vectors; isVisitor starts as false.
 */
package garbevik.com.blendit.Patterns;

import java.util.Vector;

import garbevik.com.blendit.Objects.Ad;

public class SingletonStoring {

    public static final SingletonStoring INSTANCE = new SingletonStoring();
    public static Vector<Ad> ads;
    public static Vector<Ad> Fads;
    public static Vector<Ad> Oads;
    public static Vector<Ad> Otherads;
    public static Boolean isVisitor = false;

    private SingletonStoring() {
        ads = new Vector<>();
        Fads =  new Vector<>();
        Oads =  new Vector<>();
        Otherads =  new Vector<>();
    }


}
