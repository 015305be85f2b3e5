/*
 * Stand-in for the support library's AppCompatActivity under its renamed name "c", which no package
 * serves; it hands on to the served AppCompatActivity.
 */
package android.support.v7.app;

public class c extends AppCompatActivity {

    /** The support action bar, or null when there is none. */
    public a_2 e() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }
}
