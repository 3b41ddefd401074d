package fr.fenledor.monescarcelle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "fr.fenledor.monescarcelle";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    @Deprecated
    public static final String PACKAGE_NAME = "fr.fenledor.monescarcelle";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "2.0";
}
