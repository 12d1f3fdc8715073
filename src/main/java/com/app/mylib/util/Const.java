package com.app.mylib.util;

public class Const {
    public static final String INT_IMAGEPATH = "imagePath";
    public static final String INT_STOREPATH = "storePath";
}
