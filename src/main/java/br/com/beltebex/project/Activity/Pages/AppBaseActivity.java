/*
 * Activity base with no behaviour of its own, extended by ChatActivity and NovoChatActivity.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Activity;

public class AppBaseActivity extends Activity {
}
