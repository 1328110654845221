package org.appwork.utils.swing.dialog;

/** Replacement for the maker's look and feel hook: initialised once before the first dialog. */
public interface LAFManagerInterface {

    void init();
}
