/*
 * Supplies PersonService to the axis lookup, and each buildAxisPoint call constructs a new
 * PersonServiceImpl.
 */
package com.pririvia.camera.person.api

import person.module.PersonServiceImpl
import tv.athena.core.axis.AxisProvider

class `PersonService$$AxisBinder` : AxisProvider<PersonService> {
    override fun buildAxisPoint(c: Class<PersonService>): PersonService {
        return PersonServiceImpl()
    }
}
