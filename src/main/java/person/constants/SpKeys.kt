/*
 * Key names for stored preference values, gathered in one object.
 */
package person.constants

object SpKeys {
    const val FILE_SHOW_TYPE_KEY = "PersonFileShowType"
    const val PORTABLE_STATUS_KEY = "PortableStatus"
    const val FIRST_TO_PERSON_PAGE_KEY = "FirstToPersonPage"
    const val SMS_TIME_STAMP_KEY = "SMS_TIME_STAMP"
}
