/*
 * Three horizontal alignment choices, each named in lowercase.
 */
package pl.caltenex.ebooki.task.node;

public enum Alignment {
    left,
    center,
    right;
}
