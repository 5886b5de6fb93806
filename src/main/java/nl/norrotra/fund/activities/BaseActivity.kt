package nl.norrotra.fund.activities

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import butterknife.bindView
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import nl.norrotra.fund.R

/**
 * Screens with the app's toolbar as action bar; each inflates its own content into appContainer.
 */
open class BaseActivity : RxAppCompatActivity() {

    protected val toolbar: Toolbar by bindView(R.id.toolbar)
    protected val appContainer: ViewGroup by bindView(R.id.appContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        setSupportActionBar(toolbar)
    }
}
