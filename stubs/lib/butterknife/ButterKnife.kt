// Stand-in for Kotterknife's view bindings (package butterknife) that the app calls; Kotterknife is
// not served. A view is looked up on first use and kept.
package butterknife

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        Lazy { activity, property -> activity.findViewById<V>(id) ?: viewNotFound(id, property) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        Lazy { holder, property -> holder.itemView.findViewById<V>(id) ?: viewNotFound(id, property) }

fun <V : View> RecyclerView.ViewHolder.bindOptionalView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V?> =
        Lazy { holder, _ -> holder.itemView.findViewById<V>(id) }

private fun viewNotFound(id: Int, property: KProperty<*>): Nothing =
        throw IllegalStateException("View ID $id for '${property.name}' not found.")

private class Lazy<T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private var value: Any? = null
    private var initialized = false

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (!initialized) {
            value = initializer(thisRef, property)
            initialized = true
        }
        return value as V
    }
}
