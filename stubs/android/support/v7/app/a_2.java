/*
 * Stand-in for the support library's ActionBar under its renamed name "a_2", which no package
 * serves; it hands on to the served ActionBar.
 */
package android.support.v7.app;

public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Hides the action bar. */
    public void b() {
        actionBar.hide();
    }
}
