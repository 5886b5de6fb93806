/*
 * Holds the nullable parts of an address and renders them as one line.
 */
package nl.norrotra.fund.models

class Address {

    val city: String? = null
    val number: String? = null
    val numberSuffix: String? = null
    val postcode: String? = null
    val street: String? = null

    override fun toString(): String {
        var addressString = ""

        // Street "Main", number "5", suffix "A" and city "Delft" give "Main 5 A, Delft". Without a
        // street only the city is shown. All null gives an empty string.
        if (street != null) {
            addressString += street
            number?.apply { addressString += " $this" }
            numberSuffix?.apply { addressString += " $this" }
            city?.apply { addressString += ", $this" }
        } else {
            city?.apply { addressString += this }
        }

        return addressString
    }
}
