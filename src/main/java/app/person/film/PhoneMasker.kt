/*
 * Masks an 11-character number, so "ABCDEFGHIJK" becomes "ABC **** HIJK"; other lengths are
 * returned unchanged.
 */
package app.person.film

object PhoneMasker {

    fun maskPhone(phoneNumber: String): String {
        return if (phoneNumber.length == 11) {
            "${phoneNumber.subSequence(0, 3)} **** ${phoneNumber.subSequence(7, 11)}"
        } else {
            phoneNumber
        }
    }

}
