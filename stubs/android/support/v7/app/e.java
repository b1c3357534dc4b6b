/*
 * Stand-in for the support library's AppCompatActivity under the short name the code uses.
 */
package android.support.v7.app;

public class e extends AppCompatActivity {
}
