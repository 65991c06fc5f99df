/*
 * Two targets, index and page, with no further data.
 */
package pl.caltenex.ebooki.task.view;

public enum PageTarget {
    index, page
}
