// Stand-in for the secondary-storage probe's "no secondary storage" exception (de.jockels.open.f
// in the app's build).
package de.jockels.open;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
