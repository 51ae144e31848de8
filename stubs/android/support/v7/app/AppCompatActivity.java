// Stand-in for appcompat-v7's AppCompatActivity (served only as an aar): the support-v4
// FragmentActivity it builds on; the app calls none of its own members.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
