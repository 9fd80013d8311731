package com.syviza.teleport.filter

/**
 * Page types of the filter screen (see FilterPresenter).
 */
object FilterTypes {

    /** Hair colour, hair collages 2x2 and 3x3, and skin colour: the pages the image service recolours. */
    fun isHairType(type: Long): Boolean = type == 4L || type == 5L || type == 6L || type == 8L
}
