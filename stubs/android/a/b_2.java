// Stand-in for the scale-gesture listener of the shrunk scale-detector library the app was built
// with (android.a.b_2): a() when a pinch begins (true to go on), a(detector) at each step, b() at
// its end.
package android.a;

public interface b_2 {
    boolean a();

    boolean a(a_2 detector);

    void b();
}
