// Replacement for AutoLinkTextView's link modes (not the vendor's code): only the custom-regex
// mode the app uses.
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_CUSTOM
}
