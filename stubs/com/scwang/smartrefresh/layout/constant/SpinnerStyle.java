// A small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.0.x API), written for this project.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header or footer moves with the content.
 */
public enum SpinnerStyle {
    /**
     * Only Translate exists here; the library also has Scale, FixedBehind, FixedFront and
     * MatchLayout.
     */
    Translate
}
