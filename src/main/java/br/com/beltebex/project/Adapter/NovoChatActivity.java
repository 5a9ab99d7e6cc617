/*
 * Screen opened by the add-chat button of the contacts list; it adds nothing to AppBaseActivity.
 */
package br.com.beltebex.project.Adapter;

import br.com.beltebex.project.Activity.Pages.AppBaseActivity;

public class NovoChatActivity extends AppBaseActivity {
}
