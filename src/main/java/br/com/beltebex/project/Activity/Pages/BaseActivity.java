/*
 * Abstract activity that, during onCreate, sets as its content the layout id its subclass returns
 * from getLayoutResource.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }

    protected abstract int getLayoutResource();
}
