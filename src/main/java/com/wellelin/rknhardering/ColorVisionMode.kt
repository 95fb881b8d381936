package com.wellelin.rknhardering

/**
 * The status palette chosen in the accessibility settings; OFF is the default green, amber and red.
 */
enum class ColorVisionMode {
    OFF,
    RED_GREEN,
    BLUE_YELLOW,
    ACHROMATOPSIA,
}
