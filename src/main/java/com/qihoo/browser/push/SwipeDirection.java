/*
 * Axis a touch gesture has locked onto, which stays NONE until movement passes the touch slop.
 */
package com.qihoo.browser.push;

enum SwipeDirection {
    NONE, HORIZONTAL, VERTICAL
}
