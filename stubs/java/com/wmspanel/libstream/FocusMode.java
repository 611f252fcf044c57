package com.wmspanel.libstream;

/** Stand-in for the libstream streaming SDK's camera focus settings (not served): a plain holder. */
public class FocusMode {
}
