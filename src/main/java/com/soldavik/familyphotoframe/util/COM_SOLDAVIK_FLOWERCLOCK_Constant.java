/*
 * Holds app-wide mutable state as public static fields, so any class can read or replace shared
 * bitmaps, URIs, text and selection indexes without passing them around.
 */
package com.soldavik.familyphotoframe.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class COM_SOLDAVIK_FLOWERCLOCK_Constant {

    public static ArrayList<Bitmap> frames;
    public static String[] font = {"Amatic", "Seasrn", "Windsong", "Paetri", "Paterb"};
    public static String fontname;
    public static String[] more = {"Rate us", "Share this app"};
    public static String text;
    public static Uri cropuri;
    public static ArrayList<Bitmap> smily;
    public static int from;
    /**
     * Read by the frame adapter to choose the highlighted thumbnail; as a static int it starts at
     * 0.
     */
    public static int selected_frame;
    public static Bitmap clicked;
    public static Uri selecteduri;
    public static Bitmap edited;
    public static File saved_file;
    public static int show_from;
    public static ArrayList<Bitmap> framed;
}
