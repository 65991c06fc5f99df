/*
 * Edge auto-scroll state: UP and DOWN start an AutoScroller, and NONE stops it.
 */
package pl.caltenex.ebooki.customviews;

enum ScrollDirection {

    NONE, UP, DOWN
}
