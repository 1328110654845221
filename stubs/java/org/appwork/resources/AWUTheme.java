package org.appwork.resources;

/** Replacement for the maker's theme: keeps the namespace under which the project's icons lie. */
public class AWUTheme {

    private static final AWUTheme INSTANCE  = new AWUTheme();
    private String                nameSpace = "org/appwork/";

    public static AWUTheme I() {
        return INSTANCE;
    }

    public void setNameSpace(final String nameSpace) {
        this.nameSpace = nameSpace;
    }
}
