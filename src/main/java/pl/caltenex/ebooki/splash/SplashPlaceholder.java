/*
 * Declares an empty public final class with no fields or methods.
 */
package pl.caltenex.ebooki.splash;

public final class SplashPlaceholder {
}
