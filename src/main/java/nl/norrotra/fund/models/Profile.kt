/*
 * Holds a person's profile and works out their current age from the birth date, which isAtLeast
 * compares with a required age.
 */
package nl.norrotra.fund.models

import java.util.Calendar
import java.util.Date

data class Profile(
        val fullName: String?,
        val address: Address?,
        val dateOfBirth: Date?,
        val phoneNumber: String?
) {
    /**
     * A null required age gives false.
     */
    fun isAtLeast(requiredAge: Int?): Boolean = requiredAge?.let { age >= it } ?: false

    val age: Int
        get() {
            return dateOfBirth?.let { dob ->
                val birthDate = Calendar.getInstance()
                birthDate.time = dob

                val today = Calendar.getInstance()
                var age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR)
                // Subtracts one if this year's birthday is still to come. For example, a year
                // difference of 24, the same month and an earlier day gives 23.
                when {
                    today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH) -> age -= 1
                    today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH) -> age -= 1
                }

                age
            } ?: 0
        }
}
