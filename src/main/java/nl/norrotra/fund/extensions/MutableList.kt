package nl.norrotra.fund.extensions

/**
 * The filter runs before any add, so duplicates within newItems are all added.
 */
fun <T> MutableList<T>.addAllDistinct(newItems: List<T>) {
    // Only add items that are not already in the list
    newItems.filterNot { this.contains(it) }.forEach { this.add(it) }
}
